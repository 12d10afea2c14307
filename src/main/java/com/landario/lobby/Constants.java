/*
 * Gathers shared constants: intent action strings and extra keys, a notification channel and IDs,
 * user roles, operation codes, and the sub-command bytes that BleLib writes into byte 9 of a
 * packet.
 */
package com.landario.lobby;

public class Constants {
    public static final String ACTION_SET_MOTION = "com.landario.lobby.pairing.ACTION_SET_MOTION";
    public static final String ACTION_ADD_BLE = "com.landario.lobby.pairing.ACTION_ADD_BLE";
    public static final String ACTION_REMOVE_BLE = "com.landario.lobby.pairing.ACTION_REMOVE_BLE";
    public static final String ACTION_RUNNING_BLE = "com.landario.lobby.pairing.ACTION_RUNNING_BLE";
    public static final String EXTRA_BLE_INFO = "EXTRA_BLE_INFO";
    public static final String EXTRA_KEY_COUNT = "EXTRA_KEY_COUNT";
    public static final String EXTRA_BLE_NAME = "EXTRA_BLE_NAME";
    public static final String EXTRA_MOTION = "EXTRA_MOTION";
    public static final String CMX_LOB = "CMXLOB";
    public static final String ACTION_RESTART_SERVICE = "com.landario.lobby.pairing.ACTION_RESTART_SERVICE";
    public static final String ACTION_BOOT_SERVICE = "com.landario.lobby.pairing.ACTION_BOOT_SERVICE";
    public static final String ACTION_FINISH_MAIN_ACT = "com.landario.lobby.pairing.FINISH_MAIN_ACT";
    public static final String ACTION_FINISH_REGISTER_ACT = "com.landario.lobby.pairing.FINISH_REGISTER_ACT";
    public static final String ACTION_FINISH_MANAGEMENT_ACT = "com.landario.lobby.pairing.FINISH_MANAGEMENT_ACT";
    public static final String ACTION_DELETE_ALL = "com.landario.lobby.pairing.DELETE_ALL";
    public static final String NOTI_CHANNEL_ID_LOBBY = "com.landario.lobby.pairing";
    public static final boolean USE_NO_SENSOR = true;
    public static final boolean USE_ACCELEROMETER = false;

    public static final String EXTRA_DELETE_TYPE = "EXTRA_DELETE_TYPE";
    public static final String EXTRA_REBOND = "EXTRA_REBOND";
    /**
     * This is not final and starts as MANAGER; BaseActivity.drawManagerView reads it each time it
     * runs, so a change only shows after that method runs again.
     */
    public static int USER = User.MANAGER;

    /**
     * Notification IDs must differ from one another, or one notification would replace another.
     */
    public interface NOTIFICATION_ID {
        int BLE_SERVICE = 101;
        int BLE_RUN_SERVICE = 102;
        int BLE_REQUIRE_PERMISSION = 103;
    }

    public interface User {
        int MANAGER = 0;
        int RESIDENT = 1;
    }

    /**
     * Operation codes run from 0 to 5 and must stay distinct.
     */
    public static final int DOING_REGISTER = 0;
    public static final int DOING_OPENING = 1;
    public static final int DOING_MYKEY_DELETE = 2;
    public static final int DOING_ALLKEY_DELETE = 3;
    public static final int DOING_SHOW_KEY_COUNT = 4;
    public static final int DOING_OPENING_AUTO = 5;

    /**
     * SUBCMD_OPEN is the one value for which makePacketData skips the passcode bytes.
     */
    public static final byte SUBCMD_OPEN = 0x01;
    public static final byte SUBCMD_REGISTER = 0x05;
    public static final byte SUBCMD_DELETEONE = 0x07;
    public static final byte SUBCMD_DELETEALL = 0x09;
    public static final byte SUBCMD_EKEYLIST = 0x03;
}
