/*
 * Detects shakes from the accelerometer. The constructor registers this object with the
 * SensorManager at UI rate. Each reading's magnitude minus gravity is compared with a threshold,
 * and shakes closer together than the interval are dropped before the listener runs. onDestroy
 * unregisters the listener and clears the callback.
 */
package com.cylanex.sdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇检测（加速度传感器），回调在主线程
 */
public class SensorHelper implements SensorEventListener {
    /** 去除重力后的加速度超过此值（m/s²）视为摇动 */
    private static final float SHAKE_THRESHOLD = 15F;
    /** 两次摇动事件的最小间隔 */
    private static final long SHAKE_INTERVAL = 1500L;

    private final SensorManager sensorManager;
    private OnSensorEventListener listener;
    private long lastShakeTime;

    public SensorHelper(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A device without a sensor manager or accelerometer leaves the helper inert, and
        // onDestroy still works.
        Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            LogHelper.d("设备没有加速度传感器");
        }
    }

    public SensorHelper setOnSensorEventListener(OnSensorEventListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // At rest the magnitude is about 9.81, so force is near 0; a reading of 25 m/s² gives
        // about 15.2, just over the threshold.
        double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        if (force < SHAKE_THRESHOLD) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // 0 means no shake yet, so the first shake always passes; e.g. with shakes at 1000 and
        // 2000 ms, only the first reaches the listener.
        if (lastShakeTime != 0 && now - lastShakeTime < SHAKE_INTERVAL) {
            return;
        }
        lastShakeTime = now;
        if (listener != null) {
            listener.onSensorEvent();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        listener = null;
    }

    public interface OnSensorEventListener {
        void onSensorEvent();
    }
}
