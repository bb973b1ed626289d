/*
 * ScreenStateMonitor registers this listener. Each accelerometer sample is measured against the
 * threshold, and a strong one acquires the monitor's wake lock.
 */
package com.dordenia.android.appslockfree.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Wakes the screen when the acceleration passes twice the gravity.
 */
public class ShakeListener implements SensorEventListener {

	private static final float SHAKE_G = 2.0f;
	private static final long WAKE_MS = 5000;

	private final ScreenStateMonitor monitor;

	public ShakeListener(ScreenStateMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Magnitude in units of g: a phone at rest reads about 1, and a reading of 25 m/s² gives
		// about 2.5, which wakes the screen.
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (g > SHAKE_G) {
			// The timed acquire lets the lock go by itself after 5 s, so no release call is needed
			// here.
			monitor.wakeLock.acquire(WAKE_MS);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
