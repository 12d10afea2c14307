/*
 * Checks the PermissionManager singleton against Robolectric's permission state. It covers which
 * runtime permissions it reports missing on the test SDK, and how requestBgLocationPermission
 * either shows a rationale dialog first or asks straight away. Grants go through the application
 * shadow, and the requests the manager makes are read back from the activity shadow.
 */
package com.landario.common;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.landario.lobby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PermissionManager pm = PermissionManager.getInstance();
    /**
     * JUnit builds a new instance for each test, so every test gets its own freshly set-up
     * activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void listsWhatIsMissingOnThisSdk() {
        // Expected order: the two location permissions, then Bluetooth scan and connect, then
        // notifications.
        assertEquals(List.of(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT,
                POST_NOTIFICATIONS), pm.requirePermissions(app));
        assertFalse(pm.checkPermission(app));
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        assertEquals(List.of(POST_NOTIFICATIONS), pm.requirePermissions(app));
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        // Once nothing is missing, requirePermissions returns null rather than an empty list.
        assertNull(pm.requirePermissions(app));
        assertTrue(pm.checkPermission(app));
        // Background location is not in the required list, so checkPermission is already true
        // while it is still denied.
        assertFalse(pm.checkSelfPermission(app, ACCESS_BACKGROUND_LOCATION));
    }

    @Test
    public void backgroundLocationRationaleDialogAsksOnOk() {
        // With the rationale flag set, the request goes through the manager's dialog first.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_BACKGROUND_LOCATION, true);
        // The call returns false because the permission is not yet held.
        assertFalse(pm.requestBgLocationPermission(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
        assertTrue(message, message.contains(activity.getString(R.string.permission_request_go_setting))
                && message.endsWith(activity.getString(R.string.permission_location_bg_permisstion)));
        // Nothing is requested until the dialog's OK is pressed.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        dialog.findViewById(R.id.btn_ok).performClick();
        // Runs work posted by the click before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionManager.REQUEST_PERMISSION_BG_LOCATION, request.requestCode);
        assertArrayEquals(new String[]{ACCESS_BACKGROUND_LOCATION}, request.requestedPermissions);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backgroundLocationWithoutRationaleAsksAtOnceAndHeldNeedsNothing() {
        // Without the rationale flag, no dialog is shown and the request goes out at once.
        assertFalse(pm.requestBgLocationPermission(activity));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(PermissionManager.REQUEST_PERMISSION_BG_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(ACCESS_BACKGROUND_LOCATION);
        // Once the permission is held, the call returns true.
        assertTrue(pm.requestBgLocationPermission(activity));
    }
}
