/*
 * Exercises BleScanner and MotionDetectListener on their own under Robolectric. The scanner tests
 * feed fake results to the single legacy LE scan callback and advance the main looper to reach
 * each outcome. The motion test pushes accelerometer events through the shadow SensorManager with
 * real pauses between them, and events records every callback in order.
 */
package com.landario.blemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The parts no screen calls: BleScanner and MotionDetectListener. */
@RunWith(RobolectricTestRunner.class)
public class UncalledPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
    private final List<String> events = new ArrayList<>();
    private final BleScanner.ScanResultCallback callback = new BleScanner.ScanResultCallback() {
        public void onSuccess() { events.add("success"); }
        public void onFail(int errorCode) { events.add("fail " + errorCode); }
    };

    @Before
    public void setUp() {
        shadowOf(bt).setEnabled(true);
    }

    private BluetoothDevice device(String address, String name) {
        BluetoothDevice d = bt.getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    @Test
    public void findsTheNamedDeviceAndHandsItToAnObservingManager() {
        BleScanner scanner = new BleScanner(app, "CMXLOB010102");
        // The observing manager logs each packet check into events as "success log", so its first
        // entry shows the found device reached it.
        scanner.addObserver(new BleManager(app, new IBleManager() {
            public void packetTxRxTimeCheck(boolean success, String log) { events.add(success + " " + log); }
            public void onCountEKey(int count) { }
            public void successRegister(int doingState, String message, byte ack) { }
        }, "CMXLOB010102", 0));
        scanner.startScan(callback);
        assertTrue(scanner.isScanning());
        // Fails unless exactly one legacy LE callback is registered.
        BluetoothAdapter.LeScanCallback le = shadowOf(bt).getSingleLeScanCallback();
        // A different name and a null name must both be ignored without error.
        le.onLeScan(device("00:11:22:33:44:01", "CMXLOB020103"), -60, new byte[0]);
        le.onLeScan(device("00:11:22:33:44:02", null), -60, new byte[0]);
        assertTrue(events.isEmpty());
        BluetoothDevice lobby = device("00:11:22:33:44:55", "CMXLOB010102");
        le.onLeScan(lobby, -60, new byte[0]);
        // Twenty seconds passes the fifteen-second limit, so the later asserts also show the
        // timeout did not fire once the device was found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(scanner.isScanning());
        assertTrue(shadowOf(bt).getLeScanCallbacks().isEmpty());
        assertEquals(2, events.size());
        // The manager's log must come before the scanner's success callback.
        assertTrue(events.get(0), events.get(0).startsWith("true Gate 0101-02 eKey"));
        assertEquals("success", events.get(1));
        assertEquals(1, shadowOf(lobby).getBluetoothGatts().size());
    }

    @Test
    public void failsWithMinusOneAfterFifteenSeconds() {
        BleScanner scanner = new BleScanner(app, "CMXLOB010102");
        scanner.startScan(callback);
        // 14.9 s is just under the 15 s limit, and the extra 0.2 s takes it to 15.1 s, just over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14_900));
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("fail -1"), events);
        assertFalse(scanner.isScanning());
        assertTrue(shadowOf(bt).getLeScanCallbacks().isEmpty());
    }

    private static void send(SensorManager sm, Sensor sensor, float... values) {
        // Every event carries timestamp 1, so the spacing the listener sees can come only from the
        // wall clock.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(1).build());
    }

    @Test
    public void fiveShakesHalfASecondToThreeSecondsApartFireOnDetect() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        MotionDetectListener listener = new MotionDetectListener(app);
        listener.setOnDetectListener(() -> events.add("detect"));
        assertTrue(listener.register());
        // The shake reading has length sqrt(25 + 110.25), about 11.6, against 9.8 for the rest
        // reading sent between shakes.
        Runnable shake = () -> send(sm, accelerometer, 0f, 5f, 10.5f);
        shake.run();
        for (int i = 0; i < 5; i++) {
            // Real 550 ms sleeps sit just over the half-second minimum gap named by the test, and
            // well inside three seconds.
            Thread.sleep(550);
            send(sm, accelerometer, 0f, 0f, 9.8f);
            // Checked before each pair, so detection has not fired after the first shake plus up
            // to four spaced pairs.
            assertTrue(events.isEmpty());
            shake.run();
            shake.run();
        }
        // Exactly one detect: it fired during the fifth pair, and the immediate repeat shakes did
        // not fire it again.
        assertEquals(List.of("detect"), events);
        listener.unregister();
        assertFalse(shadowOf(sm).hasListener(listener));
    }
}
