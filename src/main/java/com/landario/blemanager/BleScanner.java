/*
 * Scans for BLE devices advertising one fixed service UUID until a device's name equals bleName or
 * SCAN_TIMEOUT passes. A match notifies Observable observers with the BluetoothDevice, then calls
 * ScanResultCallback.onSuccess; the timeout instead calls onFail(-1). startScan, stopScan and the
 * timeout runnable share the scanning flag, the callback and one forwarder instance.
 */
package com.landario.blemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.landario.common.Log;

import java.util.Observable;
import java.util.UUID;

public class BleScanner extends Observable {
    /**
     * Scan window in milliseconds; 15000 gives 15 s before onFail(-1).
     */
    protected static final long SCAN_TIMEOUT = 15000;
    private final Handler scanHandler = new Handler(Looper.getMainLooper());
    private boolean scanning = false;
    private LeScanForwarder leScanForwarder;
    private final Context context;
    private BluetoothAdapter bluetoothAdapter;
    private ScanResultCallback scanCallback = null;
    private String bleName;

    public BleScanner(Context context, String bleName) {
        Log.v();

        this.context = context;
        bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        if (leScanForwarder == null) {
            this.leScanForwarder = new LeScanForwarder();
        }

        this.bleName = bleName;
    }

    /**
     * Unnamed devices are ignored. A match stops the scan first, which also cancels the timeout so
     * onFail never follows onSuccess, and setChanged must precede notifyObservers or observers are
     * skipped.
     */
    private void onDeviceFound(BluetoothDevice device) {
        Log.v("scan name=" + device.getName());

        if (!TextUtils.isEmpty(device.getName())) {
            Log.v("scanResult getName : " + device.getName());

            if (device.getName().equals(bleName)) {
                stopScan();
                Log.endExecutionTimeMeasure();

                this.setChanged();
                this.notifyObservers(device);

                if (this.scanCallback != null) {
                    this.scanCallback.onSuccess();
                }
            }
        }
    }

    public void startScan(ScanResultCallback callback) {
        Log.d("bleName=" + bleName);

        Log.startExecutionTimeMeasure();

        scanCallback = callback;
        this.scanning = true;

        // With the adapter off no scan starts, but the timeout is still posted, so the caller gets
        // onFail(-1) after 15 s.
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.startLeScan(new UUID[]{UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb")}, this.leScanForwarder);
        }

        scanHandler.postDelayed(scanTimeoutRunnable, SCAN_TIMEOUT);
    }

    public void stopScan() {
        Log.d();

        scanning = false;

        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.stopLeScan(this.leScanForwarder);
        }

        scanHandler.removeCallbacks(scanTimeoutRunnable);
    }

    /**
     * Stops the scan and reports -1 without clearing the callback.
     */
    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("scanRunnable");
            scanning = false;

            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.stopLeScan(leScanForwarder);
            }

            if (scanCallback != null) {
                scanCallback.onFail(-1);
            }
        }
    };

    public boolean isScanning() {
        return this.scanning;
    }

    /**
     * Device scan callback.
     */
    private class LeScanForwarder
            implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onDeviceFound(device);
        }
    }

    public interface ScanResultCallback {
        void onSuccess();

        void onFail(int errorCode);
    }
}
