/*
 * Stand-in for the lobby door controller (host side, compiled with the tests only): the Bluetooth
 * LE device "CMXLOB" + dong + lobby that the app pairs with. It runs on Robolectric's Bluetooth
 * shadows, extended by the three shadows below (use them through the tests' AppTestBase, or
 * @Config(shadows = {LobbyDevice.Adapter.class, LobbyDevice.Device.class, LobbyDevice.Gatt.class})):
 * it is reported while the phone discovers, bonds on createBond, accepts GATT connections, offers
 * service ff00 (ff01 write, ff02 read/notify, ff03 notify) and answers each 64-byte request with a
 * 64-byte reply worked out from its households, passcodes and stored eKeys.
 */
package com.landario.lobby;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.landario.pro64.BleJNI;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LobbyDevice {
    public static final UUID SERVICE = uuid("ff00"), WRITE = uuid("ff01"), READ = uuid("ff02"),
            NOTIFY = uuid("ff03"), CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Simulated times, in ms of the main looper's clock. */
    public static final long FOUND_MS = 500, DISCOVERY_MS = 12_000, BOND_MS = 1_000,
            CONNECT_MS = 50, REPLY_MS = 30;
    private static final int HOUSEHOLD_KEYS = 7, MANAGER_KEYS = 128;
    private static final String MANAGER = "99999999";   // dong and ho bytes of the manager
    private static final Set<String> WEAK_PASSCODES = Set.of("1234", "4321", "0000");

    private final String dong, lobby;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> keys = new HashMap<>();     // dong + ho -> key slots
    private final Map<String, String> passcodes = new HashMap<>();  // dong + ho -> passcode
    private final List<Gatt> links = new ArrayList<>();
    private int opens;

    /** A lobby in range of the phone, not bonded, with the manager's passcode and no households. */
    public static LobbyDevice inRange(String dong, String lobby, String managerPasscode) {
        return new LobbyDevice(dong, lobby, managerPasscode);
    }

    private LobbyDevice(String dong, String lobby, String managerPasscode) {
        this.dong = dong;
        this.lobby = lobby;
        keys.put(MANAGER, new String[MANAGER_KEYS]);
        passcodes.put(MANAGER, managerPasscode);
        String address = "C0:4C:4C:" + dong.substring(0, 2) + ":" + dong.substring(2, 4) + ":" + lobby;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        Device shadow = shadow(device, Device.class);
        shadow.setName(name());
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.lobby = this;
        shadow.setGattConnectionInterceptor(this::connect);
        shadow(BluetoothAdapter.getDefaultAdapter(), Adapter.class).lobbies.add(this);
    }

    public LobbyDevice addHousehold(String dong, String ho, String passcode) {
        keys.put(dong + ho, new String[HOUSEHOLD_KEYS]);
        passcodes.put(dong + ho, passcode);
        return this;
    }

    /** Stores an eKey as if it had been registered before (the household must exist). */
    public LobbyDevice addKey(String dong, String ho, String eKey) {
        store(keys.get(dong + ho), eKey);
        return this;
    }

    public LobbyDevice addManagerKey(String eKey) {
        store(keys.get(MANAGER), eKey);
        return this;
    }

    /** Bonded already, as after an earlier pairing: no broadcast. */
    public LobbyDevice bond() {
        shadow(device, Device.class).setBondState(BluetoothDevice.BOND_BONDED);
        return this;
    }

    public String name() {
        return "CMXLOB" + dong + lobby;
    }

    public boolean isBonded() {
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /** Held keys of a household (slot order), or of the manager for ho "9999". */
    public List<String> keysOf(String dong, String ho) {
        String[] slots = keys.get("9999".equals(ho) ? MANAGER : dong + ho);
        List<String> held = new ArrayList<>();
        for (String key : slots == null ? new String[0] : slots) {
            if (key != null) held.add(key);
        }
        return held;
    }

    public List<String> managerKeys() {
        return keysOf(dong, "9999");
    }

    /** How often the door opened. */
    public int openCount() {
        return opens;
    }


    // --- bonding and connecting

    private boolean createBond() {
        if (device.getBondState() != BluetoothDevice.BOND_NONE) return false;
        // Bonding here always succeeds with no pairing prompt: BONDING is broadcast at once and
        // BONDED BOND_MS later, each with its previous state, whereas Android's bonding can fail
        // and fall back to BOND_NONE.
        bondState(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
        handler.postDelayed(() -> bondState(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING), BOND_MS);
        return true;
    }

    private void bondState(int state, int previous) {
        shadow(device, Device.class).setBondState(state);
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
    }

    /** connectGatt: the link gets its own service; it connects shortly after, when in range. */
    private void connect(BluetoothGatt gatt) {
        Gatt link = shadow(gatt, Gatt.class);
        link.lobby = this;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(notifying(READ, BluetoothGattCharacteristic.PROPERTY_READ));
        service.getCharacteristic(READ).setValue(new byte[20]);   // a read needs a value to answer
        service.addCharacteristic(notifying(NOTIFY, 0));
        link.addDiscoverableService(service);
        links.add(link);
        // The link always connects CONNECT_MS later unless it is disconnected or closed first;
        // unlike Android, no failed status or timeout is ever reported.
        handler.postDelayed(() -> connected(link), CONNECT_MS);
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                properties | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private void connected(Gatt link) {
        if (link.state != Gatt.PENDING || link.isClosed()) return;
        link.state = Gatt.CONNECTED;
        link.getGattCallback().onConnectionStateChange(link.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    // --- requests and replies

    /** One 20-byte write to ff01: seq 1..4, 0x36, length, payload; 0xED after the last byte. */
    private void written(Gatt link, byte[] value) {
        if (value == null || value.length < 4 || value[1] != 0x36) return;
        int seq = value[0], length = value[2] & 0xFF, at = (seq - 1) * 17;
        if (seq != link.nextSeq || length > value.length - 3 || at + length > 64) {
            link.nextSeq = 1;    // out of order: start over with the next packet 1
            return;
        }
        System.arraycopy(value, 3, link.rx, at, length);
        link.nextSeq++;
        if (at + length == 64 && 3 + length < value.length && value[3 + length] == (byte) 0xED) {
            link.nextSeq = 1;
            byte[] request = link.rx.clone();
            handler.postDelayed(() -> answer(link, request), REPLY_MS);
        }
    }

    private void answer(Gatt link, byte[] frame) {
        if (new BleJNI().check64ByteRxDataError(frame, 1) != 0) return;   // damaged: ignored
        byte[] reply = new byte[64];
        random.nextBytes(reply);
        System.arraycopy(frame, 0, reply, 0, 4 + 10);                       // fKey and header
        int key = (frame[0] & 0xFF) << 24 | (frame[1] & 0xFF) << 16 | (frame[2] & 0xFF) << 8 | (frame[3] & 0xFF);
        if (key == 0 || key != link.key) {
            do { link.key = random.nextInt(); } while (link.key == 0);
            reply[48] = -103;
            for (int i = 0; i < 4; i++) reply[49 + i] = (byte) (link.key >> (24 - 8 * i));
        } else {
            link.key = 0;
            reply[48] = handle(Arrays.copyOfRange(frame, 4, 36), reply);
        }
        BleJNI.putCrc(reply);
        // ff03 says 4 reads follow; the frame then comes as ff02 fragments of 18, 18, 18 and 10.
        link.notifyApp(NOTIFY, new byte[]{0x36, 64, 0, 0, 4});
        for (int n = 1; n <= 4; n++) {
            int size = n < 4 ? 18 : 10;
            byte[] fragment = new byte[2 + size];
            fragment[0] = (byte) n;
            fragment[1] = (byte) size;
            System.arraycopy(reply, (n - 1) * 18, fragment, 2, size);
            handler.postDelayed(() -> link.notifyApp(READ, fragment), 10L * n);
        }
    }

    /** Carries out a request packet (BleLib's layout) and returns its ack. */
    private byte handle(byte[] p, byte[] reply) {
        if (!lobby.equals(bcd(p, 8, 1)) || !dong.equals(bcd(p, 1, 2))) return 1;
        String who = bcd(p, 16, 4);      // dong + ho, or 99999999: the manager
        boolean manager = MANAGER.equals(who);
        String[] slots = who == null ? null : keys.get(who);
        String eKey = bcd(p, 20, 4);
        if (p[9] == Constants.SUBCMD_OPEN) {
            if (eKey == null || slots == null || !Arrays.asList(slots).contains(eKey)) return 6;
            opens++;
            return 0;
        }
        if (slots == null) return 1;
        String passcode = bcd(p, 10, 2);
        if (passcode == null || WEAK_PASSCODES.contains(passcode)) return 5;
        if (!passcode.equals(passcodes.get(who))) return (byte) (manager ? 14 : 11);
        switch (p[9]) {
            case Constants.SUBCMD_REGISTER:
                if (eKey == null) return 7;
                for (String[] held : keys.values()) {
                    if (Arrays.asList(held).contains(eKey)) return 2;
                }
                return store(slots, eKey) ? 0 : (byte) (manager ? 13 : 3);
            case Constants.SUBCMD_EKEYLIST:
                int count = 0, mask = 0;
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null) {
                        count++;
                        mask |= i < 8 ? 1 << i : 0;
                    }
                }
                reply[49] = (byte) (manager ? count : mask);
                return 0;
            case Constants.SUBCMD_DELETEONE:
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null && slots[i].equals(eKey)) slots[i] = null;
                }
                return 0;
            case Constants.SUBCMD_DELETEALL:
                Arrays.fill(slots, null);
                return 0;
            default:
                return 16;
        }
    }

    private static boolean store(String[] slots, String eKey) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = eKey;
                return true;
            }
        }
        return false;
    }

    /** Packed BCD digits of p[from..from+bytes), or null if a nibble is not a digit. */
    private static String bcd(byte[] p, int from, int bytes) {
        StringBuilder digits = new StringBuilder();
        for (int i = from; i < from + bytes; i++) {
            int high = (p[i] >> 4) & 0x0F, low = p[i] & 0x0F;
            if (high > 9 || low > 9) return null;
            digits.append(high).append(low);
        }
        return digits.toString();
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private static <T> T shadow(Object real, Class<T> type) {
        Object shadow = Shadow.extract(real);
        if (!type.isInstance(shadow)) {
            throw new IllegalStateException("LobbyDevice needs its shadows: extend AppTestBase or use "
                    + "@Config(shadows = {LobbyDevice.Adapter.class, LobbyDevice.Device.class, LobbyDevice.Gatt.class})");
        }
        return type.cast(shadow);
    }

    // --- the shadows

    /** The phone's adapter: discovery reports the lobbies in range; bonded lobbies are listed. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        final List<LobbyDevice> lobbies = new ArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Implementation
        protected boolean startDiscovery() {
            if (!isEnabled()) return false;
            // Only lobbies made by inRange are found, one every 100 ms starting at 600 ms (500 +
            // 100), all with RSSI -60, and discovery ends by itself after DISCOVERY_MS; a restart
            // drops the found and end messages still pending from the run before.
            handler.removeCallbacksAndMessages(null);
            super.startDiscovery();
            broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            long at = FOUND_MS;
            for (LobbyDevice lobby : lobbies) {
                handler.postDelayed(() -> broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, lobby.device)
                        .putExtra(BluetoothDevice.EXTRA_NAME, lobby.name())
                        .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60)), at += 100);
            }
            handler.postDelayed(this::cancelDiscovery, DISCOVERY_MS);
            return true;
        }

        @Implementation
        protected boolean cancelDiscovery() {
            // Returns true even with the adapter off, where Android returns false, and broadcasts
            // DISCOVERY_FINISHED only when a discovery was running.
            if (isDiscovering()) {
                handler.removeCallbacksAndMessages(null);
                super.cancelDiscovery();
                broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
            return true;
        }

        @Implementation
        protected Set<BluetoothDevice> getBondedDevices() {
            Set<BluetoothDevice> set = super.getBondedDevices();
            Set<BluetoothDevice> bonded = set == null ? new LinkedHashSet<>() : new LinkedHashSet<>(set);
            for (LobbyDevice lobby : lobbies) {
                if (lobby.isBonded()) bonded.add(lobby.device);
            }
            return bonded;
        }
    }

    /** A lobby's BluetoothDevice: createBond goes BONDING, then BONDED. */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        LobbyDevice lobby;

        @Implementation
        protected boolean createBond() {
            return lobby == null ? super.createBond() : lobby.createBond();
        }

        @Implementation
        protected boolean createBond(int transport) {
            // The transport is ignored: a lobby bonds the same way whatever is asked, while
            // Android bonds over the given transport.
            return createBond();
        }
    }

    /**
     * One GATT connection to a lobby. disconnect() reports nothing to the app's callback: the app
     * closes by itself 100 ms after its disconnect (see BleManager.disconnectGattServer).
     */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        static final int PENDING = 0, CONNECTED = 1, DOWN = 2;
        @RealObject BluetoothGatt gatt;
        LobbyDevice lobby;
        int state = PENDING;
        int key, nextSeq = 1;
        final byte[] rx = new byte[64];
        final Set<UUID> registered = new HashSet<>(), enabled = new HashSet<>();

        @Override
        public boolean writeIncomingCharacteristic(BluetoothGattCharacteristic c) {
            byte[] value = c.getValue() == null ? null : c.getValue().clone();
            boolean written = super.writeIncomingCharacteristic(c);
            if (written && lobby != null && state == CONNECTED && WRITE.equals(c.getUuid())) {
                lobby.written(this, value);
            }
            return written;
        }

        @Implementation
        protected boolean setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
            if (lobby == null) return super.setCharacteristicNotification(c, enable);
            if (enable) registered.add(c.getUuid()); else registered.remove(c.getUuid());
            return true;
        }

        @Implementation
        protected boolean writeDescriptor(BluetoothGattDescriptor d) {
            if (lobby != null && CCCD.equals(d.getUuid()) && d.getCharacteristic() != null) {
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    enabled.add(d.getCharacteristic().getUuid());
                } else {
                    enabled.remove(d.getCharacteristic().getUuid());
                }
            }
            return super.writeDescriptor(d);
        }

        @Implementation
        protected void disconnect() {
            if (state == CONNECTED || state == PENDING) state = DOWN;
            super.disconnect();
        }

        @Implementation
        protected void close() {
            state = DOWN;
            super.close();
        }

        /** A notification from the lobby, if the link is up and the app asked for it. */
        void notifyApp(UUID uuid, byte[] value) {
            BluetoothGattService service = getService(SERVICE);
            if (state != CONNECTED || isClosed() || service == null) return;
            if (!registered.contains(uuid) || !enabled.contains(uuid)) return;
            BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
            c.setValue(value);
            getGattCallback().onCharacteristicChanged(gatt, c, value);
        }
    }
}
