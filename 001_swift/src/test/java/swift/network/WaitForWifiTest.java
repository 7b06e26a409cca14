package swift.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.swift.R;
import com.samsung.swift.service.network.WifiNetworkInterface;
import com.samsung.swift.service.webserver.WebServerJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.android.PhoneStart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaitForWifiTest
{
    /**
     * Starting on Wi-Fi while it is down turns Wi-Fi on and waits. The server starts only after
     * Wi-Fi is up and the change has been delivered.
     */
    @Test
    public void startsTheServerWhenWifiComesUp() throws Exception
    {
        PhoneStart.wifiDown();
        PhoneStart.launch();
        PhoneStart.answerInstallQuestion();
        PhoneStart.startOnNetwork(WifiNetworkInterface.getWiFiDisplayName());
        PhoneStart.screenshot("network-1-waiting-for-wifi");
        // The app enabled Wi-Fi itself, but there is no network yet, so nothing runs.
        assertTrue(PhoneStart.wifi().isWifiEnabled());
        assertEquals(PhoneStart.front().getString(R.string.sw_waiting_for_network), PhoneStart.text(R.id.lighttpdText));
        assertFalse(new WebServerJNI().isRunning());

        PhoneStart.wifiUp();
        // Without this, the app is not told that Wi-Fi came up.
        PhoneStart.networkChanged();
        PhoneStart.waitForRunning();
        PhoneStart.screenshot("network-1-running");
        assertTrue(new WebServerJNI().isRunning());
        assertEquals("http://127.0.0.1:8080", PhoneStart.text(R.id.internetAddress));
    }
}
