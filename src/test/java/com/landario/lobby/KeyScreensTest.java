/*
 * Drives KeyRegisterActivity and KeyManagementActivity through the helpers inherited from
 * AppTestBase. The helpers start an activity, find and click views, and read the next started
 * activity or toast. Registration is tested from a scanned lobby name, which fills in the fields,
 * and from manual entry, which pads short input. The tests check that the register button follows
 * the fields and that a key acknowledged with 0 stores a new eKey. The key-management screen is
 * started with the extras that MainActivity or KeyRegisterActivity pass, and the key count decides
 * what it shows and where back leads.
 */
package com.landario.lobby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** KeyRegisterActivity and KeyManagementActivity. */
public class KeyScreensTest extends AppTestBase {

    private KeyRegisterActivity register(String scanned) {
        // Passing a null name gives an empty form, which the user fills in by hand.
        return start(KeyRegisterActivity.class,
                new Intent(app, KeyRegisterActivity.class).putExtra(Constants.EXTRA_BLE_NAME, scanned));
    }

    /**
     * All four fields are set every time, so each call replaces the whole form state.
     */
    private static void type(KeyRegisterActivity a, String dong, String lobby, String ho, String pw) {
        ((TextView) find(a, R.id.et_dong)).setText(dong);
        ((TextView) find(a, R.id.et_lobby)).setText(lobby);
        ((TextView) find(a, R.id.et_ho)).setText(ho);
        ((TextView) find(a, R.id.et_pw)).setText(pw);
    }

    private static boolean canRegister(KeyRegisterActivity a) {
        return find(a, R.id.btn_register).isEnabled();
    }

    @Test
    public void firstKeyGetsAFreshEightDigitEKeyStoredOnAck0() {
        KeyRegisterActivity a = register("CMXLOB010102");
        ((TextView) find(a, R.id.et_pw)).setText("2580");
        click(a, R.id.btn_register);
        // Calls the result callback directly with ack 0, the path that stores the key and moves on
        // to MainActivity.
        a.successRegister(0, app.getString(R.string.ack00), (byte) 0);
        next(MainActivity.class);
        String eKey = new DBAccessManager(app).openLobbyInfo("010102")[4];
        assertTrue(eKey.matches("\\d{8}"));
        // The stored eKey is eight digits and differs from the fixed "12345678".
        assertNotEquals("12345678", eKey);
    }

    @Test
    public void registerButtonFollowsTheFieldsHoOnlyForResidents() {
        KeyRegisterActivity a = register("CMXLOB010102");
        // In the default user mode the ho row is hidden, so dong, lobby and passcode are enough to
        // enable the button.
        assertEquals(View.GONE, find(a, R.id.ll_ho).getVisibility());
        assertFalse(canRegister(a));
        type(a, "0101", "02", "", "2580");
        assertTrue(canRegister(a));
        type(a, "", "02", "", "2580");
        assertFalse(canRegister(a));
        // With Constants.USER set to 1 the ho row is shown, and the button stays off until ho is
        // also filled in.
        Constants.USER = 1;
        KeyRegisterActivity r = register(null);
        assertEquals(View.VISIBLE, find(r, R.id.ll_ho).getVisibility());
        type(r, "101", "2", "", "2580");
        assertFalse(canRegister(r));
        type(r, "101", "2", "203", "2580");
        assertTrue(canRegister(r));
    }

    @Test
    public void shortInputIsPaddedToAStoredLobbyWhichIsRefused() {
        store("010102", "12345670");
        KeyRegisterActivity a = register(null);
        // "101" and "2" are padded to "0101" and "02", giving the key "010102". That key is
        // already stored, so the registration is refused.
        type(a, "101", "2", "", "2580");
        click(a, R.id.btn_register);
        assertEquals(app.getString(R.string.registered_already), toast());
    }

    @Test
    public void passcodeUnderFourDigitsIsRefused() {
        KeyRegisterActivity a = register("CMXLOB010102");
        // A 3-digit passcode still enables the button, but clicking it is refused with the
        // confirm_info toast.
        type(a, "0101", "02", "", "258");
        click(a, R.id.btn_register);
        assertEquals(app.getString(R.string.confirm_info), toast());
    }

    @Test
    public void backWithoutKeyWarnsThenExits() {
        KeyRegisterActivity a = register("CMXLOB010102");
        // The first back press only warns. The second one finishes the activity.
        a.onBackPressed();
        assertEquals(app.getString(R.string.exit_desc), toast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // The default of 0 shows that KEY_USER was actually written as -1 on exit.
        assertEquals(-1, prefs().getInt("KEY_USER", 0));
    }

    @Test
    public void menuOpensSettings() {
        shadowOf(register("CMXLOB010102")).clickMenuItem(R.id.action_setting);
        next(SettingsActivity.class);
    }

    /** KeyManagementActivity as MainActivity/KeyRegisterActivity start it after a key count. */
    private KeyManagementActivity manage(String count, String from) {
        return start(KeyManagementActivity.class, new Intent(app, KeyManagementActivity.class)
                .putExtra("className", from).putExtra("dong", "0101").putExtra("lobbyNum", "02")
                .putExtra("ho", "0203").putExtra("password", "2580").putExtra("ekey", "12345670")
                .putExtra(Constants.EXTRA_KEY_COUNT, count));
    }

    @Test
    public void managerBelowTheLimitAndBackReturnsToMainAndTheService() {
        KeyManagementActivity k = manage("3", "MainActivity");
        // Below the limit the count is shown against 128, and the delete-all control and the extra
        // description stay hidden.
        assertEquals("3/128", text(k, R.id.tv_key_num));
        assertEquals(View.GONE, find(k, R.id.tv_desp1).getVisibility());
        assertEquals(View.GONE, find(k, R.id.btn_delete_all_key).getVisibility());
        k.onBackPressed();
        next(MainActivity.class);
        // Back from a MainActivity start also asks the service to add the lobby, with its fields
        // in a BleInfo extra.
        Intent add = shadowOf(app).getNextStartedService();
        assertEquals(Constants.ACTION_ADD_BLE, add.getAction());
        assertEquals("0101", ((BleInfo) add.getParcelableExtra(Constants.EXTRA_BLE_INFO)).dong);
    }

    @Test
    public void residentAtTheLimitSeesTheFullRingAndBackReturnsToRegister() {
        Constants.USER = 1;
        KeyManagementActivity k = manage("7", "KeyRegisterActivity");
        // With Constants.USER set to 1 the limit is 7, so a count of 7 shows "7/7", the full ring
        // and the delete-all option.
        assertEquals("7/7", text(k, R.id.tv_key_num));
        assertEquals(R.drawable.btn_management_full_ring,
                shadowOf(find(k, R.id.iv_round).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, find(k, R.id.tv_desp1).getVisibility());
        assertEquals(View.VISIBLE, find(k, R.id.tv_desp2).getVisibility());
        assertEquals(View.VISIBLE, find(k, R.id.btn_delete_all_key).getVisibility());
        k.onBackPressed();
        // Back goes to the activity named in the "className" extra, here KeyRegisterActivity.
        next(KeyRegisterActivity.class);
    }
}
