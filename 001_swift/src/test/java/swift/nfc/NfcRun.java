package swift.nfc;

import static org.robolectric.Shadows.shadowOf;
import static stubs.android.PhoneStart.*;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;

import com.samsung.swift.applet.NFCActivity;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWifiInfo;

import swift.discovery.PhoneOnNetwork;

/**
 * Two phones touch: the running phone offers its NDEF message (Android Beam asks its callback),
 * another phone reads it. Both are this app on Robolectric, one after the other; the NFC and
 * Wi-Fi shadows stand for the devices, and for the reading phone's Wi-Fi, which joins a network
 * in range when the app enables it.
 */
public class NfcRun
{
    /**
     * The address startPhone gives the Wi-Fi, with the server's port 8080 as in the network tests.
     */
    static final String ADDRESS = "http://192.168.77.2:8080";

    /** The phone with NFC, started, on Wi-Fi "HomeNetwork" (open) with address .2. */
    static void startPhone() throws Exception
    {
        // Both the adapter and the package manager report NFC, so the phone counts as having it.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        launch();
        answerInstallQuestion();
        PhoneOnNetwork.wifiAt("192.168.77.2");
        // Connectivity also reports Wi-Fi connected, matching the address set just above.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Start, then the message that the phone gives another phone that touches it. */
    static NdefMessage offered() throws Exception
    {
        clickStartStop();
        // Android Beam would call this callback on a touch; the test calls it directly. The null
        // stands for the touch event.
        return shadowOf(NfcAdapter.getDefaultAdapter(context())).getNdefPushMessageCallback().createNdefMessage(null);
    }

    /**
     * Another phone, its Wi-Fi on and joined to no network, with the network ssid in range,
     * reads the message: returns what it opens once it has joined.
     */
    static Intent read(NdefMessage message, String ssid, String capabilities) throws Exception
    {
        WifiManager wifi = wifi();
        // The reader starts with no saved networks, so the one the app adds is at index 0 in the
        // tests.
        for (WifiConfiguration network : wifi.getConfiguredNetworks())
        {
            wifi.removeNetwork(network.networkId);
        }
        // An empty connection info means the reader is joined to no network.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        ScanResult inRange = new ScanResult();
        // The only network in range. Its capabilities decide whether the app saves it as open or
        // with a key.
        inRange.setWifiSsid(WifiSsid.fromBytes(ssid.getBytes("UTF-8")));
        inRange.BSSID = "02:00:00:00:00:01";
        inRange.capabilities = capabilities;
        shadowOf(wifi).setScanResults(Collections.singletonList(inRange));
        show(Robolectric.buildActivity(NFCActivity.class, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setType("application/" + context().getPackageName())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { message })));
        screenshot("n-" + ssid);
        // Each round sleeps in real time as well as advancing the looper by 100 ms, so work the
        // app runs off the main looper can progress. After 40 s of real time the read fails.
        for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; Thread.sleep(100))
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A network id of -1 means not joined. The device joins once, and after that the id is
            // no longer -1.
            if (shadowOf(wifi).getLastEnabledNetwork() != null && wifi.getConnectionInfo().getNetworkId() == -1)
            {
                join(wifi, shadowOf(wifi).getLastEnabledNetwork().first);
            }
            // The first activity the app starts is what the reader opens.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (opened != null)
            {
                return opened;
            }
        }
        throw new AssertionError("nothing opened");
    }

    /** The Wi-Fi device joins the network that the app enabled. */
    private static void join(WifiManager wifi, int networkId)
    {
        // Nothing changes if no saved network has this id, and read keeps polling.
        for (WifiConfiguration network : wifi.getConfiguredNetworks())
        {
            if (network.networkId == networkId)
            {
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setNetworkId(networkId);
                // The connection info's SSID is given without the quotes that a saved
                // configuration keeps.
                shadowOf(info).setSSID(network.SSID.replace("\"", ""));
                shadowOf(wifi).setConnectionInfo(info);
            }
        }
    }

    static WifiManager wifi()
    {
        return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
    }

    static Context context()
    {
        return RuntimeEnvironment.getApplication();
    }
}
