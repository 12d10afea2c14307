/*
 * Shows one lobby's key count against its capacity and launches KeyDeleteActivity for either the
 * user's own key or all keys, finishing itself as it goes. The lobby fields and the caller's name
 * arrive as string extras in onCreate and are later packed into a BleInfo. Back and toolbar
 * navigation return to the screen named by the className extra. A local
 * ACTION_FINISH_MANAGEMENT_ACT broadcast also closes the screen; its receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.landario.lobby;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landario.blemanager.BleManagerService;
import com.landario.common.Log;
import com.landario.lobby.databinding.ActivityKeyManagementBinding;

public class KeyManagementActivity extends BaseActivity {
    private ProgressDialog progressDialog = null;
    private Handler handler = null;
    private String ho;
    private String dong;
    private String lobbyNum;
    private String password;
    private String ekey;
    /**
     * Simple name of the launching screen; only "MainActivity" and "KeyRegisterActivity" are
     * handled.
     */
    private String className;
    private ActivityKeyManagementBinding binding;

    /**
     * Sends the lobby data, the delete type and the raw count string to KeyDeleteActivity, then
     * finishes so it is not left on the back stack.
     */
    private void openDeleteMyKey(String keyCount, View view) {
        Log.d();
        // The BleInfo arguments go in the order dong, ho, lobbyNum, password, ekey.
        BleInfo bleInfo = new BleInfo(dong, ho, lobbyNum, password, ekey);
        Intent intent = new Intent(activity, KeyDeleteActivity.class);
        intent.putExtra(Constants.EXTRA_BLE_INFO, bleInfo);
        intent.putExtra(Constants.EXTRA_DELETE_TYPE, Constants.DOING_MYKEY_DELETE);
        intent.putExtra(Constants.EXTRA_KEY_COUNT, keyCount);
        startActivity(intent);
        finish();
    }

    /**
     * Same as openDeleteMyKey except the delete type is DOING_ALLKEY_DELETE.
     */
    private void openDeleteAllKey(String keyCount, View view) {
        BleInfo bleInfo = new BleInfo(dong, ho, lobbyNum, password, ekey);
        Intent intent = new Intent(activity, KeyDeleteActivity.class);
        intent.putExtra(Constants.EXTRA_BLE_INFO, bleInfo);
        intent.putExtra(Constants.EXTRA_DELETE_TYPE, Constants.DOING_ALLKEY_DELETE);
        intent.putExtra(Constants.EXTRA_KEY_COUNT, keyCount);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true when it navigated itself. Going back to MainActivity also re-adds the lobby to
     * BleManagerService. Any other caller name returns false, letting onBackPressed fall back to
     * default handling.
     */
    private boolean returnToPreviousScreen() {
        Log.v("className=" + className);
        if (className.equals("MainActivity")) {
            startActivity(new Intent(activity, MainActivity.class));
            finish();
            startService(
                    new Intent(activity, BleManagerService.class)
                            .setAction(Constants.ACTION_ADD_BLE)
                            .putExtra(Constants.EXTRA_BLE_INFO, new BleInfo(dong, ho, lobbyNum, password, ekey))
            );
            return true;
        } else if (className.equals("KeyRegisterActivity")) {
            startActivity(new Intent(activity, KeyRegisterActivity.class));
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!returnToPreviousScreen()) {
            super.onBackPressed();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v();
        binding = DataBindingUtil.setContentView(activity, R.layout.activity_key_management);

        if (handler == null) {
            handler = new Handler();
        }
        drawManagerView(this);

        Intent intent = getIntent();
        dong = intent.getStringExtra("dong");
        lobbyNum = intent.getStringExtra("lobbyNum");
        String keyCount = intent.getStringExtra(Constants.EXTRA_KEY_COUNT);
        ho = intent.getStringExtra("ho");
        password = intent.getStringExtra("password");
        ekey = intent.getStringExtra("ekey");
        className = intent.getStringExtra("className");
        String title = dong + "-" + lobbyNum + " " + getResources().getString(R.string.manage);
        binding.includeToolbar.tvTitle.setText(title);
        setSupportActionBar(binding.includeToolbar.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        binding.includeToolbar.toolbar.setNavigationOnClickListener(view -> onToolbarBack(view));
        binding.ivRound.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_management_ring));
        binding.tvDesp2.setVisibility(View.GONE);
        binding.tvDesp1.setVisibility(View.GONE);
        // A missing count shows only " /" and keeps the full-ring graphics hidden.
        if (keyCount == null) {
            binding.tvKeyNum.setText(" /");
        } else {
            // Capacity is "128" for a manager and "7" for a resident; any other user type keeps "
            // ", which a count string can only match if it is exactly " ".
            String keyNum = " ";
            if (Constants.USER == Constants.User.MANAGER) {
                keyNum = "128";
            } else if (Constants.USER == Constants.User.RESIDENT) {
                keyNum = "7";
            }
            // A count equal to capacity, e.g. "7" for a resident, switches to the full ring and
            // shows both descriptions; the label then reads "7/7".
            if (keyCount.equals(keyNum)) {
                binding.ivRound.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_management_full_ring));
                binding.tvDesp2.setVisibility(View.VISIBLE);
                binding.tvDesp1.setVisibility(View.VISIBLE);
            }
            keyNum = keyCount + "/" + keyNum;
            binding.tvKeyNum.setText(keyNum);
        }
        // Only non-manager users get the delete-all-keys button.
        if (Constants.USER == Constants.User.MANAGER) {
            binding.btnDeleteAllKey.setVisibility(View.GONE);
        } else {
            binding.btnDeleteAllKey.setVisibility(View.VISIBLE);
        }
        binding.btnMyDeleteMyKey.setOnClickListener(view -> openDeleteMyKey(keyCount, view));
        binding.btnDeleteAllKey.setOnClickListener(view -> openDeleteAllKey(keyCount, view));
        IntentFilter intentFilter = new IntentFilter(Constants.ACTION_FINISH_MANAGEMENT_ACT);
        LocalBroadcastManager.getInstance(activity).registerReceiver(finishReceiver, intentFilter);
        checkPermission();
    }

    /**
     * The return value is ignored, so for an unknown caller the toolbar arrow does nothing.
     */
    private void onToolbarBack(View view) {
        returnToPreviousScreen();
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i("action=" + action);
            if (action.equals(Constants.ACTION_FINISH_MANAGEMENT_ACT)) {
                finish();
            }
        }
    };

    /**
     * Closes any leftover dialog and unregisters the finish receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(finishReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
        // The BLE state is rechecked on each return to the screen.
        checkBle();
    }

}
