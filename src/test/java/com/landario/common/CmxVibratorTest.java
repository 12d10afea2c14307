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

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CmxVibratorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        HiddenMenuData.USE_VIBRATOR = false;
        TestRepeat.stopRepeatTest();
    }

    @Test
    public void vibratesOnlyWhileTheHiddenMenuFlagIsOn() {
        ShadowVibrator vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        HiddenMenuData.USE_VIBRATOR = false;
        CmxVibrator.getInstance().start(context, 500L);
        CmxVibrator.getInstance().start(context, new long[]{400L, 100L});
        assertFalse(vibrator.isVibrating());

        HiddenMenuData.USE_VIBRATOR = true;
        CmxVibrator.getInstance().start(context, 500L);
        assertTrue(vibrator.isVibrating());
        assertEquals(500L, vibrator.getMilliseconds());
        CmxVibrator.getInstance().start(context, new long[]{400L, 100L, 400L});
        assertArrayEquals(new long[]{400L, 100L, 400L}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());
        CmxVibrator.getInstance().stop();
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void testRepeatRunsTheTaskAfterASecondUntilStopped() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        TestRepeat.startRepeatTest(new TimerTask() {
            public void run() { ran.countDown(); }
        });
        assertTrue(TestRepeat.isStartRepeat());
        assertFalse(ran.await(500, TimeUnit.MILLISECONDS));
        assertTrue(ran.await(3, TimeUnit.SECONDS));
        TestRepeat.stopRepeatTest();
        assertFalse(TestRepeat.isStartRepeat());
    }
}
