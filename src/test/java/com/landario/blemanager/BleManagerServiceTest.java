/*
 * Drives BleManagerService under Robolectric and checks its effects from outside: the foreground
 * notification, local running broadcasts, GATT connections on a bonded shadow device, preferences,
 * the permission notice and the restart alarm. Each test seeds preferences and a database row as
 * needed, starts the service with an action intent, and then advances the main looper clock so
 * posted work runs. The running list records each ACTION_RUNNING_BLE broadcast as "name=isRun", in
 * order.
 */
package com.landario.blemanager;

import static android.Manifest.permission.*;
import static com.landario.lobby.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landario.lobby.BleInfo;
import com.landario.lobby.DBAccessManager;
import com.landario.lobby.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleManagerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write KEY_AUTO_OPEN and KEY_USER here and read them back after the service has run.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
    private final List<String> running = new ArrayList<>();
    private BluetoothDevice device;

    @Before
    public void setUp() {
        // Enables the shadow adapter and makes the device bonded under the name the tests expect
        // in the running broadcasts.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        device = bt.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("CMXLOB010102");
        shadowOf(bt).setBondedDevices(Collections.singleton(device));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                BleRunningInfo info = i.getParcelableExtra(EXTRA_BLE_INFO);
                running.add(info.bleName + "=" + info.isRun);
            }
        }, new IntentFilter(ACTION_RUNNING_BLE));
    }

    private void autoOpenWithOneLobby() {
        // commit writes synchronously, so both keys and the row exist before the service starts.
        prefs.edit().putBoolean("KEY_AUTO_OPEN", true).putInt("KEY_USER", 1).commit();
        new DBAccessManager(app).onInsert("010102", "0101", "0203", "2580", "40719253");
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT,
                POST_NOTIFICATIONS, ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * Starts with flags 0 and start id 1, then idles one second so startup work has run before any
     * assert. Every start carries the same BleInfo extra.
     */
    private ServiceController<BleManagerService> start(String action) {
        ServiceController<BleManagerService> c = Robolectric.buildService(BleManagerService.class,
                new Intent(action).putExtra(EXTRA_BLE_INFO, new BleInfo("0101", "0203", "02", "", "")));
        c.create().startCommand(0, 1);
        idle(1);
        return c;
    }

    private static void idle(long seconds) {
        // Moves the main looper clock forward and runs every task due by then, so timed retries
        // are reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    private void bluetooth(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle(1);
    }

    private BluetoothGatt lastGatt() {
        // The last entry is the most recent connection opened on the device; null means none was
        // opened.
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    @Test
    public void runsInTheForegroundWithItsNotification() {
        // Only create() runs, so the foreground start must happen in onCreate, before any command
        // arrives.
        BleManagerService service = Robolectric.buildService(BleManagerService.class).create().get();
        assertEquals(NOTIFICATION_ID.BLE_SERVICE, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(NOTI_CHANNEL_ID_LOBBY, n.getChannelId());
        assertEquals(app.getString(R.string.notification_title), n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void setMotionWithAutoOpenOffStopsTheManagersAndItself() {
        autoOpenWithOneLobby();
        grantAll();
        ServiceController<BleManagerService> c = start(ACTION_SET_MOTION);
        // One stored row and full permissions produce exactly one started manager.
        assertEquals(List.of("CMXLOB010102=true"), running);
        BluetoothGatt gatt = lastGatt();
        assertFalse(shadowOf(gatt).isClosed());

        prefs.edit().putBoolean("KEY_AUTO_OPEN", false).commit();
        c.withIntent(new Intent(ACTION_SET_MOTION)).startCommand(0, 2);
        idle(1);
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        // Thirty more seconds pass, and the count staying at one shows nothing reconnected after
        // the service stopped itself.
        idle(30);
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void addOrRemoveWithNoStoredRowResetsTheUserAndStops() {
        // Four runs cover every action with auto open on and off. No row is ever inserted, so each
        // start sees an empty table.
        for (String action : new String[]{ACTION_ADD_BLE, ACTION_REMOVE_BLE}) {
            for (boolean autoOpen : new boolean[]{true, false}) {
                prefs.edit().putBoolean("KEY_AUTO_OPEN", autoOpen).putInt("KEY_USER", 1).commit();
                BleManagerService service = start(action).get();
                // The action is the failure message. The default 0 tells an untouched key apart
                // from -1, and the true default below means false must be a real write.
                assertEquals(action, -1, prefs.getInt("KEY_USER", 0));
                assertFalse(prefs.getBoolean("KEY_AUTO_OPEN", true));
                assertTrue(shadowOf(service).isStoppedBySelf());
            }
        }
    }

    @Test
    public void removeWithARowLeftStopsThatLobbyKeepsTheUserAndRuns() {
        autoOpenWithOneLobby();
        grantAll();
        ServiceController<BleManagerService> c = start(ACTION_BOOT_SERVICE);
        BluetoothGatt gatt = lastGatt();
        // The row stays in the database, unlike the no-row test, so only this lobby's connection
        // closes while KEY_USER stays 1 and the service keeps running.
        c.withIntent(new Intent(ACTION_REMOVE_BLE).putExtra(EXTRA_BLE_INFO, new BleInfo("0101", "0203", "02", "", "")))
                .startCommand(0, 2);
        idle(1);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(1, prefs.getInt("KEY_USER", 0));
        assertFalse(shadowOf(c.get()).isStoppedBySelf());
    }

    @Test
    public void bluetoothOffStopsAllAndOnStartsThemAgain() {
        autoOpenWithOneLobby();
        grantAll();
        start(ACTION_BOOT_SERVICE);
        BluetoothGatt first = lastGatt();

        bluetooth(BluetoothAdapter.STATE_OFF);
        assertTrue(shadowOf(first).isClosed());

        bluetooth(BluetoothAdapter.STATE_ON);
        // A second "=true" entry and a different gatt object show the manager was started again
        // and did not reuse the closed connection.
        assertEquals(List.of("CMXLOB010102=true", "CMXLOB010102=true"), running);
        assertNotSame(first, lastGatt());
        assertFalse(shadowOf(lastGatt()).isClosed());
    }

    @Test
    public void missingPermissionsPostANoticeAndRetryEveryTenSeconds() {
        // No grantAll here, so the first check finds permissions missing.
        autoOpenWithOneLobby();
        start(ACTION_SET_MOTION);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(NOTIFICATION_ID.BLE_REQUIRE_PERMISSION);
        assertEquals(app.getString(R.string.permission_not_permitted_to_bluetooth), n.extras.getString(Notification.EXTRA_TEXT));

        grantAll();
        shadowOf(app).denyPermissions(ACCESS_BACKGROUND_LOCATION);
        // start already idled one second, and ten more reach the next retry. That retry replaces
        // the notice under the same id with the background-location text.
        idle(10);
        n = shadowOf(nm).getNotification(NOTIFICATION_ID.BLE_REQUIRE_PERMISSION);
        assertEquals(app.getString(R.string.permission_location_bg_permisstion), n.extras.getString(Notification.EXTRA_TEXT));
        // With background location denied, no manager starts, so no running broadcast was sent.
        assertTrue(running.isEmpty());
    }

    @Test
    public void removingTheTaskSetsTheRestartAlarmInFiveSeconds() {
        BleManagerService service = Robolectric.buildService(BleManagerService.class).create().get();
        // Taken before onTaskRemoved so the trigger time, expected 5000 ms later, can be checked
        // within one second either way.
        long now = System.currentTimeMillis();
        service.onTaskRemoved(null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(5000, alarm.getTriggerAtMs() - now, 1000);
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        // The PendingIntent must start the service directly with the restart action.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(ACTION_RESTART_SERVICE, restart.getAction());
        assertEquals(BleManagerService.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void runningInfoSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        new BleRunningInfo("CMXLOB010102", true).writeToParcel(parcel, 0);
        // Rewinds to the start; without this, createFromParcel would read past the written data.
        parcel.setDataPosition(0);
        BleRunningInfo info = BleRunningInfo.CREATOR.createFromParcel(parcel);
        assertEquals("CMXLOB010102", info.bleName);
        assertTrue(info.isRun);
    }
}
