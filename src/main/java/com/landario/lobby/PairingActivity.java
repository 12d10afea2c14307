/*
 * Lets the user scan for nearby Bluetooth devices whose names start with Constants.CMX_LOB, pick
 * one and pair with it before moving on. onCreate registers one receiver for adapter and device
 * broadcasts. The search button clears the list and restarts discovery after a short delay, and
 * ACTION_FOUND fills foundDevices, which the inner adapter shows. Tapping a row calls bondDevice,
 * and a later bond-state broadcast calls goNext on success, which picks the next screen from the
 * rebond and keyCount extras. onDestroy unregisters the receiver and may reset the stored user.
 */
package com.landario.lobby;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.blemanager.BleAdapter;
import com.landario.common.Log;
import com.landario.common.PreferenceManager;
import com.landario.common.SdkVersion;
import com.landario.custom.widget.CmxProgressDlg;
import com.landario.custom.widget.recyclerview.CmxRecyclerViewDivider;
import com.landario.lobby.databinding.ActivityPairingBinding;
import com.landario.lobby.databinding.RecyclerTextLine1ItemBinding;

import java.util.ArrayList;
import java.util.Set;

public class PairingActivity extends BaseActivity {
	private ActivityPairingBinding binding;

	/**
	 * Shared list instance: setDevices stores this same reference in the adapter, so clearing or
	 * adding here changes what the adapter reads.
	 */
	private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

	private DeviceListAdapter adapter;
	/**
	 * Set only by goNext; onDestroy reads it to decide whether the stored user is reset.
	 */
	private boolean keyRegistered;
	private CmxProgressDlg progressDialog;
	/**
	 * When true, goNext skips key registration and opens MainActivity only if keyCount is above
	 * zero.
	 */
	private boolean rebond;
	/**
	 * Key count passed in by the caller, -1 when the extra is absent, so that neither the zero
	 * check in onDestroy nor the positive checks in goNext and onBackPressed fire.
	 */
	private int keyCount;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v();

		binding = DataBindingUtil.setContentView(activity, R.layout.activity_pairing);
		binding.btnSearch.setVisibility(View.VISIBLE);
		binding.llDeviceList.setVisibility(View.INVISIBLE);

		keyCount = getIntent().getIntExtra(Constants.EXTRA_KEY_COUNT, -1);
		rebond = getIntent().getBooleanExtra(Constants.EXTRA_REBOND, false);

		binding.btnSearch.setOnClickListener(this::onSearchClick);
		binding.btnLearnDetail.setOnClickListener(this::onLearnMoreClick);

		binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		binding.recyclerView.addItemDecoration(new CmxRecyclerViewDivider(activity, LinearLayoutManager.VERTICAL));

		adapter = new DeviceListAdapter();
		binding.recyclerView.setAdapter(adapter);
		binding.recyclerView.setEmptyView(binding.recyclerEmpty);

		progressDialog=new CmxProgressDlg(activity);

		IntentFilter intentFilter = new IntentFilter();
		// Register for broadcasts on BluetoothAdapter state change
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);

		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);

		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		// Register for broadcasts when a device is discovered
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);

		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);

		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		// Where SdkVersion.isU() holds, the receiver is registered with RECEIVER_EXPORTED so
		// system Bluetooth broadcasts can still reach it; otherwise the two-argument form is used.
		if (SdkVersion.isU()) {
			registerReceiver(bluetoothReceiver, intentFilter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(bluetoothReceiver, intentFilter);
		}

		checkPermission();
	}

	/**
	 * Both permission callbacks close this screen, so pairing never continues without the
	 * permission being granted.
	 */
	@Override
	protected void requestGoSettingsAccepted(){
		this.finish();
	}

	@Override
	protected void requestPermissionDenied(){
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.v();

		// The user is cleared only when the caller reported zero keys and no device reached
		// goNext; leaving with keyCount -1, or after pairing, keeps it.
		if (keyCount == 0 && !keyRegistered) {
			//기존 USER정보를 리셋한다.
			PreferenceManager.getInstance().putInt(activity, PreferenceManager.KEY_USER, -1);
		}

		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}

		// Pairs with the registration in onCreate; skipping it would leave the receiver registered
		// after the activity is gone.
		unregisterReceiver(bluetoothReceiver);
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

		checkBle();

		// Checked on every resume, so coming back from location settings with GPS still off shows
		// the prompt again; the result is ignored here.
		checkLocationEnabled();
	}

	/**
	 * Returns true without checking when SdkVersion.isM() is false; otherwise it returns false and
	 * shows a dialog offering location settings whenever the GPS provider is off. onSearchClick
	 * starts a search only on true.
	 */
	private boolean checkLocationEnabled() {
		if (!SdkVersion.isM())
			return true;

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isGpsEnabled) {
			showDialog(getString(R.string.gps_disagree) + "\n" + getString(R.string.permission_request_go_setting),
					this::openLocationSettings, DialogInterface::dismiss);
			return false;
		}
		return true;
	}

	/**
	 * Stops discovery, then compares the chosen device with each bonded device. A match goes
	 * straight to goNext; otherwise createBond starts pairing and the progress dialog stays up
	 * until a bond, ACL or pairing-request broadcast cancels it.
	 */
	private void bondDevice(BluetoothDevice device) {
		stopDiscovery();
		boolean exists = false;
		Set<BluetoothDevice> devices = BleAdapter.getInstance().get().getBondedDevices();
		if (devices.size() > 0) {
			for (BluetoothDevice d : devices) {
				// Matching is by name, not address, so any bonded device with the same name counts
				// as already paired.
				if (device.getName().equals(d.getName())) {
					exists = true;
				}
			}
		}

		if (!exists) {
			try {
				// createBond returns at once; the outcome of pairing arrives later as
				// ACTION_BOND_STATE_CHANGED in the receiver below.
				boolean bond = device.createBond();
				Log.i("createBond=" + bond);

				if (progressDialog != null) {
					progressDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			goNext(device.getName());
		}
	}

	/**
	 * Sets keyRegistered before finishing so onDestroy keeps the stored user. Without rebond it
	 * opens KeyRegisterActivity, adding the name only if it is non-empty. With rebond it opens
	 * MainActivity only when keyCount > 0; for example, rebond with keyCount 0 just closes this
	 * screen.
	 */
	private void goNext(String name) {
		keyRegistered = true;
		if (!rebond) {
			Intent intent = new Intent(activity, KeyRegisterActivity.class);
			if(!TextUtils.isEmpty(name)) {
				intent.putExtra(Constants.EXTRA_BLE_NAME, name);
			}
			startActivity(intent);
		} else if (keyCount > 0) {
			startActivity(new Intent(activity, MainActivity.class));
		}
		finish();
	}

	private void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case BluetoothDevice.ACTION_FOUND: {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

					// Devices with empty names or another prefix are dropped, but the adapter is
					// refreshed on every found broadcast.
					if (!TextUtils.isEmpty(device.getName()) && device.getName().startsWith(Constants.CMX_LOB)) {
						Log.i("name=" + device.getName());
						if (!foundDevices.contains(device)) {
							foundDevices.add(device);
						}
					}
					adapter.setDevices(foundDevices);
				}
				break;

				case BluetoothAdapter.ACTION_DISCOVERY_STARTED: {
					Log.i("action=" + intent.getAction());
					binding.tvSearch.setVisibility(View.VISIBLE);
				}
				break;

				case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
					Log.i("action=" + intent.getAction());
					binding.tvSearch.setVisibility(View.GONE);
				}
				break;

				case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
					Log.i("action=" + intent.getAction());
					cancelProgressDialog();

					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Log.d("getBondState=" + device.getBondState());

					// BOND_BONDING falls through both branches; the progress dialog was already
					// cancelled above.
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						goNext(device.getName());
					} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
						//pairing 할 필요없는 기기일 경우 처리하도록함.
						showDialog(getString(R.string.pairing_not_support_desp), DialogInterface::dismiss);
					}
				}
				break;

				case BluetoothDevice.ACTION_ACL_CONNECTED: {
					Log.i("action=" + intent.getAction());
					cancelProgressDialog();
				}
				break;

				case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
					cancelProgressDialog();
				}
				break;

				case BluetoothAdapter.ACTION_STATE_CHANGED: {
					Log.i("action=" + intent.getAction());
				}
				break;

				case BluetoothDevice.ACTION_PAIRING_REQUEST: {
					Log.i("action=" + intent.getAction());
					cancelProgressDialog();
				}
				break;

				default:
			}
		}
	};

	private void openLocationSettings(DialogInterface dialog) {
		Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}

	/**
	 * Clears the list and pushes it to the adapter before a new scan so old results disappear;
	 * nothing happens while location is off.
	 */
	private void onSearchClick(View view) {
		if (checkLocationEnabled()) {
			foundDevices.clear();
			adapter.setDevices(foundDevices);

			startSearch();
		}
	}

	private void onLearnMoreClick(View view) {
		startActivity(new Intent(activity, PairingMoreActivity.class));
		// Discovery is stopped when the help screen opens; the user must press search again to
		// rescan.
		stopDiscovery();
	}

	private class DeviceListAdapter extends RecyclerView.Adapter {
		private ArrayList<BluetoothDevice> devices = new ArrayList<>();

		/**
		 * Keeps the caller's list by reference rather than copying it, then redraws every row.
		 */
		void setDevices(ArrayList<BluetoothDevice> devices) {
			this.devices = devices;
			notifyDataSetChanged();
		}

		private class DeviceViewHolder extends RecyclerView.ViewHolder {
			RecyclerTextLine1ItemBinding binding;

			private DeviceViewHolder(RecyclerTextLine1ItemBinding binding) {
				super(binding.getRoot());
				this.binding = binding;
			}
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
			DeviceViewHolder viewHolder = ((DeviceViewHolder)holder);

			viewHolder.binding.tvText.setText(devices.get(position).getName());

			// Uses the position captured at bind time; notifyDataSetChanged rebinds all rows, so
			// it stays in step with the list after each update.
			viewHolder.binding.llTextLine1.setOnClickListener(v->onDeviceClick(position, v));
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			try {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				RecyclerTextLine1ItemBinding itemBinding = RecyclerTextLine1ItemBinding.inflate(inflater, parent, false);
				return new DeviceViewHolder(itemBinding);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		private void onDeviceClick(int position, View view) {
			bondDevice(devices.get(position));
		}

		@Override
		public int getItemCount() {
			return devices.size();
		}
	}

	/**
	 * Stops discovery on leaving and, if the caller had keys, reopens MainActivity; with keyCount
	 * 0 or -1 nothing else is started.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopDiscovery();

		if (keyCount > 0) {
			startActivity(new Intent(activity, MainActivity.class));
		}
	}

	private void stopDiscovery() {
		BleAdapter.getInstance().get().cancelDiscovery();
	}

	/**
	 * Logs whether the adapter accepted the start request; a false result is only logged.
	 */
	private static void startDiscovery() {
		final boolean discoveryStarted = BleAdapter.getInstance().get().startDiscovery();
		Log.v("startDiscovery=" + discoveryStarted);
	}

	/**
	 * Cancels any running discovery first, then starts a new one 300 ms later on the main thread,
	 * so the start comes after the cancel. The list area becomes visible at once.
	 */
	private void startSearch() {
		if (BleAdapter.getInstance().get().isDiscovering()) {
			BleAdapter.getInstance().get().cancelDiscovery();
		}
		new Handler(Looper.getMainLooper()).postDelayed(()->startDiscovery(), 300);

		binding.llDeviceList.setVisibility(View.VISIBLE);
	}

}
