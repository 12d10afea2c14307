/*
 * Sends broadcasts to the application and checks which of them make the app's receiver start
 * BleManagerService with ACTION_BOOT_SERVICE. Boot-completed and package-replaced both start the
 * service, and screen-on starts nothing.
 */
package com.landario.lobby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.landario.blemanager.BleManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitReceiverTest {
    @Test
    public void bootAndPackageReplacedStartTheService() {
        Application app = RuntimeEnvironment.getApplication();
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            app.sendBroadcast(new Intent(action));
            // Broadcasts are delivered on the main looper, so it must be idled before the started
            // service is looked at.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedService removes the intent it returns, so each loop pass sees only the
            // start caused by its own broadcast.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(BleManagerService.class.getName(), started.getComponent().getClassName());
            assertEquals(Constants.ACTION_BOOT_SERVICE, started.getAction());
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Null here also shows that the earlier starts were all used up by the loop.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
