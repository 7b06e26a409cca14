/*
 * Keeps one notification that asks the user to authorise access, optionally showing a PIN, and
 * opens AppletActivity when selected. The instance is created lazily and registers a locale-change
 * receiver with SwiftService when it is built. It is shown and cancelled through
 * SwiftNotificationManager, which assigns its id.
 */
package com.samsung.swift.notification;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.service.SwiftService;

public class AuthNotification extends SwiftNotification {
	private static final String TAGNAME = AuthNotification.class.getSimpleName();

	private static AuthNotification instance;

	private static final int RUNNING_STATE = 0;
	private static final int ACCESS_STATE = 1;
	private static final int REQUEST_ACCESS_STATE = 2;
	public static final int REQUEST_STATE = 3;

	/**
	 * Appended to the notification text by showNotification when not null.
	 */
	private String pin = null;

	/**
	 * 
	 * @return The existing instance of the SwiftNotification or a new one if none was
	 *         running.
	 */
	public static synchronized AuthNotification instance() {
		if (instance == null) {
			instance = new AuthNotification();
		}
		return instance;
	}

	/**
	 * Refreshes only the ticker text; the expanded title and text are rebuilt the next time
	 * showNotification runs.
	 */
	private final BroadcastReceiver localeChangeReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAGNAME, "localeChangeReciever");
			AuthNotification.this.tickerText = Swift.getString("ka_authorise_access");
		}

	};

	private AuthNotification() {
		Log.v(TAGNAME, "AuthNotification()");

		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		SwiftService.instance().registerReceiver(localeChangeReciever, filter);
		this.icon = R.drawable.level_list;
		// Selects the level within the level-list icon drawable.
		this.iconLevel = REQUEST_STATE;
		this.tickerText = Swift.getString("ka_authorise_access");
		// Vibration pattern: no delay, then 700 ms on.
		this.vibrate = new long[] { 0, 700 };

		this.setLatestEventInfo(Swift.getApplicationContext(), Swift
						.getString("ka_app_name"), Swift
						.getString("ka_authorise_access"), SwiftNotification
						.getPendingIntent(AppletActivity.class));
		this.when = System.currentTimeMillis();

		// Sound is added only on real devices.
		if (!Swift.isEmulator()) {
			this.defaults |= Notification.DEFAULT_SOUND;
		}
	}

	public void setPin(String setPin) {
		this.pin = setPin;
	}

	public synchronized void cancelNotification() {
		SwiftNotificationManager.instance().cancel(instance);
	}

	/**
	 * Rebuilds the text on each call so that a PIN set since the last call is shown, for example
	 * as the access text followed by " PIN: 1234". It then posts or updates the notification under
	 * its stored id.
	 */
	public synchronized void showNotification() {
		String msg = Swift.getString("ka_authorise_access");
		if (this.pin != null) {
			msg += " PIN: " + this.pin;
		}

		this.setLatestEventInfo(Swift.getApplicationContext(), Swift
						.getString("ka_app_name"), msg, SwiftNotification
						.getPendingIntent(AppletActivity.class));
		SwiftNotificationManager.instance().show(instance);
	}

	/**
	 * Clears the singleton, so the next instance() call builds a new notification and registers
	 * another receiver. The notification already posted is not cancelled here.
	 */
	public synchronized void removeInstance() {
		instance = null;
	}
}
