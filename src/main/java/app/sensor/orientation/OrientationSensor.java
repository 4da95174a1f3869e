/*
 * Turns accelerometer readings into a screen rotation of 0, 90, 180 or 270 degrees and tells
 * registered callbacks when it changes. The constructor registers for events at the normal rate
 * right away, so creating the object starts delivery. The orientation, the last reported value and
 * the listener list are static and shared by every instance.
 */
package app.sensor.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

import app.crash.Logger;
import app.core.App;
import app.util.TextBuilder;

public class OrientationSensor implements SensorEventListener {
    public static OrientationSensor instance = null;
    public SensorManager sensorManager;
    public Sensor sensor;
    public static int orientation = 0;
    public static int lastOrientation = -1;
    public static ArrayList<Integer> samples = new ArrayList<>();
    public static int sampleCount = 0;
    public static ArrayList<IntCallback> listeners = new ArrayList<IntCallback>();
    public OrientationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    /**
     * The first call builds the instance from the application context; later calls return it.
     */
    public static OrientationSensor getInstance() {
        if(instance == null){
            instance = new OrientationSensor(App.context);
        }
        return instance;
    }
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public void onSensorChanged(SensorEvent sensorEvent) {
        Sensor sensor = sensorEvent.sensor;
        if(sensor==null)return;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = sensorEvent.values;
            float ax = values[0];
            float ay = values[1];
            float absax = Math.abs(ax);
            // Example: with ax 9.5 and ay 1 the tests below give 270, with ax -9.5 they give 90,
            // and with both axes near 5 neither test holds and the previous value stays.
            float absay = Math.abs(ay);
            // gravity mostly along one axis decides the rotation; otherwise keep the previous one
            if (absax > 6 && absay < 4) orientation = ax > 6 ? 270 : 90;
            else if (absay > 6 && absax < 4) orientation = ay > 6 ? 0 : 180;
            // Both axes under 2 m/s² means the device lies about flat, which reads as 0 whatever
            // the tests above chose.
            if (Math.abs(sensorEvent.values[0]) < 2 && Math.abs(sensorEvent.values[1]) < 2)
                orientation = 0;
            orientation = orientation % 360;
            // lastOrientation starts at -1, so the first event always reports; after that,
            // callbacks fire only on a change.
            if(lastOrientation != orientation){

                Logger.debug("SensorControler",TextBuilder.newBuilder("mSensorOritation:").append(orientation).append(" listens:").append(listeners.size()).toString());
                if(orientation>=0 && orientation%90==0){
                    lastOrientation = orientation;
                    if(listeners.size()>0){
                        for(IntCallback listener : listeners){
                            listener.onResult(lastOrientation);
                        }
                    }
                }
            }
        }
    }
    /**
     * Adding the same callback twice keeps one entry; the log shows whether it was added.
     */
    public void addRotationListener(IntCallback listener){
        boolean res = false;
        if(!listeners.contains(listener)) res = listeners.add(listener);
        Logger.debug("SensorControler","registerRotationListen:"+res);

    }

    public void removeRotationListener(IntCallback listener){
        boolean res = false;
        if(listeners.contains(listener)) res = listeners.remove(listener);
        Logger.debug("SensorControler","unRegisterRotationListen:"+res);

    }
}
