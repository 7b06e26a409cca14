/*
 * Represents the device's own mobile access point as a network interface named INTERFACENAME, and
 * reads its state from native system properties. connect and disconnect only open the access point
 * settings screen and leave the toggling to the user. postConnection then shows a toast asking the
 * user to press back. isUp and isUpAndAssociated rebuild the Network through getUpMobileApNetwork
 * on every call, so nothing is cached between checks.
 */
package com.samsung.swift.service.network;

import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.security.Network;
import com.samsung.swift.util.AndroidSystemProperties;
import com.samsung.swift.util.MarketSpecificModifier;

public class MobileAp21NetworkInterface extends NetworkInterface {

	public static final String INTERFACENAME = "wl0.1";

	public MobileAp21NetworkInterface() {
		super(INTERFACENAME);
	}

	private Intent getMobileApIntent() {
		Intent intent = new Intent("android.intent.action.MOBILEAP_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	public boolean connect() {
		Swift.getApplicationContext().startActivity(getMobileApIntent());
		return true;
	}

	@Override
	public boolean disconnect() {
		Swift.getApplicationContext().startActivity(getMobileApIntent());
		return true;
	}
	
	@Override
	public boolean needsAssociatedCheck() {
		return true;
	}

	@Override
	public void postConnection() {
		Toast msg = Toast.makeText(Swift.getApplicationContext(),Swift.getString("press_back_return_webstudio"),Toast.LENGTH_LONG);
		msg.show();
	}

	public static boolean isInstalled() {
		// Only whether the property exists matters: a device without it returns the null default
		// and counts as not installed.
		String status = AndroidSystemProperties.getNativeProperty("mobileap.enable.status", null);
		return status != null;
	}

	public static String getMobileApDisplayName() {
		String model = Build.MODEL;
		// Models whose name ends in any of these three suffixes get the mobileap2 label, and all
		// others get mobileap.
		if (model.endsWith("I9000") || model.endsWith("M110S") || model.endsWith("M220L")) {
			return MarketSpecificModifier.getInstance().modifyString(
					Swift.getApplicationContext().getResources().getString(R.string.mobileap2));
		} else {
			return MarketSpecificModifier.getInstance().modifyString(
					Swift.getApplicationContext().getResources().getString(R.string.mobileap));
		}

	}

	public static Network getUpMobileApNetwork() {
		Network network;
		// A missing property yields the default 0, which is handled like any value other than 1:
		// no network is returned.
		int mobileAp = AndroidSystemProperties.getNativeProperty("mobileap.enable.status", 0);
		if (mobileAp != 1) {
			network = null;
		} else {
			try {
				network = Network.make();
				network.setWiFi(true);
				network.setInterfaceId(INTERFACENAME);

				// If the interface addresses cannot be loaded, the access point is reported as
				// down even though the property says it is enabled.
				if (!network.loadIpAddressMacAddress()) {
					network = null;
				} else {
					network.setSsid(AndroidSystemProperties.getNativeProperty("mobileap.ssid.value", ""));
					network.setInsecureWifi(false);
					network.setWiFiSignalStrength(11);
					network.setWiFiAssociated(true);
				}
			} catch (IllegalArgumentException e) {
				network = null;
			}
		}

		return network;
	}

	@Override
	public boolean isUp() {
		return getUpMobileApNetwork() != null;
	}

	@Override
	public boolean isUpAndAssociated() {
		Network network = getUpMobileApNetwork();
		return network != null && network.isWiFiAssociated();
	}

	@Override
	public String getDisplayName() {
		return getMobileApDisplayName();
	}

	@Override
	public boolean isHotspot() {
		return true;
	}

}
