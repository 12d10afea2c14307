/*
 * Drives MainActivity with stored and bonded lobbies, using AppTestBase helpers to store keys,
 * mark names as bonded and check the next started activity, dialogs and toasts. Service state
 * reaches the screen as ACTION_RUNNING_BLE local broadcasts. The tests cover the gate list and the
 * toolbar, the re-pair prompt for an unbonded lobby, the auto-open label, refusing back while a
 * request runs, a reset started from Settings, skipping a lobby the service is already running,
 * cancelling a delayed action when the screen is destroyed, and the re-register dialog.
 */
package com.landario.lobby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.blemanager.BleRunningInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MainActivity, with the settings reset and the service broadcasts that reach it. */
public class MainScreenTest extends AppTestBase {

    private MainActivity main() {
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** One stored, bonded lobby: the open button goes straight to opening. */
    private MainActivity ready() {
        // Storing and bonding the key "010102" makes "CMXLOB010102" both known and paired, so no
        // re-pair dialog interrupts the test.
        store("010102", "12345670");
        bond("CMXLOB010102");
        return main();
    }

    private void running(boolean run) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Constants.ACTION_RUNNING_BLE)
                .putExtra(Constants.EXTRA_BLE_INFO, new BleRunningInfo("CMXLOB010102", run)));
        // Local broadcasts are delivered asynchronously, so the looper must be idled before the
        // screen reflects the new state.
        idle();
    }

    @Test
    public void keysAreListedAsGatesInTheManagerView() {
        store("010102", "12345670");
        store("020301", "12345670");
        MainActivity a = main();
        RecyclerView gates = find(a, R.id.recycler_view);
        assertEquals(2, gates.getAdapter().getItemCount());
        // Each key is shown as dong and lobby: "010102" becomes "Gate 0101-02" and "020301"
        // becomes "Gate 0203-01".
        assertEquals("Gate 0101-02", text(gates.getChildAt(0), R.id.tv_text));
        assertEquals("Gate 0203-01", text(gates.getChildAt(1), R.id.tv_text));
        assertEquals(View.VISIBLE, find(a, R.id.tv_manager).getVisibility());
    }

    @Test
    public void toolbarOpensSettingsAndPairing() {
        MainActivity a = ready();
        click(a, R.id.iv_setting);
        next(SettingsActivity.class);
        click(a, R.id.iv_add_lobby);
        // The key count passed to pairing is the number of stored keys, here 1, and the main
        // screen finishes when it hands over.
        assertEquals(1, next(PairingActivity.class).getIntExtra(Constants.EXTRA_KEY_COUNT, -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void unbondedLobbyPromptsRePairing() {
        store("010102", "12345670");
        MainActivity a = main();
        assertTrue(text(dialog(), R.id.tv_message).contains("CMXLOB010102"));
        ok();
        // Confirming the prompt opens pairing with EXTRA_REBOND set, and the main screen finishes.
        assertTrue(next(PairingActivity.class).getBooleanExtra(Constants.EXTRA_REBOND, false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void autoOpenLabelFollowsTheSetting() {
        store("010102", "12345670");
        bond("CMXLOB010102");
        ActivityController<MainActivity> c =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        assertEquals(app.getString(R.string.setup), text(c.get(), R.id.setup_state));
        prefs().edit().putBoolean("KEY_AUTO_OPEN", true).commit();
        // The label is refreshed in onResume, so a pause and resume after committing the
        // preference is enough to update it.
        c.pause().resume();
        assertEquals(app.getString(R.string.setup_ok), text(c.get(), R.id.setup_state));
    }

    @Test
    public void backIsRefusedWhileARequestRuns() {
        MainActivity a = ready();
        click(a, R.id.rl_open_door);
        // The status line names the gate as soon as the open request starts, and while it runs
        // back only shows the open_progress toast.
        assertTrue(text(a, R.id.event_status).startsWith("Gate 0101-02"));
        a.onBackPressed();
        assertEquals(app.getString(R.string.open_progress), toast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void fullResetInSettingsFinishesTheMainScreenBeneath() {
        MainActivity a = ready();
        click(a, R.id.iv_setting);
        SettingsActivity s = follow(SettingsActivity.class);
        click(s, R.id.rl_reset);
        ok();
        // The reset finishes the main screen still below Settings, as well as clearing the
        // database and setting KEY_USER to -1.
        assertTrue(a.isFinishing());
        next(EntranceActivity.class);
        assertEquals(0, new DBAccessManager(app).onCount());
        assertEquals(-1, prefs().getInt("KEY_USER", 0));
    }

    @Test
    public void lobbyRunByTheServiceIsSkippedByTheOpenButton() {
        MainActivity a = ready();
        running(true);
        click(a, R.id.rl_open_door);
        // While the service reports the lobby as running, the open button is skipped and stays
        // enabled. Once it stops, a click starts a request and disables the button.
        assertTrue(find(a, R.id.rl_open_door).isEnabled());
        running(false);
        click(a, R.id.rl_open_door);
        assertFalse(find(a, R.id.rl_open_door).isEnabled());
    }

    @Test
    public void leavingRightAfterAGateTapSendsNothing() {
        store("010102", "12345670");
        bond("CMXLOB010102");
        ActivityController<MainActivity> c =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        RecyclerView gates = find(c.get(), R.id.recycler_view);
        click(gates.getChildAt(0), R.id.ll_text_line1);
        // The screen is destroyed right after the gate tap, before the delayed work has run.
        c.pause().stop().destroy();
        // Even after the clock moves on by 1000 ms no activity is started, so the pending action
        // was cancelled on destroy.
        idleFor(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void reRegisterDialogIsTitledWithTheGate() {
        MainActivity a = ready();
        click(a, R.id.rl_open_door);
        // Result 1 leads to the re-register dialog, whose title names the gate of the running
        // request.
        a.successRegister(1, app.getString(R.string.response_1), (byte) 1);
        assertEquals("Gate 0101-02", text(dialog(), R.id.tv_title));
    }
}
