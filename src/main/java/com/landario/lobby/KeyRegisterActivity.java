/*
 * Runs the screen where a user enters a dong, lobby number, ho and password and registers a key
 * with a lobby device over BLE. onCreate stops the background BleManagerService, pre-fills dong
 * and lobby from a scanned device name and wires text watchers that enable the register button.
 * onRegisterClicked pads the fields, picks the eKey and hands the packet data to a new BleManager.
 * The BLE side then reports back through packetTxRxTimeCheck, which drives the progress dialog,
 * and successRegister, which stores the key and moves on. onDestroy restarts the background
 * service.
 */
package com.landario.lobby;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landario.blemanager.BleManager;
import com.landario.blemanager.BleManagerContract;
import com.landario.blemanager.BleManagerService;
import com.landario.blemanager.IBleManager;
import com.landario.common.Log;
import com.landario.common.PreferenceManager;
import com.landario.lobby.databinding.ActivityKeyRegisterBinding;

import java.security.SecureRandom;

/**
 * Gets database results through QueryResultListener and BLE progress and results through
 * IBleManager.
 */
public class KeyRegisterActivity extends BaseActivity implements QueryResultListener, IBleManager {

    private DBAccessManager dbAccessManager = null;
    private Context context;
    private ActivityKeyRegisterBinding binding;
    private Intent keyManagementIntent;
    private ProgressDialog progressDialog = null;
    private Handler handler;


    /**
     * These values are set in onRegisterClicked and read again later in successRegister when the
     * device answers. They carry the entered data from the click to the asynchronous callback.
     */
    private String dong; //4자리
    private String lobbyNum; //2자리
    private String ho; //4자리
    private String password; //4자리
    private String eKey; //8자리 랜덤한 값
    private String keyName;


    /**
     * Each flag is true while its field is non-empty. updateRegisterButton combines them, and
     * hoValid is ignored for the manager user.
     */
    private boolean dongValid = false;
    private boolean hoValid = false;
    private boolean lobbyValid = false;
    private boolean pwValid = false;

    /**
     * Counts back presses since the last pause, resume or destroy, all of which reset it to zero.
     * The presses that lead to exit must therefore happen without leaving the screen.
     */
    private int backPressCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v();
        context = getApplicationContext();
        binding = DataBindingUtil.setContentView(activity, R.layout.activity_key_register);

        // The background service stays stopped while this screen is open, and onDestroy starts it
        // again.
        stopService(new Intent(activity, BleManagerService.class));

        String scannedPeer = getIntent().getStringExtra(Constants.EXTRA_BLE_NAME);
        // Characters 6–9 of the scanned name fill dong and characters 10–11 fill lobby. If the
        // name is shorter than 12 characters, substring throws, both fields are cleared and their
        // flags stay false. The flags are set by hand because the text watchers are only added
        // later in setupListeners, so setText here does not trigger them.
        if (!TextUtils.isEmpty(scannedPeer) && scannedPeer.startsWith(Constants.CMX_LOB)) {
            try {
                binding.etDong.setText(scannedPeer.substring(6, 10));
                binding.etLobby.setText(scannedPeer.substring(10, 12));
                this.dongValid = true;  //dong
                this.lobbyValid = true;  //lobby
            } catch (IndexOutOfBoundsException | NullPointerException | NumberFormatException e) {
                binding.etDong.setText("");
                binding.etLobby.setText("");
                this.dongValid = false;
                this.lobbyValid = false;
                Log.e(e);
            }
        }
        drawManagerView(this);

        if (handler == null) {
            handler = new Handler();
        }

        // Opens the LOBBY_INFO.db database at version 1, with this activity receiving query
        // results.
        dbAccessManager = new DBAccessManager(context, "LOBBY_INFO.db", null, 1, this);

        setupListeners();

        binding.includeToolbar.tvTitle.setText(R.string.key_regi_manage);
        setSupportActionBar(binding.includeToolbar.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The up arrow is shown only when at least one key is already stored. This matches
        // onNavigationClicked, which offers to exit when none is stored.
        if (dbAccessManager.onCount() > 0) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        binding.includeToolbar.toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        binding.btnRegister.setOnClickListener(this::onRegisterClicked);

        binding.tvRegisteredKeyDelete.setOnClickListener(this::onDeleteClicked);

        IntentFilter filter = new IntentFilter(Constants.ACTION_FINISH_REGISTER_ACT);
        LocalBroadcastManager.getInstance(activity).registerReceiver(finishReceiver, filter);
        // The permission result is ignored here and checked again on register.
        checkPermission();
    }

    /**
     * Lets other screens close this one by local broadcast. The receiver is unregistered in
     * onDestroy.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("action=" + action);
            if (action.equals(Constants.ACTION_FINISH_REGISTER_ACT)) {
                finish();
            }
        }
    };

    private void setupListeners() {
        // Starts on the dong field with the soft keyboard shown.
        this.binding.etDong.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        this.binding.etDong.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    dongValid = true;
                } else {
                    dongValid = false;
                }
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // On "next" from lobby, focus goes to the password for the manager user, skipping ho, and
        // to ho for everyone else.
        this.binding.etLobby.setOnEditorActionListener(((v, actionId, event) -> moveFocusToNext(v, actionId, event)));

        this.binding.etLobby.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    lobbyValid = true;
                } else {
                    lobbyValid = false;
                }
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.binding.etHo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    hoValid = true;
                } else {
                    hoValid = false;
                }
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.binding.etPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    pwValid = true;
                } else {
                    pwValid = false;
                }
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.binding.etPw.setOnEditorActionListener(((v, actionId, event) -> hideKeyboardOnDone(v, actionId, event)));
        // The button starts disabled and is enabled only from the text watchers through
        // updateRegisterButton.
        binding.btnRegister.setEnabled(false);
    }

    /**
     * Returning true consumes the IME action so the default focus move does not also run.
     */
    private boolean moveFocusToNext(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (Constants.USER == Constants.User.MANAGER) {
                this.binding.etPw.requestFocus();
            } else {
                this.binding.etHo.requestFocus();
            }
            return true;
        }
        return false;
    }

    /**
     * Hides the keyboard on "done" in the password field. Any other action returns false and is
     * left to the default handling.
     */
    private boolean hideKeyboardOnDone(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.binding.etPw.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    /**
     * With no stored key, navigation asks for confirmation and then closes the app screen.
     * Otherwise it returns to MainActivity.
     */
    private void onNavigationClicked(View v) {
        if (dbAccessManager.onCount() == 0) {
            showDialog(getString(R.string.application_exit), this::onExitConfirmed,
                    DialogInterface::dismiss);
        } else {
            startActivity(new Intent(activity, MainActivity.class));
            finish();
        }
    }

    private void onExitConfirmed(DialogInterface dialog) {
        finish();
    }

    /**
     * Left-pads the inputs with zeros: dong "12" becomes "0012", lobby "3" becomes "03" and ho "5"
     * becomes "0005". Lobby is padded by only one zero, so an empty lobby becomes "0" and fails
     * the length check below.
     */
    private void onRegisterClicked(View v) {
        Log.i("Register eKey to Lobby");
        this.dong = this.binding.etDong.getText().toString();
        if (this.dong.length() < 4) {
            for (int j = this.dong.length(); j < 4; j++) {
                this.dong = "0" + this.dong;
            }
        }
        this.lobbyNum = this.binding.etLobby.getText().toString();
        if (this.lobbyNum.length() < 2) {
            this.lobbyNum = "0" + this.lobbyNum;
        }
        this.ho = this.binding.etHo.getText().toString();
        if (this.ho.length() < 4) {
            for (int j = this.ho.length(); j < 4; j++) {
                this.ho = "0" + this.ho;
            }
        }
        this.password = this.binding.etPw.getText().toString();
        // After padding, this check rejects passwords shorter than 4 characters and a lobby value
        // that is still too short.
        if ((this.password.length() < 4) || (this.lobbyNum.length() < 2) || (this.dong.length() < 4) || (this.ho.length() < 4)) {
            showToast(getString(R.string.confirm_info));
            return;
        }
        // For example, dong "0012" plus lobby "03" gives keyName "001203". It serves as the
        // database lookup key and, after the CMX_LOB prefix, as the BLE name.
        this.keyName = (this.dong + this.lobbyNum);
        // The manager user always sends ho "9999", whatever was typed in the ho field.
        if (Constants.USER == Constants.User.MANAGER) {
            this.ho = "9999";
        }
        // For the first key ever stored, builds 8 random decimal digits and draws again while the
        // result is exactly "12345678". When keys already exist, the stored eKey from getEKeyValue
        // is reused.
        if (this.dbAccessManager.onCount() == 0) {
            this.eKey = "";
            for (int j = 0; j < 8; j++) {
                this.eKey = (this.eKey + String.format("%d", new SecureRandom().nextInt(10)));
            }
            while (this.eKey.equals("12345678")) {
                this.eKey = "";
                for (int j = 0; j < 8; j++) {
                    this.eKey = (this.eKey + String.format("%d", new SecureRandom().nextInt(10)));
                }
            }
        } else {
            this.eKey = this.dbAccessManager.getEKeyValue();
        }
        Log.i("eKeyStr=****-" + this.dong + "-" + this.ho + "-" + Constants.USER + "-" + this.keyName);
        String bleName = Constants.CMX_LOB + this.keyName;
        // Proceeds only when no stored entry matches keyName. A missing permission stops the
        // process with only a log line. The new manager is kept in the inherited bleManager field,
        // which onRegisterTimeout reads later.
        if (this.dbAccessManager.onLike(this.keyName) == 0) {
            if (!checkPermission()) {
                Log.i("require permission");
                return;
            }
            Log.i("keyName=" + this.keyName);
            (bleManager = createBleManager(bleName, Constants.DOING_REGISTER)).setPacketInfo(this.dong, this.ho, this.lobbyNum, this.password, this.eKey);
        } else {
            showToast(getString(R.string.registered_already));
        }
    }

    private void onDeleteClicked(View v) {
        startActivity(new Intent(activity, ResidentKeyDeleteActivity.class));
        finish();
    }


    /**
     * Builds a BleManager with this activity as both context and IBleManager callback. Disconnect
     * and failure both call stopBle. start(false) is called only when isGattAvailable reports
     * false.
     */
    private BleManager createBleManager(String bleName, int doingState) {
        BleManager bleManager = new BleManager(this, this, bleName, doingState);
        bleManager.setManagerCallback(new BleManagerContract.ManagerCallback() {
            public void onConnected() {
                Log.i();
            }

            @Override
            public void onOpened() {

            }

            public void onDiscovered() {
                Log.i();
            }

            public void onDisconnected(int status) {
                Log.i();
                stopBle();
            }

            @Override
            public void onFailed(int status) {
                Log.i("status=" + status);
                stopBle();
            }
        });
        if (!bleManager.isGattAvailable()) {
            bleManager.start(false);
        }
        return bleManager;
    }

    /**
     * With no stored key, the first press only shows a toast. The second press resets the KEY_USER
     * preference to -1, finishes the screen and stops the service. With stored keys, a press
     * returns to MainActivity.
     */
    @Override
    public void onBackPressed() {
        backPressCount++;

        if (this.dbAccessManager.onCount() == 0) {
            if (backPressCount <= 1) {
                showToast(getString(R.string.exit_desc));
            } else {
                PreferenceManager.getInstance().putInt(activity, PreferenceManager.KEY_USER, -1);
                finish();
                stopService(new Intent(activity, BleManagerService.class));
            }

        } else {
            startActivity(new Intent(activity, MainActivity.class));
            finish();
        }
    }

    @Override
    public void OnQueryResult(int state, String... strings) {

    }

    /**
     * Relies on successRegister having already built keyManagementIntent for DOING_SHOW_KEY_COUNT.
     * The count is added to it as a string, for example 3 becomes "3", before the screen is
     * launched.
     */
    @Override
    public void onCountEKey(int keyCount) {
        Log.d("keyCount=" + keyCount);
        this.keyManagementIntent.putExtra(Constants.EXTRA_KEY_COUNT, String.format("%d", keyCount));
        startActivity(this.keyManagementIntent);
        finish();
    }

    /**
     * Hands off to the UI thread because showRegisterProgress touches the button, the dialog and
     * the handler.
     */
    @Override
    public void packetTxRxTimeCheck(boolean isShow, String message) {
        Log.d("isShow=" + isShow + ", message=" + message);
        runOnUiThread(() -> showRegisterProgress(isShow, message));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Closes any progress dialog, unregisters the finish receiver and starts the background
     * service that onCreate stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v();
        backPressCount = 0;

        if (this.progressDialog != null) {
            this.progressDialog.cancel();
            this.progressDialog.dismiss();
        }
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(finishReceiver);
        }
        startService(new Intent(activity, BleManagerService.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            startActivity(new Intent(activity, SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the screen resets the back-press count and drops any open progress dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.v();
        backPressCount = 0;

        if (this.progressDialog != null) {
            this.progressDialog.cancel();
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        // Coming back also resets the back-press count and drops any open progress dialog, then
        // runs checkBle.
        super.onResume();
        Log.v();
        backPressCount = 0;

        if (this.progressDialog != null) {
            this.progressDialog.cancel();
            this.progressDialog.dismiss();
        }

        checkBle();
    }

    /**
     * The manager user does not need ho, so three filled fields are enough. Other users need all
     * four.
     */
    private void updateRegisterButton() {
        if (Constants.USER == Constants.User.MANAGER) {
            if (this.dongValid && this.lobbyValid && this.pwValid)
                this.binding.btnRegister.setEnabled(true);
            else
                this.binding.btnRegister.setEnabled(false);
        } else {
            if (this.dongValid && this.hoValid && this.lobbyValid && this.pwValid)
                this.binding.btnRegister.setEnabled(true);
            else
                this.binding.btnRegister.setEnabled(false);
        }
    }


    /**
     * The ack byte is only logged, and the decision is made on the message text.
     */
    @Override
    public void successRegister(int constantState, String message, byte ack) {
        Log.d("constantState=" + constantState + ", message=" + message + ", ack=" + ack);

        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
        }

        // A DOING_REGISTER reply with the ack00 text stores the row and returns to MainActivity.
        // The onLike check skips the insert when keyName already exists, so a repeated reply does
        // not add a second row.
        if ((constantState == Constants.DOING_REGISTER) && (this.dbAccessManager.onLike(this.keyName) == 0)) {
            if (message.equals(getString(R.string.ack00))) {
                Log.i("DOING_REGISTER : " + this.keyName);
                this.dbAccessManager.onInsert(this.keyName, this.dong, this.ho, this.password, this.eKey);
                showToast("Gate" + this.keyName + " " + getResources().getString(R.string.register_success));
                startActivity(new Intent(activity, MainActivity.class));
                finish();
            }
        }

        // The response_5 text is shown in a dialog. Any other text except ack00 is shown as a
        // toast with the gate name.
        if (message.equals(getString(R.string.response_5))) {
            showDialog(message);
        } else if (!message.equals(getString(R.string.ack00))) {
            showToast("Gate" + this.keyName + " : " + message);
        }

        // For a key-count reply, except the disconnect message, builds the intent with the entered
        // values. onCountEKey later adds the count and launches it.
        if ((constantState == Constants.DOING_SHOW_KEY_COUNT) && (!message.equals("Lobby Phone과 연결이 끊어짐"))) {
            Log.i("keyName_=" + this.keyName);
            showToast("Gate" + this.keyName + " 의 정보를 불러왔습니다.");
            this.keyManagementIntent = new Intent(activity, KeyManagementActivity.class);
            this.keyManagementIntent.putExtra("className", "KeyRegisterActivity");
            this.keyManagementIntent.putExtra("dong", this.dong);
            this.keyManagementIntent.putExtra("lobbyNum", this.lobbyNum);
            this.keyManagementIntent.putExtra("ho", this.ho);
            this.keyManagementIntent.putExtra("password", this.password);
            this.keyManagementIntent.putExtra("ekey", this.eKey);
        }
    }

    /**
     * Runs 3 seconds after a hide signal. A failure toast appears only when the dialog is still
     * showing, the message equals time_up and the manager is still registering. The register
     * button is re-enabled in every case.
     */
    private void onRegisterTimeout(String message) {
        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            if (message.equals(getString(R.string.time_up))) {
                if (bleManager.getDoingState() == Constants.DOING_REGISTER) {
                    showToast(getString(R.string.register_fail));
                }
            }
            this.progressDialog.dismiss();
        }
        this.binding.btnRegister.setEnabled(true);
    }

    /**
     * Showing disables the button, replaces any open dialog and creates none once the activity is
     * finishing. Hiding is delayed 3000 ms through the handler created in onCreate.
     */
    private void showRegisterProgress(boolean isShow, String message) {
        if (isShow) {
            this.binding.btnRegister.setEnabled(false);
            if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = isFinishing() ? null : ProgressDialog.show(activity, "", message, true);
        } else {
            if (handler != null) {
                handler.postDelayed(() -> onRegisterTimeout(message), 3000L);
            }
        }
    }

}
