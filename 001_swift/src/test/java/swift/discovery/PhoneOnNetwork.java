package swift.discovery;

import static org.robolectric.Shadows.shadowOf;
import static stubs.android.PhoneStart.*;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.samsung.swift.servicediscovery.Utils;
import com.samsung.swift.servicediscovery.network.DiscoveryResponse;
import com.samsung.swift.servicediscovery.network.MulticastSender;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone app on a network: started as the start example does, on a Wi-Fi network where it has
 * the given address, its name set in the settings. Run by itself (bin/discovery --app), it stays
 * on the network until killed; the tests use its steps, and scan as the desktop program does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneOnNetwork
{
    @Test
    public void run() throws Exception
    {
        // System properties override the address, the name and how long to stay up (120 seconds by
        // default).
        start(System.getProperty("phone.address", "192.168.77.2"), System.getProperty("phone.name", "Phone A"));
        screenshot("d1-phone-on-network");
        System.out.println("Phone on the network: " + text(com.samsung.swift.R.id.internetAddress));
        // Keeps the process alive so a desktop program on the network can find the phone.
        Thread.sleep(Long.getLong("phone.seconds", 120) * 1000);
    }

    /** First launch, Wi-Fi up with this address, Start, and the device name set in the settings. */
    public static void start(String address, String name) throws Exception
    {
        launch();
        answerInstallQuestion();
        // Wi-Fi must be up with this address before Start, so the server starts on it.
        wifiAt(address);
        clickStartStop();
        // Menu item 2 opens the settings; settling lets that screen come to the front before it is
        // cast.
        shadowOf(front()).clickMenuItem(2);
        settle();
        Preference deviceName = ((PreferenceActivity) front()).findPreference("devicenamepref");
        // The change listener is what applies the new name, as a user's edit would.
        deviceName.getOnPreferenceChangeListener().onPreferenceChange(deviceName, name);
        // Back returns to the main screen with the new name in force.
        front().onBackPressed();
        settle();
    }

    /** Wi-Fi up as in the start example, with this address on the network. */
    public static void wifiAt(String address) throws Exception
    {
        wifiUp();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        // The changed info is set back so later reads of the connection see this address.
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** What the desktop program lists after one scan: "name [address]" per phone. */
    public static List<String> desktopScan() throws Exception
    {
        MulticastSender sender = new MulticastSender();
        // The sender must be initialised before send and cleaned up after it.
        sender.init();
        List<String> phones = new ArrayList<String>();
        String[] locations = sender.send();
        // send may return null when no phone answers; the list then stays empty.
        for (int i = 0; locations != null && i < locations.length; i++)
        {
            String location = locations[i];
            // Each location answers with the phone's description, which gives its name and
            // presentation URL.
            DiscoveryResponse phone = Utils.getServiceDescription(location);
            phones.add(phone.getFriendlyName() + " [" + phone.getPresentationURL() + "]");
        }
        sender.cleanUp();
        return phones;
    }
}
