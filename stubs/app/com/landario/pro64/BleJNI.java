/*
 * Stand-in for the maker's native pro64 packet library (BleJNI), which can't be had here. Own
 * framing, written from the app's callers; the stand-in lobby device reads and writes the same
 * frames.
 *
 * A 64-byte frame: bytes 0-3 the fKey (big-endian), from byte 4 the request, the unused bytes
 * random, bytes 60-63 the CRC-32 of bytes 0-59 (big-endian). A reply carries its ack at byte 48
 * and its data at bytes 49-52.
 */
package com.landario.pro64;

import java.security.SecureRandom;
import java.util.zip.CRC32;

public class BleJNI {
    private static final int FRAME_SIZE = 64;
    private static final int KEY_SIZE = 4;
    private static final int CRC_OFFSET = 60;
    private static final int LIBRARY_VERSION = 1;

    private long lastActiveMillis;

    /**
     * Frames packet into txLine, keyed by deviceInterfaceType; 0 when framed, -1 when it can't be.
     */
    public int file64ByteTxLineData(byte[] packet, byte[] txLine, int deviceInterfaceType) {
        if (packet == null || txLine == null || txLine.length != FRAME_SIZE
                || packet.length > CRC_OFFSET - KEY_SIZE) {
            return -1;
        }
        new SecureRandom().nextBytes(txLine);
        for (int i = 0; i < KEY_SIZE; i++) {
            txLine[i] = (byte) (deviceInterfaceType >> (24 - 8 * i));
        }
        System.arraycopy(packet, 0, txLine, KEY_SIZE, packet.length);
        putCrc(txLine);
        return 0;
    }

    /**
     * 0 for a whole, intact 64-byte frame; -1 for a missing or short one, -2 for a damaged one.
     */
    public int check64ByteRxDataError(byte[] rx, int mode) {
        if (rx == null || rx.length != FRAME_SIZE) {
            return -1;
        }
        return crc(rx) == readCrc(rx) ? 0 : -2;
    }

    public void active64Pro() {
        lastActiveMillis = System.currentTimeMillis();
    }

    public int getLibraryVersion() {
        return LIBRARY_VERSION;
    }

    /**
     * Writes the CRC of bytes 0-59 into bytes 60-63.
     */
    public static void putCrc(byte[] frame) {
        long crc = crc(frame);
        for (int i = 0; i < 4; i++) {
            frame[CRC_OFFSET + i] = (byte) (crc >> (24 - 8 * i));
        }
    }

    private static long crc(byte[] frame) {
        CRC32 crc32 = new CRC32();
        crc32.update(frame, 0, CRC_OFFSET);
        return crc32.getValue();
    }

    private static long readCrc(byte[] frame) {
        long crc = 0;
        for (int i = 0; i < 4; i++) {
            crc = (crc << 8) | (frame[CRC_OFFSET + i] & 0xFF);
        }
        return crc;
    }
}
