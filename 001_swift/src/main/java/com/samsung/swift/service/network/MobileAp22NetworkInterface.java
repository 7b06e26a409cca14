/*
 * Drives the platform's stock mobile hotspot. It opens a hotspot settings screen chosen by SDK
 * level, checks that the screen can be resolved, and reads the hotspot state through hidden
 * WifiManager members reached by reflection. The hotspot address is a fixed value picked by model.
 * getCurrentState uses that address to find the local interface and fills a WifiStatus, which
 * isUp, isUpAndAssociated and getUpMobileApNetwork build on. No state is kept between calls; each
 * call queries the system afresh.
 */
package com.samsung.swift.service.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import java.util.List;

public class MobileAp22NetworkInterface extends NetworkInterface {
    private static final String LOGTAG = MobileAp22NetworkInterface.class.getSimpleName();

    public MobileAp22NetworkInterface() {
        super("");
    }

    /**
     * Picks the settings entry point by SDK level: a settings action from Jelly Bean on, an
     * explicit TetherSettings component from Honeycomb, WifiApSettings from Froyo, and the general
     * Wi-Fi settings before that. EXCLUDE_FROM_RECENTS keeps the screen out of the recent-tasks
     * list once the user leaves it.
     */
    private static Intent getMobileApIntent() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent = new Intent();
            intent.setAction("android.settings.WIFI_AP_SETTINGS");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent = new Intent("android.intent.action.MAIN");
            ComponentName com
            = new ComponentName("com.android.settings","com.android.settings.TetherSettings");
            intent.setComponent(com);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiApSettings");
        } else {
            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    @Override
    public boolean connect() {
        // Only opens the settings screen for the user to switch the hotspot on; true does not mean
        // the hotspot is up.
        Swift.getApplicationContext().startActivity(getMobileApIntent());
        return true;
    }

    @Override
    public boolean disconnect() {
        boolean success;

        try {
            // - WifiManager is responsible for turning on or off the hotspot, or
            // getting the Wi-Fi hotspot state.
            // - WifiConfiguration includes information of the hotspot. This class is
            // required for turning on/off the hotspot.
            WifiManager wifiManager = (WifiManager)Swift.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            // Calls the hidden setWifiApEnabled with a null configuration and false to switch the
            // hotspot off, and passes its Boolean result through.
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            success = ((Boolean)method.invoke(wifiManager, null, false));

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is reported as success after opening the settings screen so the user can
            // switch the hotspot off there.
            success = true;

            // Error turning off mobile hotspot
            Swift.getApplicationContext().startActivity(getMobileApIntent());
        }

        return success;
    }

    // After applet activity launches Mobile AP settings, in case there is something
    // custom-specific that the user need to be aware of, display it in a Toast manner.
    @Override
    public void postConnection() {
        // Overrides the default launch of AppletActivity with a long Toast telling the user how to
        // get back.
        Context appContext = Swift.getApplicationContext();
        Toast msg = Toast.makeText(appContext,
                Swift.getString("ka_press_back_return_webstudio"),
                Toast.LENGTH_LONG);
        msg.show();
    }

    @Override
    public boolean needsAssociatedCheck() {
        return false;
    }

    public static boolean isInstalled() {
        Intent intent = getMobileApIntent();
        // Installed means at least one activity resolves the same intent connect would start, so
        // the answer follows the SDK branch in getMobileApIntent.
        List<ResolveInfo> resolveList = Swift.getApplicationContext().getPackageManager()
                .queryIntentActivities(intent, 0);

        if (resolveList.size() > 0) {
            Log.v(LOGTAG, "Mobile AP is installed");
            return true;
        } else {
            Log.v(LOGTAG, "Mobile AP is not installed");
            return false;
        }
    }

    public static String getMobileApDisplayName() {
        String name;

        String model = Build.MODEL;
        // Models whose name ends in one of these suffixes use the ka_mobile_ap string as it is;
        // all others get the hotspot string after market-specific rewriting.
        if (model.endsWith("I9000") || model.endsWith("M110S") || model.endsWith("M220L")) {
            name = Swift.getApplicationContext().getResources()
                    .getString(R.string.ka_mobile_ap);
        } else {
            name = Swift.getApplicationContext().getResources()
                    .getString(R.string.ka_mobile_wifi_hotspot);
            name = MarketSpecificModifier.getInstance().modifyString(name);
        }

        return name;
    }

    public static WifiStatus getCurrentState() {
        WifiManager wm
            = (WifiManager)Swift.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            Method method;
            method = wm.getClass().getMethod("getWifiApState");
            // getWifiApState and WIFI_AP_STATE_ENABLED are hidden, so both are reached by
            // reflection; any failure lands in the outer handler and yields null.
            int apState = (Integer) method.invoke(wm);
            int wifiApStateEnabled = wm.getClass()
                    .getField("WIFI_AP_STATE_ENABLED").getInt(null);

            WifiStatus ws = new WifiStatus();
            // A hotspot that is not enabled returns a WifiStatus with its default field values
            // rather than null.
            if (apState != wifiApStateEnabled) {
                Log.w(LOGTAG, "getCurrentState() wifiApStateEnabled : " + wifiApStateEnabled);
                Log.w(LOGTAG, "getCurrentState() apState : " + apState);
                Log.w(LOGTAG, "WIFI_AP_STATE_ENABLED isn't: " + apState);
            } else {
                try {
                    // No local interface holding the fixed hotspot address means the hotspot is
                    // enabled but not yet up.
                    java.net.NetworkInterface ni = java.net.NetworkInterface
                            .getByInetAddress(intToInetAddress(hotspotIp()));
                    if (ni == null) {
                        Log.w(LOGTAG, "getByInetAddress returned null");

                        ws.up = false;
                        return ws;
                    }

                    // NetworkInterface.isUp needs Java 6; without it the hotspot is assumed up.
                    if (Swift.isJDK6Compat()) {
                        Log.w(LOGTAG, "getCurrentState() ni != null && isJDK6Compat() == true");
                        ws.up = ni.isUp();
                    } else {

                        // isUp() is not available, so assume the hotspot is up
                        Log.w(LOGTAG, "getCurrentState() We will base isUp with WiFi associated");
                        ws.up = true;
                    }

                } catch (SocketException e) {
                    Log.w(LOGTAG, "SocketException calling getByInetAddress(): "
                            + e.toString());
                    return null;
                } catch (Exception e) {
                    Log.w(LOGTAG, "Exception calling getByInetAddress(): " 
                            + e.toString());
                    return null;
                }

                WifiConfiguration apNetwork = null;
                try {
                    Log.w(LOGTAG, "getCurrentState() getWifiApConfiguration sucess");
                    method = wm.getClass().getMethod("getWifiApConfiguration");
                    apNetwork = (WifiConfiguration)method.invoke(wm);

                    // If the user has just enabled the hotspot, the SSID may be null until afterwards
                    ws.ssid = apNetwork.SSID;
                    ws.rssi = 11;
                    ws.associated = true;
                    Log.w(LOGTAG, "getCurrentState() ws.associated = true");
                    ws.ipaddress = hotspotIp();
                } catch (Exception e) {
                    Log.w(LOGTAG, "Exception trying to get Mobile AP configuration: "
                            + e.toString());
                    // A failed configuration read discards the partly filled status and reports an
                    // unknown state.
                    ws = null;
                }
            }

            return ws;

        } catch (Exception e) {
            Log.w(LOGTAG, "Exception trying to determine if Mobile AP is enabled: "
                    + e.toString());
            return null;
        }
    }

    /**
     * The hotspot as a Network while it is up; null when it is off or its state is unknown.
     */
    public static Network getUpMobileApNetwork() {
        WifiStatus ws = getCurrentState();
        // The interface name comes from its own address lookup and is null when no interface holds
        // the hotspot address.
        return ws != null && ws.up ? Network.make(ws, hotspotInterfaceName()) : null;
    }

    /**
     * True when name is the interface that holds the hotspot address.
     */
    public static boolean nameMatches(String name) {
        // A null name never matches, and no name matches when the address lookup finds no
        // interface.
        return name != null && name.equals(hotspotInterfaceName());
    }

    /**
     * Returns the name of the local interface bound to the fixed hotspot address, or null when
     * none is found or the lookup fails.
     */
    private static String hotspotInterfaceName() {
        try {
            java.net.NetworkInterface ni = java.net.NetworkInterface
                    .getByInetAddress(intToInetAddress(hotspotIp()));
            return ni == null ? null : ni.getName();
        } catch (SocketException e) {
            Log.w(LOGTAG, "hotspotInterfaceName: " + e.toString());
            return null;
        }
    }

    @Override
    public boolean isUpAndAssociated() {
        Log.w(LOGTAG, "isUpAndAssociated() ");
        WifiStatus ws = getCurrentState();
        if (ws != null) {
            Log.w(LOGTAG, "isUpAndAssociated() ws.up = " + ws.up);
            Log.w(LOGTAG, "isUpAndAssociated() ws.associated = " + ws.associated);
        } else {
            Log.w(LOGTAG, "isUpAndAssociated() ws == null");
        }

        // A null state, from any reflection or lookup failure, counts as neither up nor
        // associated.
        return ws != null && ws.up && ws.associated;
    }

    @Override
    public boolean isUp() {
        WifiStatus ws = getCurrentState();
        return ws != null && ws.up;
    }

    @Override
    public String getDisplayName() {
        return getMobileApDisplayName();
    }

    /**
     * Exposes the packed fixed hotspot address, with the first octet in the lowest byte.
     */
    static public int getIp() {
        return hotspotIp();
    }

    static private int hotspotIp() {
        // ISW11SC models use a different fixed address; both constants are packed with the first
        // octet in the lowest byte, the order intToInetAddress reads.
        if (Build.MODEL.endsWith("ISW11SC")) {
            // "192.168.1.1"
            return 0x0101A8C0;
        } else {
            // "192.168.43.1"
            return 0x012BA8C0;
        }
    }

    @Override
    public boolean isHotspot() {
        return true;
    }
}
