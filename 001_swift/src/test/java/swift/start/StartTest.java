package swift.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.samsung.swift.R;
import com.samsung.swift.service.webserver.WebServerJNI;

import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.android.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void startsTheServerAndShowsItsAddress() throws Exception
    {
        PhoneStart.runServer();

        assertTrue(new WebServerJNI().isRunning());
        // The connection succeeds only if something listens on port 6790; otherwise this throws
        // ConnectException.
        new Socket(InetAddress.getLoopbackAddress(), 6790).close();
        assertEquals("http://127.0.0.1:8080", PhoneStart.text(R.id.internetAddress));
        // A running server shows exactly one notification.
        assertEquals(1, PhoneStart.notifications());
        Notification running = shadowOf(PhoneStart.front().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(PhoneStart.front().getString(R.string.ka_kies_air_online), String.valueOf(running.tickerText));
        assertEquals(PhoneStart.front().getString(R.string.ka_select_to_view),
                String.valueOf(running.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
