/*
 * Robolectric tests for the launch path: the splash screen starts BleManagerService and checks for
 * rooting. One second later it goes to the main screen when a user is stored, or otherwise to the
 * entrance screen, where picking resident or manager saves the user and moves on. Constants.USER
 * is static and outlives a test, so each test that depends on it sets or clears it first.
 */
package com.landario.lobby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.landario.blemanager.BleManagerService;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** SplashActivity and EntranceActivity. */
public class StartScreensTest extends AppTestBase {

    private SplashActivity launch() {
        return start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class));
    }

    @Test
    public void firstLaunchMovesOldStateOnceAndStoredUserGoesToMain() {
        // Old-style settings under openState, which the first launch is expected to carry over
        // into KEY_USER and KEY_AUTO_OPEN.
        prefs("openState").edit().putInt("user", 1).putString("openMotion", "true").commit();
        launch();
        assertEquals(BleManagerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The splash waits one second before moving on.
        idleFor(1000);
        next(MainActivity.class);
        // Changing the old settings after the first launch must have no effect: the second launch
        // still yields user 1 and auto-open on, so the move ran only once.
        prefs("openState").edit().putInt("user", 0).putString("openMotion", "false").commit();
        // Cleared so the check below can only pass if the launch reads the user back from storage.
        Constants.USER = -1;
        launch();
        assertEquals(1, Constants.USER);
        assertEquals(1, prefs().getInt("KEY_USER", -1));
        assertTrue(prefs().getBoolean("KEY_AUTO_OPEN", false));
        idleFor(1000);
        next(MainActivity.class);
    }

    @Test
    public void noUserGoesToEntranceAfterOneSecondWhichWipesRowsAndStoresResident() {
        store("010102", "12345670");
        // Taken before launch so the idle below lands at launch + 999 ms: nothing has started yet,
        // and one more millisecond brings up the entrance screen, pinning the delay to exactly
        // 1000 ms.
        long t = SystemClock.uptimeMillis();
        launch();
        idleFor(t + 999 - SystemClock.uptimeMillis());
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(1);
        EntranceActivity e = follow(EntranceActivity.class);
        // The row stored before launch is gone once the entrance opens with no known user.
        assertEquals(0, new DBAccessManager(app).onCount());
        click(e, R.id.btn_resident);
        assertEquals(1, Constants.USER);
        assertEquals(1, prefs().getInt("KEY_USER", -1));
        next(MainActivity.class);
        assertTrue(e.isFinishing());
    }

    @Test
    public void rootedDeviceWarnsAndDismissFinishes() {
        String tags = Build.TAGS;
        // A test-keys build is what the splash treats as rooted; the static field is restored in
        // finally because later tests share it.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        try {
            SplashActivity s = launch();
            assertEquals(app.getString(R.string.detect_rooting), text(dialog(), R.id.tv_message));
            ok();
            assertTrue(s.isFinishing());
            // Once rooting is detected, no service is started.
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        }
    }

    @Test
    public void knownUserKeepsRowsTurnsAutoOpenOffAndManagerIsStored() {
        // With a known user, entrance keeps the stored row, turns auto-open off and sends the
        // service ACTION_SET_MOTION with motion false.
        Constants.USER = 1;
        store("010102", "12345670");
        prefs().edit().putBoolean("KEY_AUTO_OPEN", true).commit();
        EntranceActivity e = start(EntranceActivity.class, new Intent(app, EntranceActivity.class));
        assertEquals(1, new DBAccessManager(app).onCount());
        assertFalse(prefs().getBoolean("KEY_AUTO_OPEN", true));
        Intent motion = shadowOf(app).getNextStartedService();
        assertEquals(Constants.ACTION_SET_MOTION, motion.getAction());
        assertFalse(motion.getBooleanExtra(Constants.EXTRA_MOTION, true));
        click(e, R.id.btn_manager);
        assertEquals(0, Constants.USER);
        assertEquals(0, prefs().getInt("KEY_USER", -1));
        next(MainActivity.class);
    }

    @Test
    public void entranceBackStopsTheService() {
        EntranceActivity e = start(EntranceActivity.class, new Intent(app, EntranceActivity.class));
        e.onBackPressed();
        assertTrue(e.isFinishing());
        // Leaving the entrance with back also stops BleManagerService.
        assertEquals(BleManagerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
