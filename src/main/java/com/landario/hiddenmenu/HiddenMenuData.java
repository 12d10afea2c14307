/*
 * Keeps hidden-menu switches as mutable statics that any class may read or overwrite, plus a fixed
 * recipient array.
 */
package com.landario.hiddenmenu;

/**
 * Hidden menu flags. Both are off until MainApplication loads them from the "hidden_menu"
 * preferences.
 */
public class HiddenMenuData {
    public static boolean USE_LOG_ENABLED = false;
    public static boolean USE_VIBRATOR = false;

    /**
     * The log mail's recipients; empty, so the person sending fills in the address.
     */
    public static final String[] EMAIL_RECIPIENTS = {};
}
