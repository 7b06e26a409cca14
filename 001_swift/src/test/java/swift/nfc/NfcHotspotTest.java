package swift.nfc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;

import com.samsung.swift.auth.SecurityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.android.network.ShadowHotspotWifiManager;

/** NFC over the hotspot: the message carries the hotspot's name and key; the reader joins it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHotspotWifiManager.class)
public class NfcHotspotTest
{
    /**
     * The running phone is on its hotspot, so the message carries the hotspot's name and key. The
     * reader saves both and opens the autologin page.
     */
    @Test
    public void readingPhoneJoinsTheHotspot() throws Exception
    {
        NfcRun.startPhone();
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "PhoneAP";
        hotspot.preSharedKey = "secret123";
        // Set before offered() builds the message, which takes the name and key from this
        // configuration.
        NfcRun.wifi().setWifiApConfiguration(hotspot);
        ShadowHotspotWifiManager.setWifiApState(WifiManager.WIFI_AP_STATE_ENABLED);
        NdefMessage message = NfcRun.offered();

        // Both phones share one shadow, so the hotspot must be off before the reader runs.
        ShadowHotspotWifiManager.setWifiApState(WifiManager.WIFI_AP_STATE_DISABLED); // the reading phone's
        Intent opened = NfcRun.read(message, "PhoneAP", "[WPA2-PSK-CCMP][ESS]");
        assertEquals(NfcRun.ADDRESS + "/www/autologin.html#" + SecurityManager.getGUID(), opened.getDataString());
        WifiConfiguration joined = NfcRun.wifi().getConfiguredNetworks().get(0);
        // Saved configurations hold the name and key in double quotes.
        assertEquals("\"PhoneAP\"", joined.SSID);
        assertEquals("\"secret123\"", joined.preSharedKey);
    }
}
