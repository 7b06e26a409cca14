/*
 * Wraps the Wi-Fi radio as a NetworkInterface and uses the WifiManager system service for every
 * action and query. connect and disconnect switch the radio on or off, and connect also opens the
 * system Wi-Fi settings screen. getCurrentState builds a new WifiStatus from the connection info
 * on each call. isUp, isUpAndAssociated and getSignalStrength all take their answers from it and
 * turn a null state into false or 0. The only state kept between calls is the interface name, read
 * once when the class loads.
 */
package com.samsung.swift.service.network;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.util.AndroidSystemProperties;
import com.samsung.swift.util.MarketSpecificModifier;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.List;

public class WifiNetworkInterface extends NetworkInterface
{
    private static final String LOGTAG = WifiNetworkInterface.class.getSimpleName();
    /**
     * Read once when the class loads from the native property, with null as the fallback, and
     * passed to the superclass as the interface name of every instance.
     */
    public static final String INTERFACENAME = AndroidSystemProperties. getNativeProperty("wifi.interface", null);

    public WifiNetworkInterface ()
    {
        super (INTERFACENAME);
    }

    @Override
    public boolean connect()
    {
        Log.v(LOGTAG, "connect called");
        boolean enabled = true;
        final WifiManager wm = (WifiManager) Swift.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // connect returns false only when setWifiEnabled returns false, and the settings screen
        // opens only after the radio request succeeds.
        if (!wm.setWifiEnabled(true)) {
            Log.w(LOGTAG, "connect: Enabling wifi failed");
            enabled = false;
        }
        else {
            final Intent wsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // The activity is started from the application context rather than from an Activity,
            // and Android allows that only when FLAG_ACTIVITY_NEW_TASK is set.
            wsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Swift.getApplicationContext().startActivity(wsIntent);
        }

        return enabled;
    }

    @Override
    public boolean disconnect()
    {
        Log.v(LOGTAG, "disconnect called");
        final WifiManager wm = (WifiManager) Swift.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns what setWifiEnabled reports, so false means the request to turn the radio off
        // was refused.
        return wm.setWifiEnabled(false);
    }

    @Override
    public boolean needsAssociatedCheck()
    {
            return true;
    }

    static public String getWiFiDisplayName()
    {
        final CharSequence ka = Swift.getApplicationContext().getResources().getText(R.string.ka_wifi);
        return MarketSpecificModifier.getInstance().modifyString(ka.toString());
    }

    /**
     * Returns null when the IP address cannot be mapped to a local interface, and an all-default
     * status when there is no active network or it is not among the configured networks.
     */
    static public WifiStatus getCurrentState()
    {
        final WifiManager wm = (WifiManager) Swift.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo winfo = wm.getConnectionInfo();

        final int activeId = winfo.getNetworkId();
        final WifiStatus ws = new WifiStatus();

        // A network id of -1 means there is no current network, so the all-default status is
        // returned.
        if (activeId != -1)
        {
            List<WifiConfiguration> configs = wm.getConfiguredNetworks();
            // Looks up the network id among the configured networks, so an id not found there
            // yields the default status.
            if (configs != null && !configs.isEmpty() && containsNetworkId(configs, activeId))
            {
                // Verify that there is a network interface associated with the ip address in winfo.
                InetAddress inetaddr;
                try
                {
                    inetaddr = intToInetAddress(winfo.getIpAddress());
                    if (inetaddr == null)
                    {
                        Log.w(LOGTAG, "UnknownHostException InetAddress null");
                        return null;
                    }
                    // "ni" is only checked for null.
                    java.net.NetworkInterface ni = java.net.NetworkInterface.getByInetAddress(inetaddr);
                    if (ni == null)
                    {
                        Log.w(LOGTAG, "getByInetAddress returned null");
                        return null;
                    }
                }
                catch (SocketException e)
                {
                    Log.w(LOGTAG, "SocketException calling getByInetAddress(): " + e.toString());
                    return null;
                }

                // An RSSI of -1 is treated as no valid signal reading.
                int sig = winfo.getRssi();
                if (sig != -1)
                {
                    // calculateSignalLevel maps the dBm reading to levels 0 to 10 for 11 levels,
                    // so -100 or weaker gives 0 and -55 or stronger gives 10.
                    ws.rssi = WifiManager.calculateSignalLevel(sig, ws.MAX_SIGNAL_STRENGTH);
                }
                else {
                    ws.rssi = 0;
                }

                // up and associated are set together from the supplicant state, so any state other
                // than COMPLETED counts as neither.
                if (winfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    ws.associated = true;
                    ws.up = true;
                }
                else {
                    ws.associated = false;
                    ws.up = false;
                }
                // Stores the raw int address, not the InetAddress that was built for the interface
                // check above.
                ws.ipaddress = winfo.getIpAddress();
                ws.ssid = winfo.getSSID();
            }
        }

        return ws;
    }

    /**
     * Scans the list in order and skips null entries instead of dereferencing them.
     */
    private static boolean containsNetworkId(List<WifiConfiguration> configs, int networkId)
    {
        for (WifiConfiguration config : configs) {
            if (config != null && config.networkId == networkId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDisplayName()
    {
        return WifiNetworkInterface.getWiFiDisplayName();
    }

    public static boolean isInstalled()
    {
        // Always installed.
        return true;
    }

    @Override
    public boolean isUpAndAssociated() 
    {
        // Each call queries WifiManager again, and a null state from an unmapped address reads as
        // not connected.
        WifiStatus ws = getCurrentState();
        return ws == null ? false : ws.up && ws.associated;
    }

    @Override
    public boolean isUp() 
    {
        WifiStatus ws = getCurrentState();
        return ws == null ? false : ws.up;
    }

    static public float getSignalStrength()
    {
        WifiStatus ws = getCurrentState();
        // Returns the 0 to 10 level, not a dBm value, and 0 covers both a null state and a missing
        // reading.
        return ws == null ? 0 : ws.rssi;
    }

    @Override
    public boolean isHotspot()
    {
        // Always false for a Wi-Fi network.
        return false;
    }
}
