/*
 * Checks how BleLib lays out a 32-byte packet from the dong, ho, lobby, passcode and eKey strings,
 * and how it frames that packet with a 4-byte fKey into a 64-byte transmit buffer. The `build`
 * helper registers an IPacketMaker notifier first, then sets the packet info, then calls
 * makePacketData, because the result only comes back through the notifier's DataTransmitter
 * callback. The callback stores the buffer, frame and error in fields so each test can check them
 * afterwards. One test turns on the hidden-menu log flag and checks the captured log, and another
 * reads 4-byte values back through byteToint.
 */
package com.landario.lobby;

import static org.junit.Assert.*;

import com.landario.common.Log;
import com.landario.hiddenmenu.HiddenMenuData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BleLibTest {
    /**
     * Each test gets a new BleLib and new buffers, because JUnit creates a new instance of the
     * class for every test method.
     */
    private final BleLib lib = new BleLib();
    private final byte[] packet = new byte[32], tx = new byte[64];
    private byte[] sent, frame;
    /**
     * Starts at -9 rather than 0, so a later assertEquals(0, error) also proves that
     * DataTransmitter was called and reported no error.
     */
    private int error = -9;

    /**
     * The notifier must be set before makePacketData runs. Otherwise the result is never captured
     * and sent, frame and error keep their starting values.
     */
    private void build(String ho, String pw, byte subCommand, byte[] fKey) {
        lib.setNotifier(new IPacketMaker() {
            public void DataTransmitter(byte[] buffer, byte[] txLineData, int err) { sent = buffer; frame = txLineData; error = err; }
            public void DataReceiver(byte[] buffer, int err) { }
        });
        lib.setMakePacketInfo(packet, tx, "0101", ho, "07", pw, "40719253");
        lib.makePacketData(subCommand, fKey);
    }

    /**
     * Lets tests write unsigned byte values such as 0x99 or 0xFE, which the cast stores as their
     * signed two's-complement equivalents.
     */
    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    @Test
    public void registerLaysOutThePacketAndFramesItWithTheFKey() {
        build("0203", "2580", Constants.SUBCMD_REGISTER, bytes(0, 0, 1, 2));
        assertSame(packet, sent);
        // Digit strings are packed two decimal digits per byte, so the passcode "2580" becomes
        // 0x25 0x80 at offsets 10 and 11.
        assertArrayEquals(bytes(0x36, 0x01, 0x01, 0x88, 0x00, 0x01, 0x01, 0x99, 0x07, 0x05, 0x25, 0x80),
                Arrays.copyOfRange(packet, 0, 12));
        // Bytes 16 to 23 hold the dong "0101", the ho "0203" and the eKey "40719253" in the same
        // two-digits-per-byte form.
        assertArrayEquals(bytes(0x01, 0x01, 0x02, 0x03, 0x40, 0x71, 0x92, 0x53), Arrays.copyOfRange(packet, 16, 24));
        assertEquals(0, error);
        assertSame(tx, frame);
        // The frame is the fKey in bytes 0 to 3 followed by the whole 32-byte packet in bytes 4 to
        // 35.
        assertArrayEquals(bytes(0, 0, 1, 2), Arrays.copyOfRange(tx, 0, 4));
        assertArrayEquals(packet, Arrays.copyOfRange(tx, 4, 36));
    }

    @Test
    public void theLogLeavesOutThePasscodeAndEKey() {
        HiddenMenuData.USE_LOG_ENABLED = true;
        try {
            build("0203", "2580", Constants.SUBCMD_REGISTER, new byte[4]);
        } finally {
            HiddenMenuData.USE_LOG_ENABLED = false;
        }
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Log.TAG)) log.append(item.msg).append('\n');
        // The log prints bytes as signed decimals, so 0x25 0x80 appears as "37, -128".
        assertFalse(log.toString(), log.toString().contains("37, -128"));
        // The eKey bytes 0x40 0x71 0x92 0x53 print as "64, 113, -110, 83".
        assertFalse(log.toString(), log.toString().contains("64, 113, -110, 83"));
    }

    @Test
    public void openSkipsThePasscode() {
        // A null passcode is accepted for SUBCMD_OPEN, and the dong and ho still land at offsets
        // 16 to 19.
        build("0203", null, Constants.SUBCMD_OPEN, new byte[4]);
        assertEquals(0x01, packet[9]);
        assertArrayEquals(bytes(0x01, 0x01, 0x02, 0x03), Arrays.copyOfRange(packet, 16, 20));
        assertEquals(0, error);
    }

    @Test
    public void ho9999PutsTwo0x99InPlaceOfTheDong() {
        build("9999", "5678", Constants.SUBCMD_REGISTER, new byte[4]);
        // With ho "9999", the bytes where the dong would go are also filled with 0x99.
        assertArrayEquals(bytes(0x99, 0x99, 0x99, 0x99), Arrays.copyOfRange(packet, 16, 20));
        assertArrayEquals(bytes(0x56, 0x78), Arrays.copyOfRange(packet, 10, 12));
    }

    @Test
    public void byteTointReadsBigEndianUnsignedBytes() {
        // The bytes are read big-endian, so 0,0,1,2 gives 1*256 + 2 = 258.
        assertEquals(258, lib.byteToint(bytes(0, 0, 1, 2)));
        // Each byte is masked to unsigned before it is shifted. Otherwise 0xFE would sign-extend
        // and the result would not be 0x7FFEFDFC.
        assertEquals(0x7FFEFDFC, lib.byteToint(bytes(0x7F, 0xFE, 0xFD, 0xFC)));
    }
}
