/*
 * Checks that TestRepeat runs a TimerTask after about one second and reports through isStartRepeat
 * until stopRepeatTest is called. The repeat is static, so tearDown stops it even when an
 * assertion fails midway.
 */
package com.landario.common;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TestRepeatTest {
    @After
    public void tearDown() {
        TestRepeat.stopRepeatTest();
    }

    @Test
    public void runsTheTaskAfterASecondUntilStopped() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        TestRepeat.startRepeatTest(new TimerTask() {
            public void run() { ran.countDown(); }
        });
        assertTrue(TestRepeat.isStartRepeat());
        // No run within 500 ms shows the first run is delayed, and the 3 s wait covers the delay
        // plus scheduling slack.
        assertFalse(ran.await(500, TimeUnit.MILLISECONDS));
        assertTrue(ran.await(3, TimeUnit.SECONDS));
        TestRepeat.stopRepeatTest();
        assertFalse(TestRepeat.isStartRepeat());
    }
}
