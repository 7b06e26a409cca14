package swift.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.swift.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.android.PhoneStart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestartNetworkTest
{
    /**
     * After the server's Wi-Fi drops, restart turns Wi-Fi back on and waits. When Wi-Fi returns,
     * the server runs again on it.
     */
    @Test
    public void restartsTheNetworkTheServerRanOn() throws Exception
    {
        PhoneStart.runServerOnChosenWifi();
        PhoneStart.wifiDown();
        // Every Wi-Fi change in these tests is followed by networkChanged, so the app hears of it.
        PhoneStart.networkChanged();

        PhoneStart.front().findViewById(R.id.restartNetworkButton).performClick();
        PhoneStart.settle();
        PhoneStart.screenshot("network-4-restarting-wifi");
        assertTrue(PhoneStart.wifi().isWifiEnabled());
        assertEquals(PhoneStart.front().getString(R.string.sw_waiting_for_network), PhoneStart.text(R.id.lighttpdText));

        PhoneStart.wifiUp();
        PhoneStart.networkChanged();
        PhoneStart.waitForRunning();
        // Same address as when the server first ran on Wi-Fi.
        assertEquals("http://127.0.0.1:8080", PhoneStart.text(R.id.internetAddress));
    }
}
