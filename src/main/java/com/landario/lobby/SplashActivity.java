/*
 * Launch screen that stops at a warning dialog when the device looks rooted. Otherwise it loads
 * the user id into Constants.USER, starts BleManagerService and, after one second, opens
 * EntranceActivity or MainActivity. While the first-launch flag is unset, it copies the user and
 * openMotion values from the "openState" preferences into the current keys and then sets the flag,
 * so the copy runs once.
 */
package com.landario.lobby;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.landario.blemanager.BleManagerService;
import com.landario.common.Log;
import com.landario.common.PreferenceManager;
import com.landario.common.SdkVersion;

import java.io.File;

public class SplashActivity extends BaseActivity {
    /**
     * onDestroy removes everything posted to this handler, so launchNextScreen does not run once
     * the activity is destroyed.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (isDeviceRooted()) {
            showDialog("",
                    getString(R.string.detect_rooting),
                    this::onRootWarningDismissed, null, false);
            // The early return skips the user loading, the service start and the navigation;
            // dismissing the warning finishes the activity.
            return;
        }

        if (PreferenceManager.getInstance().getBoolean(activity, PreferenceManager.NAME_FIRST_LAUNCH, PreferenceManager.KEY_FIRST_LAUNCH, false)) {
            Constants.USER = PreferenceManager.getInstance().getInt(activity, PreferenceManager.KEY_USER, -1);
        } else {
            // The user id defaults to -1 when "openState" has none, and it is written to KEY_USER
            // so later launches read it there.
            Constants.USER = PreferenceManager.getInstance().getInt(activity, "openState", "user", -1);
            PreferenceManager.getInstance().putInt(activity, PreferenceManager.KEY_USER, Constants.USER);
            String openMotion = PreferenceManager.getInstance().getString(activity, "openState", "openMotion", "false");
            if (!TextUtils.isEmpty(openMotion)) {
                // Auto-open is stored as true only when openMotion is exactly "true"; the default
                // "false" stores false.
                PreferenceManager.getInstance().putBoolean(activity, PreferenceManager.KEY_AUTO_OPEN, openMotion.equals("true"));
            }
            PreferenceManager.getInstance().putBoolean(activity, PreferenceManager.NAME_FIRST_LAUNCH, PreferenceManager.KEY_FIRST_LAUNCH, true);
        }
        Log.d("USER=" + Constants.USER);
        // When SdkVersion.isO() is true the service is started as a foreground service; otherwise
        // it is started with startService.
        if (SdkVersion.isO())
            startForegroundService(new Intent(activity, BleManagerService.class));
        else
            startService(new Intent(activity, BleManagerService.class));
        handler.postDelayed(this::launchNextScreen, 1000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void launchNextScreen() {
        // -1 means no user is set, so the entrance screen opens; any other value opens the main
        // screen.
        if (Constants.USER == -1)
            startActivity(new Intent(activity, EntranceActivity.class));
        else
            startActivity(new Intent(activity, MainActivity.class));
        finish();
    }

    private boolean isDeviceRooted() {
        // The device counts as rooted if the build tags contain "test-keys" or if any of the
        // listed files exists.
        if (Build.TAGS.contains("test-keys"))
            return true;

        String[] paths = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"
        };
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private void onRootWarningDismissed(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        finish();
    }


}
