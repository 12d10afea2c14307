/*
 * Runs whole user flows across the app's activities, BleManagerService and LobbyDevice lobbies put
 * in range: pairing, key registration as resident (USER 1) and manager (USER 0), opening the door,
 * key counts, and deletion. Each step taps a view, then advances simulated time by a set number of
 * ms so the BLE exchange and the next screen change complete. next and follow then check which
 * activity the app asked for. Results are checked on both sides: the lobby's key lists and open
 * count, and the phone's DBAccessManager rows.
 */
package com.landario.lobby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.blemanager.BleManagerService;
import com.landario.common.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Pairing, register, open, key count and delete end to end: the app's screens and service, its
 * BleManager, the stand-in lobby.
 */
public class BleEndToEndTest extends AppTestBase {
    /**
     * The key both the lobby and the phone's row hold in tests that start with a matching key.
     */
    private static final String EKEY = "24681357";
    private final DBAccessManager db = new DBAccessManager(RuntimeEnvironment.getApplication());

    private static LobbyDevice lobby(String dong, String lobby) {
        // Every lobby gets "5678", the code typed for manager registration, and a household "0203"
        // with "2580", the resident code used below.
        return LobbyDevice.inRange(dong, lobby, "5678").addHousehold(dong, "0203", "2580");
    }

    private MainActivity main() {
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private static void type(Object root, int id, String text) {
        ((TextView) find(root, id)).setText(text);
    }

    /**
     * Unlike the base click, this advances simulated time by ms, so delayed BLE steps also run.
     */
    private static void click(Object root, int id, long ms) {
        find(root, id).performClick();
        idleFor(ms);
    }

    private static View row(Activity a, int index) {
        // getChildAt counts laid-out children, which match adapter positions while the list is
        // unscrolled.
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(index);
    }

    /** MainActivity's gate tap: key count (state 4), then KeyManagementActivity. */
    private KeyManagementActivity manage(int gate) {
        // 2000 ms covers the key-count exchange before the management screen is asked for.
        click(row(main(), gate), R.id.ll_text_line1, 2000);
        return follow(KeyManagementActivity.class);
    }

    /** KeyDeleteActivity: a passcode and DONE. */
    private static void deleteWith(KeyDeleteActivity d, String passcode) {
        type(d, R.id.et_pw, passcode);
        ((TextView) find(d, R.id.et_pw)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleFor(2000);
    }

    @Test
    public void pairingListsTheLobbyAndBondsIt() {
        LobbyDevice lobby = lobby("0101", "02");
        Constants.USER = 1;
        PairingActivity p = start(PairingActivity.class, new Intent(app, PairingActivity.class));
        click(p, R.id.btn_search, 1200);
        // The listed name joins "CMXLOB" with dong "0101" and lobby "02".
        assertEquals("CMXLOB010102", text(row(p, 0), R.id.tv_text));
        click(row(p, 0), R.id.ll_text_line1, 1100);
        // Tapping the row bonds the lobby, then opens registration with dong and lobby filled in
        // from the name.
        assertTrue(lobby.isBonded());
        KeyRegisterActivity k = follow(KeyRegisterActivity.class);
        assertEquals("0101", text(k, R.id.et_dong));
        assertEquals("02", text(k, R.id.et_lobby));
    }

    @Test
    public void residentAndManagerKeysRegisterAndRefusalsStoreNothing() {
        LobbyDevice a = lobby("0101", "02").bond(), b = lobby("0203", "01").bond();
        Constants.USER = 1;
        KeyRegisterActivity k = start(KeyRegisterActivity.class,
                new Intent(app, KeyRegisterActivity.class).putExtra(Constants.EXTRA_BLE_NAME, a.name()));
        // The first refusal ends in a dialog and the other two in a toast prefixed "Gate010102 :
        // ", so says[0] is never read.
        String[][] refused = {{"0203", "1234"}, {"0203", "9999"}, {"0999", "2580"}};
        String[] says = {null, app.getString(R.string.response_no_match), app.getString(R.string.ack01)};
        for (int i = 0; i < refused.length; i++) {
            type(k, R.id.et_ho, refused[i][0]);
            type(k, R.id.et_pw, refused[i][1]);
            click(k, R.id.btn_register, 4000);
            if (i == 0) assertEquals(app.getString(R.string.response_5), text(dialog(), R.id.tv_message));
            else assertEquals("Gate010102 : " + says[i], ShadowToast.getTextOfLatestToast());
        }
        // None of the refusals wrote a row on the phone or a key in the lobby.
        assertEquals(0, db.onCount());
        assertTrue(a.keysOf("0101", "0203").isEmpty());
        type(k, R.id.et_ho, "0203");
        type(k, R.id.et_pw, "2580");
        click(k, R.id.btn_register, 2000);
        // Index 4 of the phone's row, the fifth onInsert value, is the key the lobby now holds.
        assertEquals(db.openLobbyInfo("010102")[4], a.keysOf("0101", "0203").get(0));
        // Registration ends by asking for MainActivity, whose first row reads "Gate dong-lobby".
        assertEquals("Gate 0101-02", text(row(follow(MainActivity.class), 0), R.id.tv_text));

        Constants.USER = 0;
        k = start(KeyRegisterActivity.class,
                new Intent(app, KeyRegisterActivity.class).putExtra(Constants.EXTRA_BLE_NAME, b.name()));
        // As manager only the code is typed, with no household.
        type(k, R.id.et_pw, "5678");
        click(k, R.id.btn_register, 2000);
        // The key lobby b gets as its manager key is the same one lobby a holds for the resident.
        assertEquals(a.keysOf("0101", "0203"), b.managerKeys());
        // The manager row has "9999" at index 2, the same layout as the manager row inserted
        // directly in the key-count test.
        assertEquals("9999", db.openLobbyInfo("020301")[2]);
        assertEquals("Gate 0203-01", text(row(follow(MainActivity.class), 1), R.id.tv_text));
    }

    @Test
    public void openButtonOpensAndAMissingKeyLeadsToReRegistration() {
        LobbyDevice lobby = lobby("0101", "02").addKey("0101", "0203", EKEY).bond();
        Constants.USER = 1;
        db.onInsert("010102", "0101", "0203", "2580", EKEY);
        click(main(), R.id.rl_open_door, 2000);
        assertEquals(1, lobby.openCount());
        assertEquals(app.getString(R.string.open_door_success), ShadowToast.getTextOfLatestToast());

        db.onDelete("010102");     // the phone holds a key the lobby has not got
        db.onInsert("010102", "0101", "0203", "2580", "13572468");
        // With a key the lobby does not hold, nothing opens, response_6 is toasted and
        // re-registration is offered; OK drops the phone's row and opens registration.
        click(main(), R.id.rl_open_door, 2000);
        assertEquals(1, lobby.openCount());
        assertEquals(app.getString(R.string.response_6), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.re_register_key), text(dialog(), R.id.tv_message));
        ok();
        assertEquals(0, db.onCount());
        follow(KeyRegisterActivity.class);
    }

    @Test
    public void gateTapShowsTheKeyCountOfResidentAndManager() {
        lobby("0101", "02").addKey("0101", "0203", EKEY).addKey("0101", "0203", "11112222")
                .addKey("0101", "0203", "33334444").bond();
        LobbyDevice m = lobby("0203", "01").bond();
        // 128 distinct eight-digit manager keys, 50000000 to 50000127.
        for (int i = 0; i < 128; i++) m.addManagerKey(String.format("%08d", 50000000 + i));
        db.onInsert("010102", "0101", "0203", "2580", EKEY);
        db.onInsert("020301", "0203", "9999", "5678", EKEY);
        Constants.USER = 1;
        // The count reads held keys over a second figure that depends on the user: 7 for the
        // resident, 128 for the manager.
        assertEquals("3/7", text(manage(0), R.id.tv_key_num));
        Constants.USER = 0;
        assertEquals("128/128", text(manage(1), R.id.tv_key_num));
    }

    @Test
    public void myKeyIsDeletedThroughTheManagementScreen() {
        LobbyDevice lobby = lobby("0101", "02").addKey("0101", "0203", EKEY).bond();
        Constants.USER = 1;
        // Set to 1 so the reset to -1 after the last key is deleted can be seen.
        PreferenceManager.getInstance().putInt(app, "KEY_USER", 1);
        db.onInsert("010102", "0101", "0203", "2580", EKEY);
        // 10 ms is enough, because opening the delete screen needs no BLE exchange.
        click(manage(0), R.id.btn_my_delete_my_key, 10);
        KeyDeleteActivity d = follow(KeyDeleteActivity.class);
        deleteWith(d, "1111");
        // A wrong passcode shows a dialog and leaves the lobby's key in place.
        assertEquals(app.getString(R.string.invalid_password), text(dialog(), R.id.tv_message));
        assertEquals(1, lobby.keysOf("0101", "0203").size());
        ok();
        deleteWith(d, "2580");
        // The right passcode removes the key from the lobby and the phone, then the app asks for
        // EntranceActivity.
        assertTrue(lobby.keysOf("0101", "0203").isEmpty());
        assertEquals(0, db.onCount());
        follow(EntranceActivity.class);
        assertEquals(-1, PreferenceManager.getInstance().getInt(app, "KEY_USER", 0));
    }

    @Test
    public void residentDeletesAllKeysFromBothScreensAndAnUnbondedLobbyGoesToPairing() {
        // Lobby a holds two keys for the household; delete-all must clear both.
        LobbyDevice a = lobby("0101", "02").addKey("0101", "0203", EKEY).addKey("0101", "0203", "11112222").bond();
        LobbyDevice b = lobby("0203", "01").addKey("0203", "0203", EKEY).bond();
        // A third lobby in range that is never bonded and has no row on the phone.
        lobby("0305", "03");
        Constants.USER = 1;
        db.onInsert("010102", "0101", "0203", "2580", EKEY);
        db.onInsert("020301", "0203", "0203", "2580", EKEY);
        click(manage(0), R.id.btn_delete_all_key, 10);
        deleteWith(follow(KeyDeleteActivity.class), "2580");
        assertTrue(a.keysOf("0101", "0203").isEmpty());
        assertEquals(0, db.onLike("010102"));
        follow(MainActivity.class);

        // Started without a BLE name extra.
        KeyRegisterActivity k = start(KeyRegisterActivity.class, new Intent(app, KeyRegisterActivity.class));
        // The bonded lobby "0203"-"01" is cleared and leads back to registration; the unbonded
        // "0305"-"03" leads to PairingActivity, checked after the loop.
        for (String[] in : new String[][]{{"0203", "01"}, {"0305", "03"}}) {
            click(k, R.id.tv_registered_key_delete, 10);
            ResidentKeyDeleteActivity r = follow(ResidentKeyDeleteActivity.class);
            type(r, R.id.et_dong, in[0]);
            type(r, R.id.et_lobby, in[1]);
            type(r, R.id.et_ho, "0203");
            type(r, R.id.et_pw, "2580");
            click(r, R.id.btn_delete_all, 2000);
            // Only the bonded case returns to registration, so k is replaced and the next tap goes
            // to the new screen.
            if (in[1].equals("01")) k = follow(KeyRegisterActivity.class);
        }
        assertTrue(b.keysOf("0203", "0203").isEmpty());
        assertEquals(0, db.onCount());
        follow(PairingActivity.class);
    }

    @Test
    public void serviceStartedAtBootOpensByItselfAndAgainAfterItsPause() {
        LobbyDevice lobby = lobby("0101", "02").addKey("0101", "0203", EKEY).bond();
        Constants.USER = 1;
        PreferenceManager.getInstance().putBoolean(app, "KEY_AUTO_OPEN", true);
        db.onInsert("010102", "0101", "0203", "2580", EKEY);
        // The boot broadcast only queues a service start; the test builds the service from that
        // intent and delivers a start command itself.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleFor(10);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BleManagerService.class, started).create().startCommand(0, 1);
        idleFor(3000);
        assertEquals(1, lobby.openCount());
        // The automatic open starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(7000);
        assertEquals(1, lobby.openCount());
        // Worked timing: one open by 3000 ms, still one at 10000 ms, two by 13000 ms, so the pause
        // ends between 10 and 13 s of simulated time.
        idleFor(3000);
        assertEquals(2, lobby.openCount());
    }
}
