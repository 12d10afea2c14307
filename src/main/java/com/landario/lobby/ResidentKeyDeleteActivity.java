/*
 * Screen that deletes every key for one lobby over BLE. It collects dong, lobby, ho and password,
 * and enables the delete button only while all four fields have text. On a tap it pads the inputs
 * into a BleInfo and opens a BleManager in the all-key-delete state. BleManager reports back
 * through the IBleManager callbacks: packetTxRxTimeCheck drives a progress dialog on the UI
 * thread, and successRegister acts on the returned ack byte. bleInfo is written in startBleDelete
 * and read in successRegister. progressDialog and handler are shared between the lifecycle methods
 * and the progress helpers.
 */
package com.landario.lobby;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landario.blemanager.BleManager;
import com.landario.blemanager.BleManagerContract;
import com.landario.blemanager.BleManagerService;
import com.landario.blemanager.IBleManager;
import com.landario.common.Log;
import com.landario.lobby.databinding.ActivityResidentKeyDeleteBinding;

public class ResidentKeyDeleteActivity extends BaseActivity implements QueryResultListener, IBleManager {

    private ActivityResidentKeyDeleteBinding binding;
    private InputMethodManager imm;
    /**
     * Each flag tracks whether its text field is currently non-empty; updateDeleteButtonState
     * enables the button only when all four are true.
     */
    private boolean dongFilled, lobbyFilled, hoFilled, pwFilled;
    private DBAccessManager dbAccessManager = null;
    private ProgressDialog progressDialog = null;
    /**
     * Built from the inputs in startBleDelete; successRegister later uses its dong and lobby to
     * pick the database row, and sends the whole object to the service.
     */
    private BleInfo bleInfo;
    /**
     * Runs the delayed hideProgress; onDestroy sets it to null so that setProgressVisible stops
     * scheduling hides.
     */
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(activity, R.layout.activity_resident_key_delete);
        Log.v();
        String deleteKeyDescription = getResources().getString(R.string.key_delete_all_desc1);
        // The description resource is parsed as HTML, so markup tags in the string are shown as
        // formatting rather than as text.
        binding.tvDeleteDesc.setText(Html.fromHtml(deleteKeyDescription));
        binding.btnDeleteAll.setOnClickListener(this::startBleDelete);
        // setupTextWatchers ends by disabling the button, so it stays disabled until every field
        // has text.
        setupTextWatchers();
        binding.etDong.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Opens "LOBBY_INFO.db" at version 1 with this activity as the QueryResultListener, whose
        // OnQueryResult here does nothing.
        dbAccessManager = new DBAccessManager(this, "LOBBY_INFO.db", null, 1, this);
        imm = (InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE));
        if (handler == null)
            handler = new Handler();
        drawManagerView(this);
        binding.includeToolbar.tvTitle.setText(R.string.register_key_delete);
        setSupportActionBar(binding.includeToolbar.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Up navigation goes to KeyRegisterActivity and finishes this screen, the same as back.
        binding.includeToolbar.toolbar.setNavigationOnClickListener(this::navigateToRegister);
        binding.etPw.setOnEditorActionListener(this::onPasswordEditorAction);

        // The return value is ignored here; startBleDelete checks permission again before any BLE
        // work.
        checkPermission();
    }

    @Override
    public void onBackPressed() {
        // Back does not just pop this screen: it starts KeyRegisterActivity explicitly and then
        // finishes.
        navigateToRegister(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
        if (handler != null) {
            // With the handler cleared, the null check in setProgressVisible skips scheduling
            // further hideProgress calls.
            handler = null;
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
        // Any dialog left from before the pause is closed before checkBle runs.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
        checkBle();
    }

    @Override
    public void packetTxRxTimeCheck(boolean isShow, String strMessage) {
        Log.d("isShow=" + isShow + ", message=" + strMessage);
        // Work is handed to the UI thread because setProgressVisible shows dialogs and changes the
        // button.
        runOnUiThread(() -> setProgressVisible(isShow, strMessage));
    }

    @Override
    public void successRegister(int state, String strMessage, byte result) {

        Log.d("constantState=" + state + ", message=" + strMessage + ", ack=" + result);

        // Any result closes the progress dialog before the state is examined.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        switch (state) {
            // Results in the single-key delete state are ignored on this screen.
            case Constants.DOING_MYKEY_DELETE:
                break;
            case Constants.DOING_ALLKEY_DELETE:
                Log.i("delete DOING_ALLKEY_DELETE");
                // Ack 0x00 is success. The row keyed by dong plus lobby is deleted (dong "0101"
                // and lobby "01" give "010101"). Then KeyRegisterActivity opens, the service is
                // asked to remove this BleInfo, and the screen finishes.
                if (result == 0x00) {
                    dbAccessManager.onDelete(bleInfo.dong + bleInfo.lobby);
                    showToast(getResources().getString(R.string.allkey_delete_success));
                    startActivity(new Intent(activity, KeyRegisterActivity.class));
                    startService(new Intent(activity, BleManagerService.class)
                            .setAction(Constants.ACTION_REMOVE_BLE).putExtra(Constants.EXTRA_BLE_INFO, bleInfo));
                    // When no rows remain, a local broadcast asks the main screen to finish as
                    // well.
                    if (dbAccessManager.onCount() <= 0) {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Constants.ACTION_FINISH_MAIN_ACT));
                    }
                    finish();
                } else {
                    // Acks 0x0B and 0x0E show the invalid-password dialog; any other non-zero ack
                    // shows the received message as a toast.
                    if (result == 0x0B || result == 0x0E) {
                        showDialog(getString(R.string.invalid_password), DialogInterface::dismiss);
                    } else {
                        showToast(strMessage);
                    }
                }

                break;
        }
    }

    @Override
    public void OnQueryResult(int state, String... strings) {
    }

    @Override
    public void onCountEKey(int count) {
    }

    private void setupTextWatchers() {
        binding.etDong.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flag is recomputed on every edit, so clearing a field disables the button
                // again.
                if (s.length() > 0)
                    dongFilled = true;
                else
                    dongFilled = false;
                updateDeleteButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        binding.etLobby.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0)
                    lobbyFilled = true;
                else
                    lobbyFilled = false;
                updateDeleteButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        binding.etHo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0)
                    hoFilled = true;
                else
                    hoFilled = false;
                updateDeleteButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        binding.etPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0)
                    pwFilled = true;
                else
                    pwFilled = false;
                updateDeleteButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The button starts disabled because all four flags start false.
        binding.btnDeleteAll.setEnabled(false);
    }

    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            // Only the Done action is consumed: it hides the keyboard and returns true. Other
            // actions return false and keep their default handling.
            case EditorInfo.IME_ACTION_DONE:
                imm.hideSoftInputFromWindow(binding.etPw.getWindowToken(), 0);
                return true;
        }
        return false;
    }


    private void startBleDelete(View view) {
        // Without permission nothing is built or sent.
        if (!checkPermission()) {
            Log.i("require permission");
            return;
        }
        bleInfo = buildBleInfo();
        // The device name is Constants.CMX_LOB followed by the padded dong and lobby. For example,
        // dong "0101" and lobby "01" add "010101".
        bleManager = connectBleManager(Constants.CMX_LOB + bleInfo.dong + bleInfo.lobby, Constants.DOING_ALLKEY_DELETE);
        // The packet info is set after connectBleManager returns, and that call may already have
        // started the manager.
        bleManager.setPacketInfo(bleInfo);
    }

    private void navigateToRegister(View view) {
        startActivity(new Intent(activity, KeyRegisterActivity.class));
        finish();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        // The delete button is re-enabled here without checking the four filled flags.
        binding.btnDeleteAll.setEnabled(true);
    }


    private void setProgressVisible(boolean isShow, String strMessage) {
        if (isShow) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Any showing dialog is replaced by a new indeterminate one. While the activity is
            // finishing, the field is set to null instead.
            progressDialog = isFinishing() ? null : ProgressDialog.show(activity, "", strMessage, true);
            binding.btnDeleteAll.setEnabled(false);
        } else {
            // Hiding is delayed by 3000 ms, and the button stays disabled until hideProgress runs.
            if (handler != null) handler.postDelayed(this::hideProgress, 3000);
        }
    }

    private BleInfo buildBleInfo() {
        String dong = binding.etDong.getText().toString();
        // dong is left-padded with zeros to four characters, so "12" becomes "0012"; longer input
        // is left unchanged.
        if (dong.length() < 4) {
            for (int i = dong.length(); i < 4; i++) {
                dong = "0" + dong;
            }
        }
        String lobby = binding.etLobby.getText().toString();
        // lobby gets at most one leading zero: "5" becomes "05" and empty becomes "0".
        if (lobby.length() < 2)
            lobby = "0" + lobby;
        String ho = binding.etHo.getText().toString();
        // ho is padded to four characters the same way as dong.
        if (ho.length() < 4) {
            for (int i = ho.length(); i < 4; i++) {
                ho = "0" + ho;
            }
        }
        String pw = binding.etPw.getText().toString();
        // The constructor takes ho before lobby, and the last argument is fixed at "00000000".
        return new BleInfo(dong, ho, lobby, pw, "00000000");
    }

    private void updateDeleteButtonState() {
        if (dongFilled && hoFilled && lobbyFilled && pwFilled)
            binding.btnDeleteAll.setEnabled(true);
        else
            binding.btnDeleteAll.setEnabled(false);
    }

    /**
     * Creates a BleManager for the given device name and state and attaches the callbacks. It
     * calls start(false) only when isGattAvailable returns false.
     */
    private BleManager connectBleManager(String bleName, int doingState) {
        BleManager bleMan = new BleManager(activity, this, bleName, doingState);
        bleMan.setManagerCallback(new BleManagerContract.ManagerCallback() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onConnected() {
                Log.i();
            }

            @Override
            public void onDisconnected(int state) {
                Log.i();
                // Both disconnection and failure stop the BLE session through stopBle.
                stopBle();
            }

            @Override
            public void onFailed(int state) {
                Log.i("status=" + state);
                stopBle();
                // Status -2 opens PairingActivity with the current row count and closes this
                // screen; other failure codes only stop BLE.
                if (state == -2) {
                    startActivity(new Intent(activity, PairingActivity.class)
                            .putExtra(Constants.EXTRA_KEY_COUNT, dbAccessManager.onCount()));
                    finish();
                }
            }

            @Override
            public void onDiscovered() {
                Log.i();
            }
        });
        if (!bleMan.isGattAvailable())
            bleMan.start(false);
        return bleMan;
    }


}
