package swift.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.samsung.swift.auth.SecurityManager;
import com.samsung.swift.nfc.NFC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** NFC over Wi-Fi: the reading phone joins the running phone's network and opens its address. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NfcWifiTest
{
    /**
     * On an open network, the reader saves it with no key management. It opens the autologin page
     * with the GUID after the '#'.
     */
    @Test
    public void readingPhoneJoinsTheNetworkAndOpensTheAddress() throws Exception
    {
        NfcRun.startPhone();
        NdefMessage message = NfcRun.offered();

        // "[ESS]" lists no security, so the network counts as open.
        Intent opened = NfcRun.read(message, "HomeNetwork", "[ESS]");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(NfcRun.ADDRESS + "/www/autologin.html#" + SecurityManager.getGUID(), opened.getDataString());
        WifiConfiguration joined = NfcRun.wifi().getConfiguredNetworks().get(0);
        assertEquals("\"HomeNetwork\"", joined.SSID);
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    /**
     * A message that carries the app's MIME type but a payload the app did not make gives no
     * intent.
     */
    @Test
    public void aMessageThatIsNotTheAppsIsIgnored()
    {
        // The MIME type matches the app's own, so only the payload is what gets refused.
        NdefMessage foreign = new NdefMessage(new NdefRecord[] { NdefRecord.createMime(
                "application/" + NfcRun.context().getPackageName(), "WIFI|Net|XXX|OPEN|x|http://x|".getBytes()) });
        assertNull(new NFC(NfcRun.context()).nfcIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { foreign })));
    }
}
