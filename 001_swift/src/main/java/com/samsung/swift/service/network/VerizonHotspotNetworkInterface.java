/*
 * Represents the hotspot on a single handset model, matched by isInstalled, and reaches it through
 * hidden WifiManager methods called by reflection, so the constructor passes an empty interface
 * name. getUpMobileApNetwork checks the access point state and locates the local interface holding
 * the fixed address from hotspotIp. It then copies the access point configuration into a Network.
 * isUp and isUpAndAssociated rebuild that Network on each call. connect opens the hotspot settings
 * screen, and disconnect tries to turn the access point off directly before falling back to that
 * screen.
 */
package com.samsung.swift.service.network;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.security.Network;
import com.samsung.swift.util.MarketSpecificModifier;

import java.lang.reflect.Method;
import java.net.SocketException;

public class VerizonHotspotNetworkInterface extends NetworkInterface {
	private static final String LOGTAG = VerizonHotspotNetworkInterface.class.getSimpleName();

	private static final String modelName = Build.MODEL;

	public VerizonHotspotNetworkInterface() {
		super("");
	}

	private static Intent getMobileApIntent() {
		Intent returnIntent;
		Intent intTemp = new Intent();
		// Every model uses the settings action here; no activity class is named.
		intTemp.setAction("android.settings.WIFI_AP_SETTINGS");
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
			// A null configuration with false asks the hidden method to switch the access point
			// off.
			retVal = (Boolean) method.invoke(wm, null, false);
		} catch (Exception e) {
			// Any exception, including a missing method or a null result that fails to unbox,
			// opens the settings screen and reports true without confirming the hotspot is off.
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

		// Installation is decided by the model suffix alone; no intent is resolved, so any other
		// model reports false even if it has a hotspot.
		if (modelName.endsWith("SCH-I535")) {
			Log.v(LOGTAG, "Verizon Hotspot is installed - model SCH-I535");
			returnVal = true;
		} else {
			Log.v(LOGTAG, "Verizon Hotspot is not installed");
			returnVal = false;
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

		int apState;
		int WIFI_AP_STATE_ENABLED;
		try {

			Method method = wm.getClass().getMethod("getWifiApState");
			apState = (Integer) method.invoke(wm);
			// The enabled value is read reflectively from a static field. If either lookup fails,
			// the method returns null rather than guessing the state.
			WIFI_AP_STATE_ENABLED = wm.getClass().getField("WIFI_AP_STATE_ENABLED").getInt(null);
		} catch (Exception e) {
			Log.w(LOGTAG, "Exception trying to determine if Mobile AP is enabled: " + e.toString());
			return null;
		}

		// Any state other than enabled only logs, and the method returns null.
		if (apState != WIFI_AP_STATE_ENABLED) {
			Log.w(LOGTAG, "WIFI_AP_STATE_ENABLED isn't: " + apState);
		} else {
			retVal = Network.make();

			try {
				// The interface name comes from whichever local interface holds the fixed hotspot
				// address; if no interface holds it, the result is null.
				java.net.NetworkInterface ni = java.net.NetworkInterface.getByInetAddress(intToInetAddress(hotspotIp()));
				if (ni == null) {
					Log.w(LOGTAG, "getByInetAddress returned null");
					return null;
				}
				// The interface's own up flag is used directly, without any compatibility check
				// first.
				retVal.setUp(ni.isUp());
				retVal.setInterfaceId(ni.getName());
			} catch (SocketException e) {
				Log.w(LOGTAG, "SocketException calling getByInetAddress(): " + e.toString());
				return null;
			}

			WifiConfiguration apNetwork;
			try {
				Method method2 = wm.getClass().getMethod("getWifiApConfiguration");
				apNetwork = (WifiConfiguration) method2.invoke(wm);
			} catch (Exception e) {
				Log.w(LOGTAG, "Exception trying to get Mobile AP configuration: " + e.toString());
				return null;
			}

			// Without a pre-shared key, the network is marked as open and insecure.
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

	// Fixed hotspot address, first octet in the lowest byte
	private static int hotspotIp() {
		// Packed in the same byte order that NetworkInterface.intToInetAddress and setIpAddress receive in
		// the Sprint variant.
		return 19638464;
	}

	@Override
	public boolean isHotspot() {
		return true;
	}
}
