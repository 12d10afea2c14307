/*
 * Singleton that checks the runtime permissions needed for location and Bluetooth work, choosing
 * the set by SDK level. It also requests background location, showing an explanatory dialog first
 * when the system asks for a rationale. The private check methods rebuild one shared
 * missingPermissions list and report whether it ended up empty. requirePermissions hands out that
 * same list, so its contents change on the next check. Background location results arrive with
 * request code REQUEST_PERMISSION_BG_LOCATION.
 */
package com.landario.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.landario.custom.widget.CmxDialog;
import com.landario.lobby.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    public static final int REQUEST_PERMISSION_BG_LOCATION = 1001;
    private static final PermissionManager instance = new PermissionManager();
    /**
     * One reused list: every check clears it first, so a reference returned earlier reflects
     * whichever check ran last.
     */
    private List<String> missingPermissions;

    private PermissionManager() {
        missingPermissions = new ArrayList<>();
    }

    /**
     * On S and above, it collects coarse and fine location, Bluetooth scan and connect, plus
     * notifications on T and above. It returns true when none are missing. Below S it checks
     * nothing and returns true.
     */
    private boolean checkPermissionsForS(Context context) {
        missingPermissions.clear();
        if (SdkVersion.isS()) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (SdkVersion.isT()) {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
                }
            }

            return missingPermissions.size() <= 0;
        }
        return true;
    }

    /**
     * The final list and result come from checkPermissionsForS, which clears the list again and
     * adds notifications itself on T.
     */
    private boolean checkPermissionsForT(Context context) {
        missingPermissions.clear();
        if (SdkVersion.isT()) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        return checkPermissionsForS(context);
    }

    /**
     * Covers only coarse and fine location; below M it returns true without checking.
     */
    private boolean checkPermissionsForM(Context context) {
        missingPermissions.clear();
        if (SdkVersion.isM()) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            return missingPermissions.size() <= 0;
        }
        return true;
    }

    private static void requestBackgroundLocation(Activity activity, DialogInterface dialog) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
        }, REQUEST_PERMISSION_BG_LOCATION);
    }

    private static void onDialogDismissed(DialogInterface dialog) {
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * Never takes a separate T branch, but on T the S check already includes notifications, so the
     * result covers them too.
     */
    public boolean checkPermission(Context context) {
        if (SdkVersion.isS()) {
            return checkPermissionsForS(context);
        } else if (SdkVersion.isM()) {
            return checkPermissionsForM(context);
        }
        return true;
    }

    /**
     * Below M, permissions are granted at install time, so any permission counts as held.
     */
    public boolean checkSelfPermission(Context context, String permission) {
        if (SdkVersion.isM()) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Returns true only when background location is already granted or the SDK is below Q.
     * Otherwise it starts a request and returns false immediately, before the user answers. The
     * request goes through the dialog when the system says a rationale should be shown, and
     * directly otherwise.
     */
    public boolean requestBgLocationPermission(Activity activity) {
        if (SdkVersion.isQ()) {
            if (!checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    // On R and above, the title begins with the system's label for the background
                    // location option. Below R it stays empty, so the message starts with a
                    // newline.
                    String title = "";
                    if (SdkVersion.isR()) {
                        PackageManager packageManager = activity.getPackageManager();
                        title = String.valueOf(packageManager.getBackgroundPermissionOptionLabel());
                    }
                    title += "\n" +
                            activity.getString(R.string.permission_request_go_setting);
                    String message = title + "\n\n" +
                            activity.getString(R.string.permission_location_bg_permisstion);
                    CmxDialog dialog = new CmxDialog(activity);
                    // OK starts the background location request; cancel only closes the dialog and
                    // leaves the permission ungranted.
                    dialog.setMessage(message)
                            .setOkButton(di -> requestBackgroundLocation(activity, di))
                            .setCancelButton(PermissionManager::onDialogDismissed)
                            .show();
                } else {
                    // No rationale is due, so the system prompt is shown directly with the same
                    // request code the dialog path uses.
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    }, REQUEST_PERMISSION_BG_LOCATION);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the shared missing-permission list, not a copy, when something is missing. Returns
     * null when everything is granted or the SDK is below M, so callers must treat null as nothing
     * to request.
     */
    @Nullable
    public List<String> requirePermissions(Context context) {
        if (SdkVersion.isT()) {
            if (!checkPermissionsForT(context)) {
                return missingPermissions;
            }
        } else  if (SdkVersion.isS()) {
            if (!checkPermissionsForS(context)) {
                return missingPermissions;
            }
        } else if (SdkVersion.isM()) {
            if (!checkPermissionsForM(context)) {
                return missingPermissions;
            }
        } else {
            // no requirement
            return null;
        }
        return null;
    }
}
