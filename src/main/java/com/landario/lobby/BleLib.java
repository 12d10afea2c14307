package com.landario.lobby;

import com.landario.common.Log;
import com.landario.pro64.BleJNI;

import java.util.Arrays;
import java.util.Random;

/**
 * Builds outgoing packets in the caller's buffers from dong, ho, lobby, passcode and ekey, and
 * forwards data through the notifier.
 */
public class BleLib extends BleJNI {
    private IPacketMaker notifier = null;
    private byte[] packetBuffer;
    private byte[]  txLineData;
    private String dong, ho, lobby, passCode, ekey;

    // Packs two decimal digits into one byte, first digit in the high nibble.
    private byte StringToBit(String seccode) {
        // Example: "47" gives 0x47. Fewer than two characters throws
        // StringIndexOutOfBoundsException, and a non-digit throws NumberFormatException.
        byte b1 = Byte.valueOf(seccode.substring(0, 1));
        byte b2 = Byte.valueOf(seccode.substring(1, 2));
        return (byte)((b1 & 0x0f)<<4  | (b2  & 0x0f));
    }

    public void DataReceiver(byte[] value) {
        Log.v();
        // With no notifier, the received data and the check result are dropped.
        int trErrCheck64 = check64ByteRxDataError(value, 1);
        if (notifier != null)
            notifier.DataReceiver(value, trErrCheck64);
    }

    /**
     * setMakePacketInfo must run first, with a buffer of at least 24 bytes. dong needs 4 digits,
     * lobby 2, ho 4, ekey 8, and passCode 4 unless the subcommand is open.
     */
    public void makePacketData(byte subCommand, byte[] ChecksumOut) {
        Log.d("subCommand=" + subCommand);

        Random random = new Random();
        // Bytes not set below stay random, such as 12 to 15, and 10 to 11 for the open subcommand.
        random.nextBytes(packetBuffer);
        packetBuffer[0] = 0x36;
        packetBuffer[1] = StringToBit(dong.substring(0, 2));
        packetBuffer[2] = StringToBit(dong.substring(2, 4));

        packetBuffer[3] = (byte) 0x88;
        packetBuffer[4] = (byte) 0x00;
        packetBuffer[5] = StringToBit(dong.substring(0, 2));
        packetBuffer[6] = StringToBit(dong.substring(2, 4));

        packetBuffer[7] = (byte) 0x99;
        packetBuffer[8] = StringToBit(lobby);

        packetBuffer[9] = subCommand;

        if (Constants.SUBCMD_OPEN != (int) subCommand) {
            packetBuffer[10] = StringToBit(passCode.substring(0, 2));
            packetBuffer[11] = StringToBit(passCode.substring(2, 4));
        }
        // For ho "9999", bytes 16 and 17 are 0x99 instead of the packed dong.
        if (ho.equals("9999")) {
            packetBuffer[16] = (byte) 0x99;
            packetBuffer[17] = (byte) 0x99;
        } else {
            packetBuffer[16] = StringToBit(dong.substring(0, 2));
            packetBuffer[17] = StringToBit(dong.substring(2, 4));
        }

        packetBuffer[18] = StringToBit(ho.substring(0, 2));
        packetBuffer[19] = StringToBit(ho.substring(2, 4));
        packetBuffer[20] = StringToBit(ekey.substring(0, 2));
        packetBuffer[21] = StringToBit(ekey.substring(2, 4));
        packetBuffer[22] = StringToBit(ekey.substring(4, 6));
        packetBuffer[23] = StringToBit(ekey.substring(6, 8));

        // Only bytes 0 to 9 are logged, so the passcode and ekey stay out of the log.
        Log.i(Arrays.toString(Arrays.copyOf(packetBuffer, 10)));
        Log.i(Arrays.toString(txLineData));

        int deviceInterfaceType = byteToint(ChecksumOut);
        int packetSize = file64ByteTxLineData(packetBuffer, txLineData, deviceInterfaceType);
        if (notifier != null)
            notifier.DataTransmitter(packetBuffer, txLineData, packetSize);
    }

    /**
     * Sends the current buffer as it is, without rebuilding it.
     */
    public void makePacketDataInputFKey(byte[] ChecksumOut) {
        Log.v();
        int deviceInterfaceType = byteToint(ChecksumOut);

        int packetSize = file64ByteTxLineData(packetBuffer, txLineData, deviceInterfaceType);
        if (notifier != null)
            notifier.DataTransmitter(packetBuffer, txLineData, packetSize);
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

        if (packetBuffer != null)
            packetBuffer = null;

        if (txLineData != null) {
            txLineData = null;
        }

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
        if (packetBuffer != null)
            packetBuffer = null;

        if (txLineData != null) {
            txLineData = null;
        }

        this.packetBuffer = packetbuffer;
        this.txLineData = txlinedata;
        this.dong = info.dong;
        this.ho = info.ho;
        this.lobby = info.lobby;
        this.passCode = info.pw;
        this.ekey = info.ekey;
    }

    public void setNotifier(IPacketMaker notifier) {
        // A null notifier throws NullPointerException here.
        Log.d("notifier=" + notifier.toString());
        this.notifier = notifier;
    }

    public void active64pro() {
        active64Pro();
    }

    public int getLibVersion() {
        return getLibraryVersion();
    }

    /**
     * Reads the first four bytes as a big-endian int; {0,0,1,2} gives 258. The & 0xFF stops
     * negative bytes from sign-extending.
     */
    public int byteToint(byte[] ChecksumOut) {
        return ((ChecksumOut[0] & 0xFF) << 24) | ((ChecksumOut[1] & 0xFF) << 16) |
                ((ChecksumOut[2] & 0xFF) << 8) | (ChecksumOut[3] & 0xFF);
    }
}
