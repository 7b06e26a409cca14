/*
 * Base notification that carries the id under which SwiftNotificationManager posted it, plus a
 * helper that builds the PendingIntent opening an activity.
 */
package com.samsung.swift.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;

import com.samsung.swift.Swift;

@SuppressWarnings("serial")
public class SwiftNotification extends Notification {
	/**
	 * Marks an instance that has not been posted yet, which prompts the manager to assign an id.
	 */
	protected static final int NULL_ID = -1;
	private int id = NULL_ID;

	public SwiftNotification() {
		super();
	}

	public SwiftNotification(int icon, CharSequence tickerText, long when) {
		super(icon, tickerText, when);
	}

	public SwiftNotification(Parcel p) {
		super(p);
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * NEW_TASK is needed to start an activity from the application context, and CLEAR_TOP reuses
	 * an existing instance of that activity. The request code and flags are both 0, so calls for
	 * the same activity class match the existing PendingIntent.
	 */
	public static PendingIntent getPendingIntent(
					final Class<? extends Activity> activity) {
		Intent intent = new Intent(Swift.getApplicationContext(), activity);
		intent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(Swift.getApplicationContext(), 0, intent, 0);
	}

}
