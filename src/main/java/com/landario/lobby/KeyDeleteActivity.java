/*
 * Runs the key-delete screen: the user types a 4-character password, the activity builds a
 * BleManager aimed at the lobby device, and the ack passed back to successRegister decides whether
 * the local key record is deleted. The lobby's BleInfo and the delete type (my key or all keys)
 * come from the launching intent. onCreate tells BleManagerService to remove this lobby, so every
 * exit goes through navigateAfterDelete, which either re-adds it or resets the user state.
 * Progress dialogs are driven by packetTxRxTimeCheck and torn down again on pause, resume, destroy
 * and on each ack.
 */
package com.landario.lobby;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landario.blemanager.BleManager;
import com.landario.blemanager.BleManagerContract;
import com.landario.blemanager.BleManagerService;
import com.landario.blemanager.IBleManager;
import com.landario.common.Log;
import com.landario.common.PreferenceManager;
import com.landario.lobby.databinding.ActivityKeyDeleteBinding;

public class KeyDeleteActivity extends BaseActivity implements IBleManager, QueryResultListener {
    private ActivityKeyDeleteBinding binding;
    private InputMethodManager inputMethodManager;

    /**
     * Either Constants.DOING_MYKEY_DELETE or Constants.DOING_ALLKEY_DELETE from the intent, or -1
     * if the extra is absent; it is also passed to the BleManager and comes back as doingState.
     */
    private int deleteType;
    /**
     * Used to delay progress dismissal; onDestroy sets it to null so no later dismissal is
     * scheduled.
     */
    private Handler handler = null;
    private BleInfo bleInfo = null;

    private ProgressDialog progressDialog = null;
    private DBAccessManager dbAccessManager = null;

    /**
     * Chooses the next screen from how many lobby records remain in the local database. With at
     * least one left it opens MainActivity, and when the flag is false (back or toolbar
     * navigation, not a successful delete) it re-adds this lobby to BleManagerService, undoing the
     * removal made in onCreate. With none left it resets the stored user to -1, turns auto-open
     * and motion off, broadcasts ACTION_FINISH_MAIN_ACT to close MainActivity and opens
     * EntranceActivity.
     */
    private void navigateAfterDelete(boolean clearAutoOpenFlag) {
        Intent intent;
        if (dbAccessManager.onCount() > 0) {
            intent = new Intent(activity, MainActivity.class);
            if (!clearAutoOpenFlag) {
                startService(new Intent(activity, BleManagerService.class).setAction(Constants.ACTION_ADD_BLE).putExtra(Constants.EXTRA_BLE_INFO, bleInfo));
            }
        } else {
            PreferenceManager.getInstance().putInt(activity, PreferenceManager.KEY_USER, -1);
            PreferenceManager.getInstance().putBoolean(activity, PreferenceManager.KEY_AUTO_OPEN, false);
            startService(new Intent(activity, BleManagerService.class).setAction(Constants.ACTION_SET_MOTION).putExtra(Constants.EXTRA_MOTION, false));
            intent = new Intent(activity, EntranceActivity.class);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Constants.ACTION_FINISH_MAIN_ACT));
        }
        startActivity(intent);
        finish();
    }

    /**
     * Returning false only for non-DONE actions lets other editor actions keep their default
     * handling, while rejected DONE presses are still consumed.
     */
    private boolean onPasswordSubmit(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        // Only a password of exactly 4 characters is sent; any other length is swallowed without
        // feedback.
        if (textView.getText().length() != 4) {
            return true;
        }
        if (!checkPermission()) {
            Log.i("require permission");
            return true;
        }
        inputMethodManager.hideSoftInputFromWindow(binding.etPw.getWindowToken(), 0);
        bleInfo.pw = textView.getText().toString();
        // The device name is CMX_LOB followed by dong and lobby, so dong "101" and lobby "2" give
        // CMX_LOB + "1012". The same dong+lobby string is the database key deleted on success.
        bleManager = createBleManager(Constants.CMX_LOB + bleInfo.dong + bleInfo.lobby, deleteType);
        bleManager.setPacketInfo(bleInfo);

        return true;
    }

    /**
     * Builds a BleManager for the named device. Failures and disconnects both call stopBle.
     * start(false) is called only when isGattAvailable reports false.
     */
    private BleManager createBleManager(String targetBleName, int doingState) {
        BleManager manager = new BleManager(activity, this, targetBleName, doingState);
        manager.setManagerCallback(new BleManagerContract.ManagerCallback() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onFailed(int errorCode) {
                Log.i("status=" + errorCode);
                stopBle();
            }

            @Override
            public void onConnected() {
                Log.i();
            }

            @Override
            public void onDiscovered() {
                Log.i();
            }

            @Override
            public void onDisconnected(int status) {
                Log.i();
                stopBle();
            }
        });
        if (!manager.isGattAvailable()) {
            manager.start(false);
        }
        return manager;
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * When asked to show, any dialog already on screen is replaced and none is created while the
     * activity is finishing. When asked to hide, dismissal is deferred by 3000 ms and skipped
     * entirely once onDestroy has cleared the handler.
     */
    private void showProgress(boolean showProgress, String message) {
        if (showProgress) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = isFinishing() ? null : ProgressDialog.show(activity, "", message, true);
        } else {
            if (handler != null) {
                handler.postDelayed(() -> dismissProgress(), 3000);
            }
        }

    }

    private void onPasswordErrorDismiss(DialogInterface dialogInterface) {
        postResetPassword();
        dialogInterface.dismiss();
    }

    @Override
    public void packetTxRxTimeCheck(boolean showProgress, String message) {
        Log.d("isShow=" + showProgress + ", message=" + message);
        runOnUiThread(() -> showProgress(showProgress, message));
    }

    private void onKeyLimitDismiss(DialogInterface dialogInterface) {
        postResetPassword();
        dialogInterface.dismiss();
    }

    private void onAllKeyPasswordDismiss(DialogInterface dialogInterface) {
        postResetPassword();
        dialogInterface.dismiss();
    }

    @Override
    public void successRegister(int doingState, String message, byte ack) {
        Log.d("constantState=" + doingState + ", message=" + message + ", ack=" + ack);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // doingState is the EXTRA_DELETE_TYPE value (my key or all keys) set by
        // KeyManagementActivity. Ack 0 means success; 11 and 14 open dialogs that clear the
        // password field when dismissed.
        if (doingState == Constants.DOING_MYKEY_DELETE) {
            Log.i("delete DOING_MYKEY_DELETE");
            if (ack == 0) {
                dbAccessManager.onDelete(bleInfo.dong + bleInfo.lobby);
                showToast(this.getResources().getString(R.string.mykey_delete_success));
                navigateAfterDelete(true);
            } else if (ack == 11) {
                showDialog(getString(R.string.invalid_password), dialogInterface -> onPasswordErrorDismiss(dialogInterface));
            } else if (ack == 14) {
                // Unlike the invalid-password dialog, this one uses the three-argument showDialog
                // overload with a null third argument.
                showDialog(getString(R.string.response_15), dialogInterface -> onKeyLimitDismiss(dialogInterface), null);
            } else {
                showToast(message);
            }
        } else if (doingState == Constants.DOING_ALLKEY_DELETE) {
            Log.i("delete DOING_ALLKEY_DELETE");
            if (ack == 0) {
                dbAccessManager.onDelete(bleInfo.dong + bleInfo.lobby);
                showToast(this.getResources().getString(R.string.allkey_delete_success));
                navigateAfterDelete(true);
            } else {
                // For an all-key delete, acks 11 and 14 both show the invalid-password dialog.
                if (ack == 11 || ack == 14) {
                    showDialog(getString(R.string.invalid_password), dialogInterface -> onAllKeyPasswordDismiss(dialogInterface));
                } else {
                    showToast(message);
                }
            }
        }
    }

    /**
     * The dismiss callbacks route the reset through runOnUiThread because it edits the view and
     * the keyboard.
     */
    private void postResetPassword() {
        runOnUiThread(() -> resetPasswordInput());
    }

    private void onNavigationClick(View view) {
        navigateAfterDelete(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(activity, R.layout.activity_key_delete);
        Log.v();
        // The database is opened before any callback can call onCount or onDelete.
        dbAccessManager = new DBAccessManager(this, "LOBBY_INFO.db", null, 1, this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (handler == null) {
            handler = new Handler();
        }
        bleInfo = getIntent().getParcelableExtra(Constants.EXTRA_BLE_INFO);
        String keyCount = getIntent().getStringExtra(Constants.EXTRA_KEY_COUNT);
        // -1 is not DOING_MYKEY_DELETE, so a missing extra shows the all-keys description.
        deleteType = getIntent().getIntExtra(Constants.EXTRA_DELETE_TYPE, -1);

        drawManagerView(this);
        binding.includeToolbar.tvTitle.setText(R.string.registered_key_delete);
        setSupportActionBar(binding.includeToolbar.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        binding.includeToolbar.toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        AppCompatTextView doorInfoView = findViewById(R.id.tv_door_info);
        doorInfoView.setText(getString(R.string.gate, bleInfo.dong, bleInfo.lobby));
        // Capacity shown next to the count is 128 for a manager and 7 otherwise, e.g. "3" of 7.
        if (Constants.USER == Constants.User.MANAGER) {
            ((AppCompatTextView) findViewById(R.id.tv_key_info)).setText(getString(R.string.key_num, keyCount, 128));
        } else {
            ((AppCompatTextView) findViewById(R.id.tv_key_info)).setText(getString(R.string.key_num, keyCount, 7));
        }
        if (deleteType == Constants.DOING_MYKEY_DELETE) {
            String desc = getResources().getString(R.string.key_delete_my_desc1);
            binding.tvDeleteDesc.setText(Html.fromHtml(desc));
        } else {
            String desc = getResources().getString(R.string.key_delete_all_desc1);
            binding.tvDeleteDesc.setText(Html.fromHtml(desc));
        }

        binding.etPw.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        binding.etPw.setOnEditorActionListener((textView, actionId, keyEvent) -> onPasswordSubmit(textView, actionId, keyEvent));

        // Takes this lobby out of BleManagerService while the delete runs; navigateAfterDelete
        // re-adds it on back navigation.
        startService(new Intent(activity, BleManagerService.class).setAction(Constants.ACTION_REMOVE_BLE).putExtra(Constants.EXTRA_BLE_INFO, bleInfo));
        checkPermission();
    }

    /**
     * Clears the field, refocuses it and forces the soft keyboard back up so the user can retry at
     * once.
     */
    private void resetPasswordInput() {
        binding.etPw.setText("");
        binding.etPw.requestFocus();
        inputMethodManager.toggleSoftInputFromWindow(binding.etPw.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onCountEKey(int keyCount) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v();
        // The dialog is cancelled and dismissed here, but the field is not cleared, so a dismissal
        // posted by showProgress can still run on it later.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
        if (handler != null) {
            handler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
        // The BLE state is rechecked on each return to the screen.
        checkBle();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the same way as the toolbar arrow, so the lobby is re-added to
        // BleManagerService.
        navigateAfterDelete(false);
    }

    @Override
    public void OnQueryResult(final int resultCode, final String... results) {

    }

}
