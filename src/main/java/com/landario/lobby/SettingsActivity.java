/*
 * Settings screen with three actions: a motion (auto-open) switch, a full reset, and a debug entry
 * reached by tapping the version row ten times. Motion state is held in four places: the switch,
 * the motion field, the KEY_AUTO_OPEN preference and BleManagerService. setMotionEnabled writes
 * all four together. Turning motion on first needs at least one stored lobby, the permission
 * checks and background location permission, and then a confirmation dialog. Reset empties the
 * database and preferences, writes KEY_USER as -1, opens EntranceActivity and broadcasts finish
 * requests to three other screens.
 */
package com.landario.lobby;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landario.blemanager.BleManagerService;
import com.landario.common.Log;
import com.landario.common.PermissionManager;
import com.landario.common.PreferenceManager;
import com.landario.hiddenmenu.HiddenMenuActivity;
import com.landario.lobby.databinding.ActivitySettingsBinding;

public class SettingsActivity extends BaseActivity implements QueryResultListener {
    private ActivitySettingsBinding binding;
    /**
     * Static tap counter shared by every instance; it resets to 0 when it reaches 10 and in
     * onDestroy.
     */
    private static int count = 0;
    private DBAccessManager dbAccessManager = null;
    /**
     * Cached motion state, loaded from the preference in onCreate and read by onMotionRowClicked.
     */
    private boolean motion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v();

        binding = DataBindingUtil.setContentView(activity, R.layout.activity_settings);
        drawManagerView(activity);
        dbAccessManager = new DBAccessManager(activity, "LOBBY_INFO.db", null,
                1, this);

        binding.includeToolbar.tvTitle.setText(R.string.setting);
        setSupportActionBar(binding.includeToolbar.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        binding.includeToolbar.toolbar.setNavigationOnClickListener(this::navigateBack);
        try {
            // If the package lookup fails, the version text keeps whatever the layout holds.
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(),
                    0);
            binding.tvVersion.setText(getString(R.string.app_version_current) + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 모션 사용 여부
        motion = PreferenceManager.getInstance().getBoolean(activity, PreferenceManager.KEY_AUTO_OPEN, false);
        binding.switchMotion.setChecked(motion);
        binding.switchMotion.setOnClickListener(this::toggleMotion);
        binding.rlMotion.setOnClickListener(this::onMotionRowClicked);
        // 전체 록삭제
        binding.rlReset.setOnClickListener(this::showDeleteAllDialog);
        // 버전 10회 클릭하면 디버그화면 이동
        binding.llVersion.setOnClickListener(this::countDebugTap);

        checkPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        count = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void OnQueryResult(int state, String... strings) {
    }

    private void navigateBack(View view) {
        onBackPressed();
    }

    private void toggleMotion(View view) {
        // The click has already toggled the switch, so isChecked gives the requested state. The
        // next line reverts the switch, so nothing changes until setMotionEnabled runs. A request
        // to turn motion on goes through the dialog; a request to turn it off applies at once.
        boolean motion = binding.switchMotion.isChecked();
        binding.switchMotion.setChecked(!motion);
        if (motion) {
            showMotionSetDialog();
        } else {
            setMotionEnabled(false);
        }
    }

    private void onMotionRowClicked(View view) {
        // A row click decides from the cached field rather than the switch.
        if (motion)
            setMotionEnabled(false);
        else
            showMotionSetDialog();
    }

    private void showMotionSetDialog() {
        // With no stored lobby, only a toast is shown and motion stays as it was.
        if (dbAccessManager.onCount() <= 0) {
            showToast(getString(R.string.lobby_is_empty));
            return;
        }
        if (!checkPermission()) return;

        if (!checkBgPermission()) {
            // After asking for background location, the method returns, so the user must tap again
            // once permission is granted.
            PermissionManager.getInstance().requestBgLocationPermission(activity);
            return;
        }

        String title = getString(R.string.dialog_title_inform);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF0C1A3D);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(title);
        ssBuilder.setSpan(colorSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String message = getString(R.string.motion_set_desc) + "\n" + getString(R.string.motion_set);

        // Confirming enables motion and cancelling disables it, and both go through
        // setMotionEnabled.
        showDialog(ssBuilder.toString(),
                message, this::onMotionSetConfirmed,
                this::onMotionSetCancelled);
    }

    private void onMotionSetConfirmed(DialogInterface dialogInterface) {
        setMotionEnabled(true);
    }

    private void onMotionSetCancelled(DialogInterface dialogInterface) {
        setMotionEnabled(false);
    }

    /**
     * The switch, the field, the preference and the service are all updated together, so they stay
     * in agreement. The service receives the switch state, which equals enabled.
     */
    private void setMotionEnabled(boolean enabled) {
        binding.switchMotion.setChecked(enabled);
        motion = enabled;
        PreferenceManager.getInstance().putBoolean(activity, PreferenceManager.KEY_AUTO_OPEN, enabled);

        startService(new Intent(activity, BleManagerService.class)
                .setAction(Constants.ACTION_SET_MOTION)
                .putExtra(Constants.EXTRA_MOTION, binding.switchMotion.isChecked()));
    }

    private void showDeleteAllDialog(View view) {
        String str = getString(R.string.all_lobby_delete);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF0C1A3D);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(str);
        ssBuilder.setSpan(colorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Confirming runs the full reset in onResetConfirmed; cancelling only closes the
        // dialog.
        showDialog(ssBuilder.toString(), getString(R.string.all_lobby_delete_desc), this::onResetConfirmed,
                DialogInterface::dismiss);
    }

    private void countDebugTap(View view) {
        count++;
        // On the tenth tap, whether in one visit or several, the counter resets and the debug
        // prompt appears.
        if (count == 10) {
            count = 0;
            showDialog("", "Go debug mode",
                    this::onDebugModeConfirmed, DialogInterface::dismiss, false);
        }
    }

    private void onResetConfirmed(DialogInterface dialogInterface) {
        // Each step is inside the try, so an exception skips the remaining steps but finish still
        // runs afterwards.
        try {
            dbAccessManager.onDeleteAll();
            PreferenceManager.getInstance().clear(activity, activity.getPackageName());
            // KEY_USER is written as -1 after the clear. -1 is the value SplashActivity checks to
            // route to EntranceActivity.
            PreferenceManager.getInstance().putInt(activity, PreferenceManager.KEY_USER, -1);
            showToast(getString(R.string.init_success));
            startActivity(new Intent(activity, EntranceActivity.class));
            // These three local broadcasts ask the other screens to close, leaving
            // EntranceActivity on top.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Constants.ACTION_FINISH_MAIN_ACT));
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Constants.ACTION_FINISH_REGISTER_ACT));
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Constants.ACTION_FINISH_MANAGEMENT_ACT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

    private void onDebugModeConfirmed(DialogInterface dialogInterface) {
        Intent intent = new Intent(activity, HiddenMenuActivity.class);
        // The debug screen is started with FLAG_ACTIVITY_NEW_TASK, and this screen finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}
