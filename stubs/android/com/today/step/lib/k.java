// Stand-in for the step counter library's entry (com.today.step.lib.k): a(context, callback) registers Android's
// step-counter sensor, reports the connection through callback.a() and forwards each reading (steps since the device
// booted) to callback.a(int). A device without the sensor never connects.
package com.today.step.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class k {

    public static void a(Context context, final f callback) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            return;
        }
        boolean connected = sensorManager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                callback.a((int) event.values[0]);
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        }, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (connected) {
            callback.a();
        }
    }
}
