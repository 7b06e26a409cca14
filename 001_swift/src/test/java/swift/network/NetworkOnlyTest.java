package swift.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.samsung.swift.R;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.service.network.MobileAp22NetworkInterface;
import com.samsung.swift.service.network.WifiNetworkInterface;
import com.samsung.swift.service.webserver.WebServerJNI;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.android.PhoneStart;
import stubs.android.network.ShadowHotspotWifiManager;

/**
 * The hotspot shadow lets the test turn the phone's hotspot on and read its state back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHotspotWifiManager.class)
public class NetworkOnlyTest
{
    /**
     * Choosing the hotspot brings up only that network. The web server stays stopped and the
     * screen shows it stopped.
     */
    @Test
    public void startsOnlyTheChosenNetwork() throws Exception
    {
        // Wi-Fi starts down, so neither network is up when the list opens.
        PhoneStart.wifiDown();
        PhoneStart.phoneWithHotspot();
        PhoneStart.launch();
        PhoneStart.answerInstallQuestion();
        ((AppletActivity) PhoneStart.front()).onShake();
        PhoneStart.settle();
        AlertDialog networks = (AlertDialog) ShadowDialog.getLatestDialog();
        PhoneStart.screenshot("network-4-networks");
        // Wi-Fi comes first, then the hotspot, so item 1 below is the hotspot.
        assertEquals(Arrays.asList(WifiNetworkInterface.getWiFiDisplayName(), MobileAp22NetworkInterface.getMobileApDisplayName()),
                Arrays.asList(shadowOf(networks).getItems()));

        shadowOf(networks).clickOnItem(1);
        PhoneStart.settle();
        // Kept so the test can check that the app leaves this screen once the hotspot is up.
        Activity asking = PhoneStart.front();
        PhoneStart.hotspotOn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app looks every second
        PhoneStart.settle();
        PhoneStart.screenshot("network-4-hotspot-only");
        assertTrue(new MobileAp22NetworkInterface().isUpAndAssociated());
        assertNotSame(asking, PhoneStart.front()); // the app came back to the front
        // The network is up, yet the server was not started.
        assertFalse(new WebServerJNI().isRunning());
        assertEquals(PhoneStart.front().getString(R.string.sw_stopped), PhoneStart.text(R.id.lighttpdText));
    }
}
