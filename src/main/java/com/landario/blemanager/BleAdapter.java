/*
 * Shares one instance that asks the platform for its default adapter on every call.
 */
package com.landario.blemanager;

import android.bluetooth.BluetoothAdapter;

/**
 * Gives the device's Bluetooth adapter; get() is null where the device has no Bluetooth.
 */
public class BleAdapter {
    private static final BleAdapter instance = new BleAdapter();

    private BleAdapter() {}

    public static BleAdapter getInstance() {
        return instance;
    }

    public BluetoothAdapter get() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isEnabled() {
        // Checking null first makes devices without Bluetooth return false rather than throw.
        return get() != null && get().isEnabled();
    }
}
