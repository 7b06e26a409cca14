/*
 * Keeps one ongoing, non-clearable notification that marks the running service and opens
 * AppletActivity when selected. Its icon level reports one of four states chosen by set(). A
 * locale-change receiver registered in the constructor refreshes its text and reposts it as the
 * service's foreground notification. Showing and cancelling go through SwiftNotificationManager,
 * which assigns its id.
 */
package com.samsung.swift.notification;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.webserver.WebServer;
import com.samsung.swift.service.webserver.WebServerJNI;

@SuppressWarnings("serial")
public class ServiceOnGoingNotification extends SwiftNotification {
	private static final String TAGNAME = ServiceOnGoingNotification.class.getSimpleName();

	private static ServiceOnGoingNotification instance;

	private static final int RUNNING_STATE = 0;
	private static final int ACCESS_STATE = 1;
	private static final int REQUEST_ACCESS_STATE = 2;
	public static final int REQUEST_STATE = 3;

	/**
	 * 
	 * @return The existing instance of the SwiftNotification or a new one if none was
	 *         running.
	 */
	public static synchronized ServiceOnGoingNotification instance() {
		if (instance == null) {
			instance = new ServiceOnGoingNotification();
		}
		return instance;
	}

	/**
	 * Reposts only while the web server is running and external storage is not shared over USB. In
	 * other cases the ticker field is updated but nothing is reposted.
	 */
	private final BroadcastReceiver localeChangeReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAGNAME, "**************** localeChangeReciever");
			final WebServer webServer = new WebServerJNI();
			ServiceOnGoingNotification.this.tickerText = Swift.getString("ka_kies_air_online");
			if (webServer.isRunning()
					&& !Environment.getExternalStorageState().equals(
							Environment.MEDIA_SHARED)) {
				ServiceOnGoingNotification.this.setLatestEventInfo(Swift
								.getApplicationContext(), Swift
								.getString("ka_app_name"), Swift
								.getString("ka_select_to_view"),
								SwiftNotification.getPendingIntent(AppletActivity.class));
				// Reuses the id that SwiftNotificationManager stored on the first show(), so the
				// foreground notification takes the place of the existing one.
				SwiftService.instance().startForeground(
								ServiceOnGoingNotification.instance().getId(),
								ServiceOnGoingNotification.instance());
			}
		}

	};

	private ServiceOnGoingNotification() {
		Log.v(TAGNAME, "**************** ServiceOnGoingNotification()");
		
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		SwiftService.instance().registerReceiver(localeChangeReciever, filter);
		
		this.icon = R.drawable.level_list;
		this.iconLevel = RUNNING_STATE;
		this.defaults |= Notification.DEFAULT_SOUND;
		this.tickerText = Swift.getString("ka_kies_air_online");
		this.setLatestEventInfo(
				Swift.getApplicationContext(), 
				Swift.getString("ka_app_name"), 
				Swift.getString("ka_select_to_view"),
				SwiftNotification.getPendingIntent(AppletActivity.class));
		// Ongoing and no-clear together keep the user from dismissing it.
		this.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR;
		this.when = System.currentTimeMillis();
	}

	public synchronized void show() {
		SwiftNotificationManager.instance().show(instance);
	}

	public synchronized void hide() {
		Log.d(TAGNAME, "Stop ongoing notification");
		SwiftNotificationManager.instance().cancel(instance);
	}

	public synchronized void removeInstance() {
		ServiceOnGoingNotification.instance = null;
	}
	
	/**
	 * Maps the two flags to an icon level. Challenge with access gives REQUEST_ACCESS_STATE,
	 * challenge alone gives REQUEST_STATE, access alone gives ACCESS_STATE, and neither gives
	 * RUNNING_STATE, which also restores sound and the ticker. Only fields change, so show() must
	 * be called to post them.
	 */
	public synchronized void set(boolean access, boolean challenge) {
		if (challenge) {
			if (access) {
				this.iconLevel = REQUEST_ACCESS_STATE;
			} else {
				this.iconLevel = REQUEST_STATE;
			}
		} else {
			if (access) {
				this.iconLevel = ACCESS_STATE;
			} else {
				this.iconLevel = RUNNING_STATE;
				this.defaults |= Notification.DEFAULT_SOUND;
				this.tickerText = Swift.getString("ka_kies_air_online");
			}
		}
	}
}
