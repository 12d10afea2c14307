/*
 * Base for the screen tests. Before each test it sets up a phone with the BLE feature, the default
 * Bluetooth adapter enabled and every permission the manifest requests granted, with
 * Constants.USER reset to 0. The LobbyDevice shadows take the place of the Bluetooth adapter,
 * device and GATT classes. The helpers start activities and follow the intents the app fires,
 * store keys through DBAccessManager, and bond a device. Others find, read and click views under
 * an activity, dialog or view, idling the main looper so posted work runs before the next
 * assertion.
 */
package com.landario.lobby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/**
 * A phone with BLE on and the app's permissions granted, where stand-in lobbies (LobbyDevice in
 * stubs/host) can be put in range; helpers shared by the tests of the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LobbyDevice.Adapter.class, LobbyDevice.Device.class, LobbyDevice.Gatt.class})
public abstract class AppTestBase {
    protected Application app;
    protected BluetoothAdapter bt;

    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The static is reset each time; tests that need another user set it after this runs.
        Constants.USER = 0;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        // Grants every permission the manifest lists, so no screen stops at a permission prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume, then idling runs whatever the screen posted while
        // starting.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    /** The intent the app started last-in-queue, checked for its target. */
    protected Intent next(Class<?> type) {
        // Takes the intent off the queue, so each call uses up one; with none queued the result is
        // null and getComponent throws.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Starts the screen the app asked for, with the app's intent. */
    protected <T extends Activity> T follow(Class<T> type) {
        return start(type, next(type));
    }

    protected void store(String key, String eKey) {
        // The key's first four characters become the second argument, so "010102" gives "0101",
        // alongside fixed "0203" and "2580".
        new DBAccessManager(app).onInsert(key, key.substring(0, 4), "0203", "2580", eKey);
    }

    protected void bond(String name) {
        // A fixed address, so every call bonds the same single device and replaces the earlier
        // bonded set.
        BluetoothDevice d = bt.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(d).setName(name);
        shadowOf(bt).setBondedDevices(Collections.singleton(d));
    }

    protected SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    protected SharedPreferences prefs() {
        return prefs(app.getPackageName());
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view with id under an activity, dialog or view. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V find(Object root, int id) {
        // Checked in order: Activity, then Dialog, else the root is cast to View, which throws for
        // any other type.
        return (V) (root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id));
    }

    protected static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void ok() {
        // Presses OK on the most recent dialog.
        click(dialog(), R.id.btn_ok);
    }

    protected static void click(Object root, int id) {
        find(root, id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's tasks for the next ms milliseconds of simulated time. */
    protected static void idleFor(long ms) {
        // Unlike idle, this moves the clock forward, so tasks posted with delays up to ms also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
