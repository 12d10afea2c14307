/*
 * Checks what MainApplication sets up in onCreate: a low-importance notification channel, the
 * hidden-menu flags read from the "hidden_menu" preferences, a crash handler that writes a log and
 * then passes the crash on to the handler that was there before, and a count of live activities.
 * Setup and teardown reset the static hidden-menu flags and restore the default uncaught-exception
 * handler, because onCreate changes process-wide state that would otherwise leak into later tests.
 */
package com.landario.lobby;

import static org.junit.Assert.*;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.landario.common.LogTest;
import com.landario.hiddenmenu.HiddenMenuData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    /**
     * Captured when the test instance is built, before any onCreate call in a test body replaces
     * it, so tearDown can put it back.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
    private MainApplication app;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        HiddenMenuData.USE_LOG_ENABLED = false;
        HiddenMenuData.USE_VIBRATOR = false;
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
        HiddenMenuData.USE_LOG_ENABLED = false;
        HiddenMenuData.USE_VIBRATOR = false;
    }

    @Test
    public void createsTheQuietNotificationChannel() {
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(Constants.NOTI_CHANNEL_ID_LOBBY);
        // The channel already exists because Robolectric runs onCreate once when it creates the
        // application.
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    }

    @Test
    public void readsTheHiddenMenuFlagsFromPreferences() {
        app.getSharedPreferences("hidden_menu", Context.MODE_PRIVATE).edit()
                .putBoolean("KEY_LOG_ENABLED", true).putBoolean("KEY_USE_VIBRATOR", true).commit();
        app.onCreate();
        assertTrue(HiddenMenuData.USE_LOG_ENABLED);
        assertTrue(HiddenMenuData.USE_VIBRATOR);
    }

    @Test
    public void crashIsLoggedThenHandedToThePreviousHandler() throws Exception {
        List<Throwable> handed = new ArrayList<>();
        // Installed before onCreate, so the handler that onCreate installs wraps this one as its
        // previous handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        app.onCreate();
        Throwable crash = new IllegalStateException("boom in test");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), handed);
        // The crash text must be in the saved log files, which shows that logging happens before
        // the crash is handed on.
        assertTrue(LogTest.logFiles().contains("IllegalStateException: boom in test"));
    }

    @Test
    public void countsLiveActivities() {
        ActivityController<AppCompatActivity> first = Robolectric.buildActivity(AppCompatActivity.class).create();
        Robolectric.buildActivity(AppCompatActivity.class).create();
        // The application counts activities as they are created and destroyed, so destroying one
        // of two leaves 1.
        assertEquals(2, app.getActivityCount());
        first.destroy();
        assertEquals(1, app.getActivityCount());
    }
}
