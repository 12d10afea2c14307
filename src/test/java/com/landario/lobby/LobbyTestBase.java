/*
 * Base of tests that talk to the stand-in lobby door controller (LobbyDevice in stubs/host): runs
 * under Robolectric with LobbyDevice's Bluetooth shadows, on a phone whose Bluetooth is on.
 */
package com.landario.lobby;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LobbyDevice.Adapter.class, LobbyDevice.Device.class, LobbyDevice.Gatt.class})
public abstract class LobbyTestBase {
    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Runs the main looper's tasks for the next ms milliseconds of simulated time. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
