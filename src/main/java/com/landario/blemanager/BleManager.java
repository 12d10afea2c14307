/*
 * Runs one Bluetooth LE exchange with a bonded lobby device, picked by doingState: register, open,
 * delete one or all keys, or count keys. start() finds the bonded device named bleName,
 * handleDevice() connects, and the GATT callback discovers services, enables notifications on ff03
 * then ff02, and asks bleLib for the request. That request leaves as four writes to ff01 cut from
 * sendBuffer; reply fragments from ff02 are joined in receiveBuffer for bleLib, and DataReceiver
 * acts on the ack byte. Every step shares the gatt field, which closeGatt clears, and a timer
 * calls bleLib.active64pro each second from start() until stop().
 */
package com.landario.blemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.landario.common.Log;
import com.landario.lobby.BleInfo;
import com.landario.lobby.BleLib;
import com.landario.lobby.Constants;
import com.landario.lobby.DBAccessManager;
import com.landario.lobby.IPacketMaker;
import com.landario.lobby.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;

/**
 * Extends Observable and implements Observer so update() can take devices pushed by an Observable;
 * implementing IPacketMaker lets bleLib, which gets this object as its notifier, call
 * DataTransmitter and DataReceiver.
 */
public class BleManager extends Observable implements Observer, BleManagerContract, IPacketMaker {
    private Context context;
    /**
     * The device last passed to handleDevice from start() or update(); update() compares names
     * against it to drop repeats.
     */
    private BluetoothDevice device;
    /**
     * Set from connectGatt and again from the connection and descriptor callbacks; cleared only in
     * closeGatt, so non-null means a connection is being made, is open, or is waiting for its
     * scheduled close.
     */
    private BluetoothGatt gatt;
    /**
     * The ff01 characteristic, found in enableNotification; writeNextPacket writes through it, so
     * packets can only go out after service discovery has set it.
     */
    private BluetoothGattCharacteristic characteristic;
    /**
     * The client configuration descriptor whose write is pending; the delayed runnables write
     * whatever it holds at the moment they run.
     */
    private BluetoothGattDescriptor descriptor;
    /**
     * Four characters, a dash and two characters cut from the device name in handleDevice; used
     * only in messages and logs.
     */
    private String lobbyName;
    /**
     * Reads of ff02 still to issue, loaded from byte 4 of an ff03 notification and counted down by
     * readNextCharacteristic.
     */
    private int readCount = 0;
    /**
     * Packets left in the current send: DataTransmitter sets 4, and writeNextPacket takes one off
     * per packet built.
     */
    private int writeCount = 0;
    /**
     * Next byte of sendBuffer to send; it runs from 0 to 64 across the four packets.
     */
    private int writeIndex = 0;
    /**
     * Handed with sendBuffer to bleLib in setPacketInfo; not read anywhere else in this class.
     */
    private byte[] infoBuffer = new byte[32];
    /**
     * The 64-byte reply, filled slot by slot from ff02 notifications according to each fragment's
     * number.
     */
    private byte[] receiveBuffer = new byte[64];
    /**
     * The 64-byte request that writeNextPacket sends; this class never writes it itself, it only
     * passes it to bleLib in setPacketInfo.
     */
    private byte[] sendBuffer = new byte[64];
    /**
     * Four key bytes passed with every request; zeroed on init and on each start, and filled from
     * a -103 ack.
     */
    private byte[] fKey = new byte[4];
    /**
     * Which operation runs; it picks the branch in handleDevice, the subcommand once notifications
     * are on, and the success message in DataReceiver.
     */
    private int doingState;

    /**
     * Created on the first start and reused; start and stop only add or remove its pending run.
     */
    private ActivePro64 keepAliveTimer;
    private String bleName;
    private DBAccessManager dbAccessManager;
    private BleLib bleLib;
    /**
     * Receives progress dialog text, ack outcomes and key counts; every use checks it for null.
     */
    private IBleManager manager;
    /**
     * Optional listener for connected, failed, opened and disconnected events; may be null, and
     * each call site checks it.
     */
    private ManagerCallback managerCallback;

    /**
     * Leaves bleName null and doingState 0; with an empty bleName, start() reports onFailed(-1) as
     * soon as any device is bonded, so set the name before starting.
     */
    public BleManager(Context context, IBleManager manager) {
        Log.v();
        init(context, manager);
    }

    /**
     * bleName and doingState are set before the log line because getManagerLog prints the name.
     */
    public BleManager(Context context, IBleManager manager, String bleName, int doingState) {
        this.bleName = bleName;
        this.doingState = doingState;
        Log.i(getManagerLog());
        init(context, manager);
    }

    /**
     * Shared by both constructors; bleLib gets this object as its notifier before anything can be
     * sent.
     */
    private void init(Context context, IBleManager manager) {
        Log.v();
        this.context = context;
        dbAccessManager = new DBAccessManager(context);
        this.manager = manager;
        initBleLib();
        // Zeroes fKey so the first request carries no key left from before.
        resetFKey();
    }

    private void initBleLib() {
        Log.v();
        bleLib = new BleLib();
        bleLib.setNotifier(this);
    }

    public void setDoingState(int state) {
        Log.d("state=" + state);
        this.doingState = state;
    }

    /**
     * Called at init and at each start, so a key received through a -103 ack lasts only until the
     * next run.
     */
    private void resetFKey() {
        Log.v();
        fKey[0] = 0;
        fKey[1] = 0;
        fKey[2] = 0;
        fKey[3] = 0;
    }

    public int getDoingState() {
        Log.d("doingState=" + doingState);
        return this.doingState;
    }

    /**
     * The adapter is fetched from BleAdapter on every call; having no adapter counts as disabled.
     */
    public boolean isEnable() {
        if (BleAdapter.getInstance().get() == null) {
            Log.i("bluetoothAdapter is null");
            return false;
        }
        Log.i("bluetoothAdapter=" + BleAdapter.getInstance().get().isEnabled());
        return BleAdapter.getInstance().get().isEnabled();
    }

    /**
     * True from connectGatt until closeGatt clears the field, which includes the 100 ms before a
     * scheduled close.
     */
    public boolean isGattAvailable() {
        if (gatt != null) {
            Log.d("bluetoothGatt is available : " + bleName);
            return true;
        } else {
            Log.w("bluetoothGatt is not available");
            return false;
        }
    }

    /**
     * Appends this object's toString, which neither this class nor Observable overrides, so log
     * lines from different instances can be told apart.
     */
    @NonNull
    public String getManagerLog() {
        return "bleName=" + bleName + ", BleManager=" + this;
    }

    /**
     * Sets doingState first so handleDevice and the descriptor callback see the new operation.
     */
    public void start(boolean autoConnect, int state) {
        this.doingState = state;
        start(autoConnect);
    }

    /**
     * Only bonded devices are searched, by exact name; no scan happens here. Failures go to
     * managerCallback.onFailed: -2 when no name matches during DOING_ALLKEY_DELETE, -1 otherwise.
     * The keep-alive timer started here keeps running after a failure until stop() is called.
     */
    public void start(boolean autoConnect) {
        Log.d(getManagerLog());
        if (keepAliveTimer == null) {
            keepAliveTimer = new ActivePro64();
        }
        // Restarting removes any pending run first, so calling start twice does not double the
        // keep-alive calls.
        keepAliveTimer.start();
        // Clears any key from a previous run before the request is built.
        resetFKey();

        BluetoothDevice changedDevice = null;
        boolean change = false;
        Set<BluetoothDevice> bondedDevices = BleAdapter.getInstance().get().getBondedDevices();
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice pairedDevice : bondedDevices) {
                // The empty-name test sits inside the loop, so it only fires when at least one
                // device is bonded; the no-bond case is handled further down.
                if (TextUtils.isEmpty(bleName)) {
                    if (managerCallback != null) {
                        managerCallback.onFailed(-1);
                    }
                    return;
                } else if (!TextUtils.isEmpty(pairedDevice.getName()) && pairedDevice.getName().equals(bleName)) {
                    changedDevice = pairedDevice;
                    change = true;
                    break;
                }
            }

            if (change) {
                device = changedDevice;
                Log.d("alreadyBonded bleName=" + device.getName());
                Log.startExecutionTimeMeasure();
                // handleDevice posts the connect and returns; nothing here waits for the
                // connection.
                handleDevice(device, doingState, autoConnect);
            } else {
                if (managerCallback != null) {
                    if (doingState == Constants.DOING_ALLKEY_DELETE) {
                        managerCallback.onFailed(-2);
                    } else {
                        managerCallback.onFailed(-1);
                    }
                }
            }
        } else {
            // no paired devices
            if (managerCallback != null) {
                // With nothing bonded, the caller also gets packetTxRxTimeCheck(false) with the
                // time_up text, the same call a failed disconnect makes.
                managerCallback.onFailed(-1);
            }
            if (manager != null) {
                manager.packetTxRxTimeCheck(false, context.getResources().getString(R.string.time_up));
            }
        }
    }

    /**
     * Builds lobbyName from the device name, then picks an operation. Register, delete and count
     * need the name to equal bleName, while opening only needs a lobby record in the database. If
     * no branch matches, nothing connects and no callback is made. Each branch sends its start
     * text through showResult(true) and posts the connect to the main looper.
     */
    private void handleDevice(BluetoothDevice bluetoothDevice, int state, boolean autoConnect) {
        String deviceName = bluetoothDevice.getName();
        // Characters 6 to 11 of the name: if they are "101203", lobbyInfo is "101203" and
        // lobbyName becomes "1012-03". Names shorter than 12 characters throw here.
        String lobbyInfo = deviceName.substring(6, 12);
        lobbyName = lobbyInfo.substring(0, 4) + "-" + lobbyInfo.substring(4, 6);
        if (deviceName.equals(bleName) && state == Constants.DOING_REGISTER) {
            Log.i("bleName=" + deviceName + ", DOING_REGISTER");
            showResult(true, "Gate " + lobbyName + " eKey " + context.getResources().getString(R.string.register));
            new Handler(Looper.getMainLooper()).post(() -> connectRegister(bluetoothDevice, autoConnect));
        } else if ((state == Constants.DOING_OPENING || state == Constants.DOING_OPENING_AUTO) && dbAccessManager.onLike(lobbyInfo) != 0) {
            Log.i("bleName=" + deviceName + ", DOING_OPENING");
            // Columns used: 0 holds dong and lobby (its first four and next two characters), 2 is
            // passed as ho, 3 as passCode and 4 as ekey.
            String[] lobbyInfoKey = dbAccessManager.openLobbyInfo(lobbyInfo);
            String dong = lobbyInfoKey[0].substring(0, 4);
            String lobby = lobbyInfoKey[0].substring(4, 6);
            // Fills the request fields before connecting, because the request is asked for as soon
            // as notifications are on.
            setPacketInfo(dong, lobbyInfoKey[2], lobby, lobbyInfoKey[3], lobbyInfoKey[4]);
            showResult(true, "Gate " + lobbyName + " " + context.getResources().getString(R.string.open_door));
            new Handler(Looper.getMainLooper()).post(() -> connectOpen(bluetoothDevice, autoConnect));
        } else if (deviceName.equals(bleName) && state == Constants.DOING_MYKEY_DELETE){
            Log.i("bleName=" + deviceName + ", DOING_MYKEY_DELETE");
            showResult(true, "Gate " + lobbyName + " " + context.getResources().getString(R.string.mykey_delete));
            new Handler(Looper.getMainLooper()).post(() -> connectMykeyDelete(bluetoothDevice, autoConnect));
        } else if (deviceName.equals(bleName) && state == Constants.DOING_ALLKEY_DELETE){
            Log.i("bleName=" + deviceName + ", DOING_ALLKEY_DELETE");
            showResult(true, "Gate " + lobbyName + " " + context.getResources().getString(R.string.allkey_delete));
            new Handler(Looper.getMainLooper()).post(() -> connectAllkeyDelete(bluetoothDevice, autoConnect));
        } else if (deviceName.equals(bleName) && state == Constants.DOING_SHOW_KEY_COUNT){
            Log.i("bleName=" + deviceName + ", DOING_SHOW_KEY_COUNT");
            showResult(true, "Gate " + lobbyName + " " + context.getResources().getString(R.string.key_number_progress));
            new Handler(Looper.getMainLooper()).post(() -> connectShowKeyCount(bluetoothDevice, autoConnect));
        }
    }

    /**
     * All five connect methods make the same call; the chosen operation is read from doingState
     * later, not from which method ran.
     */
    private void connectRegister(BluetoothDevice bluetoothDevice, boolean autoConnect) {
        gatt = bluetoothDevice.connectGatt(context, autoConnect, gattCallback);
    }

    private void connectOpen(BluetoothDevice bluetoothDevice, boolean autoConnect) {
        gatt = bluetoothDevice.connectGatt(context, autoConnect, gattCallback);
    }

    private void connectMykeyDelete(BluetoothDevice bluetoothDevice, boolean autoConnect) {
        gatt = bluetoothDevice.connectGatt(context, autoConnect, gattCallback);
    }
    private void connectAllkeyDelete(BluetoothDevice bluetoothDevice, boolean autoConnect) {
        gatt = bluetoothDevice.connectGatt(context, autoConnect, gattCallback);
    }

    private void connectShowKeyCount(BluetoothDevice bluetoothDevice, boolean autoConnect) {
        gatt = bluetoothDevice.connectGatt(context, autoConnect, gattCallback);
    }

    /**
     * Only asks the link to drop; gatt stays set, and closing follows when onConnectionStateChange
     * reports the disconnect.
     */
    public void disconnect() {
        BluetoothAdapter bluetoothAdapter = BleAdapter.getInstance().get();
        if (bluetoothAdapter == null) {
            Log.e("bluetoothAdapter null");
            return;
        }

        if (gatt != null) {
            gatt.disconnect();
            Log.w("bluetoothGatt=" + gatt);
        }
    }

    /**
     * Stops only the keep-alive timer; any connection is left as it is.
     */
    public void stop() {
        Log.d(getManagerLog());
        if (keepAliveTimer != null) {
            keepAliveTimer.stop();
        }
    }

    /**
     * Stores ff01 as the write characteristic, turns on ff03 notifications locally, and writes its
     * client configuration descriptor 100 ms later. The four flags only feed a log line.
     * onDescriptorWrite carries on with ff02 once this write is reported.
     */
    private void enableNotification() {
        Log.d();
        boolean serviceFlag = false;
        boolean characteristicWriteFlag = false;
        boolean characteristicReadFlag = false;
        boolean characteristicNotiFlag = false;

        List<BluetoothGattService> bluetoothGattServices = gatt.getServices();
        for (BluetoothGattService bluetoothGattService : bluetoothGattServices) {
            if ("0000ff00-0000-1000-8000-00805f9b34fb".equals(bluetoothGattService.getUuid().toString())) {
                List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                serviceFlag = true;
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics) {
                    // A null entry ends the method before notifications are set up, so no
                    // descriptor write starts.
                    if (bluetoothGattCharacteristic == null) {
                        return;
                    }

                    String characteristics_uuid = bluetoothGattCharacteristic.getUuid().toString();
                    if ("0000ff01-0000-1000-8000-00805f9b34fb".equals(characteristics_uuid)) {
                        // writeNextPacket later uses this field; if ff01 is not found here,
                        // sending finds it null.
                        characteristic = bluetoothGattCharacteristic;
                        characteristicWriteFlag = true;
                    } else if ("0000ff02-0000-1000-8000-00805f9b34fb".equals(characteristics_uuid)) {
                        characteristicReadFlag = true;
                    } else if ("0000ff03-0000-1000-8000-00805f9b34fb".equals(characteristics_uuid)) {
                        characteristicNotiFlag = true;
                    }
                }
                // Only the first service with the ff00 UUID is scanned.
                break;
            }
        }

        if ((serviceFlag && characteristicWriteFlag && characteristicReadFlag && characteristicNotiFlag)) {
            Log.i("characteristic All True ");
        }
        if (gatt != null) {
            // This local shadows the field; it holds the ff03 characteristic, not the write one.
            BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb")).getCharacteristic(UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb"));
            gatt.setCharacteristicNotification(characteristic, true);
            // 0x2902 is the standard client characteristic configuration descriptor; writing
            // ENABLE_NOTIFICATION_VALUE to it asks the device to send notifications.
            descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The write runs 100 ms later on the main looper; gatt is checked again then, because
            // a close may have cleared it in the meantime.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gatt != null) {
                        gatt.writeDescriptor(descriptor);
                    }else{
                        Log.e("bluetoothGatt is null");
                    }
                }
            }, 100);
        }
    }

    /**
     * Releases the connection, then tells managerCallback in every case, even when gatt was
     * already null. It is only reached through the delayed call in disconnectGattServer.
     */
    private void closeGatt(int status) {
        if (gatt != null) {
            Log.i("bluetoothGatt close : " + gatt.getDevice().getName());
            gatt.close();
            gatt = null;
        }
        if (managerCallback != null) {
            Log.d("managerCallback onDisconnected");
            managerCallback.onDisconnected(status);
        }
    }

    /**
     * Issues one ff02 read per call while readCount is positive; onCharacteristicRead calls back
     * in, so an ff03 notification with count n gives n reads. Zero or a negative count gives none.
     */
    private void readNextCharacteristic() {
        Log.d("readCount=" + readCount);
        if (readCount > 0) {
            readCount--;
            BluetoothGattCharacteristic readCharacteristic = gatt.getService(UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb")).getCharacteristic(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"));
            gatt.readCharacteristic(readCharacteristic);
        }
    }

    /**
     * Builds one 20-byte packet: byte 0 is the packet number, 1 to 4, from 5 - writeCount; byte 1
     * is 0x36; byte 2 is the payload length; then up to 17 bytes of sendBuffer from writeIndex.
     * Packets 1 to 3 carry bytes 0 to 50 in groups of 17, and packet 4 carries the last 13, bytes
     * 51 to 63.
     */
    private void writeNextPacket() {
        Log.d("writeCount=" + writeCount);
        if (writeCount > 0) {
            byte[] data = new byte[20];
            int i = 0;
            data[i++] = (byte) (5 - writeCount);
            data[i++] = (byte) 0x36;
            data[i++] = 0x00;
            // In the fourth packet the 13th byte lands at index 15, writeIndex reaches 64, 0xED
            // goes at index 16 and the loop stops, leaving indexes 17 to 19 zero.
            for (; i < 20; i++) {
                data[i] = sendBuffer[writeIndex++];
                data[2]++;
                // Stopping at 64 keeps the reads inside sendBuffer; with the counts above the end
                // marker lands at index 16 at most, inside the 20 bytes.
                if (writeIndex >= 64) {
                    data[i+1] = (byte) 0xED;
                    break;
                }
            }

            // Counted down before the write is issued; onCharacteristicWrite calls back in for the
            // next packet, and at zero the chain stops.
            writeCount--;

            if (gatt != null) {
                // Writes without response; the next packet is still driven from
                // onCharacteristicWrite.
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                characteristic.setValue(data);
                // The value is set now and the write happens 100 ms later, after gatt is checked
                // again.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gatt != null) {
                            gatt.writeCharacteristic(characteristic);
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * true sends the start text with the dialog_start suffix. false ends the exchange by calling
     * onOpened and then disconnecting, and it is used for every ack outcome, not only for opening
     * a door.
     */
    private void showResult(boolean flag, String msg) {
        Log.d("flag=" + flag + ", msg=" + msg);
        if (flag) {
            if (manager != null) {
                manager.packetTxRxTimeCheck(true, msg + " " + context.getResources().getString(R.string.dialog_start));
            }
        } else {
            if (managerCallback != null) {
                managerCallback.onOpened();
            }

            Log.i("success, disconnectGattServer");
            disconnectGattServer(0);
        }
    }

    /**
     * The callback passed to every connectGatt call; each step of the exchange is started by the
     * result of the step before it.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            Log.d(getManagerLog());
            Log.d("gatt=" + bluetoothGatt.getDevice().getName() + ", status=" + status + ", newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d("Connected to device : " + bluetoothGatt.getDevice().getAddress());
                // Stored so the field holds the instance that actually connected.
                gatt = bluetoothGatt;
                // Discovery is requested before onConnected is called; its result continues in
                // onServicesDiscovered.
                bluetoothGatt.discoverServices();
                Log.endExecutionTimeMeasure();
                Log.startExecutionTimeMeasure();
                if (managerCallback != null) {
                    managerCallback.onConnected();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A clean disconnect goes through disconnectGattServer, which closes after 100 ms
                // and sends dialog_end.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d("Disconnected from device");
                    disconnectGattServer(0);
                } else {
                    // onFailed gets the raw status for every failed disconnect.
                    if (managerCallback != null) {
                        managerCallback.onFailed(status);
                    }
                    Log.w("STATE_DISCONNECTED status=" + status);
                    // Statuses 8 and 133 close without the time_up message; any other failed
                    // status sends that message first. All three paths close the same way.
                    switch (status) {
                        case 8:
                            disconnectGattServer(status);
                            break;
                        case 133:
                            disconnectGattServer(status);
                            break;
                        default:
                            if (manager != null) {
                                manager.packetTxRxTimeCheck(false, context.getResources().getString(R.string.time_up));
                            }
                            disconnectGattServer(status);
                            break;
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            Log.d("gatt=" + bluetoothGatt.getDevice().getName() + ", status=" + status);
            if (gatt != null) {
                if (bluetoothGatt.getService(UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb")) != null) {
                    Log.d("SERVICE_UUID Not null");
                    if (bluetoothGatt.getService(UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb")).getCharacteristic(UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb")) != null) {
                        Log.d("CHARACTERISTIC_NOTIFY_UUID Not null");
                        if (bluetoothGatt.getService(UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb")).getCharacteristic(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb")) != null) {
                            Log.d("CHARACTERISTIC_READ_UUID Not null");
                            if (bluetoothGatt.getService(UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb")).getCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb")) != null) {
                                Log.d("CHARACTERISTIC_WRITE_UUID Not null");
                                enableNotification();
                                return;
                            }
                        }
                    }
                }
                gatt.discoverServices();
            }else {
                Log.e("blutoothGatt is null");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            Log.d();
            if (gatt != null) {
                readNextCharacteristic();

            } else {
                Log.i("bluetoothGatt is null. return.");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            Log.d();
            if (gatt != null) {
                writeNextPacket();
                if (writeCount == 8) {
                    showResult(false, "");
                }
            } else {
                Log.i("bluetoothGatt is null. return.");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            Log.d();
            String characteristics_uuid = characteristic.getUuid().toString();
            if (gatt == null) {
                Log.i("bluetoothGatt is null. return.");
                return;
            }

            byte[] data = characteristic.getValue();
            if ("0000ff03-0000-1000-8000-00805f9b34fb".equals(characteristics_uuid)){
                if (data == null || data.length < 5) {
                    Log.w("notify packet too short");
                    return;
                }
                // Byte 4 is read as signed, so values above 127 become negative and no read
                // follows.
                readCount = data[4];
                readNextCharacteristic();
            } else if ("0000ff02-0000-1000-8000-00805f9b34fb".equals(characteristics_uuid)){
                // A fragment without its two header bytes ends the connection.
                if (data == null || data.length < 2) {
                    disconnectGattServer(0);
                    return;
                }
                // Byte 0 is the fragment number and byte 1 its payload length. Three 18-byte
                // fragments go to offsets 0, 18 and 36, and a 10-byte fourth goes to 54, filling
                // all 64 bytes. Any other layout, or an array that is too short, ends the connection
                // and drops the reply.
                if (data[0] == 1 && data[1] == (byte) 0x12 && data.length >= 20){
                    System.arraycopy(data, 2, receiveBuffer, 0, 18);
                } else if (data[0] == 2 && data[1] == (byte) 0x12 && data.length >= 20){
                    System.arraycopy(data, 2, receiveBuffer, 18, 18);
                } else if (data[0] == 3 && data[1] == (byte) 0x12 && data.length >= 20){
                    System.arraycopy(data, 2, receiveBuffer, 36, 18);
                } else if (data[0] == 4 && data[1] == (byte) 0x0A && data.length >= 12){
                    System.arraycopy(data, 2, receiveBuffer, 54, 10);
                } else {
                    disconnectGattServer(0);
                    return;
                }

                // Runs after each accepted fragment, not once per reply; bleLib gets the whole
                // 64-byte buffer every time, including slots not yet refilled.
                bleLib.DataReceiver(receiveBuffer);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d(getManagerLog());
            Log.i("GattCallback=" + this);
            Log.d("gatt=" + bluetoothGatt.getDevice().getName() + ", onDescriptorWrite=" + descriptor.getCharacteristic().getUuid().toString() + ", status=" + status);

            if (gatt == null) {
                Log.i("bluetoothGatt is null. return.");
                return;
            }

            // Takes the callback's gatt as the current one.
            setGatt(bluetoothGatt);

            if ("0000ff03-0000-1000-8000-00805f9b34fb".equals(descriptor.getCharacteristic().getUuid().toString())) {
                // Same pattern as enableNotification, for ff02: notification on locally,
                // descriptor value set, and the write 100 ms later.
                BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb")).getCharacteristic(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"));
                gatt.setCharacteristicNotification(characteristic, true);
                setDescriptor(characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")));
                getDescriptor().setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                new Handler(Looper.getMainLooper()).postDelayed(() -> writeEnableNotification(), 100);
            } else if ("0000ff02-0000-1000-8000-00805f9b34fb".equals(descriptor.getCharacteristic().getUuid().toString())) {
                // A doingState that matches none of these sends nothing, and the connection stays
                // open. fKey is zero unless a -103 ack in this run has filled it.
                if (doingState == Constants.DOING_REGISTER) {
                    bleLib.makePacketData(Constants.SUBCMD_REGISTER, fKey);
                }
                if (doingState == Constants.DOING_OPENING || doingState == Constants.DOING_OPENING_AUTO) {
                    bleLib.makePacketData(Constants.SUBCMD_OPEN, fKey);
                }
                if (doingState == Constants.DOING_MYKEY_DELETE) {
                    bleLib.makePacketData(Constants.SUBCMD_DELETEONE, fKey);
                }
                if (doingState == Constants.DOING_ALLKEY_DELETE) {
                    bleLib.makePacketData(Constants.SUBCMD_DELETEALL, fKey);
                }
                if (doingState == Constants.DOING_SHOW_KEY_COUNT) {
                    bleLib.makePacketData(Constants.SUBCMD_EKEYLIST, fKey);
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d("gatt=" + gatt.getDevice().getName() + ", status=" + status);
        }

        // Writes the descriptor field as it stands when the delay ends, not the descriptor passed
        // to onDescriptorWrite.
        private void writeEnableNotification(){
            if (gatt != null) {
                gatt.writeDescriptor(descriptor);
            } else {
                Log.e("bluetoothGatt is null");
            }
        }
    };

    /**
     * After this, events from a running exchange go only to the IBleManager.
     */
    public void removeManagerCallback() {
        if (managerCallback != null) {
            Log.v("remove managerCallback=" + managerCallback);
            managerCallback = null;
        }
    }

    /**
     * Replaces any earlier callback; only one is held at a time.
     */
    public void setManagerCallback(ManagerCallback managerCallback) {
        if (this.managerCallback != null) {
            this.managerCallback = null;
        }
        this.managerCallback = managerCallback;
        Log.v("set managerCallback=" + this.managerCallback);
    }

    /**
     * Passes infoBuffer and sendBuffer to bleLib with the request fields; call it before the ff02
     * descriptor write completes, which is when makePacketData is called.
     */
    public void setPacketInfo(String dong, String ho, String lobby, String passCode, String ekey) {
        bleLib.setMakePacketInfo(infoBuffer, sendBuffer, dong, ho, lobby, passCode, ekey);
    }

    /**
     * Same two buffers, with the fields taken from a BleInfo.
     */
    public void setPacketInfo(BleInfo lobbyInfo) {
        bleLib.setMakePacketInfo(infoBuffer, sendBuffer, lobbyInfo);
    }

    /**
     * Disconnects and schedules closeGatt 100 ms later; the caller gets dialog_end even when there
     * was no connection.
     */
    public void disconnectGattServer(int status) {
        Log.i("Closing Gatt connection : " + status);
        if (gatt != null) {
            Log.d("bluetoothGatt disconnect=" + gatt);
            gatt.disconnect();
            new Handler(Looper.getMainLooper()).postDelayed(() -> closeGatt(status), 100);
        }
        if (manager != null) {
            manager.packetTxRxTimeCheck(false, context.getResources().getString(R.string.dialog_end));
        }
    }

    @Override
    public void DataTransmitter(byte[] buffer, byte[] txLineData, int error) {
        Log.d("error=" + error);
        if (buffer == null) {
            return;
        }

        if (error == 0) {
            // Four packets of up to 17 bytes cover the 64-byte sendBuffer, as traced in
            // writeNextPacket.
            writeCount = 4;
            writeIndex = 0;
            writeNextPacket();
        }
    }

    /**
     * Returns 1 if bit index of val is set, else 0; for example, bitAt(0x2B, 3) is (43 & 8) >> 3 =
     * 1.
     */
    private int bitAt(int val, int index) {
        return (val & (1 << index)) >> index;
    }

    @Override
    public void DataReceiver(byte[] buffer, int error) {
        int keyCount = 0;
        Log.d("error=" + error);
        byte ack = buffer[48];
        byte lobbyKeyNumber = buffer[49];
        if (error == 0) {
            Log.d("ack=" + ack);

             // This ack brings a key instead of a result: bytes 49 to 52 go into fKey and on to
             // bleLib.makePacketDataInputFKey, no outcome is reported, and the connection stays
             // open.
             if (ack == -103) {
                fKey[0] = buffer[49];
                fKey[1] = buffer[50];
                fKey[2] = buffer[51];
                fKey[3] = buffer[52];
                bleLib.makePacketDataInputFKey(fKey);
                return;
            }

            // On success the message is ack00, or open_door_success for the two opening states.
            if (ack == 0) {
                Log.endExecutionTimeMeasure();
                Log.i("lobbyName=" + lobbyName + ", success doingState=" + doingState);
                String message = context.getResources().getString(R.string.ack00);
                int state = doingState;
                if (state == Constants.DOING_OPENING || state == Constants.DOING_OPENING_AUTO) {
                    message = context.getResources().getString(R.string.open_door_success);
                }

                if (manager != null) {
                    // successRegister gets every ack outcome, including failures and operations
                    // other than registering.
                    manager.successRegister(doingState, message, ack);
                }

                // For a key count, USER 0 reports the byte unsigned, up to 128. Otherwise bits 0 to 6
                // are counted and bit 7 is ignored; for example, 0x2B (0101011) gives 4.
                if (doingState == Constants.DOING_SHOW_KEY_COUNT) {
                    if (Constants.USER == Constants.User.MANAGER) {
                        // Masking with 0xFF keeps a byte with bit 7 set from going negative: -1
                        // becomes 255.
                        keyCount = lobbyKeyNumber & 0xFF;
                    } else {
                        for(int i = 6; i >= 0; i--) {
                            if(bitAt(lobbyKeyNumber, i) == 1) {
                                keyCount++;
                            }
                        }
                    }

                    if (manager != null) {
                        manager.onCountEKey(keyCount);
                    }
                }
                // Ends the exchange: onOpened, then disconnect.
                showResult(false, message);

            } else if (ack == 1) {
                // Acks 1 to 8 each send their own response string; acks 9 to 14 and 16 share
                // response_no_match.
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.ack01), ack);
                }

                Log.i("동, 호가 등록되어있지 않음.");
                showResult(false, context.getResources().getString(R.string.response_1));
            } else if (ack == 2) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_2), ack);
                }

                Log.i("Ekey가 이미 저장되어 있음");
                showResult(false, context.getResources().getString(R.string.response_2));
            } else if (ack == 3) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_3), ack);
                }

                Log.i("등록할 수 있는 키 최대 개수 초과. 등록하려면 로비에 저장된 세대 키를 삭제한 후 시도하세요.");
                showResult(false, context.getResources().getString(R.string.response_3));
            } else if (ack == 4) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_4), ack);
                }

                Log.i("동/호 등록메모리 부족 (64Kbyte)");
                showResult(false, context.getResources().getString(R.string.response_4));
            } else if (ack == 5) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_5), ack);
                }

                showResult(false, context.getResources().getString(R.string.response_5));
                Log.i("사용할 수 없는 비밀번호 1234,4321,0000");
            } else if (ack == 6) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_6), ack);
                }

                Log.i("로비에 키가 등록되어있지 않음. 키 등록 후 시도하세요.");
                showResult(false, context.getResources().getString(R.string.response_6));
            } else if (ack == 7) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_7), ack);
                }

                showResult(false, context.getResources().getString(R.string.response_7));
                Log.i("사용할 수 없는 키");
            } else if (ack == 8) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_8), ack);
                }

                showResult(false, context.getResources().getString(R.string.response_8));
                Log.i("로비폰의 IAP Access Error");
            }  else if (ack == 9) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_no_match), ack);
                }

                showResult(false, context.getResources().getString(R.string.response_no_match));
                Log.i("세대 비밀번호 요구의 ACK가 없음");
            } else if (ack == 16) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_no_match), ack);
                }

                showResult(false, context.getResources().getString(R.string.response_no_match));
                Log.i("정의 되지 않은 SUB 커멘드");
            } else if (ack == 10) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_no_match), ack);
                }

                showResult(false, context.getResources().getString(R.string.response_no_match));
                Log.i("세대 비밀번호 요구 중 다른 커멘드가 접수됨");
            } else if (ack == 11) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_no_match), ack);
                }

                showResult(false, context.getResources().getString(R.string.response_no_match));
                Log.i("비밀번호 불일치");
            } else if (ack == 12) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_no_match), ack);
                }

                showResult(false, context.getResources().getString(R.string.response_no_match));
                Log.i("카드 전체 삭제 중 BLU 64Kbyte 전체 삭제가 접수됨");
            } else if (ack == 13) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_no_match), ack);
                }

                showResult(false, context.getResources().getString(R.string.response_no_match));
                Log.i("경비 EKey 등록메모리 부족(128개)");
            } else if (ack == 14) {
                if (manager != null) {
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_no_match), ack);
                }

                showResult(false, context.getResources().getString(R.string.response_no_match));
                Log.i("관리 비밀번호가 일치하지 않음");
            } else {
                if (manager != null) {
                    // Any other ack, including 15, is reported as 15 with response_no_match but
                    // shown with response_16.
                    manager.successRegister(doingState, context.getResources().getString(R.string.response_no_match), (byte) 15);
                }

                showResult(false, context.getResources().getString(R.string.response_16));
                Log.i("응답 코드 %d" + ack);
            }
        } else {
            Log.i("error is not 0. return.");
        }
    }

    private void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    private BluetoothGattDescriptor getDescriptor() {
        return descriptor;
    }

    private void setDescriptor(BluetoothGattDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    /**
     * Takes a BluetoothDevice from the Observable. A device with the same name as the last one
     * handled is dropped, so repeated reports start a single exchange; any other goes to
     * handleDevice with autoConnect false and the current doingState.
     */
    @Override
    public void update(Observable o, Object arg) {
        BluetoothDevice bluetoothDevice = (BluetoothDevice)arg;
        if (device != null && device.getName().equals(bluetoothDevice.getName())) {
            Log.w("duplicated. ignore");
            return;
        }

        device = (BluetoothDevice)arg;
        Log.d("bleName=" + device.getName());
        handleDevice(device, doingState, false);
    }

    /**
     * Keeps the pro64 library alive while a run is going: active64pro every second on the main
     * looper, from start until stop.
     */
    private class ActivePro64 implements Runnable {
        private static final long INTERVAL_MS = 1000;
        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Removing first means repeated starts leave a single pending run; the first call comes a
         * full second after start.
         */
        void start() {
            handler.removeCallbacks(this);
            handler.postDelayed(this, INTERVAL_MS);
        }

        void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            bleLib.active64pro();
            // Reposts itself, so the calls go on until stop removes the pending run.
            handler.postDelayed(this, INTERVAL_MS);
        }
    }
}
