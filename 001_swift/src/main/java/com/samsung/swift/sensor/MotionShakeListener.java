package com.samsung.swift.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * @description Listener for the motion shake gesture.
 */
public class MotionShakeListener implements SensorEventListener{

	/* the minimum number of direction changes */
	private static final int MIN_DIRECTION_CHANGE = 2;
	/* the maximum duration in milliseconds between successive direction changes */
	private static final int MAX_PAUSE_BETWEEN_DIRECTION_CHANGE = 200;
	/* the total duration in milliseconds of shake gesture */
	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;
	/* the minimum force to detect shake gesture */
	private static final int MIN_FORCE = 15;

	/* listener */
	private OnShakeListener mShakeListener;
	/* first direction change */
	private long mFirstDirectionChangeTime = 0;
	/* direction change count */
	private int mDirectionChangeCount = 0;
	/* last direction change */
	private long mLastDirectionChangeTime;
	
	private float lastX=0, lastY=0, lastZ=0;
	/* Interface for the shake gesture. */
	public interface OnShakeListener {
		public void onShake();
	}
	/*
	 * Method Name : setOnMotionShakeListener
	 * */
	/** 
	  * @description Register callback method.
	  * @param shakeListener pass callback function for motion shake gesture
	  */
	 
	public void setOnMotionShakeListener(OnShakeListener shakeListener) {
		mShakeListener = shakeListener;
	}
	
	/* (non-Javadoc)
	 * Method Name : onAccuracyChanged
	 * */
	/** 
	  * @description accuracy of sensor changed.
	  * @param sensor pass sensor for motion shake gesture
	  * @param accuracy changed accuracy for motion shake gesture
	  */
	  
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Do Nothing
	}
	
	/* (non-Javadoc)
	 * Method Name : onSensorChanged
	 * */
	/** 
	  * @description  Sensor value changed.
	  * @param event pass value of sensor for motion shake gesture 
	  */
	 
	public void onSensorChanged(SensorEvent event) {

		/* Pass on to acceleration updating the accerometer readings */
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		/* checking the accerometer readings (either previous or current) */
		float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

		/* checking acceleration force threshold is reached */
		if (totalMovement > MIN_FORCE) {

			long now = System.currentTimeMillis();

			// Zero means no gesture is in progress, so this event starts one and counts as the
			// first change.
			if (mFirstDirectionChangeTime == 0) {
				/* initialize values for shake gesture detection */
				mFirstDirectionChangeTime = now;
				mLastDirectionChangeTime = now;
			}

			/* time since the last direction change */
			long lastChangeWasAgo = now - mLastDirectionChangeTime;

			// A gap of 200 ms or more resets everything without counting this event.
			if (lastChangeWasAgo < MAX_PAUSE_BETWEEN_DIRECTION_CHANGE) {
				
				/* store the last direction change time and count */
				mLastDirectionChangeTime = now;
				mDirectionChangeCount++;

				// The baseline moves only on counted changes, so it returns to zero after each
				// reset.
				lastX = x;
				lastY = y;
				lastZ = z;

				if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {

					// With changes at 1000 and 1150 ms, the gap is 150 and the duration 150, so
					// onShake fires. Past 400 ms, only a 200 ms pause restarts detection.
					long totalDuration = now - mFirstDirectionChangeTime;

					if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {

						// A listener must be registered before a shake is detected.
						mShakeListener.onShake();
						resetShakeParameters();
					}
				}
			}
			else {

				/* initialize for shake gesture */
				resetShakeParameters();
			}
		}
	}

	private void resetShakeParameters() {

		/* initialise the values */
		mFirstDirectionChangeTime = 0;
		mDirectionChangeCount = 0;
		mLastDirectionChangeTime = 0;
		lastX = 0;
		lastY = 0;
		lastZ = 0;
	}
}
