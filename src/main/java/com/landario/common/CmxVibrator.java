/*
 * Lazily created singleton that plays one-shot or patterned vibrations through the system
 * Vibrator, only while HiddenMenuData.USE_VIBRATOR is set. The Vibrator service is looked up on
 * the first start call and then cached, so stop does nothing until some start has run.
 */
package com.landario.common;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.landario.hiddenmenu.HiddenMenuData;

public class CmxVibrator {
    private Vibrator vibrator;
    private static volatile CmxVibrator instance;
    private CmxVibrator() {}
    public static CmxVibrator getInstance() {
        if (instance == null) {
            synchronized (CmxVibrator.class) {
                // Checked again under the lock so that two threads passing the first check
                // together still create only one instance.
                if ( instance == null) {
                    instance = new CmxVibrator();
                }
            }
        }
        return instance;
    }
    public void start(Context context, long millis) {
        if (!HiddenMenuData.USE_VIBRATOR) return;
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // VibrationEffect with the default amplitude when SdkVersion.isO() holds; otherwise the
        // plain duration overload.
        if (SdkVersion.isO()) {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(millis);
        }
    }
    /**
     * The pattern is read as alternating wait and vibrate durations in milliseconds, beginning
     * with a wait.
     */
    public void start(Context context, long[] pattern) {
        if (!HiddenMenuData.USE_VIBRATOR) return;
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(pattern, -1);  // non repeat
    }
    public void stop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
