/*
 * Builds fixed-layout command packets from digit strings and hands them to the inherited
 * file64ByteTxLineData. The result is then reported to an optional IPacketMaker notifier.
 * setMakePacketInfo must run before either make method, because it supplies the buffers and the
 * strings those methods read. Received data is checked with check64ByteRxDataError before it goes
 * to the notifier.
 */
package com.landario.lobby;

import com.landario.common.Log;
import com.landario.pro64.BleJNI;

import java.util.Arrays;
import java.util.Random;

public class BleLib extends BleJNI {
    private IPacketMaker notifier = null;
    private byte[] packetBuffer;
    private byte[]  txLineData;
    private String dong, ho, lobby, passCode, ekey;

    // Packs two decimal digits into one byte, first digit in the high nibble.
    private byte stringToByte(String value) {
        byte b1 = Byte.valueOf(value.substring(0, 1));
        byte b2 = Byte.valueOf(value.substring(1, 2));
        return (byte)((b1 & 0x0f)<<4  | (b2  & 0x0f));
    }

    public void DataReceiver(byte[] value) {
        Log.v();
        int trErrCheck64 = check64ByteRxDataError(value, 1);
        if (notifier != null)
            notifier.DataReceiver(value, trErrCheck64);
    }

    public void makePacketData(byte subCommand, byte[] fKey) {
        Log.d("subCommand=" + subCommand);

        // The random fill leaves every byte that is not set below holding random values: bytes 12
        // to 15, bytes 10 and 11 for an open command, and anything past byte 23. The buffer must
        // hold at least 24 bytes.
        Random random = new Random();
        random.nextBytes(packetBuffer);
        packetBuffer[0] = 0x36;
        // dong must have at least four digits, since it is packed here and again twice further
        // down.
        packetBuffer[1] = stringToByte(dong.substring(0, 2));
        packetBuffer[2] = stringToByte(dong.substring(2, 4));

        packetBuffer[3] = (byte) 0x88;
        packetBuffer[4] = (byte) 0x00;
        packetBuffer[5] = stringToByte(dong.substring(0, 2));
        packetBuffer[6] = stringToByte(dong.substring(2, 4));

        packetBuffer[7] = (byte) 0x99;
        packetBuffer[8] = stringToByte(lobby);

        packetBuffer[9] = subCommand;

        // An open command never reads passCode, so that field may be short or empty for opening
        // alone.
        if (Constants.SUBCMD_OPEN != subCommand) {
            packetBuffer[10] = stringToByte(passCode.substring(0, 2));
            packetBuffer[11] = stringToByte(passCode.substring(2, 4));
        }
        // A ho of "9999" writes 0x99 0x99 into bytes 16 and 17 in place of the dong digits.
        if (ho.equals("9999")) {
            packetBuffer[16] = (byte) 0x99;
            packetBuffer[17] = (byte) 0x99;
        } else {
            packetBuffer[16] = stringToByte(dong.substring(0, 2));
            packetBuffer[17] = stringToByte(dong.substring(2, 4));
        }

        // ho needs four digits and ekey needs eight.
        packetBuffer[18] = stringToByte(ho.substring(0, 2));
        packetBuffer[19] = stringToByte(ho.substring(2, 4));
        packetBuffer[20] = stringToByte(ekey.substring(0, 2));
        packetBuffer[21] = stringToByte(ekey.substring(2, 4));
        packetBuffer[22] = stringToByte(ekey.substring(4, 6));
        packetBuffer[23] = stringToByte(ekey.substring(6, 8));

        // Only bytes 0 to 9 are logged, so the passcode and ekey stay out of the log.
        Log.i(Arrays.toString(Arrays.copyOf(packetBuffer, 10)));
        Log.i(Arrays.toString(txLineData));

        // Only the first four bytes of fKey are read, in big-endian order.
        int deviceInterfaceType = byteToint(fKey);
        int error = file64ByteTxLineData(packetBuffer, txLineData, deviceInterfaceType);
        if (notifier != null)
            notifier.DataTransmitter(packetBuffer, txLineData, error);
    }

    /**
     * Sends whatever packetBuffer currently holds without rebuilding it, so it depends on an
     * earlier makePacketData or on data written into the shared buffer by the caller.
     */
    public void makePacketDataInputFKey(byte[] fKey) {
        Log.v();
        int deviceInterfaceType = byteToint(fKey);

        int error = file64ByteTxLineData(packetBuffer, txLineData, deviceInterfaceType);
        if (notifier != null)
            notifier.DataTransmitter(packetBuffer, txLineData, error);
    }

    public void setMakePacketInfo(byte[] packetbuffer, byte[] txlinedata, String dong, String ho,
                                  String lobbyNumber, String passCode, String ekey) {
        StringBuilder sb = new StringBuilder();
        sb.append("dong=").append(dong).append(", ")
                .append("ho=").append(ho).append(", ")
                .append("lobbyNumber=").append(lobbyNumber).append(", ")
                .append("passCode=").append("***").append(", ")
                .append("ekey=").append("***");
        Log.d(sb.toString());

        // Both overloads keep the caller's arrays by reference, so later packets are written
        // straight into them.
        this.packetBuffer = packetbuffer;
        this.txLineData = txlinedata;

        this.dong = dong;
        this.ho = ho;
        this.lobby = lobbyNumber;
        this.passCode = passCode;
        this.ekey = ekey;
    }

    public void setMakePacketInfo(byte[] packetbuffer, byte[] txlinedata, BleInfo info) {
        Log.d("dong=" + info.dong + ", ho=" + info.ho + ", lobby=" + info.lobby);
        this.packetBuffer = packetbuffer;
        this.txLineData = txlinedata;
        this.dong = info.dong;
        this.ho = info.ho;
        this.lobby = info.lobby;
        this.passCode = info.pw;
        this.ekey = info.ekey;
    }

    public void setNotifier(IPacketMaker notifier) {
        // Calling toString on a null notifier throws, so this setter cannot clear the notifier.
        Log.d("notifier=" + notifier.toString());
        this.notifier = notifier;
    }

    public void active64pro() {
        active64Pro();
    }

    public int getLibVersion() {
        return getLibraryVersion();
    }

    public int byteToint(byte[] bytes) {
        // Example: {0x00, 0x00, 0x01, 0x02} gives 258. The array needs at least four bytes, and a
        // first byte of 0x80 or above gives a negative result.
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) |
                ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }
}
