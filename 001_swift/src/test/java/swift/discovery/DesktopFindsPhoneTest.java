package swift.discovery;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import com.samsung.swift.R;
import com.samsung.swift.service.discovery.Discovery;
import static swift.discovery.PhoneOnNetwork.desktopScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import stubs.android.PhoneStart;
import stubs.android.ShadowDiscovery;

/** The running phone answers the desktop program's search under the name set in the settings. */
@RunWith(RobolectricTestRunner.class)
public class DesktopFindsPhoneTest
{
    @Test
    public void desktopListsTheRunningPhoneUntilItStops() throws Exception
    {
        // The address and name given here are what the desktop scan must report.
        PhoneOnNetwork.start("192.168.77.2", "Phone A");
        assertEquals(asList("Phone A [http://192.168.77.2:8080/]"), desktopScan());
        // The discovery description is the version field joined with the developer build's string
        // resource.
        assertEquals("KiesAirVersion=1.0&" + PhoneStart.front().getString(R.string.ka_developer_app),
                Shadow.<ShadowDiscovery>extract(Discovery.getInstance()).get("deviceDescription", ""));

        // A second click stops the server, so a scan then finds no phone.
        PhoneStart.clickStartStop();
        assertEquals(emptyList(), desktopScan());
    }
}
