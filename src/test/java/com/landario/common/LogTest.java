/*
 * Exercises the Log helper. It checks which levels reach the files under the app's files/log
 * folder, depending on HiddenMenuData.USE_LOG_ENABLED, and the line shape: level, tag, caller file
 * and line, then method and message. It also checks formatTime under the default locale and time
 * zone, and the start/end pair that measures elapsed time. The flag, locale and zone are all
 * process-wide, so setUp and tearDown restore them around each test.
 */
package com.landario.common;

import static org.junit.Assert.*;

import android.app.Application;

import com.landario.hiddenmenu.HiddenMenuData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    /**
     * Captured when the test instance is built, before any test changes the defaults, so tearDown
     * can put them back.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        HiddenMenuData.USE_LOG_ENABLED = false;
    }

    @After
    public void tearDown() {
        HiddenMenuData.USE_LOG_ENABLED = false;
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    /**
     * Joins every file in files/log in the order listFiles gives them, and returns an empty string
     * when the folder does not exist, because listFiles then returns null.
     */
    public static String logFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder text = new StringBuilder();
        File[] files = new File(app.getFilesDir(), "log").listFiles();
        if (files != null) for (File f : files) text.append(new String(Files.readAllBytes(f.toPath())));
        return text.toString();
    }

    @Test
    public void flagOffKeepsOnlyWarningsAndErrorsInTheLogFile() throws Exception {
        Log.v("verbose line");
        Log.d("debug line");
        Log.i("info line");
        Log.w("warn line");
        Log.e("error line");
        String text = logFiles();
        assertFalse(text.contains("verbose line") || text.contains("debug line") || text.contains("info line"));
        // The expected shape puts the level letter and tag first, then the calling source file and
        // line in brackets, then the calling method name and the message.
        assertTrue(text, text.contains("W/BleLobbyP: (LogTest.java:"));
        assertTrue(text, text.contains("flagOffKeepsOnlyWarningsAndErrorsInTheLogFile(), warn line"));
        assertTrue(text.contains("E/BleLobbyP: (LogTest.java:"));
    }

    @Test
    public void flagOnKeepsVerboseDebugAndInfo() throws Exception {
        HiddenMenuData.USE_LOG_ENABLED = true;
        Log.v("verbose line");
        Log.d("debug line");
        Log.i("info line");
        String text = logFiles();
        assertTrue(text, text.contains("V/BleLobbyP") && text.contains("debug line") && text.contains("I/BleLobbyP"));
    }

    @Test
    public void formatTimeUsesTheDefaultLocale() {
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Worked value: 86400000 ms is one day after the epoch, which is 1970-01-02, a Friday, and
        // 13*3600000 + 4*60000 + 5006 adds 13:04:05.006, so under US/UTC the text reads year 70,
        // Fri, PM and a 24-hour time.
        assertEquals("70/01/02 Fri PM 13:04:05.006", Log.formatTime(86400000L + 13 * 3600000L + 4 * 60000L + 5006L));
    }

    @Test
    public void timeMeasureReturnsTheElapsedMillis() throws Exception {
        Log.startExecutionTimeMeasure();
        Thread.sleep(60);
        long elapsed = Log.endExecutionTimeMeasure();
        // The lower bound is the sleep itself, and the 5000 ms upper bound leaves room for a slow
        // machine.
        assertTrue(String.valueOf(elapsed), elapsed >= 60 && elapsed < 5000);
    }
}
