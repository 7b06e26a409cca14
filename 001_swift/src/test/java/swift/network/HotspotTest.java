package swift.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.swift.R;
import com.samsung.swift.service.webserver.WebServerJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.android.PhoneStart;
import stubs.android.network.ShadowHotspotWifiManager;

/**
 * With Wi-Fi down and the hotspot already on, Start runs the server on the hotspot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHotspotWifiManager.class)
public class HotspotTest
{
    @Test
    public void startsOnThePhonesOwnHotspot() throws Exception
    {
        PhoneStart.wifiDown();
        PhoneStart.phoneWithHotspot();
        // The hotspot is on before launch, so Start finds it without a choice.
        PhoneStart.hotspotOn();
        PhoneStart.launch();
        PhoneStart.answerInstallQuestion();
        PhoneStart.clickStartStop();

        PhoneStart.screenshot("network-3-hotspot");
        assertTrue(new WebServerJNI().isRunning());
        // The address shown is the hotspot's, not a Wi-Fi one.
        assertEquals("http://192.168.43.1:8080", PhoneStart.text(R.id.internetAddress));
    }
}
