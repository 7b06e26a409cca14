package swift.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsung.swift.R;
import com.samsung.swift.service.webserver.WebServerJNI;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.android.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class RestartTimeoutTest
{
    /**
     * A restart that gets no network within the minute stops the server. No notification is left,
     * and the button offers Start again.
     */
    @Test
    public void aRestartThatTimesOutStopsTheServer() throws Exception
    {
        PhoneStart.runServerOnChosenWifi();
        PhoneStart.wifiDown();
        PhoneStart.networkChanged();
        PhoneStart.front().findViewById(R.id.restartNetworkButton).performClick();
        PhoneStart.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // no network comes up
        PhoneStart.waitForStopped();

        assertFalse(new WebServerJNI().isRunning());
        // Once stopped, the app holds no notification.
        assertEquals(0, PhoneStart.notifications());
        assertEquals(PhoneStart.front().getString(R.string.ka_start), PhoneStart.text(R.id.lighttpdButton));
    }
}
