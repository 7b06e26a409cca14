/*
 * Describes a network interface that the security code tracks: its addresses, Wi-Fi link state and
 * signal, SSID and BSSID, white and black list marks, and expiry, all as abstract accessors.
 * Instances come from the factories, which return NetworkImpl, and the constructor first loads the
 * native components. One factory copies a Wi-Fi or hotspot status snapshot into a new instance.
 * getDisplayName picks the label shown for a network from its loopback flag, SSID and interface
 * name.
 */
package com.samsung.swift.security;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.service.NativeComponents;
import com.samsung.swift.service.network.MobileAp21NetworkInterface;
import com.samsung.swift.service.network.MobileAp22NetworkInterface;
import com.samsung.swift.service.network.WifiNetworkInterface;
import com.samsung.swift.service.network.WifiStatus;
import com.samsung.swift.util.MarketSpecificModifier;

public abstract class Network {

	public abstract boolean isLoopback();
	public abstract void setLoopback(boolean isLoopback);
	public abstract boolean isPointToPoint();
	public abstract void setPointToPoint(boolean isPointToPoint);
	public abstract byte[] getMacAddress();
	public abstract void setMacAddress(byte[] macAddress);
	public abstract boolean isWiFi();
	public abstract boolean isUp();
	public abstract void setUp(boolean isUp);

	public abstract int refreshState();
	public abstract boolean loadIpAddressMacAddress();

	public abstract String getSsid();
	public abstract void setSsid(String ssid);
	public abstract String getInterfaceId();
	public abstract void setInterfaceId(String interfaceId);
	public abstract boolean isWhiteListed();
	public abstract void setWhiteListed(boolean whiteListed);
	public abstract boolean isBlackListed();
	public abstract void setBlackListed(boolean blackListed);
	public abstract int getIpAddress();
	public abstract void setIpAddress(int ipAddress);
	public abstract String getBssid();

	public abstract void setBssid(String bssid);
	public abstract long getExpirationTimestamp();
	public abstract long getLastAccessTime();
	public abstract void setInsecureWifi(boolean insecure);
	public abstract boolean isInsecureWifi();
	public abstract boolean isWiFiAssociated();
	public abstract void setWiFiAssociated(boolean associated);
	public static final int MAX_SIGNAL_STRENGTH=11;

	public abstract float getWiFiSignalStrength();
	public abstract void setWiFiSignalStrength(float signal);

	public abstract boolean isDeletable();
	public abstract void setShortExpiration();
	public abstract void setLongExpiration();
	public abstract void setInfiniteExpiration();
	public abstract void setWiFi(boolean isWiFi);

	/**
	 * Package-private, so subclasses come from this package. NativeComponents.instance() runs
	 * before any subclass field initializers.
	 */
	Network() {
		NativeComponents.instance();//make sure native peer is loaded
	}

	public static Network make()
	{
		return new NetworkImpl();
	}

	/**
	 * The network that a Wi-Fi or hotspot state snapshot describes; null when there is no
	 * snapshot.
	 */
	public static Network make(WifiStatus ws, String interfaceId)
	{
		if (ws == null) {
			return null;
		}
		Network network = make();
		network.setInterfaceId(interfaceId);
		// Every network built here is marked Wi-Fi, hotspot snapshots included.
		network.setWiFi(true);
		network.setUp(ws.up);
		network.setWiFiAssociated(ws.associated);
		// The snapshot's rssi goes into the signal strength as is, without scaling.
		network.setWiFiSignalStrength(ws.rssi);
		network.setSsid(ws.ssid);
		network.setIpAddress(ws.ipaddress);
		return network;
	}

	/**
	 * Tries the checks in order: the loopback label, then a non-empty SSID, then the interface
	 * name. With an empty or null SSID it expects getInterfaceId() to be non-null, and an empty id
	 * gives the unnamed label.
	 */
	public String getDisplayName() {
		if (isLoopback()) {
			return Swift.getString(R.string.loopback).toString();
		}
		String displayName = getSsid(); //usual menu entry
		if ((displayName==null || displayName.length() ==0 ) && getInterfaceId().length() == 0) {
			return Swift.getString(R.string.unnamedNetwork).toString();
		}
		if ((displayName == null || displayName.length() == 0) && getInterfaceId().length() > 0) {
			String name = getInterfaceId();
			// Named interfaces map as follows: the Wi-Fi interface gets its own display name, a
			// matching hotspot interface gets the mobile AP label passed through the market
			// modifier, and anything else shows the raw id. For example, an empty SSID with id
			// "wl0.1", the 2.2 check not matching and the 2.1 hotspot installed gives the mobile
			// AP label; without the 2.1 hotspot it gives "wl0.1" itself.
			if (WifiNetworkInterface.INTERFACENAME.equals(name)) {
				return WifiNetworkInterface.getWiFiDisplayName();
			}
			if (MobileAp22NetworkInterface.isInstalled() && MobileAp22NetworkInterface.nameMatches(name)) {
				return MarketSpecificModifier.getInstance().modifyString(Swift.getString(R.string.mobileap).toString());
			}
			if (MobileAp21NetworkInterface.isInstalled() && "wl0.1".equals(name)) {
				return MarketSpecificModifier.getInstance().modifyString(Swift.getString(R.string.mobileap).toString());
			} else {
				return name;
			}
		} else
			return displayName;
	}
}
