/*
 * Runs a caller's TimerTask on one static Timer, first after one second and then every forty
 * seconds. A flag records whether repetition is on.
 */
package com.landario.common;

import java.util.Timer;
import java.util.TimerTask;

public class TestRepeat {
    private static Timer repeatTimer;
    private static boolean isRepeating;

    public static void startRepeatTest(TimerTask timerTask) {
        Log.e();
        isRepeating = true;
        repeatTimer = new Timer();
        repeatTimer.schedule(timerTask, 1000L, 40000L);     // start after 1 s, repeat every 40 s
    }

    public static void stopRepeatTest() {
        Log.e();
        isRepeating = false;
        if (repeatTimer != null) {
            // A cancelled Timer cannot schedule again, so the next start builds a fresh one.
            repeatTimer.cancel();
        }
    }

    public static boolean isStartRepeat() {
        return isRepeating;
    }
}
