/*
 * Checks that the CmxVibrator singleton drives the platform vibrator only while
 * HiddenMenuData.USE_VIBRATOR is set, reading the result back through Robolectric's
 * ShadowVibrator. The flag is a process-wide static, so tearDown puts it back to false for every
 * later test.
 */
package com.landario.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.landario.hiddenmenu.HiddenMenuData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class CmxVibratorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The flag is static, so a value left here would carry into other test classes that run in
        // the same process.
        HiddenMenuData.USE_VIBRATOR = false;
    }

    @Test
    public void vibratesOnlyWhileTheHiddenMenuFlagIsOn() {
        // The shadow is taken once, and both one-shot and pattern calls below record into it.
        ShadowVibrator vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        HiddenMenuData.USE_VIBRATOR = false;
        CmxVibrator.getInstance().start(context, 500L);
        CmxVibrator.getInstance().start(context, new long[]{400L, 100L});
        // With the flag off, neither the duration call nor the pattern call reaches the vibrator.
        assertFalse(vibrator.isVibrating());

        HiddenMenuData.USE_VIBRATOR = true;
        CmxVibrator.getInstance().start(context, 500L);
        assertTrue(vibrator.isVibrating());
        assertEquals(500L, vibrator.getMilliseconds());
        CmxVibrator.getInstance().start(context, new long[]{400L, 100L, 400L});
        assertArrayEquals(new long[]{400L, 100L, 400L}, vibrator.getPattern());
        // A repeat of -1 means the pattern plays through once and does not loop.
        assertEquals(-1, vibrator.getRepeat());
        CmxVibrator.getInstance().stop();
        assertTrue(vibrator.isCancelled());
    }
}
