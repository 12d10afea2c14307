/*
 * Runs as a foreground service that keeps one BleManager per lobby name from the database and
 * restarts their connections after drops. onCreate posts the ongoing notification, opens the
 * database and registers a Bluetooth adapter state receiver. Each onStartCommand builds managers
 * for new names when the auto-open preference is on, then handles boot, restart, motion, add and
 * remove actions. Disconnect, open and failure callbacks may re-arm noSensorDelayRunnable on
 * noSensorDelayHandler, which later calls startAllBle; every post is preceded by removeCallbacks,
 * so at most one copy is queued. Adapter off stops every manager with staggered delays, and
 * adapter on starts them.
 */
package com.landario.blemanager;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landario.common.CmxVibrator;
import com.landario.common.Log;
import com.landario.common.PermissionManager;
import com.landario.common.PreferenceManager;
import com.landario.common.SdkVersion;
import com.landario.lobby.BleInfo;
import com.landario.lobby.Constants;
import com.landario.lobby.DBAccessManager;
import com.landario.lobby.R;
import com.landario.lobby.SplashActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class BleManagerService
        extends Service {

    /**
     * Application context set in onCreate and used by the callbacks, notifications and preference
     * reads; it is null before onCreate.
     */
    private Context serviceContext = null;
    private NotificationManager notificationManager = null;

    /**
     * Both handlers are created with the looper of the thread that constructs the service, so
     * queued runnables run on that thread.
     */
    private final Handler motionDelayHandler = new Handler();
    private final Handler noSensorDelayHandler = new Handler();

    /**
     * Every use below is null-checked.
     */
    private MotionDetectListener motionDetectListener;
    /**
     * Names stay unique because hasBleManager is checked before each add.
     */
    private final ArrayList<BleManager> bleManagers = new ArrayList<>();

    /**
     * Created in onCreate; it supplies the lobby name list and the on count that decides when the
     * service shuts itself down.
     */
    private DBAccessManager dbAccessManager;

    /**
     * Clears the ongoing service notification and the warning notification; onDestroy calls it.
     */
    private void cancelNotifications() {
        if (notificationManager != null) {
            notificationManager.cancel(Constants.NOTIFICATION_ID.BLE_SERVICE);
        }

        cancelWarningNotification();
    }

    private void cancelWarningNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(Constants.NOTIFICATION_ID.BLE_RUN_SERVICE);
        }
    }

    /**
     * Linear scan by name; TextUtils.equals also matches two null names.
     */
    private boolean hasBleManager(String bleName) {
        Log.v("bleName=" + bleName);

        for (BleManager manager : bleManagers) {
            if (TextUtils.equals(manager.getBleName(), bleName)) {
                Log.d("exist bleName : " + bleName);

                return true;
            }
        }

        return false;
    }

    /**
     * Runs when the restart delay expires: it restarts the timing measure, releases the wake lock
     * taken when the delay was armed, then tries to start every manager.
     */
    private void onNoSensorDelay() {
        Log.i("noSensorDelayRunnable");

        Log.endExecutionTimeMeasure();
        Log.startExecutionTimeMeasure();
        WakeLockHelper.releaseWakeLock();
        startAllBle();
    }

    /**
     * Kept in one field so that removeCallbacks, which matches by identity, can cancel what an
     * earlier post queued; a fresh method reference would not match.
     */
    private final Runnable noSensorDelayRunnable = this::onNoSensorDelay;

    /**
     * Shared by single removal in ACTION_REMOVE_BLE and by every delayed stop.
     */
    private static void stopBleManager(BleManager bleManager) {
        bleManager.removeManagerCallback();
        bleManager.disconnectGattServer(0);
        bleManager.stop();

        Log.i("stop bleManager=" + bleManager);
    }

    /**
     * Staggers stops by 100 ms per index: index 0 stops at once, index 3 after 300 ms. The lambda
     * holds the manager, so clearing the list afterwards does not cancel the stop.
     */
    private void stopBleManagerDelayed(int index, BleManager bleManager) {
        Handler handler = new Handler();
        handler.postDelayed(() ->
                stopBleManager(bleManager), index * 100);
    }

    /**
     * Always ends the timing measure; only a false argument also cancels the warning notification,
     * and the one caller passes true.
     */
    private void handleGattStatus(boolean isSet) {
        Log.endExecutionTimeMeasure();

        if (!isSet) {
            cancelWarningNotification();
        }
    }

    /**
     * Adds a manager for each lobby name not yet present and leaves existing ones alone; it never
     * removes managers, which ACTION_REMOVE_BLE does.
     */
    private void createBleManagers() {
        Log.i();

        BleManager bleManager;
        motionDelayHandler.removeCallbacks(motionDelayRunnable);

        ArrayList<String> bleNames = dbAccessManager.getLobbyList();
        // The service stops itself when the database lists no lobbies, leaving no managers to run.
        if (bleNames.size() <= 0) {
            stopSelf();

            return;
        }

        Iterator<String> iterator = bleNames.iterator();
        while (iterator.hasNext()) {
            String bleName = iterator.next();
            Log.d("bleName=" + bleName);

            if (hasBleManager(bleName)) {
                continue;
            }

            // Each manager is created in the automatic opening mode, with null as the second
            // argument.
            bleManager = new BleManager(this, null, bleName, Constants.DOING_OPENING_AUTO);
            Log.i("new bleManager=" + bleManager);

            // The callback captures bleName, so its broadcasts name this manager.
            bleManager.setManagerCallback(new BleManagerContract.ManagerCallback() {
                @Override
                public void onConnected() {
                    Log.i();

                    CmxVibrator.getInstance().start(serviceContext, new long[]{400L, 100L, 400L, 100L});
                }

                @Override
                public void onDisconnected(int status) {
                    Log.i("status=" + status);

                    // Every disconnect, whatever its status, is broadcast as not running before
                    // the status is examined.
                    LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(new Intent(Constants.ACTION_RUNNING_BLE)
                            .putExtra(Constants.EXTRA_BLE_INFO, new BleRunningInfo(bleName, false)));

                    // A clean disconnect keeps the device awake and arms a restart 10 s later;
                    // onNoSensorDelay releases that wake lock.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        cancelWarningNotification();

                        WakeLockHelper.acquireWakeLock(serviceContext, BleManagerService.class.getSimpleName());

                        Log.startExecutionTimeMeasure();
                        Log.i("noSensorDelayHandler postDelayed");
                        noSensorDelayHandler.removeCallbacks(noSensorDelayRunnable);
                        noSensorDelayHandler.postDelayed(noSensorDelayRunnable, 10000L);
                    } else {
                        handleGattStatus(true);

                        Log.i("noSensorDelayHandler post");
                        noSensorDelayHandler.removeCallbacks(noSensorDelayRunnable);

                        if (status == BluetoothGatt.GATT_FAILURE) {
                            Log.d("status 257. bleName=" + bleName);

                            return;
                        }

                        noSensorDelayHandler.post(noSensorDelayRunnable);
                    }
                }

                @Override
                public void onDiscovered() {
                    Log.i();
                }

                @Override
                public void onFailed(int status) {
                    Log.i("status=" + status);

                    cancelWarningNotification();

                    LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(new Intent(Constants.ACTION_RUNNING_BLE)
                            .putExtra(Constants.EXTRA_BLE_INFO, new BleRunningInfo(bleName, false)));

                    // Status 133 schedules scheduleRestart 200 ms later on the main looper; other
                    // failure statuses only clear the warning and broadcast.
                    if (status == 133) {
                        Log.w("reconnect");

                        // Here this is the anonymous callback, whose scheduleRestart both arms the
                        // 10 s fallback and starts managers immediately.
                        new Handler(Looper.getMainLooper()).postDelayed(this::scheduleRestart, 200);
                    }
                }

                // Arms the same wake lock and 10 s restart as a clean disconnect, with a longer
                // vibration.
                @Override
                public void onOpened() {
                    Log.i();

                    CmxVibrator.getInstance().start(serviceContext, new long[]{400L, 100L, 400L, 100L, 400L, 100L});

                    WakeLockHelper.acquireWakeLock(serviceContext, BleManagerService.class.getSimpleName());

                    Log.startExecutionTimeMeasure();
                    Log.i("noSensorDelayHandler postDelayed");
                    noSensorDelayHandler.removeCallbacks(noSensorDelayRunnable);
                    noSensorDelayHandler.postDelayed(noSensorDelayRunnable, 10000L);
                }

                // Arms the 10 s fallback before starting, so a restart still follows if this start
                // attempt produces no further callback.
                private void scheduleRestart() {
                    noSensorDelayHandler.removeCallbacks(noSensorDelayRunnable);
                    noSensorDelayHandler.postDelayed(noSensorDelayRunnable, 10000L);

                    startAllBle();
                }
            });

            bleManagers.add(bleManager);
            Log.i("add ble=" + bleManager.getBleName());
        }
    }

    /**
     * Unlocks the motion listener, when one is set; it runs through motionDelayRunnable, which
     * createBleManagers cancels.
     */
    private void onDelayMotion() {
        Log.i("motionDelayRunable");

        if (motionDetectListener != null) {
            motionDetectListener.setLockMotion(false);
        }
    }

    private final Runnable motionDelayRunnable = this::onDelayMotion;

    /**
     * Every caller passes true, which replaces any queued restart with one run on the next loop
     * pass; false unregisters the motion listener and clears its detect listener.
     */
    private void updateMotionDetection(boolean isSet) {
        Log.d("isSet=" + isSet);

        if (isSet) {
            Log.i("reconnectDelayHandler post. return");

            noSensorDelayHandler.removeCallbacks(noSensorDelayRunnable);
            noSensorDelayHandler.post(noSensorDelayRunnable);

            return;
        }

        if (motionDetectListener != null) {
            motionDetectListener.unregister();
            motionDetectListener.setOnDetectListener(null);
        }
    }

    /**
     * Shown under id 101, which cancelNotifications cancels. Android 12 and later require a
     * mutability flag on PendingIntents, which the isS() branch adds.
     */
    private void showForegroundNotification() {
        Intent notificationIntent = new Intent(getBaseContext(), SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int flag;
        if (SdkVersion.isS()) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), Constants.NOTIFICATION_ID.BLE_SERVICE, notificationIntent, flag);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(serviceContext, Constants.NOTI_CHANNEL_ID_LOBBY).setSmallIcon(R.drawable.app_icon_notification)
                .setContentTitle(serviceContext.getString(R.string.notification_title)).setContentText(getResources().getString(R.string.notification_content))
                .setContentIntent(contentIntent).setAutoCancel(false).setOngoing(true);

        // The isU() branch passes the connected-device foreground service type to startForeground.
        if (SdkVersion.isU()) {
            startForeground(Constants.NOTIFICATION_ID.BLE_SERVICE, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else {
            startForeground(Constants.NOTIFICATION_ID.BLE_SERVICE, builder.build());
        }
    }

    /**
     * Posts under BLE_REQUIRE_PERMISSION, the same id as the Bluetooth permission notice, so
     * whichever is shown last replaces the other.
     */
    private void showLocationPermissionNotification() {
        Intent notificationIntent = new Intent(getBaseContext(), SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int flag;
        if (SdkVersion.isS()) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), Constants.NOTIFICATION_ID.BLE_REQUIRE_PERMISSION, notificationIntent, flag);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(serviceContext, Constants.NOTI_CHANNEL_ID_LOBBY).setSmallIcon(R.drawable.app_icon_notification)
                .setContentTitle(serviceContext.getString(R.string.app_name)).setContentText(serviceContext.getString(R.string.permission_location_bg_permisstion))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(serviceContext.getString(R.string.permission_location_bg_permisstion)))
                .setContentIntent(contentIntent).setAutoCancel(true).setOngoing(true);

        if (notificationManager != null) {
            notificationManager.notify(Constants.NOTIFICATION_ID.BLE_REQUIRE_PERMISSION, builder.build());
        }
    }

    private void showBluetoothPermissionNotification() {
        Intent notificationIntent = new Intent(serviceContext, SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int flag;
        if (SdkVersion.isS()) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(serviceContext, Constants.NOTIFICATION_ID.BLE_REQUIRE_PERMISSION, notificationIntent, flag);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(serviceContext, Constants.NOTI_CHANNEL_ID_LOBBY).setSmallIcon(R.drawable.app_icon_notification)
                .setContentTitle(serviceContext.getString(R.string.app_name)).setContentText(serviceContext.getString(R.string.permission_not_permitted_to_bluetooth))
                .setContentIntent(contentIntent).setAutoCancel(true).setOngoing(true);

        if (notificationManager != null) {
            notificationManager.notify(Constants.NOTIFICATION_ID.BLE_REQUIRE_PERMISSION, builder.build());
        }
    }

    /**
     * Checks run in order. Missing Bluetooth permission shows a notice and re-arms the 10 s retry.
     * Missing background location shows a notice and returns with no retry, so only a later
     * trigger starts managers again.
     */
    private void startAllBle() {
        Log.i();

        if(!PermissionManager.getInstance().checkPermission(serviceContext)) {
            Log.w("require permission");
            showBluetoothPermissionNotification();
            noSensorDelayHandler.removeCallbacks(noSensorDelayRunnable);
            noSensorDelayHandler.postDelayed(noSensorDelayRunnable, 10000L);
            return;
        }

        if(!PermissionManager.getInstance().checkSelfPermission(serviceContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            showLocationPermissionNotification();
            return;
        }

        if (motionDetectListener != null) {
            motionDetectListener.setLockMotion(true);
        }

        // Holds a wake lock across the start loop and releases it after the loop.
        WakeLockHelper.acquireWakeLock(serviceContext, BleManagerService.class.getSimpleName());
        CmxVibrator.getInstance().start(serviceContext, 500L);

        Iterator<BleManager> iterator = bleManagers.iterator();

        while (iterator.hasNext()) {
            BleManager bleManager = iterator.next();

            // Managers with an available GATT are skipped; each one that is started is first
            // broadcast as running.
            if (!bleManager.isGattAvailable()) {
                Log.d("start=" + bleManager.getBleName());

                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.ACTION_RUNNING_BLE)
                        .putExtra(Constants.EXTRA_BLE_INFO, new BleRunningInfo(bleManager.getBleName(), true)));

                bleManager.start(true);
            }
        }

        WakeLockHelper.releaseWakeLock();
    }

    /**
     * Managers stay in the list after stopping, so a later STATE_ON can start them again.
     */
    private void stopAllBle() {
        Log.i();

        BleManager bleManager;
        for (int index = 0; index < bleManagers.size(); index++) {
            bleManager = bleManagers.get(index);
            stopBleManagerDelayed(index, bleManager);
        }
    }

    /**
     * Only STATE_OFF and STATE_ON act; transitional states and the ERROR default fall through.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("action=" + action);

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                Log.i("state=" + state);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF: {
                        stopAllBle();
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_ON: {
                        break;
                    }
                    case BluetoothAdapter.STATE_ON: {
                        startAllBle();
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_OFF: {
                        break;
                    }
                }

            }
        }
    };

    public BleManagerService() {
    }

    /**
     * serviceContext must be set first because the notification and preference reads use it; the
     * foreground notification is posted at creation, before any database work.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.v();

        serviceContext = getApplicationContext();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        showForegroundNotification();

        dbAccessManager = new DBAccessManager(this);

        boolean isAutoOpen = PreferenceManager.getInstance().getBoolean(serviceContext, PreferenceManager.KEY_AUTO_OPEN, false);
        // With auto-open on, a start of every manager is queued for the next main-loop pass.
        if (isAutoOpen) {
            updateMotionDetection(true);
        }

        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        if(SdkVersion.isU()) {
            registerReceiver(stateReceiver, intentFilter, RECEIVER_EXPORTED);
        }else {
            registerReceiver(stateReceiver, intentFilter);
        }
    }

    /**
     * Both queued runnables are cancelled before stopping, so no restart fires after teardown.
     * Stops still run because each delayed task holds its manager, and the receiver is
     * unregistered last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.v();

        cancelNotifications();

        if (motionDetectListener != null) {
            motionDetectListener.unregister();
            motionDetectListener = null;
        }

        motionDelayHandler.removeCallbacks(motionDelayRunnable);
        noSensorDelayHandler.removeCallbacks(noSensorDelayRunnable);

        stopAllBle();
        bleManagers.clear();

        unregisterReceiver(stateReceiver);
    }

    /**
     * Runs on every start, including a sticky restart with a null intent; managers are built first
     * so the action handlers below see the current lobby list.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i();

        // 모션 감지 On-Off 관련.
        boolean isAutoOpen = PreferenceManager.getInstance().getBoolean(serviceContext, PreferenceManager.KEY_AUTO_OPEN, false);

        // bleManagers 생성.
        if (isAutoOpen) {
            createBleManagers();
        }

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                Log.i("action=" + action);

                switch (action) {
                    case Constants.ACTION_BOOT_SERVICE:
                    case Constants.ACTION_RESTART_SERVICE:
                    case Constants.ACTION_SET_MOTION:
                        // 모션 감지 변경.
                        if (isAutoOpen) {
                            updateMotionDetection(true);
                        } else {
                            // With auto-open off, every manager is stopped with staggered delays
                            // and the service stops itself.
                            for (int i = 0; i < bleManagers.size(); i++) {
                                BleManager bleManager = bleManagers.get(i);
                                stopBleManagerDelayed(i, bleManager);
                            }

                            stopSelf();
                        }

                        break;

                    // Adding a lobby queues a start when auto-open is on. If the database on count
                    // is zero or less, the stored user is set to -1, auto-open is turned off and
                    // the service stops.
                    case Constants.ACTION_ADD_BLE:
                        // 모션 감지 ON.
                        if (isAutoOpen) {
                            updateMotionDetection(true);
                        }

                        // 서비스 자동 종료
                        if (dbAccessManager.onCount() <= 0) {
                            PreferenceManager.getInstance().putInt(serviceContext, PreferenceManager.KEY_USER, -1);
                            PreferenceManager.getInstance().putBoolean(serviceContext, PreferenceManager.KEY_AUTO_OPEN, false);
                            this.stopSelf();
                        }
                        break;

                    case Constants.ACTION_REMOVE_BLE:
                        BleInfo bleInfo = intent.getParcelableExtra(Constants.EXTRA_BLE_INFO);

                        if (bleInfo != null) {
                            // The name is built as CMX_LOB followed by dong and lobby, and it must
                            // equal a name from getLobbyList for a manager to be found.
                            String bleName = Constants.CMX_LOB + bleInfo.dong + bleInfo.lobby;

                            for (BleManager manager : bleManagers) {
                                if (TextUtils.equals(manager.getBleName(), bleName)) {
                                    Log.i("remove ble=" + bleName);

                                    stopBleManager(manager);
                                    // The break right after remove is needed: continuing the
                                    // for-each over a modified list would throw
                                    // ConcurrentModificationException.
                                    bleManagers.remove(manager);

                                    break;
                                }
                            }
                        }

                        // 서비스 자동 종료
                        if (dbAccessManager.onCount() <= 0) {
                            PreferenceManager.getInstance().putInt(serviceContext, PreferenceManager.KEY_USER, -1);
                            PreferenceManager.getInstance().putBoolean(serviceContext, PreferenceManager.KEY_AUTO_OPEN, false);
                            this.stopSelf();
                        }
                        break;
                }
            }
        }

        // START_STICKY makes the system recreate the service after it is killed, calling
        // onStartCommand with a null intent.
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets an alarm 5 s later that sends ACTION_RESTART_SERVICE back to this service; the RTC type
     * does not wake a sleeping device, so the alarm fires at the next wake.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i();

        Intent intent = new Intent(this, BleManagerService.class);
        intent.setAction(Constants.ACTION_RESTART_SERVICE);
        PendingIntent restartServiceIntent = PendingIntent.getService(this, 0, intent, SdkVersion.isS() ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmService.set(AlarmManager.RTC, System.currentTimeMillis() + 5000L, restartServiceIntent);
    }

    /**
     * Only logs; memory pressure does not stop managers.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.v();
    }
}
