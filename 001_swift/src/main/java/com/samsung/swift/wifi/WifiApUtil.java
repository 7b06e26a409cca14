/*
 * Uses the Context's Wi-Fi and connectivity services to say whether Wi-Fi is connected. It also
 * finds the saved network configuration whose SSID matches the current connection.
 */
package com.samsung.swift.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiApUtil {

    private static final String TAG = "WifiApUtil";
    private Context mContext;
    private WifiManager mWifiManager;

    public WifiApUtil(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns true only when a Wi-Fi NetworkInfo exists and reports itself connected. A null info
     * gives false.
     */
    public boolean isWiFiConnect() {
        ConnectivityManager manager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null) {
            return wifi.isConnected();
        }
        else {
            return false;
        }
    }

    public WifiConfiguration getConnectedWifiConfig() {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // Saved configurations keep their SSID in double quotes, so the current SSID is quoted the
        // same way before the comparison. For example, MyNet becomes "MyNet", while an SSID that
        // is already quoted is kept as is.
        int ssidLength = ssid.length();
        // The length check keeps a lone quote character from counting as quoted, so it gets
        // wrapped instead.
        if (ssidLength > 1 && (ssid.charAt(0) == '"') && (ssid.charAt(ssidLength - 1) == '"')) {
            ssid = wifiInfo.getSSID();
        }
        else {
            ssid = "\"" + wifiInfo.getSSID() + "\"";
        }
        // The result is null either when there is no list of saved networks or when no entry
        // matches.
        if (configs == null) {
            return null;
        }
        
        WifiConfiguration connectedConfig = null;
        for(WifiConfiguration c : configs) {
            // The first configuration whose SSID is exactly equal wins, and later duplicates are
            // ignored.
            if(c.SSID.equals(ssid)) {
                connectedConfig = c;
                break;
            }
        }
        return connectedConfig;
    }
    
}
