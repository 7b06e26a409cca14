package com.samsung.swift.service.network;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public abstract class NetworkInterface {
    public final static String LOGTAG = NetworkInterface.class.getSimpleName();

    // The interface name is not used; getInterfaceId() always reports wlan0.
    public NetworkInterface(String ifname) {}
    
    public String getInterfaceId() {
        return "wlan0";
    }

    /**
     * Sources are tried in order custom hotspot, built-in hotspot, plain Wi-Fi; the first one
     * reported up wins, and null means none is up.
     */
    public static WifiStatus getUpWifiNetwork() {
        WifiStatus ws;
        if (CustomNetworkInterface.isInstalled()) {
            Log.v(LOGTAG, "getUpWifiNetwork: custom hotspot installed");
            ws = CustomNetworkInterface.getCurrentState();
            if (ws != null && ws.up) {
                Log.v(LOGTAG, "getUpWifiNetwork: custom hotspot up");
                return ws;
            }
        }

        if (MobileAp22NetworkInterface.isInstalled()) {
            Log.v(LOGTAG, "getUpWifiNetwork: MobileAp hotspot installed");
            ws = MobileAp22NetworkInterface.getCurrentState();
            if (ws != null && ws.up) {
                Log.v(LOGTAG, "getUpWifiNetwork: MobileAp hotspot up");
                return ws;
            }
        }

        if (WifiNetworkInterface.isInstalled()) {
            Log.v(LOGTAG, "getUpWifiNetwork: Wifi installed");
            ws = WifiNetworkInterface.getCurrentState();
            if (ws != null && ws.up) {
                Log.v(LOGTAG, "getUpWifiNetwork: Wifi up");
                return ws;
            }
        }

        Log.v(LOGTAG, "getUpWifiNetwork: Nothing up");
        return null;
    }

    private static NetworkInterface[] list = null;

    public static synchronized NetworkInterface[] getList() {
        // Built once and cached; later changes in what is installed are not picked up.
        if (list == null) {
            int simState = Swift.getSimState();
            boolean hasTelephony = Swift.isTelephonySupported();

            List<NetworkInterface> lst = new ArrayList<NetworkInterface>();
            // A hotspot entry is offered only on devices with telephony or a known SIM state, and
            // at most one hotspot kind, with the custom one preferred.
            if (hasTelephony || simState != TelephonyManager.SIM_STATE_UNKNOWN) {
                if (CustomNetworkInterface.isInstalled()) {
                    lst.add(new CustomNetworkInterface());
                } else if (MobileAp22NetworkInterface.isInstalled()) {
                    lst.add(new MobileAp22NetworkInterface());
                }
            }
            if (WifiNetworkInterface.isInstalled()) {
                lst.add(new WifiNetworkInterface());
            }

            list = new NetworkInterface[lst.size()];
            lst.toArray(list);
        }
        return list;
    }

    public static NetworkInterface selectByName(String name) {
        for (NetworkInterface ni : getList()) {
            // The first interface whose display name matches exactly is returned; null if none
            // does.
            if (ni.getDisplayName().equals(name)) {
                return ni;
            }
        }

        return null;
    }

    public abstract boolean isUp();
    public abstract boolean isUpAndAssociated();
    public abstract boolean needsAssociatedCheck();

    public abstract boolean connect();
    public abstract boolean disconnect();

    // By default after network connection, we'll launch the Applet. However if
    // there is some specific configuration that we need to do before doing that
    // (e.g. user saving his Wi-Fi Settings), this function can be overridden.
    public void postConnection() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(Swift.getApplicationName(), AppletActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Swift.getApplicationContext().startActivity(intent);
    }

    /**
     * @return User-readable full name of Network Interface
     */
    public abstract String getDisplayName();

    public abstract boolean isHotspot();

    /**
     * @return True if both are of the same class and have the same interface id
     */
    public boolean isEquals(NetworkInterface other) {
        // Since every interface reports wlan0, this is equal exactly when both are the same class.
        return other != null &&
            this.getClass() == other.getClass() &&
            this.getInterfaceId().equals(other.getInterfaceId());
    }

    // Convert an int containing 4 bytes to a InetAddress
    public static InetAddress intToInetAddress(int in) {

        byte dest[] = new byte[4];

        // The lowest byte of the int is the first octet of the address
        long lin = in & 0xFFFFFFFFL;
        for (int i = 0; i < 4; ++i) {
            // Example: 0x012BA8C0 gives bytes C0, A8, 2B, 01, that is 192.168.43.1.
            dest[i] = (byte) (lin & 0xFF);
            lin >>= 8;
        }

        InetAddress address = null;

        try {
            address = InetAddress.getByAddress(dest);
        } catch (UnknownHostException e) {
            Log.w(LOGTAG, "intToInetAddress: UnknownHostException");
        }

        return address;
    }

    // Return a string showing the int containing 4 bytes in dotted decimal format
    public static String intToIpAddress(int in) {

        long lin = in & 0xFFFFFFFFL;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 4; ++i) {
            int x = (int) (lin & 0xFF);
            lin >>= 8;
            sb.append(x);
            sb.append(".");
        }
        // Removes the trailing dot after the fourth octet; the buffer always holds four octets so
        // it is never empty.
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }
}
