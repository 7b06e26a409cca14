/*
 * Represents a handset hotspot that is found through hidden WifiManager methods called by
 * reflection rather than through a known interface name, which is why the constructor passes an
 * empty name. getUpMobileApNetwork checks the access point state and finds the local interface
 * that owns the address from hotspotIp. It then fills a Network from the access point
 * configuration, and isUp and isUpAndAssociated call it afresh each time. connect opens the
 * settings screen chosen by getMobileApIntent, and disconnect tries to switch the access point off
 * directly before falling back to that screen.
 */
package com.samsung.swift.service.network;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.security.Network;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.util.MarketSpecificModifier;

import java.lang.reflect.Method;
import java.net.SocketException;

public class SprintHotspotNetworkInterface extends NetworkInterface {
	private static final String LOGTAG = SprintHotspotNetworkInterface.class.getSimpleName();
	private static final String modelName = Build.MODEL;

	public SprintHotspotNetworkInterface() {
		super("");
	}

	private static Intent getMobileApIntent() {
		Intent returnIntent;

		Intent intTemp = new Intent();

		// The SPH-L710 is reached by a settings action; other models name the settings activity
		// class directly, and isInstalled checks that this class resolves.
		if (modelName.endsWith("SPH-L710")) {
			intTemp.setAction("android.settings.WIFI_AP_SETTINGS");
		} else {
			intTemp.setAction(Intent.ACTION_MAIN);
			intTemp.setClassName("com.android.settings", "com.android.settings.wifi.mobileap.WifiApSettings");
		}

		returnIntent = intTemp;
		returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return returnIntent;
	}

	@Override
	public boolean connect() {
		Swift.getApplicationContext().startActivity(getMobileApIntent());
		return true;
	}

	@Override
	public boolean disconnect() {
		boolean retVal;


		try {
			Method method;
			WifiManager wm = (WifiManager) Swift.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			method = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			// A null configuration with false asks the hidden method to turn the access point off.
			retVal = (Boolean) method.invoke(wm, null, false);
		} catch (Exception e) {
			// Any failure, including a missing method or a null result failing to unbox, opens the
			// settings screen and reports true, whether or not the hotspot is actually off.
			Swift.getApplicationContext().startActivity(getMobileApIntent());
			retVal = true;
		}

		return retVal;
	}

	@Override
	public void postConnection() {
		Toast msg = Toast.makeText(Swift.getApplicationContext(), Swift.getString("press_back_return_webstudio"),
				Toast.LENGTH_LONG);
		msg.show();
	}

	@Override
	public boolean isUp() {
		Network n = getUpMobileApNetwork();
		return n != null && n.isUp();
	}

	@Override
	public boolean needsAssociatedCheck() {
		return false;
	}


	public static boolean isInstalled() {
		boolean returnVal = false;

		if (modelName.endsWith("SPH-L710")) {
			Log.v(LOGTAG, "Sprint Hotspot is installed - model SPH-L710");

			returnVal = true;
		} else {


			// For other models, installed means that some activity resolves for the explicit
			// settings component built by getMobileApIntent.
			Intent intTemp = getMobileApIntent();
			ResolveInfo info = Swift.getApplicationContext().getPackageManager()
					.resolveActivity(intTemp, PackageManager.MATCH_DEFAULT_ONLY);

			if (info != null) {
				Log.v(LOGTAG, "Sprint Hotspot is installed");
				returnVal = true;
			} else {
				Log.v(LOGTAG, "Sprint Hotspot is not installed");
			}

		}

		return returnVal;

	}

	public static String getMobileApDisplayName() {
		return MarketSpecificModifier.getInstance().modifyString(
				Swift.getApplicationContext().getResources().getString(R.string.mobileap));
	}

	public static Network getUpMobileApNetwork() {
		Network retVal = null;
		WifiManager wm = (WifiManager) Swift.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		try {
			int apState;
			int AP_enabled;
			try {
				Method method = wm.getClass().getMethod("getWifiApState");

				apState = (Integer) method.invoke(wm);

				// The enabled constant is read reflectively as a static field, so a platform that
				// lacks it lands in the catch and the method returns null.
				AP_enabled = wm.getClass().getField("WIFI_AP_STATE_ENABLED").getInt(null);
			} catch (Exception e) {
				Log.w(LOGTAG, "Exception trying to determine if Mobile AP is enabled: " + e.toString());
				return null;
			}

			if (apState != AP_enabled) {
				Log.w(LOGTAG, "WIFI_AP_STATE_ENABLED isn't: " + apState);
			} else {
				retVal = Network.make();
				try {
					// The interface name is not fixed, so it is taken from whichever local
					// interface holds the address packed by hotspotIp.
					java.net.NetworkInterface ni = java.net.NetworkInterface.getByInetAddress(intToInetAddress(hotspotIp()));
					if (ni == null) {
						Log.w(LOGTAG, "getByInetAddress returned null");
						return null;
					}
					// The interface's own up flag is queried only when Swift reports JDK 6
					// compatibility; otherwise the interface is assumed to be up.
					if (Swift.isJDK6Compat()) {
						retVal.setUp(ni.isUp());
					} else {
						retVal.setUp(true);
					}
					retVal.setInterfaceId(ni.getName());
				} catch (SocketException e) {
					Log.w(LOGTAG, "SocketException calling getByInetAddress(): " + e.toString());
					return null;
				}

				WifiConfiguration apNetwork;
				try {
					Method getApConfigurationMethod = wm.getClass().getMethod("getWifiApConfiguration");
					apNetwork = (WifiConfiguration) getApConfigurationMethod.invoke(wm);
				} catch (Exception e) {
					Log.w(LOGTAG, "Exception trying to get Mobile AP configuration: " + e.toString());
					return null;
				}
				// A configuration without a pre-shared key is treated as an open, insecure
				// network.
				if (apNetwork.preSharedKey != null) {
					retVal.setInsecureWifi(false);
				} else {
					retVal.setInsecureWifi(true);
				}
				retVal.setSsid(apNetwork.SSID);
				retVal.setWiFiSignalStrength(11);
				retVal.setWiFi(true);
				retVal.setWiFiAssociated(true);
				retVal.setIpAddress(hotspotIp());
			}

		} catch (IllegalArgumentException e) {
			Log.w(LOGTAG, "IllegalArgumentException returned null");
			retVal = null;
		}

		return retVal;
	}

	@Override
	public boolean isUpAndAssociated() {
		Network n = getUpMobileApNetwork();
		return n != null && n.isUp() && n.isWiFiAssociated();
	}

	@Override
	public String getDisplayName() {
		return getMobileApDisplayName();
	}

	// Packs the dotted hotspot address into an int, first octet in the lowest byte
	private static int hotspotIp() {
		// The address comes from the system setting wifiap_local_ip. Null or dot-free text is
		// logged and yields 0.
		String localIpString = Settings.System.getString(SwiftService.instance().getContentResolver(),
				"wifiap_local_ip");
		int retVal = 0;

		if (localIpString == null || localIpString.indexOf('.') == -1) {
			Log.w(LOGTAG, "Failed to parse IP address: " + localIpString);
		} else {
			String split[] = localIpString.split("\\.");
			for (int i = split.length - 1; i >= 0; i--) {
				retVal = retVal * 256;
				try {
					retVal += Integer.parseInt(split[i]);
				} catch (NumberFormatException e) {
					Log.w(LOGTAG, "hotspotIp: Failed to parse as number: " + split[i] + " - " + e.toString());
				}
			}
		}

		return retVal;
	}

	@Override
	public boolean isHotspot() {
		return true;
	}

}
