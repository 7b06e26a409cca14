/*
 * Wraps a native discovery server library as one shared instance per process. The constructor
 * loads that library from the app's files directory. startService registers a broadcast receiver
 * for Wi-Fi and device-name events, pushes device details into native code and starts the server;
 * stopService undoes these steps. Between the two, the receiver calls the native update whenever
 * those events arrive. The isStarted flag, read and written under the instance lock, keeps
 * receiver registration and unregistration paired.
 */
package com.samsung.swift.service.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.service.NativeComponents;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.systemstate.SystemStatePlugin;

public class Discovery {
	private static final String LOGTAG = Discovery.class.getSimpleName();
	private static final String deviceName = "devicenamepref";

	/* NOT_RUNNING not running */
	public static final int NOT_RUNNING = 0;

	/* STARTING discovery service is starting */
	public static final int STARTING = 1;

	/* RUNNING discovery service is running */
	public static final int RUNNING = 2;

	/* STOPPING discovery service is stopping */
	public static final int STOPPING = 3;

	/* STOPPED discovery service has stopped */
	public static final int STOPPED = 4;

	/* ERROR discovery service has stopped due to an error */
	public static final int ERROR = 5;

	/**
	 * Created lazily by getInstance; the class lock keeps two threads from both creating it.
	 */
	private static Discovery instance = null;

	public static synchronized Discovery getInstance() {
		if (instance == null) {
			Log.v(LOGTAG, "Discovery getInstance, creating plugin instance");
			instance = new Discovery();
		}
		return instance;
	}


	private Discovery() {
		try {
			NativeComponents.instance();
			// The native methods below resolve only after this load succeeds, so it must run
			// before any of them is called.
			System.load(Swift.getApplicationContext()
			.getFileStreamPath("libdiscoveryserver.so").getAbsolutePath());
			Log.v(LOGTAG, "Discovery created");

		} catch (Exception e) {
			// These checks pick a more specific cause to log; the generic failure message is still
			// logged afterwards in every case.
			if (SwiftService.instance() == null)
			Log.e(LOGTAG, "SwiftService.instance() is null ");
			else if (SwiftService.instance().getFileStreamPath("libdiscoveryserver.so") == null)
			Log.e(LOGTAG, "cannot find libdiscoveryserver.so");
			Log.e(LOGTAG, "Discovery instance failed. Exception " + e.toString());
		}
	}

	/**
	 * Returns one of the state constants above; the receiver compares it with RUNNING.
	 */
	private native int getState();

	public native void setUserFriendlyName(String aName);

	private native void setDeviceDescription(String mDevDescr);

	private native void setManufacturer(String aManufacturer);

	private native void setModelNumber(String aModelNumber);

	private native void setModelName(String aModelName);

	private native void setApplicationName(String aAppName);

	private native boolean start();

	private native boolean stop();

	private native void destroy();

	public native boolean update();

	/**
	 * True from receiver registration in startService until stopService, guarded by the instance
	 * lock.
	 */
	private boolean isStarted = false;

	public synchronized boolean isServiceStarted() {
		return isStarted;
	}

	@Override
	protected void finalize() throws Throwable {
		stopService();
		destroy();
		super.finalize();
	};

	/**
	 * Every device detail is pushed to native code before start() is called, so the server starts
	 * with its full description.
	 */
	public synchronized void startService() {
		Log.v(LOGTAG, "Discovery startService");

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("com.android.settings.DEVICE_NAME_CHANGED");

		// The receiver is registered before native start, so Wi-Fi changes that happen during
		// startup still trigger an update.
		SwiftService.instance().registerReceiver(connectionInfoReceiver, filter);

		isStarted = true;

		setManufacturer(android.os.Build.BRAND);
		setModelName(android.os.Build.MODEL);
		setModelNumber(android.os.Build.VERSION.RELEASE);
		setApplicationName(Swift.getString("sw_swift"));

		String app_ver = "";
		try {
			app_ver = Swift.getApplicationContext().getPackageManager()
					.getPackageInfo(Swift.getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(LOGTAG, e.getMessage());
		}

		// app_ver stays empty if the package lookup fails. For versionName "2.1", the description
		// becomes "KiesAirVersion=2.1&" followed by the developer string.
		if (!app_ver.equals("")) {
			setDeviceDescription("KiesAirVersion=" + app_ver + "&" + Swift.getString("ka_developer_app"));
		} else {
			setDeviceDescription(Swift.getString("ka_developer_app"));
		}
		// JELLY_BEAN_MR1 is API level 17; from that level on, the name comes from
		// SystemStatePlugin rather than from preferences.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setUserFriendlyName(SystemStatePlugin.getDeviceName());
		} else {
			/* Older platforms: the device name is kept in the shared preferences */
			setUserFriendlyName(Swift.getSharedPrefs().getString(deviceName, android.os.Build.MODEL));
		}
		start();

		Log.v(LOGTAG, "Discovery startService -- Done");
	}

	public synchronized void stopService() {
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so calling stopService twice or before startService is harmless.
		if (isStarted) {
			SwiftService.instance().unregisterReceiver(connectionInfoReceiver);
		}
		isStarted = false;
		Log.v(LOGTAG, "Discovery stopService");
		stop();
		Log.v(LOGTAG, "Discovery stopService -- Done");
	}

	private final BroadcastReceiver connectionInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v(LOGTAG, "Discovery update");
			// A name change pushes the new name and updates regardless of state; Wi-Fi events
			// update only while native state reports RUNNING.
			if (action.equals("com.android.settings.DEVICE_NAME_CHANGED")) {
				setUserFriendlyName(SystemStatePlugin.getDeviceName());
				update();
			} else if (getState() == Discovery.RUNNING) {
				update();
			}
			Log.v(LOGTAG, "Discovery update -- Done");
		}
	};

}
