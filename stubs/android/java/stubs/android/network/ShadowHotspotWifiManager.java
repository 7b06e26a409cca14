// Stand-in for the phone's Wi-Fi hotspot state: Robolectric's WifiManager has no hotspot behind its
// hidden getWifiApState(), which the app's hotspot interfaces read by reflection. This shadow adds
// that state to Robolectric's ShadowWifiManager (Wi-Fi and the hotspot configuration stay its own);
// a run sets the state as the phone's user would, by turning the hotspot on or off.
package stubs.android.network;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager
{
    /**
     * Only setWifiApState changes it, not starting a hotspot.
     */
    private static int wifiApState = WifiManager.WIFI_AP_STATE_DISABLED;

    public static void setWifiApState(int state)
    {
        wifiApState = state;
    }

    @Implementation
    protected int getWifiApState()
    {
        return wifiApState;
    }
}
