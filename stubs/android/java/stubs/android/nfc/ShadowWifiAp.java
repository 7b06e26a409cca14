// Stand-in for the phone's Wi-Fi hotspot (a device): the hidden hotspot state of WifiManager,
// which Robolectric's ShadowWifiManager leaves out (its configuration is Robolectric's). A test
// that turns a hotspot on registers it with @Config(shadows = ShadowWifiAp.class).
package stubs.android.nfc;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowWifiAp extends ShadowWifiManager
{
    /** WifiManager.WIFI_AP_STATE_DISABLED and _ENABLED. */
    private static final int DISABLED = 11, ENABLED = 13;
    private int state = DISABLED;

    public void setWifiApEnabled(boolean enabled)
    {
        state = enabled ? ENABLED : DISABLED;
    }

    @Implementation
    protected int getWifiApState()
    {
        return state;
    }
}
