/*
 * Covers SettingsActivity and the hidden menu it unlocks. The tests check the version row, the
 * auto-open switch, which needs a stored lobby and is confirmed through a dialog and reported to
 * the service as ACTION_SET_MOTION, and the tenth version tap that opens the hidden menu. In the
 * hidden menu, rows 0 to 3 toggle logging, send the log file, open the app's system settings and
 * toggle vibration. Toggles are stored in the "hidden_menu" preferences, and turning one on closes
 * the menu.
 */
package com.landario.lobby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.hiddenmenu.HiddenMenuActivity;
import com.landario.hiddenmenu.HiddenMenuData;

import org.junit.Test;

/** SettingsActivity and the hidden menu (HiddenMenuActivity/Fragment). */
public class SettingsScreensTest extends AppTestBase {

    private SettingsActivity settings() {
        return start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
    }

    private HiddenMenuActivity menu() {
        return start(HiddenMenuActivity.class,
                new Intent(app, HiddenMenuActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static View row(Activity menu, int position) {
        // Hidden-menu rows are found by their position in the RecyclerView, so these tests depend
        // on the row order.
        return ((RecyclerView) find(menu, R.id.hidden_recycler)).getChildAt(position);
    }

    private boolean stored(String key) {
        // Reads the value that was persisted, not the static flag in HiddenMenuData.
        return prefs("hidden_menu").getBoolean(key, false);
    }

    private Intent motionSent() {
        // Removes the intent from the started-service queue, so a second call returns the next
        // motion message.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(Constants.ACTION_SET_MOTION, i.getAction());
        return i;
    }

    @Test
    public void showsTheVersion() {
        assertEquals("Version 1.0.8", text(settings(), R.id.tv_version));
    }

    @Test
    public void autoOpenIsRefusedWithoutALobby() {
        SettingsActivity s = settings();
        click(s, R.id.switch_motion);
        assertEquals(app.getString(R.string.lobby_is_empty), toast());
        // Without a stored lobby the switch is turned back off and nothing is saved.
        assertFalse(((Checkable) find(s, R.id.switch_motion)).isChecked());
        assertFalse(prefs().getBoolean("KEY_AUTO_OPEN", false));
    }

    @Test
    public void autoOpenIsConfirmedThroughTheDialogAndTurnedOffAtOnce() {
        store("010102", "12345670");
        SettingsActivity s = settings();
        click(s, R.id.rl_motion);
        ok();
        assertTrue(prefs().getBoolean("KEY_AUTO_OPEN", false));
        assertTrue(((Checkable) find(s, R.id.switch_motion)).isChecked());
        // Turning it on saves the preference, checks the switch and tells the service with
        // EXTRA_MOTION set to true.
        assertTrue(motionSent().getBooleanExtra(Constants.EXTRA_MOTION, false));
        click(s, R.id.switch_motion);
        // Turning it off needs no dialog. The default of true shows that false was actually
        // written.
        assertFalse(prefs().getBoolean("KEY_AUTO_OPEN", true));
        assertFalse(motionSent().getBooleanExtra(Constants.EXTRA_MOTION, true));
    }

    @Test
    public void tenVersionTapsOpenTheHiddenMenuWhereLogOnPersistsAndCloses() {
        SettingsActivity s = settings();
        for (int i = 0; i < 9; i++) click(s, R.id.ll_version);
        // Nine taps are not enough, and the dialog appears only on the tenth.
        assertNull(dialog());
        click(s, R.id.ll_version);
        assertEquals("Go debug mode", text(dialog(), R.id.tv_message));
        ok();
        assertTrue(s.isFinishing());
        HiddenMenuActivity m = follow(HiddenMenuActivity.class);
        click(row(m, 0), R.id.check);
        assertTrue(HiddenMenuData.USE_LOG_ENABLED);
        assertTrue(stored("KEY_LOG_ENABLED"));
        // Turning logging on updates the static flag and the stored value, then closes the menu.
        assertTrue(m.isFinishing());
    }

    @Test
    public void logOffStaysAndSendingTheLogIsThenRefused() {
        prefs("hidden_menu").edit().putBoolean("KEY_LOG_ENABLED", true).commit();
        HiddenMenuActivity m = menu();
        click(row(m, 0), R.id.check);
        assertFalse(HiddenMenuData.USE_LOG_ENABLED);
        assertFalse(stored("KEY_LOG_ENABLED"));
        assertFalse(m.isFinishing());
        click(row(m, 1), R.id.card);
        // With logging off, sending the log is refused with a toast before any dialog opens.
        assertEquals("Please check Log enable !!!", toast());
        assertNull(dialog());
    }

    @Test
    public void sendLogMailsTheSavedLogThroughTheFileProvider() {
        prefs("hidden_menu").edit().putBoolean("KEY_LOG_ENABLED", true).commit();
        click(row(menu(), 1), R.id.card);
        assertEquals("Do you want to send an email to Acme?", text(dialog(), R.id.tv_message));
        ok();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.landario.lobby.pairing.fileprovider", log.getAuthority());
        // The log is shared through the file provider as a file named BleLobbyP_ followed by a
        // 14-digit stamp and .txt.
        assertTrue(log.getPath().matches("/files/BleLobbyP_\\d{14}\\.txt"));
    }

    @Test
    public void systemSettingsOpenTheAppDetails() {
        click(row(menu(), 2), R.id.card);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        // The data URI names the app's own package.
        assertEquals("package:com.landario.lobby.pairing", i.getDataString());
    }

    @Test
    public void vibratorOnPersistsAndClosesOffPersistsAndStays() {
        HiddenMenuActivity m = menu();
        click(row(m, 3), R.id.check);
        // Turning vibration on is stored and closes the menu. Turning it off is stored, shows a
        // toast and keeps the menu open.
        assertTrue(stored("KEY_USE_VIBRATOR"));
        assertTrue(m.isFinishing());
        m = menu();
        click(row(m, 3), R.id.check);
        assertFalse(HiddenMenuData.USE_VIBRATOR);
        assertFalse(stored("KEY_USE_VIBRATOR"));
        assertEquals("Vibrator disabled.", toast());
        assertFalse(m.isFinishing());
    }
}
