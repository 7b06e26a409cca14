package swift.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.samsung.swift.R;
import com.samsung.swift.service.webserver.WebServerJNI;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.android.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class StopTest
{
    /**
     * The test passes only when a connection is refused, as the last line expects once the server
     * is stopped.
     */
    @Test(expected = ConnectException.class)
    public void stopsTheServer() throws Exception
    {
        PhoneStart.runServer();
        PhoneStart.clickStartStop();

        assertFalse(new WebServerJNI().isRunning());
        assertEquals(PhoneStart.front().getString(R.string.sw_stopped), PhoneStart.text(R.id.lighttpdText));
        assertEquals(PhoneStart.front().getString(R.string.ka_start), PhoneStart.text(R.id.lighttpdButton));
        assertEquals(0, PhoneStart.notifications());
        new Socket(InetAddress.getLoopbackAddress(), 6790).close();
    }
}
