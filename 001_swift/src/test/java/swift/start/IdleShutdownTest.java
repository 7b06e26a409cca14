package swift.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceActivity;

import com.samsung.swift.R;
import com.samsung.swift.network.Utils;
import com.samsung.swift.service.webserver.WebServerJNI;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.android.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class IdleShutdownTest
{
    @Test
    public void theServerStopsWhenIdleAndAPcAccessPutsItOff() throws Exception
    {
        PhoneStart.runServer();
        PhoneStart.chooseShutDownTime("300000"); // 5 minutes

        // The 5-minute timer restarts at the network activity at minute 4. So the server still
        // runs at minute 8, and it stops by minute 10, 6 minutes after the activity.
        idle(4);
        Utils.networkActivity(true);
        idle(4);
        assertTrue(new WebServerJNI().isRunning());
        idle(2);
        PhoneStart.waitForStopped();
        assertFalse(new WebServerJNI().isRunning());
        PhoneStart.front().onWindowFocusChanged(true); // the message shows on the next display update
        PhoneStart.settle();
        assertEquals(PhoneStart.front().getString(R.string.ka_inactivity_timeout),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    private static void idle(int minutes)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }
}
