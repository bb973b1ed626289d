/*
 * start registers the ShakeListener on the accelerometer and stop unregisters it; ShakeListener
 * reads wakeLock from here to turn the screen on. The running flag is static, so isRunning tells
 * whether start or stop was called last on any instance, not on this one.
 */
package com.dordenia.android.appslockfree.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

/**
 * While running, watches the accelerometer; a shake turns the screen on. A shake never unlocks.
 */
public class ScreenStateMonitor {

	private static boolean running = false;

	private final SensorManager sensorManager;
	final PowerManager.WakeLock wakeLock;
	private final ShakeListener shakeListener;
	private VoiceEventListener listener;

	public ScreenStateMonitor(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, not just keep it on.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "appslock:shake");
		shakeListener = new ShakeListener(this);
	}

	public static boolean isRunning() {
		return running;
	}

	public final void setListener(VoiceEventListener listener) {
		this.listener = listener;
	}

	public final void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(shakeListener, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		running = true;
	}

	public final void stop() {
		sensorManager.unregisterListener(shakeListener);
		running = false;
	}
}
