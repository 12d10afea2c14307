/*
 * Provides a base activity for the lobby screens. It locks the screen to portrait and registers
 * three activity-result launchers in onCreate. It also runs the permission and Bluetooth checks
 * and offers toast and dialog helpers that post their work to the UI thread. A denied permission
 * leads to a dialog that either asks again or opens the system settings, and subclasses hear the
 * outcome through two overridable hooks. Subclasses assign bleManager, and onDestroy stops that
 * manager and then drops it.
 */
package com.landario.lobby;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.landario.blemanager.BleAdapter;
import com.landario.blemanager.BleManager;
import com.landario.common.Log;
import com.landario.common.PermissionManager;
import com.landario.custom.widget.CmxDialog;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseActivity extends AppCompatActivity {
    /**
     * Holds this activity once onCreate runs and stays null before that; it serves as the context
     * for dialogs and permission calls.
     */
    protected AppCompatActivity activity;
    /**
     * Launched by checkPermission; its answer arrives asynchronously in onPermissionResult.
     */
    protected ActivityResultLauncher<String[]> requestMultiplePermissionLauncher;
    /**
     * Set by subclasses; stopBle and clearBle skip their work while it is null.
     */
    protected BleManager bleManager;
    private ActivityResultLauncher bleEnableLauncher, appSettingsLauncher;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // The exception is logged and ignored so that creation carries on with whatever
        // orientation is in effect.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
            Log.w("IllegalStateException ignore");
        }

        // The activity-result library requires launchers to be registered before the activity is
        // started, so all three registrations are kept in onCreate.
        bleEnableLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (result) -> BaseActivity.logActivityResult(result)
        );

        // Used only for the notification-settings screen, so that the activity can recheck the
        // notification state on return.
        appSettingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (result) -> finishIfNotificationsDisabled(result)
        );

        requestMultiplePermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions()
        , (permissionMap) -> onPermissionResult(permissionMap));
    }

    /**
     * Only results other than RESULT_OK are logged; enabling Bluetooth leaves no further trace
     * here.
     */
    private static void logActivityResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK)
            Log.d("getResultCode=" + result.getResultCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager has to be stopped before clearBle nulls the field; in the reverse order stop
        // would never be called.
        stopBle();
        clearBle();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void launchBleEnableRequest(DialogInterface dialog) {
        dialog.dismiss();
        bleEnableLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    /**
     * Only the first denied permission, in the map's key order, gets a dialog, and the break keeps
     * a single result from opening several dialogs. A null value is not treated as a denial, and
     * when every permission is granted nothing happens.
     */
    private void onPermissionResult(Map<String, Boolean> permissionMap) {
        Set<String> keys = permissionMap.keySet();
        for (String s : keys) {
            Log.d("s=" + s);
            Boolean isGranted = permissionMap.get(s);
            if (Boolean.FALSE.equals(isGranted)) {
                // A true answer means the user may still be asked in-app, so the dialog offers a
                // retry; a false answer sends the user to the settings screen instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, s)) {
                    showDialog(getString(R.string.permission_bluetooth_desp),
                            (dialog) -> {
                                retryPermissionCheck(dialog);
                            },
                            (dialog) -> {
                                onPermissionDialogCancel(dialog);
                            });
                } else {
                    showDialog(getString(R.string.permission_request_go_setting),
                            (dialog) -> {
                                openAppSettingsFor(s, dialog);
                            },
                            (dialog) -> {
                                onSettingsDialogCancel(dialog);
                            });
                }

                break;
            }
        }
    }

    /**
     * Calling checkPermission again relaunches the request for whatever is still missing, so a
     * repeated denial shows this dialog again.
     */
    private void retryPermissionCheck(DialogInterface dialog) {
        dialog.dismiss();
        checkPermission();
    }

    private void onPermissionDialogCancel(DialogInterface dialog) {
        dialog.dismiss();
        requestPermissionDenied();
    }

    /**
     * The notification permission goes through appSettingsLauncher, so its return is observed. For
     * any other permission the app-details screen is started without a result, and
     * requestGoSettingsAccepted fires at once instead of after the user comes back.
     */
    private void openAppSettingsFor(String s, DialogInterface dialog) {
        dialog.dismiss();
        if (s.equals(Manifest.permission.POST_NOTIFICATIONS)) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            appSettingsLauncher.launch(intent);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);

            requestGoSettingsAccepted();
        }
    }

    private void onSettingsDialogCancel(DialogInterface dialog) {
        dialog.dismiss();
        requestPermissionDenied();
    }

    /**
     * Like each showDialog overload below, this may be called from any thread, because the work is
     * posted with runOnUiThread.
     */
    protected void showToast(final String msg) {
        runOnUiThread(() -> this.showToastNow(msg));
    }

    /**
     * Each overload builds a new CmxDialog on activity; where no OK listener is given, OK simply
     * dismisses the dialog.
     */
    protected void showDialog(final String msg) {
        runOnUiThread(() -> this.showMessageDialog(msg));
    }

    protected void showDialog(final String title, final String msg) {
        runOnUiThread(() -> this.showTitledDialog(title, msg));
    }

    protected void showDialog(final String title, final String msg, final CmxDialog.OnOkClickListener listener) {
        runOnUiThread(() -> this.showTitledDialogWithOk(title, msg, listener));
    }

    protected void showDialog(final String title, final String msg, final CmxDialog.OnOkClickListener okListener
            , final CmxDialog.OnCancelClickListener cancelClickListener) {
        runOnUiThread(() -> this.showTitledDialogWithOkCancel(title, msg, okListener, cancelClickListener));
    }

    protected void showDialog(final String msg, final CmxDialog.OnOkClickListener okListener) {
        runOnUiThread(() -> this.showMessageDialogWithOk(msg, okListener));
    }

    protected void showDialog(final String msg, final CmxDialog.OnOkClickListener okListener
            , CmxDialog.OnCancelClickListener cancelClickListener) {
        runOnUiThread(() -> this.showMessageDialogWithOkCancel(msg, okListener, cancelClickListener));
    }

    protected void showDialog(final String title, final String msg
            , final CmxDialog.OnOkClickListener okListener
            , final CmxDialog.OnCancelClickListener cancelClickListener, final boolean cancelAble) {
        runOnUiThread(() -> this.showTitledDialogCancelable(title, msg, okListener, cancelClickListener, cancelAble));
    }

    private void showToastNow(String msg) {
        // Uses the application context, so the toast does not depend on this activity's window.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showMessageDialog(String msg) {
        new CmxDialog(activity)
                .setMessage(msg)
                .setOkButton(DialogInterface::dismiss)
                .show();
    }

    private void showTitledDialog(String title, String msg) {
        new CmxDialog(activity)
                .setTitle(title)
                .setMessage(msg)
                .setOkButton(DialogInterface::dismiss)
                .show();
    }

    private void showTitledDialogWithOk(String title, String msg, CmxDialog.OnOkClickListener listener) {
        new CmxDialog(activity)
                .setTitle(title)
                .setMessage(msg)
                .setOkButton(listener)
                .show();
    }

    private void showTitledDialogWithOkCancel(String title, String msg
            , CmxDialog.OnOkClickListener okListener, CmxDialog.OnCancelClickListener cancelClickListener) {
        new CmxDialog(activity)
                .setTitle(title)
                .setMessage(msg)
                .setOkButton(okListener)
                .setCancelButton(cancelClickListener)
                .show();
    }

    private void showMessageDialogWithOk(String msg, CmxDialog.OnOkClickListener okListener) {
        new CmxDialog(activity)
                .setMessage(msg)
                .setOkButton(okListener)
                .show();
    }

    private void showMessageDialogWithOkCancel(String msg, CmxDialog.OnOkClickListener okListener
            , CmxDialog.OnCancelClickListener cancelClickListener) {
        new CmxDialog(activity)
                .setMessage(msg)
                .setOkButton(okListener)
                .setCancelButton(cancelClickListener)
                .show();
    }

    private void showTitledDialogCancelable(String title, String msg
            , CmxDialog.OnOkClickListener okListener, CmxDialog.OnCancelClickListener cancelClickListener, boolean cancelAble) {
        new CmxDialog(activity)
                .setTitle(title)
                .setMessage(msg)
                .setOkButton(okListener)
                .setCancelButton(cancelClickListener)
                .setCancelableEx(cancelAble)
                .show();
    }

    /**
     * The result code is ignored; the real notification state is read instead, and the activity
     * finishes if notifications are still off.
     */
    private void finishIfNotificationsDisabled(ActivityResult result) {
        boolean notificationEnabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        if (!notificationEnabled)
            finish();
    }

    /**
     * Returns true when PermissionManager reports nothing missing, with a null list counting as
     * nothing missing. When it launches a request it returns false, and the decision arrives later
     * in onPermissionResult.
     */
    protected boolean checkPermission() {
        List<String> permissionList =
                PermissionManager.getInstance().requirePermissions(activity);
        if (permissionList != null && permissionList.size() > 0) {
            requestMultiplePermissionLauncher.launch(permissionList.toArray(new String[permissionList.size()]));
            return false;
        }

        return true;
    }

    /**
     * Default hook that only logs; subclasses override it to react when the user cancels a
     * permission dialog.
     */
    protected void requestPermissionDenied() {
        Log.v();
    }

    /**
     * Default hook that only logs; it runs right after the app-details settings screen is started.
     */
    protected void requestGoSettingsAccepted() {
        Log.v();
    }

    /**
     * There are three outcomes: with no adapter the activity finishes and the method returns
     * false; with Bluetooth off an enable dialog is shown and false is returned; otherwise it
     * returns true. Because enabling happens asynchronously, callers must check again later.
     */
    protected boolean checkBle() {
        final BleAdapter bleAdapter = BleAdapter.getInstance();
        if (bleAdapter.get() == null) {
            Log.w("Not support bluetooth");
            finish();
            return false;
        }

        if (!bleAdapter.isEnabled()) {
            showDialog(getString(R.string.ble_enable),
                    (dialog) -> launchBleEnableRequest(dialog));
            return false;
        }

        return true;
    }

    protected boolean checkBgPermission() {
        return PermissionManager.getInstance()
            .checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * Logs the manager's own log before stopping it, so the final state is recorded.
     */
    protected void stopBle() {
        if (bleManager != null) {
            Log.i(bleManager.getManagerLog());
            bleManager.stop();
        }
    }

    protected void clearBle() {
        if (bleManager != null) {
            Log.i(bleManager.getManagerLog());
            bleManager = null;
        }
    }

    /**
     * tv_manager must exist in the layout, but the other two views are optional and checked for
     * null.
     */
    protected void drawManagerView(AppCompatActivity activity) {
        // Constants.USER is read on every call, so this must run again after the role changes. For
        // MANAGER, tv_manager is shown and the other two views are hidden; any other value
        // reverses that.
        View wrap_hoLayout = activity.findViewById(R.id.ll_ho);
        AppCompatTextView tv_registered_key_delete = activity.findViewById(R.id.tv_registered_key_delete);
        Log.d("USER=" + Constants.USER);
        if (Constants.USER == Constants.User.MANAGER) {
            activity.findViewById(R.id.tv_manager).setVisibility(View.VISIBLE);
            if (wrap_hoLayout != null)
                wrap_hoLayout.setVisibility(View.GONE);
            if (tv_registered_key_delete != null)
                tv_registered_key_delete.setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.tv_manager).setVisibility(View.GONE);
            if (wrap_hoLayout != null)
                wrap_hoLayout.setVisibility(View.VISIBLE);
            if (tv_registered_key_delete != null)
                tv_registered_key_delete.setVisibility(View.VISIBLE);
        }
    }
}
