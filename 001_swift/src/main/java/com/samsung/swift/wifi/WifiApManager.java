package com.samsung.swift.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * The Wi-Fi hotspot (access point) of this device: its state and configuration. The hotspot
 * methods of WifiManager are hidden, so they are called by reflection; a platform without them
 * reports the hotspot as off.
 */
public class WifiApManager {
	private static final String LOGTAG = WifiApManager.class.getSimpleName();
	private final WifiManager mWifiManager;

	public WifiApManager(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The platform counts the states from 10 (DISABLING) on, older ones from 0; FAILED when the
	 * state can't be read.
	 */
	private WIFI_AP_STATE getWifiApState() {
		try {
			int state = (Integer) mWifiManager.getClass().getMethod("getWifiApState").invoke(mWifiManager);
			// 13 % 10 = 3 and 3 both give the fourth constant, so the enum must follow the order 0
			// to 4. A value out of range throws and is caught, which reports FAILED.
			return WIFI_AP_STATE.values()[state % 10];
		} catch (Exception e) {
			Log.w(LOGTAG, "getWifiApState: " + e.toString());
			return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}
	}

	public boolean isWifiApEnabled() {
		return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
	}

	/**
	 * null when the configuration can't be read.
	 */
	public WifiConfiguration getWifiApConfiguration() {
		try {
			return (WifiConfiguration) mWifiManager.getClass().getMethod("getWifiApConfiguration").invoke(mWifiManager);
		} catch (Exception e) {
			Log.w(LOGTAG, "getWifiApConfiguration: " + e.toString());
			return null;
		}
	}

	/**
	 * Turns the hotspot on with config, or off; false when the platform refuses or can't do it.
	 */
	public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		try {
			// A null result fails to unbox, and that failure is caught as false.
			return (Boolean) mWifiManager.getClass()
					.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
					.invoke(mWifiManager, config, enabled);
		} catch (Exception e) {
			Log.w(LOGTAG, "setWifiApEnabled: " + e.toString());
			return false;
		}
	}
}
