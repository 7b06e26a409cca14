package swift.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        new Socket(InetAddress.getLoopbackAddress(), 6790).close();
        assertEquals("http://127.0.0.1:8080", PhoneStart.text(R.id.internetAddress));
        assertEquals(1, PhoneStart.notifications());
    }
}
