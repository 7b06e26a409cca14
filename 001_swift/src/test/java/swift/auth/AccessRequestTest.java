package swift.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.swift.R;
import com.samsung.swift.auth.Client;
import com.samsung.swift.auth.SecurityManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.android.PhoneStart;
import stubs.android.ShadowManagedDialogs;
import stubs.android.ShadowSecurityManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowManagedDialogs.class)
public class AccessRequestTest
{
    @Test
    public void thePopupNamesThePcAndItIsAllowedOrDenied() throws Exception
    {
        // The app and its server must be running before any client asks.
        PhoneStart.runServer();
        PcNameService pc = new PcNameService("OFFICE-PC");
        try
        {
            // A PC asks to be remembered; the popup names it and shows the PIN; its user types it.
            Client office = NativeAuthHost.pcAsks("pc-1", "1234", true);
            AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
            // The name shows up after the popup opens, so the test waits for it rather than
            // asserting at once.
            PhoneStart.waitFor(() -> text(popup, R.id.device_name).endsWith("OFFICE-PC"));
            assertTrue(text(popup, R.id.pin).endsWith("1234"));
            // remember=true shows as a pre-checked always-allow box.
            assertTrue(((CheckBox) popup.findViewById(R.id.always_allow)).isChecked());
            PhoneStart.screenshot("auth-2-request");
            // Typing the PIN on the PC closes the popup with no tap on the phone.
            NativeAuthHost.pinTyped(office);
            assertFalse(popup.isShowing());
            assertEquals(Client.AUTHSTATUS_AUTHORISED, office.authStatus());
            assertTrue(office.longTerm() && SecurityManager.isConnectedByPC());

            // Another request: Deny.
            Client other = NativeAuthHost.pcAsks("pc-2", "5678", false);
            AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
            // The second client also resolves to the name that pc serves.
            PhoneStart.waitFor(() -> text(second, R.id.device_name).endsWith("OFFICE-PC"));
            assertTrue(text(second, R.id.pin).endsWith("5678"));
            second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            PhoneStart.settle();
            PhoneStart.front().onWindowFocusChanged(true); // the popup has gone
            PhoneStart.settle();
            // The deny reaches the security manager once, for pc-2 only. The PIN path for pc-1
            // records no decision.
            assertEquals(Arrays.asList("pc-2=false"), ShadowSecurityManager.decisions);
            assertEquals(Client.AUTHSTATUS_BLOCKED, other.authStatus());
            PhoneStart.screenshot("auth-3-denied");
        }
        finally
        {
            // Closed even when an assertion fails, so later tests don't inherit the name service.
            pc.close();
        }
    }

    private static String text(AlertDialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
