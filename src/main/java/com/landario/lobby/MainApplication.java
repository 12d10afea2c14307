/*
 * Sets up process-wide behavior when the app starts. Uncaught exceptions are logged before the
 * previously installed default handler runs, and a low-importance notification channel is created
 * on Android O and later. Two hidden-menu flags are loaded from preferences, file logging is
 * started, and live activities are counted through lifecycle callbacks.
 */
package com.landario.lobby;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Bundle;

import com.bosphere.filelogger.FL;
import com.bosphere.filelogger.FLConfig;
import com.landario.common.Log;
import com.landario.common.PreferenceManager;
import com.landario.common.SdkVersion;
import com.landario.hiddenmenu.HiddenMenuData;

import java.io.File;

public class MainApplication extends Application {

    /**
     * Handler that was the default before onCreate replaced it; CrashReporter forwards every
     * uncaught exception to it after logging.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Goes up on each activity creation and down on each destruction, so it counts activities
     * between their onCreate and onDestroy.
     */
    private int activityCount = 0;

    private class CrashReporter implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {

            Log.e(throwable);
            defaultExceptionHandler.uncaughtException(thread, throwable);
        }
    }

    private class ActivityCountCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            ++activityCount;
            Log.i("activityCount=" + activityCount);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

            --activityCount;
            Log.i("activityCount=" + activityCount);
        }
    }

    private void initSettings() {
        if (SdkVersion.isO()) {
            NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel;
            channel = new NotificationChannel(Constants.NOTI_CHANNEL_ID_LOBBY, "Lobby", NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
        }

        // Both flags default to false when the hidden_menu preferences hold no value.
        HiddenMenuData.USE_LOG_ENABLED = PreferenceManager.getInstance().getBoolean(
                getApplicationContext(), "hidden_menu", "KEY_LOG_ENABLED",
                false);

        HiddenMenuData.USE_VIBRATOR = PreferenceManager.getInstance().getBoolean(
                getApplicationContext(), "hidden_menu", "KEY_USE_VIBRATOR",
                false);
    }

    /**
     * Returns the live-activity count kept by ActivityCountCallbacks.
     */
    public int getActivityCount() {

        Log.d("activityCount=" + activityCount);
        return activityCount;
    }

    @Override
    public void onCreate() {

        // The previous handler must be saved before the replacement is installed, since
        // CrashReporter delegates to whatever this field holds.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());

        super.onCreate();

        initSettings();

        // Log files go under the app's files directory in a "log" folder, keeping at most 24
        // files.
        FL.init(new FLConfig.Builder(getApplicationContext())
                .minLevel(0)
                .logToFile(true)
                .logger(null)
                .dir(new File(getApplicationContext().getFilesDir(), "log"))
                .retentionPolicy(1)
                .maxFileCount(24)
                .build());

        FL.setEnabled(true);

        registerActivityLifecycleCallbacks(new ActivityCountCallbacks());
    }
}
