/*
 * Declares the listener a manager run reports to; only disconnect and failure carry a status code.
 */
package com.landario.blemanager;

public interface BleManagerContract {
    /**
     * Connection events of one BleManager run.
     */
    interface ManagerCallback {
        void onConnected();

        void onDiscovered();

        void onOpened();

        void onDisconnected(int status);

        void onFailed(int status);
    }
}
