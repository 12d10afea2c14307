/*
 * Holds one process-wide partial wake lock in a static field. The lock is created and acquired on
 * demand with a ten-minute timeout, and released on request. Acquire does nothing while a lock is
 * stored.
 */
package com.landario.blemanager;

import android.content.Context;
import android.os.PowerManager;

abstract class WakeLockHelper {
    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context context, String logTag) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.ON_AFTER_RELEASE,
                        logTag);
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            }
        }
    }

    public static void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld())
                wakeLock.release();
            // Cleared even if the timeout already let the lock go, so the next acquire builds and
            // acquires a fresh lock instead of being skipped.
            wakeLock = null;
        }
    }
}
