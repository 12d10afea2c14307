/*
 * Shows a screen with two buttons that records whether the app runs for a manager or a resident,
 * then hands over to MainActivity. During creation it clears the LOBBY_INFO table when
 * Constants.USER is -1 and rows exist. If the auto-open preference is on, it turns that preference
 * off and starts BleManagerService with ACTION_SET_MOTION and motion false. Leaving by the back
 * key or the toolbar's up arrow stops BleManagerService.
 */
package com.landario.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.landario.blemanager.BleManagerService;
import com.landario.common.Log;
import com.landario.common.PreferenceManager;
import com.landario.lobby.databinding.ActivityEntranceBinding;

public class EntranceActivity extends BaseActivity implements View.OnClickListener
{
    private ActivityEntranceBinding binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.v();

        binding = DataBindingUtil.setContentView(activity, R.layout.activity_entrance);

        // No listener is needed, because onCount and onDeleteAll make no callbacks and each opens
        // and closes the database itself.
        DBAccessManager dbManager = new DBAccessManager(this, "LOBBY_INFO.db", null, 1, null);
        if (Constants.USER == -1) {
            if (dbManager.onCount() > 0) {
                Log.w("****** database init ******");
                dbManager.onDeleteAll();
            }
        }

        boolean motion = PreferenceManager.getInstance().getBoolean(activity, PreferenceManager.KEY_AUTO_OPEN, false);
        if (motion) {
            // The preference is cleared before the service request, so a later creation of this
            // screen does not send the request again unless the preference is turned back on.
            PreferenceManager.getInstance().putBoolean(activity, PreferenceManager.KEY_AUTO_OPEN, false);
            startService(new Intent(activity, BleManagerService.class)
                    .setAction(Constants.ACTION_SET_MOTION)
                    .putExtra(Constants.EXTRA_MOTION, false));
        }

        binding.includeToolbar.tvTitle.setText(R.string.user_setting);

        setSupportActionBar(binding.includeToolbar.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Sends the toolbar's up arrow through onBackPressed, so it also stops BleManagerService.
        binding.includeToolbar.toolbar.setNavigationOnClickListener(this::onNavigationClick);

        binding.btnManager.setOnClickListener(this);
        binding.btnResident.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super runs first, which by default finishes the activity, and the service stop follows
        // it.
        stopService(new Intent(this, BleManagerService.class));
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_manager:
                selectUser(Constants.User.MANAGER);
                break;
            case R.id.btn_resident:
                selectUser(Constants.User.RESIDENT);
                break;
        }
    }

    private void selectUser(int user) {
        // The choice goes both to the static Constants.USER for this process and to preferences
        // under KEY_USER. finish removes this screen, so pressing back from MainActivity does not
        // return here.
        Constants.USER = user;
        PreferenceManager.getInstance().putInt(activity, PreferenceManager.KEY_USER, user);
        startActivity(new Intent(activity, MainActivity.class));
        finish();
    }
}
