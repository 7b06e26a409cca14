/*
 * Describes one network interface through a native peer object and fills it from Android's
 * java.net and WifiManager data. Every property getter and setter is native, and the handle in
 * peer is allocated by create() and freed by destroy() on finalization. A static cache holds the
 * up WiFi network, chosen first from any installed hotspot provider and otherwise from the plain
 * WiFi interface. Both findServerNetwork and refreshState go through populateNetwork for interface
 * facts and then populateNetworkWifiInfo. That second step decides whether the interface is the
 * active hotspot or the WiFi station and sets the SSID, security and signal fields.
 */
package com.samsung.swift.security;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.service.NativeComponents;
import com.samsung.swift.service.network.MobileAp21NetworkInterface;
import com.samsung.swift.service.network.MobileAp22NetworkInterface;
import com.samsung.swift.service.network.SprintHotspotNetworkInterface;
import com.samsung.swift.service.network.VerizonHotspotNetworkInterface;
import com.samsung.swift.service.network.WifiNetworkInterface;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class NetworkImpl extends Network {
	private static final String LOGTAG = NetworkImpl.class.getSimpleName();
	
	/**
	 * Native handle, 0 until a constructor sets it; finalize passes it to destroy.
	 */
	private long peer = 0;
	
	/**
	 * Wraps a handle that already exists instead of allocating a new one.
	 */
	private NetworkImpl(long peer) {
		this.peer = peer;
	}
	
	/**
	 * NativeComponents.instance() runs before create(), so its setup is done before the first
	 * native call for a new object.
	 */
	protected NetworkImpl() {
		NativeComponents.instance();
		this.peer = create();
	}
	
	/**
	 * Frees the native peer when the garbage collector reclaims this object.
	 */
	@Override
	protected void finalize() throws Throwable {
		destroy(peer); 
		super.finalize();
	}

	/**
	 * Last network chosen by refresUpWiFiNetwork; it is written and read only under the class
	 * lock.
	 */
	private static NetworkImpl upWiFiNetwork;
	
	/**
	 * Recomputes the cache before returning it, so each call reflects the interfaces as they are
	 * now.
	 */
	public static synchronized NetworkImpl upWiFiNetwork() {
		refresUpWiFiNetwork();
		return upWiFiNetwork;
	}

	/**
	 * Tries the hotspot providers in a fixed priority: Verizon, then Sprint, then MobileAp22, then
	 * MobileAp21. The first installed one that reports a non-null network wins. If none does, the
	 * plain WiFi interface state is wrapped via Network.make, whose result must be a NetworkImpl
	 * or the cast throws.
	 */
	public static synchronized void refresUpWiFiNetwork() {
		if (VerizonHotspotNetworkInterface.isInstalled()) {
			NetworkImpl network = (NetworkImpl)VerizonHotspotNetworkInterface.getUpMobileApNetwork();
			if (network != null) {
				upWiFiNetwork = network;
				return;
			}
		}
		if (SprintHotspotNetworkInterface.isInstalled()) {
			NetworkImpl network = (NetworkImpl)SprintHotspotNetworkInterface.getUpMobileApNetwork();
			if (network != null) {
				upWiFiNetwork = network;
				return;
			}
		}
		if (MobileAp22NetworkInterface.isInstalled()) {
			NetworkImpl network = (NetworkImpl)MobileAp22NetworkInterface.getUpMobileApNetwork();
			if (network != null) {
				upWiFiNetwork = network;
				return;
			}
		}
		if (MobileAp21NetworkInterface.isInstalled()) {
			NetworkImpl network = (NetworkImpl)MobileAp21NetworkInterface.getUpMobileApNetwork();
			if (network != null) {
				upWiFiNetwork = network;
				return;
			}
		}
		upWiFiNetwork = (NetworkImpl)Network.make(WifiNetworkInterface.getCurrentState(), WifiNetworkInterface.INTERFACENAME);
	}

	/**
	 * Builds a new NetworkImpl for the interface holding the hotspot's IP when a hotspot is up,
	 * else the one holding the WiFi station IP, else loopback. Returns null on a SocketException
	 * or when even lo cannot be found.
	 */
	public static synchronized NetworkImpl findServerNetwork() {
		Log.v(LOGTAG, "java findServerNetwork()");
		NetworkInterface ni = null;
		
		WifiManager wifiManager = (WifiManager)Swift.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		try {
			// The hotspot takes precedence over station WiFi. hotspotIp() refreshes the cached up
			// network, and the int IP is turned back into an address so its interface can be
			// looked up.
			if (hotspotActive(wifiManager)) {
				Log.v(LOGTAG, "findServerNetwork: hotspot active");
				ni = NetworkInterface.getByInetAddress(com.samsung.swift.service.network.NetworkInterface.intToInetAddress(hotspotIp()));
			} else if (wifiManager.isWifiEnabled()) {
				Log.v(LOGTAG, "findServerNetwork: wifi active");
				WifiInfo wi = getActiveWifiInfo();
				ni = NetworkInterface.getByInetAddress(com.samsung.swift.service.network.NetworkInterface.intToInetAddress(wi.getIpAddress()));
			}
			// Reached when WiFi and hotspot are both off, or when no interface owns the address.
			if (ni == null) {
				ni = NetworkInterface.getByName("lo");
			}
		} catch (java.net.SocketException e) {
			Log.w(LOGTAG, "SocketException trying to call getByInetAddress: " + e.toString());
			return null;
		}
		if (ni == null) {
			Log.w(LOGTAG, "NetworkInterface.getByInetAddress failed, cannot find server network");
			return null;
		}

		// A fresh native peer is allocated; if populating fails partway, the caller still gets the
		// object with whatever fields were already set.
		NetworkImpl serverNetwork = new NetworkImpl();
		
		populateNetwork(serverNetwork, ni); // ignore errors
		populateNetworkWifiInfo(serverNetwork, wifiManager); // ignore errors

		return serverNetwork;
	}

	/**
	 * Re-reads this network's interface by its stored name. Returns 2 when the name is null or
	 * empty and 5 when the lookup throws. A missing interface is not an error: it marks the
	 * network down and returns 0. Otherwise the codes from the two populate steps are passed
	 * through.
	 */
	@Override
	public int refreshState() {
		int errno = 0;

		String interfaceId = getInterfaceId();
		if (interfaceId == null || interfaceId.equals("")) {
			Log.w(LOGTAG, "refreshState: null or blank interfaceId; giving up");
			return 2;
		}

		NetworkInterface networkInterface;
		try {
			networkInterface = NetworkInterface.getByName(interfaceId);
		}
		catch (java.net.SocketException e) {
			Log.w(LOGTAG, "refreshState: socketException calling NetworkInterface.getByName: " + e.toString());
			return 5;
		}
		
		if (networkInterface == null) {
			Log.v(LOGTAG, "Failed to find interface. Assume it's down");
			setUp(false);
			return 0;
		}
		
		errno = populateNetwork(this, networkInterface);
		if (errno != 0) {
			return errno;
		}

		WifiManager wifiManager = (WifiManager)Swift.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		errno = populateNetworkWifiInfo(this, wifiManager);
		if (errno != 0) {
			return errno;
		}

		return 0;
	}

	/**
	 * Copies the name and IPv4 address into the network. Up state, MAC, loopback and
	 * point-to-point are copied only when Swift.isJDK6Compat() holds. Returns 5 if any call
	 * throws, and fields set before the failure stay in place.
	 */
	private static int populateNetwork(Network network, NetworkInterface networkInterface) {
		int errno = 0;

		try {
			network.setInterfaceId(networkInterface.getName());
			if(Swift.isJDK6Compat()) {
				network.setUp(networkInterface.isUp());
				networkInterface.getHardwareAddress();
				network.setMacAddress(networkInterface.getHardwareAddress());
				network.setLoopback(networkInterface.isLoopback());
				network.setPointToPoint(networkInterface.isPointToPoint());
			}
			int ipAddress = getInetAddressInt(networkInterface);
			network.setIpAddress(ipAddress);
		}
		catch (java.net.SocketException e) {
			Log.w(LOGTAG, "refreshState: socketException getting NetworkInterface parameters: " + e.toString());
			return 5;
		}
		return 0;
	}

	/**
	 * Looks up getWifiApConfiguration by reflection; if the method is absent or the call fails,
	 * the result is null.
	 */
	private static WifiConfiguration getHotspotWifiConfiguration(WifiManager wifiManager) {
		WifiConfiguration config;
		try {
			Method getApConfigurationMethod = wifiManager.getClass().getMethod("getWifiApConfiguration");
			config = (WifiConfiguration)getApConfigurationMethod.invoke(wifiManager);
		} catch (Exception e) {
			Log.w(LOGTAG, "getWifiApConfiguration: exception: " + e.toString());
			return null;
		}
		return config;
	}
	
	/**
	 * Calls isWifiApEnabled by reflection; any failure, including a missing method, counts as the
	 * hotspot being off.
	 */
	private static boolean hotspotActive(WifiManager wifiManager) {
		try {
			Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
			return ((Boolean)method.invoke(wifiManager)).booleanValue();
		} catch (Exception e) {
			Log.w(LOGTAG, "hotspotActive: exception: " + e.toString());
		}
		return false;
	}

	/**
	 * Refreshes the cached up network as a side effect, so each call repeats the provider checks.
	 */
	private static int hotspotIp() {
		return upWiFiNetwork().getIpAddress();
	}

	/**
	 * Both WiFi flags are cleared first, so a network that matches neither the hotspot nor the
	 * station interface ends up non-WiFi. Every path returns 0.
	 */
	private static int populateNetworkWifiInfo(Network network, WifiManager wifiManager) {
		network.setWiFi(false);
		network.setWiFiAssociated(false);

		// decide if we are active through the hotspot or through the wifi

		if (hotspotActive(wifiManager)) {
			Log.v(LOGTAG, "Hotspot active");
			// Only the interface whose IP equals the hotspot's gets the hotspot fields; other
			// interfaces keep the cleared flags.
			if (network.getIpAddress() == hotspotIp()) {
				Log.v(LOGTAG, "populateNetworkWifiInfo: This is the Hotspot");
				network.setWiFi(true);
				network.setWiFiAssociated(true);

				WifiConfiguration config = getHotspotWifiConfiguration(wifiManager);
				if (config == null) {
					Log.w(LOGTAG, "populateNetworkWifiInfo: getHotspotWifiConfiguration failed");
					// The network stays marked as WiFi and associated, but its SSID and security
					// fields are left unset.
					return 0;
				}

				network.setSsid(config.SSID);

				if (config.BSSID != null) {
					network.setBssid(config.BSSID);
				}

				// a hotspot without a pre-shared key is marked as insecure
				if (config.preSharedKey == null || config.preSharedKey.length() == 0) {
					Log.v(LOGTAG, "Hotpsot is insecure");
					network.setInsecureWifi(true);
				} else {
					Log.v(LOGTAG, "Hotpsot is secure");
					network.setInsecureWifi(false);
				}

				// we don't know anything of interest about the client side
				// associated devices
				network.setWiFiSignalStrength((float)11.0);
			}
			
		} else if (wifiManager.isWifiEnabled()) {
			Log.v(LOGTAG, "populateNetworkWifiInfo: wifi active");
			WifiInfo wi = getActiveWifiInfo();
			// The station is matched by MAC. Our bytes are formatted as upper-case colon-separated
			// hex so they can equal the upper-cased string WifiInfo reports, e.g. bytes 0x0a,0xff
			// give "0A:FF".
			String ourMac = parseMacAddress(network.getMacAddress()); 
			String wiMac = wi.getMacAddress().toUpperCase();
			if (ourMac.equals(wiMac)) {
				Log.v(LOGTAG, "populateNetworkWifiInfo: This is the wifi");
				network.setWiFi(true);

				// Associated only once the supplicant reports COMPLETED; in any other state the
				// flag stays false.
				if (wi.getSupplicantState() == SupplicantState.COMPLETED) {
					network.setWiFiAssociated(true);
				}
				network.setSsid(wi.getSSID());
				int rssi = wi.getRssi();
				// An RSSI of -1 gives strength 0. Otherwise calculateSignalLevel with 11 levels
				// maps it onto 0 to 10, below the 11.0 the hotspot branch uses.
				if (rssi != -1) {
					int signalStrength = WifiManager.calculateSignalLevel(rssi, 11);
					network.setWiFiSignalStrength(signalStrength);
				} else {
					network.setWiFiSignalStrength((float)0.0);
				}

				// Insecure when the connected BSSID's scan result lacks WPA or the BSSID is not
				// among the scan results.
				network.setInsecureWifi(!isEncrypted(wi.getBSSID()));
			}
			
		} else {
			// With neither hotspot nor WiFi on, the SSID and signal are cleared too; the other
			// branches leave them untouched when the interface doesn't match.
			network.setWiFi(false);
			network.setSsid("");
			network.setInsecureWifi(false);
			network.setWiFiSignalStrength((float)0.0);
		}
		
		return 0;
	}

	/**
	 * A null array gives an empty string; otherwise each byte becomes two upper-case hex digits,
	 * joined by colons.
	 */
	private static String parseMacAddress(byte[] in) {
		String out;
		if (in == null) {
			out = new String();
		} else {
			out = new String();
			for (byte b : in) {
				if (out.length() > 0) {
					out += ":";
				}
				out += String.format("%02X", b);
			}
		}
		return out;
	}

	private static int getInetAddressInt(NetworkInterface networkInterface) {
		Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
		int out = 0;

		while (inetAddresses.hasMoreElements()) {
			InetAddress address = inetAddresses.nextElement();
			if (!(address instanceof Inet4Address)) {
				continue;
			}

			Inet4Address addressfour = (Inet4Address)address;


			byte[] arr = addressfour.getAddress();
			// A last octet of 128 or more pushes the value past Integer.MAX_VALUE; Java's wrapping
			// keeps all four bytes in the int, which then reads as negative.
			for (int i = arr.length; i > 0; i--) {
				int digit = arr[i-1] & 0xff;
				out = (out * 256) + digit;
			}
			break;
		}

		return out;
	}

	private static WifiInfo getActiveWifiInfo() {
		WifiManager wifiManager = (WifiManager)Swift.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		return wifiManager.getConnectionInfo();
	}

	/**
	 * Searches the last scan results for the BSSID. Only a capabilities string containing "WPA"
	 * counts as encrypted, and a BSSID not found returns false.
	 */
	private static boolean isEncrypted(String bssid) {
		WifiManager wifiManager = (WifiManager)Swift.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> networkList = wifiManager.getScanResults();

		Log.v(LOGTAG, "isEncrypted: searching for bssid " + bssid);
		for (ScanResult network : networkList) {
			if (!network.BSSID.equals(bssid)) {
				continue;
			}

			Log.v(LOGTAG, "isEncrypted: found bssid " + bssid);
			if (network.capabilities.contains("WPA")) {
				Log.v(LOGTAG, "isEncrypted: has WPA");
				return true;
			}
			Log.v(LOGTAG, "isEncrypted: no WPA");
			return false;
		}

		Log.v(LOGTAG, "isEncrypted: not found");
		return false;
	}

	/**
	 * create returns the handle kept in peer, and destroy frees it; every Network accessor below
	 * is implemented natively rather than in Java.
	 */
	private static native long create();
	private native void destroy(long peer);
	@Override
	public native String getInterfaceId();
	@Override
	public native void setInterfaceId(String interfaceId);
	@Override
	public native boolean isPointToPoint();
	@Override
	public native void setPointToPoint(boolean isPointToPoint);
	@Override
	public native boolean isLoopback();
	@Override
	public native void setLoopback(boolean isLoopback);
	@Override
	public native byte[] getMacAddress();
	@Override
	public native void setMacAddress(byte[] macAddress);
	@Override
	public native int getIpAddress();
	@Override
	public native void setIpAddress(int ipAddress);
	@Override
	public native boolean isUp();
	@Override
	public native void setUp(boolean isUp);
	@Override
	public native boolean isWiFi();
	@Override
	public native void setWiFi(boolean isWiFi);
	@Override
	public native boolean isWiFiAssociated();
	@Override
	public native void setWiFiAssociated(boolean isWiFiAssociated);
	@Override
	public native String getSsid();
	@Override
	public native void setSsid(String ssid);
	@Override
	public native boolean isInsecureWifi();
	@Override
	public native void setInsecureWifi(boolean insecureWifi);
	@Override
	public native long getLastAccessTime();
	@Override
	public native long getExpirationTimestamp();
	@Override
	public native boolean isWhiteListed();
	@Override
	public native void setWhiteListed(boolean whiteListed);
	@Override
	public native boolean isBlackListed();
	@Override
	public native void setBlackListed(boolean blackListed);
	@Override
	public native void setInfiniteExpiration();
	@Override
	public native void setLongExpiration();
	@Override
	public native void setShortExpiration();
	@Override
	public native String getBssid();
	@Override
	public native boolean isDeletable();
	@Override
	public native void setBssid(String bssid);
	@Override
	public native float getWiFiSignalStrength();
	@Override
	public native void setWiFiSignalStrength(float WiFiSignalStrength);
	@Override
	public native boolean loadIpAddressMacAddress();
}
