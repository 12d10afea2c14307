/*
 * Builds outgoing BLE packets from decimal strings packed two digits per byte and passes them,
 * with a key buffer, to native code from the hello-jni library, which also handles received
 * packets. The packet buffer is first filled with random bytes. Header fields are then written
 * from index 0, and the dong, ho and key fields from the fixed offset 16.
 */
package com.landario.lobby;

import com.landario.common.Log;

import java.security.SecureRandom;
import java.util.Arrays;

public class PacketMaker {

    public PacketMaker(JniCallback jniCallback) {
        super();
    }

    public native int nativeTx(byte[] src, byte[] dest);
    public native int nativeRx(byte[] sendingBuffer, byte[] key, byte[] receivedPacket);
    public native String stringFromJNI();
    public native int nativeVersion();
    public native int nativeCount();
    static {
        System.loadLibrary("hello-jni");
    }

    public void DataReceiver(byte[] sendingBuffer, byte[] key, byte[] receivedPacket) {
        nativeRx(sendingBuffer, key, receivedPacket);
    }

    /**
     * The packet must hold at least 24 bytes, since the last field ends at index 23. dongNum and
     * hoNum need 4 digits, keyValue 8, idCode 2, and passcode 4 unless messageType is 1. With a
     * passcode the header ends at index 11, without one at index 9.
     */
    public void makePacketData(byte[] packet, byte[] key, byte messageType, String dongNum, String hoNum, String idCode, String passcode, String keyValue) {
        int i = 0;
        new SecureRandom().nextBytes(packet);

        packet[i++] = 54;

        packet[i++] = stringToByte(dongNum.substring(0, 2));
        packet[i++] = stringToByte(dongNum.substring(2, 4));

        packet[i++] = (byte) -120;
        packet[i++] = 0;

        packet[i++] = stringToByte(dongNum.substring(0, 2));
        packet[i++] = stringToByte(dongNum.substring(2, 4));

        packet[i++] = (byte) -103;

        //id
        packet[i++] = stringToByte(idCode);

        //mode
        packet[i++] = messageType;

        // passcode
        if (messageType != 1) {
            packet[i++] = stringToByte(passcode.substring(0, 2));
            packet[i++] = stringToByte(passcode.substring(2, 4));
        }

        // the remaining fields start at a fixed offset; skipped bytes keep their random values
        i = 16;

        packet[i++] = stringToByte(dongNum.substring(0, 2));
        packet[i++] = stringToByte(dongNum.substring(2, 4));
        packet[i++] = stringToByte(hoNum.substring(0, 2));
        packet[i++] = stringToByte(hoNum.substring(2, 4));
        packet[i++] = stringToByte(keyValue.substring(0, 2));
        packet[i++] = stringToByte(keyValue.substring(2, 4));
        packet[i++] = stringToByte(keyValue.substring(4, 6));
        packet[i++] = stringToByte(keyValue.substring(6, 8));

        Log.d("dataBuffer=" + Arrays.toString(packet));
        Log.d("writeBuffer=" + Arrays.toString(key));
        nativeTx(packet, key);
    }

    /**
     * Packs two decimal digits into one byte, high digit first: "45" gives 0x45. A non-digit
     * character makes Byte.valueOf throw NumberFormatException.
     */
    public byte stringToByte(String value) {
        byte b1 = Byte.valueOf(value.substring(0, 1));
        b1 &= 0xf;
        b1 = (byte) (b1 << 4);

        byte b2 = Byte.valueOf(value.substring(1, 2));
        b2 &= 0xf;
        b1 |= b2;

        return b1;
    }

    /**
     * Big-endian split: 0x01020304 becomes {1, 2, 3, 4}.
     */
    public byte[] intToByteArray(int i) {
        byte[] arr = new byte[4];
        arr[3] = (byte) (i & 0xFF);
        arr[2] = (byte) ((i >> 8) & 0xFF);
        arr[1] = (byte) ((i >> 16) & 0xFF);
        arr[0] = (byte) ((i >> 24) & 0xFF);
        return arr;
    }
}
