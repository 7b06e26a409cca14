package swift.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsung.swift.R;
import com.samsung.swift.service.network.MobileAp22NetworkInterface;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.android.PhoneStart;
import stubs.android.network.ShadowHotspotWifiManager;

/**
 * Start waits on a hotspot chosen from the network list while it is still off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHotspotWifiManager.class)
public class HotspotChosenTest
{
    @Test
    public void startsOnTheHotspotChosenFromTheList() throws Exception
    {
        // With Wi-Fi down and a phone that has a hotspot, the hotspot is offered in the network
        // list.
        PhoneStart.wifiDown();
        PhoneStart.phoneWithHotspot();
        PhoneStart.launch();
        PhoneStart.answerInstallQuestion();
        // The hotspot is chosen before it is turned on.
        PhoneStart.startOnNetwork(MobileAp22NetworkInterface.getMobileApDisplayName());
        PhoneStart.hotspotOn();
        // One second on the main looper lets the app's check notice the hotspot is on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app looks every second
        PhoneStart.waitForRunning();

        assertEquals(PhoneStart.front().getString(R.string.ka_press_back_return_webstudio), ShadowToast.getTextOfLatestToast());
        // The address shown is the hotspot's.
        assertEquals("http://192.168.43.1:8080", PhoneStart.text(R.id.internetAddress));
    }
}
