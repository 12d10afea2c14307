/*
 * Turns sensor events into a single onDetect call once enough motion accumulates, using
 * step-detector or accelerometer events depending on stepDetectorMode. register must run first: it
 * fetches the SensorManager lazily, picks the sensor for the mode and registers this listener. In
 * accelerometer mode, readings above 1.1 g count when they are 500 ms to 3 s apart, and five
 * counted readings fire and reset. lockMotion suppresses only step-mode events.
 */
package com.landario.blemanager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.landario.common.Log;

public class MotionDetectListener
        implements SensorEventListener {

    public interface OnDetectListener {
        public void onDetect();
    }

    private static final int MOTION_COUNT = 5;

    private Context context;

    private SensorManager sensorManager;
    private Sensor sensor;

    private OnDetectListener onDetectListener;

    /**
     * Starts at 0, so the first accelerometer peak after creation falls in the over-3 s branch and
     * only opens a window.
     */
    private long lastMotionTime;
    private int motionCount = 0;

    private float lastX = -1.0f;
    private float lastY = -1.0f;
    private float lastZ = -1.0f;

    private boolean lockMotion;

    private boolean stepDetectorMode = false;


    public MotionDetectListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (stepDetectorMode) {
            if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                if (lockMotion) {
                    return;
                }

                // A gap over 1 s between steps resets the count. Each event adds values[0] through
                // an int compound assignment, so one event with a value of 1 reaches the threshold
                // and fires.
                long now = System.currentTimeMillis();
                if ((now - lastMotionTime) > 1000) {
                    Log.d("No move. init.");
                    motionCount = 0;
                }

                lastMotionTime = now;

                motionCount += event.values[0];
                Log.d("motionCount=" + motionCount);

                if (motionCount >= 1) {
                    motionCount = 0;

                    if (onDetectListener != null) {
                        Log.i("go run");
                        onDetectListener.onDetect();
                    }
                }
            }
        } else {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }

            final int maxG = 1;

            // Dividing by GRAVITY_EARTH gives each axis in g, so a phone at rest reads about 1.0
            // and the 1.1 threshold needs extra force; for example, (0, 0, 12.0) m/s² gives about
            // 1.22 g and counts.
            float x = event.values[0] / SensorManager.GRAVITY_EARTH;
            float y = event.values[1] / SensorManager.GRAVITY_EARTH;
            float z = event.values[2] / SensorManager.GRAVITY_EARTH;
            float acceleration = (float) Math.sqrt(x * x + y * y + z * z);

            if (acceleration > (maxG + 0.1f)) {
                long now = System.currentTimeMillis();

                // 500 msec skip
                if ((lastMotionTime + 500) > now) {
                    return;
                }

                // 3초 이상 지나면 초기화.
                if ((now - lastMotionTime) > 3000) {
                    Log.i("5s last. init");
                    lastMotionTime = now;
                    motionCount = 0;

                    return;
                }

                lastMotionTime = now;

                motionCount++;
                Log.i("motionCount=" + motionCount);

                if (motionCount >= MOTION_COUNT) {
                    motionCount = 0;

                    if (onDetectListener != null) {
                        Log.i("go run");
                        onDetectListener.onDetect();
                    } else {
                        Log.i("detectListener is null");
                    }
                }
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Returns false when there is no SensorManager or no sensor of the needed type; otherwise it
     * returns registerListener's result. Step mode unlocks motion and uses the fastest rate;
     * accelerometer mode uses the UI rate.
     */
    public boolean register() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                Log.e(new Exception("sensorManager not supported"));

                return false;
            }
        }

        boolean result = false;

        if (stepDetectorMode) {
            // 걸음 감지.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            if (sensor == null) {
                Log.e(new Exception("TYPE_STEP_DETECTOR not supported"));

                return false;
            }

            setLockMotion(false);

            Log.i("registerListener sensor=" + sensor.getType());
            result = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor == null) {
                Log.e(new Exception("TYPE_ACCELEROMETER not supported"));

                return false;
            }

            Log.i("registerListener sensor=" + sensor.getType());
            result = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }

        return result;
    }

    public synchronized void setLockMotion(boolean lockMotion) {
        Log.i("lockMotion=" + lockMotion);

        this.lockMotion = lockMotion;
    }

    /**
     * A null clears the listener. A non-null one is kept only when none is set, so a second
     * listener is ignored until the first is cleared.
     */
    public void setOnDetectListener(OnDetectListener listener) {
        if (listener == null) {
            Log.i("listener is null");

            onDetectListener = null;
        } else if (onDetectListener == null) {
            onDetectListener = listener;
            Log.i("set listener");
        }
    }

    /**
     * The sensor field is kept, but nulling sensorManager makes isAvailable false and makes the
     * next register look the manager up again.
     */
    public void unregister() {
        setLockMotion(false);

        if (sensorManager != null) {
            Log.i("unregisterListener");

            sensorManager.unregisterListener(this, sensor);
            sensorManager = null;
        }
    }

    /**
     * True once register has found a sensor, even if registerListener then failed, and until
     * unregister.
     */
    public boolean isAvailable() {
        return sensorManager != null && sensor != null;
    }
}
