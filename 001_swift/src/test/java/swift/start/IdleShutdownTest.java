package swift.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceActivity;

import com.samsung.swift.network.Utils;
import com.samsung.swift.service.webserver.WebServerJNI;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.android.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class IdleShutdownTest
{
    @Test
    public void theServerStopsWhenIdleAndAPcAccessPutsItOff() throws Exception
    {
        PhoneStart.runServer();
        PhoneStart.chooseShutDownTime("300000"); // 5 minutes

        idle(4);
        Utils.networkActivity(true);
        idle(4);
        assertTrue(new WebServerJNI().isRunning());
        idle(2);
        PhoneStart.waitForStopped();
        assertFalse(new WebServerJNI().isRunning());
    }

    private static void idle(int minutes)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }
}
