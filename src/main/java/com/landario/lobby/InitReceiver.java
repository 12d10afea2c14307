/*
 * Starts BleManagerService after the device finishes booting or when this app's package is
 * replaced, and ignores null intents, null actions and every other action.
 */
package com.landario.lobby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landario.blemanager.BleManagerService;
import com.landario.common.Log;
import com.landario.common.SdkVersion;

public class InitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        Log.i("action=" + action);
        if(Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            startBleService(context);
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            Log.w("action=" + action);
            startBleService(context);
        }
    }

    private void startBleService(Context context) {
        // When SdkVersion.isO() is true, the service is started as a foreground service carrying
        // ACTION_BOOT_SERVICE; otherwise a plain start with no action is sent.
        if (SdkVersion.isO()) {
            context.startForegroundService(new Intent(context, BleManagerService.class)
                    .setAction(Constants.ACTION_BOOT_SERVICE));
        } else {
            context.startService(new Intent(context, BleManagerService.class));
        }
    }
}
