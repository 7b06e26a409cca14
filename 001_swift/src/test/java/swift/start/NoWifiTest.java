package swift.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.swift.R;
import com.samsung.swift.service.webserver.WebServerJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.android.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class NoWifiTest
{
    @Test
    public void startWithoutWifiAsksForANetwork() throws Exception
    {
        PhoneStart.launch();
        PhoneStart.answerInstallQuestion();
        // No Wi-Fi was brought up, so starting shows a dialog asking for a network and the server
        // stays stopped.
        PhoneStart.front().findViewById(R.id.lighttpdButton).performClick();
        PhoneStart.settle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new WebServerJNI().isRunning());
    }
}
