package com.lantevan.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and asks for focus when the phone comes to rest after moving, unless
 * a focus is already running (between lockFocus and unlockFocus).
 */
public class CameraHelper implements SensorEventListener {
    public interface FocusListener {
        void onFocusRequest();
    }

    // summed change of the three axes, in m/s², that counts as moving
    public static final float MOVE_THRESHOLD = 1.4f;

    public FocusListener focusListener;
    public boolean focusing = false;
    public boolean moving = false;
    public float[] last;

    public CameraHelper(Activity activity) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void lockFocus() {
        focusing = true;
    }

    public void unlockFocus() {
        focusing = false;
    }

    public boolean isFocusing() {
        return focusing;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (last != null) {
            float change = Math.abs(values[0] - last[0]) + Math.abs(values[1] - last[1]) + Math.abs(values[2] - last[2]);
            if (change > MOVE_THRESHOLD) {
                moving = true;
            } else if (moving && !focusing) {
                moving = false;
                if (focusListener != null) focusListener.onFocusRequest();
            }
        }
        last = values.clone();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
