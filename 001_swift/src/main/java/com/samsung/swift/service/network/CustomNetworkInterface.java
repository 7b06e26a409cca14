/*
 * Drives a device-specific Wi-Fi hotspot whose settings screen, display string and address lookup
 * are described in the customhotspot XML resource. readXML parses that resource once per process
 * into the shared static map. It keeps the descriptors of the matching model entry with the
 * highest accepted SDK level. isInstalled and the constructor both trigger that parse, and
 * getMobileApIntent, hotspotIp and getMobileApDisplayName read the map afterwards, so one of the
 * first two must run first. connect and disconnect open the described settings screen or switch
 * the hotspot off through a hidden WifiManager method. getCurrentState uses reflection and the
 * hotspot address to build a WifiStatus, which isUp and isUpAndAssociated reduce to booleans.
 */
package com.samsung.swift.service.network;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.util.MarketSpecificModifier;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * CustomNetworkInterface describes a custom Wi-Fi hotspot discovery and creation mechanism.
 * It uses CustomHotspot.xml resource file to read the necessary descriptors that allow
 * to create and discover the hotspot
 */
public class CustomNetworkInterface extends NetworkInterface {
    private static final String LOGTAG = CustomNetworkInterface.class.getSimpleName();
    /**
     * Model and SDK level are read once when the class loads and are compared against every
     * ModelIdentifiers entry.
     */
    private static final String modelName = Build.MODEL;
    private static final int version = Build.VERSION.SDK_INT;

    // Hashtable which contains properties that correspond to the appropriate
    // tag in CustomHotspot.xml
    // (we consider that CustomHotspot.xml is a profiled file)
    private static Map<String, String> customHotspot = null;
    /**
     * Set true as soon as any ModelIdentifiers entry matches, even if no HotspotDescriptors tag
     * follows it; isInstalled reports it directly.
     */
    private static boolean foundMatchingModel = false;

    // This field is used in caching
    private static Field fieldHotspotStringId = null;

    // Reads the custom hotspot descriptors from CustomHotspot.xml
    private synchronized static void readXML() {
        // The map doubles as the done flag: once created it is never null again, so a failed or
        // partial parse is not retried.
        if (customHotspot == null) {
            // Highest androidVersion accepted so far; a lower level is skipped, so later entries
            // at a higher or equal level win. Example on SDK 19 with entries 16, 18, 17: 16 is
            // accepted, then 18 is accepted and overwrites it, then 17 is skipped because 17 < 18.
            int maxAndroidVersion = 0;
            String code = Swift.getSaleCode();
            // Armed by a matching ModelIdentifiers tag and consumed by the next HotspotDescriptors
            // tag, so descriptors are only taken from a tag that follows a matching entry.
            boolean readHotspotDescriptors = false;
            Log.v(LOGTAG, "ReadXML -> find match for model: " + modelName
                    + ", sale code: " + code + ", version: " + version);
            customHotspot = new HashMap<String, String>();
            try {
                XmlPullParser xpp = Swift.getApplicationContext().getResources()
                        .getXml(R.xml.customhotspot);
                // Walks every parse event. Each skip branch below calls next() itself before
                // continue, because continue bypasses the next() at the bottom and the loop would
                // otherwise spin on the same tag.
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (xpp.getEventType() == XmlPullParser.START_TAG) {
                        if (xpp.getName().equals("ModelIdentifiers")) {
                            String model = xpp.getAttributeValue(null, "modelName");
                            String salesCode = xpp.getAttributeValue(null, "salesCode");
                            String androidVersion = xpp.getAttributeValue(null, "androidVersion");
                            Log.v(LOGTAG, "current model: " + model + ", sale code: " + salesCode
                                    + ", version: " + androidVersion);

                            // Checks if "model name", "sale code", and, "android
                            // version" match the configuration.
                            if (model.length() != 0 && !modelName.equalsIgnoreCase(model)) {
                                Log.v(LOGTAG, "model do not match, so skip");
                                xpp.next();
                                continue;
                            } else if (salesCode.length() != 0 && (code != null)
                                    && !salesCode.equals(code)) {
                                Log.v(LOGTAG, "sale code do not match, so skip");
                                xpp.next();
                                continue;
                            } else if (androidVersion.length() != 0) {
                                // A non-numeric level throws NumberFormatException, which ends the
                                // whole parse in the RuntimeException handler with whatever was
                                // read so far.
                                int androidVersionLevel = Integer.valueOf(androidVersion);
                                if ((version < androidVersionLevel) || androidVersionLevel < maxAndroidVersion) {
                                    Log.v(LOGTAG, "version do not match, so skip");
                                    xpp.next();
                                    continue;
                                } else {
                                    maxAndroidVersion = androidVersionLevel;
                                }
                            }
                            Log.v(LOGTAG, "-> found matching model: " + model + ", sale code: "
                                    + salesCode + ", version: " + androidVersion);
                            foundMatchingModel = true;
                            readHotspotDescriptors = true;
                        } else if (xpp.getName().equals("HotspotDescriptors")
                                && readHotspotDescriptors) {
                            // Hashtable customHotspot keeps all the necessary
                            // information that needs to be fetched from
                            // CustomHotspot.xml file.
                            // Keep entering in the following tab until all of them are done:
                            Log.v(LOGTAG, "reading hotspot descriptors");
                            // put overwrites earlier values, so a later matching entry replaces
                            // all ten keys; attributes absent from the tag are stored as null.
                            customHotspot.put("hotspotStringId",
                                    xpp.getAttributeValue(null, "hotspotStringId"));
                            customHotspot.put("intentName", xpp.getAttributeValue(null, "intentName"));
                            customHotspot.put("intentAction",
                                    xpp.getAttributeValue(null, "intentAction"));
                            customHotspot.put("hasIntentClassName",
                                    xpp.getAttributeValue(null, "hasIntentClassName"));
                            customHotspot.put("intentClassName",
                                    xpp.getAttributeValue(null, "intentClassName"));
                            customHotspot.put("intentPackageName",
                                    xpp.getAttributeValue(null, "intentPackageName"));
                            customHotspot.put("intentMethod",
                                    xpp.getAttributeValue(null, "intentMethod"));
                            customHotspot.put("getIpAddressMethod",
                                    xpp.getAttributeValue(null, "getIpAddressMethod"));
                            customHotspot.put("ipAddressString",
                                    xpp.getAttributeValue(null, "ipAddressString"));
                            customHotspot.put("onOffMethod",
                                    xpp.getAttributeValue(null, "onOffMethod"));
                            // Disarm, so a HotspotDescriptors tag with no new matching entry
                            // before it is ignored.
                            readHotspotDescriptors = false;
                        }
                    }
                    xpp.next();
                }
                if (!foundMatchingModel) {
                    Log.v(LOGTAG, "-> Matching model not found");
                }
            } catch (RuntimeException r) {
                // Both handlers only log; the map keeps the entries stored before the failure.
                r.printStackTrace();
            } catch (Exception e) {
                Log.e(LOGTAG, "Error while parsing custom hotspot XML");
            }
        }
    }

    @Override
    public boolean isHotspot() {
        return true;
    }

    public CustomNetworkInterface() {
        // The base class ignores the interface name; readXML makes sure the descriptor map is
        // filled before any instance method reads it.
        super("");
        readXML();
    }

    // Create Intent in order to for turning on or off mobile hotspot
    private static Intent getMobileApIntent() {
        // Builds the intent from the stored action and targets an explicit component only when
        // hasIntentClassName is the string true. NEW_TASK is needed because the intent is started
        // from the application context, not from an activity.
        Intent intent = new Intent(customHotspot.get("intentAction"));
        if (customHotspot.get("hasIntentClassName").equals("true")) {
            intent.setClassName(customHotspot.get("intentPackageName"),
                    customHotspot.get("intentClassName"));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public boolean connect() {
        // Only opens the hotspot settings screen so the user can switch the hotspot on; true means
        // the screen was started, not that the hotspot is up.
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

            // setWifiApEnabled is looked up by reflection and called with a null configuration and
            // false to switch the hotspot off. Its Boolean result becomes the return value.
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            success = ((Boolean)method.invoke(wifiManager, null, false));

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing method, is reported as success after opening the
            // settings screen so the user can switch the hotspot off by hand.
            success = true;

            // Error turning off mobile hotspot
            Swift.getApplicationContext().startActivity(getMobileApIntent());
        }

        return success;
    }

    // After applet activity launches Custom Hotspot settings, in case there is something
    // custom-specific that the user need to be aware of, display it in a Toast manner.
    @Override
    public void postConnection() {
        // Replaces the base behaviour of launching AppletActivity: the user stays on the settings
        // screen and a long Toast explains how to return.
        Context appContext = Swift.getApplicationContext();
        Toast msg = Toast.makeText(appContext,
                Swift.getString("ka_press_back_return_webstudio"),
                Toast.LENGTH_LONG);
        msg.show();
    }

    @Override
    public boolean isUp() {
        WifiStatus ws = getCurrentState();
        // A null state, from any reflection or socket failure, counts as down.
        return ws != null && ws.up;
    }

    @Override
    public boolean needsAssociatedCheck() {
        return false;
    }

    public static boolean isInstalled() {
        // Parses the XML on the first call; returns true only if some ModelIdentifiers entry
        // matched this device.
        readXML();
        if (foundMatchingModel) {
            Log.v(LOGTAG, "isInstalled: true");
            return true;
        } else {
            return false;
        }
    }

    public synchronized static String getMobileApDisplayName() {
        // Fetches hotspot name from resource file
        String hotspotStringId = customHotspot.get("hotspotStringId");
        try {
            if (fieldHotspotStringId == null) {
                // Cached after the first success; a failed getField leaves the cache null, so the
                // lookup is tried again on the next call.
                fieldHotspotStringId = R.string.class.getField(hotspotStringId);
            }
            hotspotStringId = Swift.getApplicationContext().getResources()
                    .getString(fieldHotspotStringId.getInt(null));
            hotspotStringId = MarketSpecificModifier.getInstance().modifyString(hotspotStringId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOGTAG, "Failed to get resource string id: " + hotspotStringId);
        }
        return hotspotStringId;
    }

    public static WifiStatus getCurrentState() {
        WifiManager wm
            = (WifiManager)Swift.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int apState;
        int wifiApStateEnabled;
        try {
            Method method;
            // getWifiApState and WIFI_AP_STATE_ENABLED are not public WifiManager API, so both are
            // reached by reflection; if either is missing the state is unknown and null is
            // returned.
            method = wm.getClass().getMethod("getWifiApState");
            apState = (Integer) method.invoke(wm);
            wifiApStateEnabled = wm.getClass()
                    .getField("WIFI_AP_STATE_ENABLED").getInt(null);
        } catch (Exception e) {
            Log.w(LOGTAG, "Exception trying to determine if Mobile AP is enabled: "
                    + e.toString());

            return null;
        }

        WifiStatus ws = new WifiStatus();
        // When the hotspot is not enabled, the WifiStatus is returned with its default field
        // values.
        if (apState != wifiApStateEnabled) {
            Log.w(LOGTAG, "WIFI_AP_STATE_ENABLED isn't: " + apState);
        } else {
            try {
                // Looks up the local interface that holds the hotspot address; no such interface
                // means the hotspot is enabled but not yet up.
                java.net.NetworkInterface ni = java.net.NetworkInterface
                        .getByInetAddress(intToInetAddress(hotspotIp()));
                if (ni == null) {
                    Log.w(LOGTAG, "getByInetAddress returned null");
                    ws.up = false;
                    return ws;
                }

                // NetworkInterface.isUp exists only from Java 6, so older runtimes assume the
                // hotspot is up.
                if (Swift.isJDK6Compat()) {
                    ws.up = ni.isUp();
                } else {
                    // isUp() is not available, so assume the hotspot is up
                    ws.up = true;
                }

            } catch (SocketException e) {
                Log.w(LOGTAG, "SocketException calling getByInetAddress(): "
                        + e.toString());
                return null;
            }

            WifiConfiguration apNetwork = null;
            try {
                Method method = wm.getClass().getMethod("getWifiApConfiguration");
                apNetwork = (WifiConfiguration)method.invoke(wm);
            } catch (Exception e) {
                Log.w(LOGTAG, "Exception trying to get Mobile AP configuration: "
                        + e.toString());
                // A failed configuration read discards the up flag computed above and reports an
                // unknown state.
                return null;
            }

            // If the user has just enabled the hotspot, the SSID may be null until afterwards
            ws.ssid = apNetwork.SSID;
            ws.rssi = 11;
            ws.associated = true;
            // hotspotIp is called again rather than reused, so the address is read from the
            // descriptors or settings a second time.
            ws.ipaddress = hotspotIp();
        }

        return ws;
    }

    @Override
    public boolean isUpAndAssociated() {
        WifiStatus ws = getCurrentState();
        return ws != null && ws.up && ws.associated;
    }

    @Override
    public String getDisplayName() {
        return getMobileApDisplayName();
    }

    /**
     * Returns the hotspot IPv4 address packed with the first octet in the lowest byte, the order
     * intToInetAddress expects. Returns 0 when the settings value is missing or has no dot.
     */
    static private int hotspotIp() {
        int addressInt = 0;

        if (customHotspot.get("getIpAddressMethod").equals("Hardcoded")) {
            // For Hardcoded, the descriptor holds the already packed integer in decimal; a
            // non-numeric value throws NumberFormatException out of this method.
            addressInt = Integer.parseInt(customHotspot.get("ipAddressString"));
        } else {
            ContentResolver cr = SwiftService.instance().getContentResolver();
            // Otherwise ipAddressString names a system setting whose value is a dotted address.
            String address = Settings.System.getString(cr,
                    customHotspot.get("ipAddressString"));
            if (address == null || address.indexOf('.') == -1) {
                Log.w(LOGTAG, "Failed to parse IP address: " + address);
            } else {
                String bytes[] = address.split("\\.");
                for (int j = bytes.length - 1; j >= 0; --j) {
                    addressInt *= 256; // Shift left
                    try {
                        addressInt += Integer.parseInt(bytes[j]);
                    } catch (NumberFormatException e) {
                        Log.w(LOGTAG, "hotspotIp: Failed to parse as number: " + bytes[j]
                                + " - " + e.toString());
                    }
                }
            }
        }
        return addressInt;
    }

}
