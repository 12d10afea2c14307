/*
 * Shows the stored lobby gates as a list and starts BLE door operations for them. Gate rows
 * reported through OnQueryResult feed both the adapter and a parallel list of BleManager
 * instances, and a row tap or the open-door button starts those managers. Opening waits until the
 * unpaired-device prompt has been settled. For a tapped gate, its stored key fields reach its
 * manager after the background BleManagerService is asked to stop. Manager callbacks dim or
 * restore the controls, lead to the key management screen, or offer re-registration, while local
 * broadcasts close the screen or track BLE names already running.
 */
package com.landario.lobby;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.blemanager.BleAdapter;
import com.landario.blemanager.BleManager;
import com.landario.blemanager.BleManagerContract;
import com.landario.blemanager.BleManagerService;
import com.landario.blemanager.BleRunningInfo;
import com.landario.blemanager.IBleManager;
import com.landario.common.Log;
import com.landario.common.PermissionManager;
import com.landario.common.PreferenceManager;
import com.landario.custom.widget.recyclerview.CmxRecyclerViewDivider;
import com.landario.lobby.databinding.ActivityOpenDoorBinding;
import com.landario.lobby.databinding.RecyclerTextLine1RightImageItemBinding;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements QueryResultListener, IBleManager {

    private ActivityOpenDoorBinding binding;
    private GateAdapter gateAdapter;
    private DBAccessManager dbManager = null;
    private Handler handler;
    /**
     * Kept index-aligned with gateAdapter's names: OnQueryResult appends to both in the same
     * order, so a list position picks the matching manager.
     */
    private ArrayList<BleManager> bleManagers = new ArrayList<>();
    /**
     * BLE names reported as running by ACTION_RUNNING_BLE broadcasts; each name appears at most
     * once, and startManagers skips these names.
     */
    private ArrayList<String> runningBleNames = new ArrayList<>();
    /**
     * Holds Constants.CMX_LOB followed by a four-digit dong and a two-digit lobby; the re-register
     * code reads characters 6 to 12 of it, so it assumes the prefix takes six characters.
     */
    private String lobbyBleName;
    /**
     * Becomes true once the unpaired-device check finds nothing or the user answers its dialog;
     * opening a gate is refused until then, and nothing in this activity sets it back to false.
     */
    private boolean pairingConfirmed;
    private Context appContext;
    /**
     * Built by openLobby and completed with the key count in onCountEKey just before it is
     * started.
     */
    private Intent keyIntent;

    /**
     * Registered on the local broadcast manager in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("action=" + action);

            if (action.equals(Constants.ACTION_FINISH_MAIN_ACT)) {
                finish();
            } else if (action.equals(Constants.ACTION_RUNNING_BLE)) {
                BleRunningInfo bleRunningInfo = intent.getParcelableExtra(Constants.EXTRA_BLE_INFO);
                // Adds a name only when it is new and running, and removes it only when it is
                // present and stopped, so repeated reports leave the list unchanged.
                if (!runningBleNames.contains(bleRunningInfo.bleName)) {
                    if (bleRunningInfo.isRun) {
                        runningBleNames.add(bleRunningInfo.bleName);
                    }
                } else {
                    if (!bleRunningInfo.isRun) {
                        runningBleNames.remove(bleRunningInfo.bleName);
                    }
                }
            }
        }
    };

    /**
     * Defaults to false when the preference has never been stored.
     */
    private boolean isAutoOpenEnabled() {
        return PreferenceManager.getInstance().getBoolean(activity, PreferenceManager.KEY_AUTO_OPEN, false);
    }

    /**
     * Collects the names of managers that have no bonded device of the same name and, unless
     * already answered, asks the user about re-pairing; with nothing to report it marks the check
     * done. Without the permission it returns early and leaves pairingConfirmed as it was, so the
     * next open attempt runs this check again.
     */
    private void promptUnpairedDevices() {
        if (!PermissionManager.getInstance().checkPermission(activity)) {
            return;
        }

        StringBuilder bleNames = new StringBuilder();
        for (int i = 0; i < bleManagers.size(); i++) {
            if (!isBonded(bleManagers.get(i).getBleName())) {
                bleNames.append(bleManagers.get(i).getBleName());
                if (i < bleManagers.size() - 1) {
                    bleNames.append(", ");
                }
            }
        }

        if (bleNames.length() > 0 && !pairingConfirmed) {
            // The name list fills the pairing_delete_desp format string, and both dialog buttons
            // end by setting pairingConfirmed.
            showDialog("", String.format(getString(R.string.pairing_delete_desp), bleNames), this::onRebondConfirmed, this::onRebondDeclined, false);
        } else {
            pairingConfirmed = true;
        }
    }

    /**
     * Matches by device name only; bonded devices with an empty or null name are skipped.
     */
    private boolean isBonded(String bleName) {
        for (BluetoothDevice device : BleAdapter.getInstance().get().getBondedDevices()) {
            if (!TextUtils.isEmpty(device.getName()) && device.getName().equals(bleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens PairingActivity in rebond mode with the current key count, then closes this screen.
     */
    private void onRebondConfirmed(DialogInterface dialog) {
        dialog.dismiss();
        startActivity(new Intent(activity, PairingActivity.class).putExtra(Constants.EXTRA_KEY_COUNT, dbManager.onCount())
                .putExtra(Constants.EXTRA_REBOND, true));

        finish();
        pairingConfirmed = true;
    }

    private void onRebondDeclined(DialogInterface dialog) {
        dialog.dismiss();
        pairingConfirmed = true;
    }

    private void openSettings(View view) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the stored key count to PairingActivity and closes this screen.
     */
    private void openPairing(View view) {
        Intent intent = new Intent(activity, PairingActivity.class);
        startActivity(intent.putExtra(Constants.EXTRA_KEY_COUNT, dbManager.onCount()));

        finish();
    }

    /**
     * Checks run in order: permission, then the pairing check, which consumes the click if it
     * still has to prompt.
     */
    private void onOpenDoorClicked(View view) {
        if (!checkPermission()) {
            Log.i("require permission");
            return;
        }

        if (!pairingConfirmed) {
            promptUnpairedDevices();
            return;
        }

        // With a single gate its row text is parsed into lobbyBleName so a later re-register
        // dialog can name it, e.g. "Gate 0101-02" gives dong "0101" from characters 5 to 9 and
        // lobby "02" from 10 to 12. With several gates lobbyBleName keeps whatever value it
        // already had.
        if (gateAdapter.getGateNames().size() == 1) {
            String gateName = gateAdapter.getGateNames().get(0);
            lobbyBleName = Constants.CMX_LOB + gateName.substring(5, 9) + gateName.substring(10, 12);
        }
        startManagers(Constants.DOING_OPENING);
    }

    /**
     * Last step after a packet exchange: restores the controls and shows the message.
     */
    private void showLobbyStatus(String displayMsg) {
        setControlsEnabled(true);
        binding.eventStatus.setText(displayMsg);

        Log.d("isShown=" + getWindow().getDecorView().getRootView().isShown());
        // On the time_up message while the window is visible, one toast is shown per manager, e.g.
        // two managers give two toasts: the open-failure text for managers still in the opening
        // state, lobby_not_found for the rest.
        if (getWindow().getDecorView().getRootView().isShown() && displayMsg.equals(getString(R.string.time_up))) {
            for (BleManager bleManager : bleManagers) {
                if (bleManager.getDoingState() == Constants.DOING_OPENING) {
                    showToast(getString(R.string.open_door_fail));
                } else {
                    showToast(getString(R.string.lobby_not_found));
                }
            }
        }
    }

    /**
     * While checking, the controls are disabled; when the check ends, the message reaches
     * showLobbyStatus 3000 ms later, which re-enables them.
     */
    private void showPacketStatus(boolean isChecking, String displayMsg) {
        if (isChecking) {
            setControlsEnabled(false);
            binding.eventStatus.setText(displayMsg);
        } else {
            if (handler != null) {
                handler.postDelayed(() -> showLobbyStatus(displayMsg), 3000);
            }
        }
    }

    /**
     * resultIndex is a list position, so this relies on bleManagers sharing the adapter's order.
     * The manager is started in the key-count state before the packet fields are set on it.
     */
    private void sendPacket(int resultIndex, String dongNum, String hoNum, String lobbyNum, String password, String eKeyNum) {
        Log.d("select bleManager=" + bleManagers.get(resultIndex));
        startManager(bleManagers.get(resultIndex), Constants.DOING_SHOW_KEY_COUNT);
        bleManagers.get(resultIndex).setPacketInfo(dongNum, hoNum, lobbyNum, password, eKeyNum);
    }

    /**
     * When lobbyBleName is empty or lacks the prefix, the title falls back to "Gate -".
     */
    private void showReRegisterDialog() {
        String dongNum = "";
        String lobbyNum = "";
        Log.v("bleName=" + lobbyBleName);
        if (!TextUtils.isEmpty(lobbyBleName) && lobbyBleName.contains(Constants.CMX_LOB)) {
            dongNum = lobbyBleName.substring(6, 10);
            lobbyNum = lobbyBleName.substring(10, 12);
        }
        showDialog("Gate " + dongNum + "-" + lobbyNum, getString(R.string.re_register_key), this::onReRegisterConfirmed);
    }

    /**
     * Deletes the stored key named by the six characters after the prefix, e.g. "010102", which is
     * the same key-name form openLobby looks up. It then moves to KeyRegisterActivity and closes
     * this screen; a failed delete is only logged and navigation still happens.
     */
    private void onReRegisterConfirmed(DialogInterface dialog) {
        if (!TextUtils.isEmpty(lobbyBleName) && lobbyBleName.contains(Constants.CMX_LOB)) {
            try {
                String keyName =lobbyBleName.substring(6, 12);
                dbManager.onDelete(keyName);
            } catch (Exception e) {
                Log.w(e.getMessage());
            }
        }

        Intent intent = new Intent(activity, KeyRegisterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs for a tapped gate row. The row text becomes a key name, e.g. "Gate 0101-02" gives
     * "010102", and nothing more happens when onLike returns 0.
     */
    private void openLobby(int index, String gateName) {
        if (!pairingConfirmed) {
            promptUnpairedDevices();
            return;
        }

        String dong = gateName.substring(5, 9);
        String lobby = gateName.substring(10, 12);
        String keyName = dong + lobby;
        Log.i(gateName + ", dong=" + dong + ", lobby=" + lobby);
        if (dbManager.onLike(keyName) != 0) {
            if (!checkPermission()) {
                Log.i("require permission");
                return;
            }
            // Indices read below: 0 holds the six-character key split into dong and lobby, 2 the
            // ho number, 3 the password and 4 the e-key number; index 1 is not used here.
            String[] keyInfos = dbManager.openLobbyInfo(keyName);

            String dongNum = keyInfos[0].substring(0, 4);
            String lobbyNum = keyInfos[0].substring(4, 6);
            String hoNum = keyInfos[ 2];
            String passWord = keyInfos[ 3];
            String eKeyNum = keyInfos[ 4];

            lobbyBleName = Constants.CMX_LOB + dongNum + lobbyNum;
            Log.i("keyName=" + keyName);
            // This intent is started later by onCountEKey, once the key count arrives.
            keyIntent = new Intent(activity, KeyManagementActivity.class);
            keyIntent.putExtra("className", "MainActivity");
            keyIntent.putExtra("dong", dongNum);
            keyIntent.putExtra("lobbyNum", lobbyNum);
            keyIntent.putExtra("ho", hoNum);
            keyIntent.putExtra("password", passWord);
            keyIntent.putExtra("ekey", eKeyNum);

            // The background service is told to stop, and the send to the tapped gate's manager is
            // posted 500 ms later on the main handler instead of running right away.
            stopService(new Intent(activity, BleManagerService.class));
            handler.postDelayed(() -> {
                sendPacket(index, dongNum, hoNum, lobbyNum, passWord, eKeyNum);
            }, 500L);
        }
    }

    /**
     * Dims to 30% alpha and disables the list, the open-door button and both toolbar icons, or
     * restores them all; onBackPressed reads the open-door button's enabled state as the busy
     * flag.
     */
    private void setControlsEnabled(boolean enabled) {
        if (enabled) {
            binding.recyclerView.setAlpha(1.0F);
            binding.recyclerView.setEnabled(true);

            binding.rlOpenDoor.setAlpha(1.0F);
            binding.rlOpenDoor.setEnabled(true);

            binding.includeToolbar.ivAddLobby.setAlpha(1.0F);
            binding.includeToolbar.ivAddLobby.setEnabled(true);

            binding.includeToolbar.ivSetting.setAlpha(1.0F);
            binding.includeToolbar.ivSetting.setEnabled(true);
        } else {
            binding.recyclerView.setAlpha(0.3F);
            binding.recyclerView.setEnabled(false);

            binding.rlOpenDoor.setAlpha(0.3F);
            binding.rlOpenDoor.setEnabled(false);

            binding.includeToolbar.ivAddLobby.setAlpha(0.3F);
            binding.includeToolbar.ivAddLobby.setEnabled(false);

            binding.includeToolbar.ivSetting.setAlpha(0.3F);
            binding.includeToolbar.ivSetting.setEnabled(false);
        }
    }

    /**
     * Starts every manager with the given state except those whose name is currently in
     * runningBleNames.
     */
    private void startManagers(int doingState) {
        for (BleManager bleManager : bleManagers) {
            if (runningBleNames.contains(bleManager.getBleName())) {
                Log.i("bleRunningInfo=" + bleManager.getBleName());
                continue;
            }
            startManager(bleManager, doingState);
        }
    }

    /**
     * Each call replaces the manager's callback: disconnects and failures stop the manager, and
     * the other events are only logged. start runs only when isGattAvailable reports false;
     * otherwise only the callback changes.
     */
    private void startManager(BleManager bleManager, int doingState) {
        bleManager.setManagerCallback(new BleManagerContract.ManagerCallback() {

            @Override
            public void onConnected() {
                Log.i();
            }

            @Override
            public void onDiscovered() {
                Log.i();
            }

            @Override
            public void onOpened() {
                Log.i();
            }

            @Override
            public void onDisconnected(int type) {
                Log.i();
                bleManager.stop();
            }

            @Override
            public void onFailed(int failType) {
                Log.i("status=" + failType);
                bleManager.stop();
            }
        });
        if (!bleManager.isGattAvailable()) {
            bleManager.start(false, doingState);
        }
    }

    /**
     * Receives one stored key row. resultStrings[0] is a six-digit key name, e.g. "010102" becomes
     * the gate "Gate 0101-02" and the BLE name CMX_LOB plus "010102"; resultStrings 1 and 2 are
     * only logged. The gate and its manager are appended together so both lists stay
     * index-aligned.
     */
    @Override
    public void OnQueryResult(int resultIndex, String ...resultStrings) {
        for (int i=0 ; i<= resultIndex ; i++) {
            Log.i("resultIndex=" + resultIndex + ", keyName=" + resultStrings[0] + ", dongNum=" + resultStrings[1] + ", hoNum=" + resultStrings[2] + ", password=****, eKeyNum=****");
        }

        String dong = resultStrings[0].substring(0, 4);
        String lobby = resultStrings[0].substring(4, 6);
        gateAdapter.addGate(dong, lobby);
        bleManagers.add(new BleManager(activity, this, Constants.CMX_LOB + dong + lobby, -1));
    }

    /**
     * Refused while the controls are disabled during an exchange. The background service keeps
     * running only if at least one key is stored and auto-open is on; otherwise it is stopped
     * before finishing.
     */
    @Override
    public void onBackPressed() {
        if (!binding.rlOpenDoor.isEnabled()) {
            showToast(getString(R.string.open_progress));
            return;
        }
        if (dbManager.onCount() > 0 && isAutoOpenEnabled()) {
            // keep service alive
        } else {
            stopService(new Intent(activity, BleManagerService.class));
        }
        finish();
    }

    /**
     * keyIntent is only built in openLobby, so this callback relies on that having run first; the
     * count goes in as a decimal string, e.g. 3 becomes "3".
     */
    @Override
    public void onCountEKey(int keyCount) {
        Log.d("keyCount=" + keyCount);
        keyIntent.putExtra(Constants.EXTRA_KEY_COUNT, String.format("%d", keyCount));
        startActivity(keyIntent);
        finish();
    }

    /**
     * Holds gate display names in the order they were added; addGate only appends, and that order
     * is what ties a row to its BleManager.
     */
    private class GateAdapter extends RecyclerView.Adapter {

        private ArrayList<String> gateNames = new ArrayList<>();

        void addGate(String dong, String lobby) {
            gateNames.add("Gate " + dong + "-" + lobby);
            notifyDataSetChanged();
        }

        ArrayList<String> getGateNames() {
            return gateNames;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RecyclerTextLine1RightImageItemBinding binding = RecyclerTextLine1RightImageItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()),
                    viewGroup, false);
            return new GateViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            GateViewHolder holder = (GateViewHolder)viewHolder;
            holder.binding.tvText.setText(gateNames.get(position));

            // The listener captures the position at bind time; rows are only appended and each add
            // rebinds the set, so it stays this gate's index.
            holder.binding.llTextLine1.setOnClickListener(view -> onGateClicked(position, view));
        }

        @Override
        public int getItemCount() {
            return gateNames.size();
        }

        private void onGateClicked(int position, View view) {
            openLobby(position, gateNames.get(position));
        }
    }

    /**
     * Keeps the row binding so onBindViewHolder can set the text and the click listener directly.
     */
    private static class GateViewHolder extends RecyclerView.ViewHolder {

        RecyclerTextLine1RightImageItemBinding binding;

        private GateViewHolder(RecyclerTextLine1RightImageItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

        }
    }

    /**
     * Without BLE support it shows a toast and calls finish. The key database is opened with this
     * activity as its query listener. With no stored keys it hands off to PairingActivity and
     * finishes without building the UI; otherwise it builds the list, empties bleManagers before
     * printLobbyName runs, and wires the toolbar and open-door clicks.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v();

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast("Ble Not Supported");
            finish();
        }

        if (handler == null) {
            handler = new Handler();
        }

        appContext = getApplicationContext();
        dbManager = new DBAccessManager(appContext, "LOBBY_INFO.db", null, 1, this);
        Log.d("dbManager_ count=" + dbManager.onCount());

        if (dbManager.onCount() == 0) {
            startActivity(new Intent(activity, PairingActivity.class).putExtra(Constants.EXTRA_KEY_COUNT, 0));
            finish();
        } else {
            binding = DataBindingUtil.setContentView(activity, R.layout.activity_open_door);
            drawManagerView(activity);

            binding.includeToolbar.tvTitle.setText(R.string.toolbar_title_open);
            setSupportActionBar(binding.includeToolbar.toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            gateAdapter = new GateAdapter();
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            binding.recyclerView.addItemDecoration(new CmxRecyclerViewDivider(activity, CmxRecyclerViewDivider.VERTICAL_LIST));
            binding.recyclerView.setAdapter(gateAdapter);

            bleManagers.clear();
            dbManager.printLobbyName();

            binding.includeToolbar.ivSetting.setOnClickListener(view -> openSettings(view));
            binding.includeToolbar.ivAddLobby.setOnClickListener(view -> openPairing(view));
            binding.rlOpenDoor.setOnClickListener(view -> onOpenDoorClicked(view));
        }

        // The receiver is registered on both branches above, matching the unregister in onDestroy.
        IntentFilter filter = new IntentFilter(Constants.ACTION_FINISH_MAIN_ACT);
        filter.addAction(Constants.ACTION_RUNNING_BLE);
        LocalBroadcastManager.getInstance(activity).registerReceiver(finishReceiver, filter);

        checkPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v();

        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(finishReceiver);
        }

        // Each manager's log is written out before the list is cleared.
        for (BleManager bleManager : bleManagers) {
            Log.i(bleManager.getManagerLog());
        }

        // Pending sends and status updates would run on the cleared managers and views.
        handler.removeCallbacksAndMessages(null);
        bleManagers.clear();
        bleManagers = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v();

        // When background location permission is missing it is requested and the rest of the
        // method is skipped, so checkBle and the unpaired-device prompt wait for a later resume.
        if (isAutoOpenEnabled()) {
            binding.setupState.setText(R.string.setup_ok);
            binding.setupState.setTextColor(getResources().getColor(R.color.motion_setted));
            if (!checkBgPermission()) {
                PermissionManager.getInstance().requestBgLocationPermission(activity);
                return;
            }
        } else {
            binding.setupState.setText(R.string.setup);
            binding.setupState.setTextColor(getResources().getColor(R.color.motion_normal));
        }

        checkBle();
        promptUnpairedDevices();
    }

    /**
     * Hops to the UI thread because showPacketStatus changes views.
     */
    @Override
    public void packetTxRxTimeCheck(boolean isChecking, String displayMsg) {
        Log.d("isShow=" + isChecking + ", message=" + displayMsg);

        runOnUiThread(() -> showPacketStatus(isChecking, displayMsg));
    }

    /**
     * The toast is always shown; only result codes 1 and 6 lead to the re-register dialog, which
     * is posted to the UI thread.
     */
    @Override
    public void successRegister(int doingState, String displayMsg, byte resultCode) {
        Log.d("constantState=" + doingState + ", message=" + displayMsg + ", ack=" + resultCode);

        showToast(displayMsg);
        if (resultCode == 1 || resultCode == 6) {
            runOnUiThread(() -> showReRegisterDialog());
        }
    }
}
