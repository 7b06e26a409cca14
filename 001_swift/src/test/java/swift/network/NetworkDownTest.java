package swift.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.samsung.swift.R;
import com.samsung.swift.service.webserver.WebServerJNI;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.android.PhoneStart;

/**
 * Losing the network keeps the server up; when it returns, the new address is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkDownTest
{
    @Test
    public void theServerRunsOnWithTheNewAddressWhenTheNetworkComesBack() throws Exception
    {
        PhoneStart.runServerOnChosenWifi();

        PhoneStart.wifiDown();
        // The network-change notice is what makes the app look at the network again.
        PhoneStart.networkChanged();
        PhoneStart.screenshot("network-2-network-down");
        // With the network gone the restart button shows, yet the server keeps running.
        assertEquals(View.VISIBLE, PhoneStart.front().findViewById(R.id.restartNetworkButton).getVisibility());
        assertTrue(new WebServerJNI().isRunning());

        // Wi-Fi returns with a new address.
        PhoneStart.wifiUp(InetAddress.getByName("192.168.77.2"));
        PhoneStart.networkChanged();
        PhoneStart.screenshot("network-2-back");
        // The restart button hides again, and the shown address follows the new one.
        assertEquals(View.INVISIBLE, PhoneStart.front().findViewById(R.id.restartNetworkButton).getVisibility());
        assertEquals("http://192.168.77.2:8080", PhoneStart.text(R.id.internetAddress));
        assertEquals(PhoneStart.front().getString(R.string.sw_running), PhoneStart.text(R.id.lighttpdText));
    }
}
