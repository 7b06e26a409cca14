/*
 * Wraps the device accelerometer behind static methods. isSensorSupported checks once whether the
 * app context exists, the device is mobile and an accelerometer is present, then caches that
 * answer. setShakingEnabled turns a motion setting into the shaking flag only when that check
 * passes. startListening and stopListening register and unregister one shared MotionShakeListener,
 * and setOnShakeListener forwards the caller's callback to that listener.
 */
package com.samsung.swift.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import com.samsung.swift.Swift;

import java.util.List;

public class MotionShakeManager {
	private final static String TAGNAME = MotionShakeManager.class
			.getSimpleName();

	private static Sensor sensor;
	private static SensorManager sensorManager;
	private static MotionShakeListener motionShakeListener;
	/**
	 * Null until the first isSensorSupported call fills it in; it is boxed so that null can mean
	 * "not yet checked".
	 */
	private static Boolean sensorSupported;
	private static boolean running = false;
	private static volatile boolean shakingEnabled = false;

	static {
		motionShakeListener = new MotionShakeListener();
	}

	/**
	 * Only a setting of 1 on a supported device turns shaking on; any other value, such as 0 or 2,
	 * turns it off.
	 */
	public static void setShakingEnabled(int motionSetting) {
		if (isSensorSupported() && (1 == motionSetting)) {
			shakingEnabled = true;
		} else {
			shakingEnabled = false;
		}
	}

	public static boolean isShakingEnabled() {
		return shakingEnabled;
	}

	public static boolean isListening() {
		return running;
	}

	public synchronized static boolean isSensorSupported() {
		if (sensorSupported == null) {
			if (Swift.getApplicationContext() == null) {
				// A missing context caches false rather than leaving null, so later calls will not
				// check again once a context exists.
				sensorSupported = false;
			} else {
				if (!Swift.isMobileDevice()) {
					sensorSupported = false;
				} else {
					sensorManager = (SensorManager) Swift
							.getApplicationContext().getSystemService(
									Context.SENSOR_SERVICE);
					List<Sensor> sensors = sensorManager.getSensorList(
							Sensor.TYPE_ACCELEROMETER);
					boolean supports = sensors.size() > 0;
					sensorSupported = new Boolean(supports);
				}
			}
		}
		return sensorSupported;
	}

	public static void startListening() {

		sensorManager = (SensorManager) Swift.getApplicationContext()
				.getSystemService(Context.SENSOR_SERVICE);

		// Get the accelerometer sensors in the device
		List<Sensor> sensors = sensorManager.getSensorList(
				Sensor.TYPE_ACCELEROMETER);

		if (sensors.size() > 0) {
			sensor = sensors.get(0);
			// running holds the result of registerListener; with no accelerometer it keeps
			// whatever value it had before.
			running = sensorManager.registerListener(motionShakeListener,
					sensor, SensorManager.SENSOR_DELAY_UI);
		}
		Log.d(TAGNAME, "startListening");
	}

	public static void stopListening() {
		Log.d(TAGNAME, "stopListening");
		// Cleared before unregistering, so isListening reports false even if unregisterListener
		// throws; that exception is swallowed.
		running = false;
		try {
			if (sensorManager != null && motionShakeListener != null) {
				sensorManager.unregisterListener(motionShakeListener);
			}
		} catch (Exception e) {

		}
	}

	public static void setOnShakeListener(MotionShakeListener.OnShakeListener listener) {
		motionShakeListener.setOnMotionShakeListener(listener);
	}

}
