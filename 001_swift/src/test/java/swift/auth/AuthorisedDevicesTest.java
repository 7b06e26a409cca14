package swift.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import com.samsung.swift.auth.Client;
import com.samsung.swift.auth.SecurityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.android.PhoneStart;
import stubs.android.ShadowSecurityManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthorisedDevicesTest
{
    @Test
    public void theAuthorisedPcsAreListedAndOneIsRemoved() throws Exception
    {
        PhoneStart.runServer();
        authorised("pc-1", "OFFICE-PC");
        authorised("pc-2", "LAPTOP");
        // The index follows the menu's order; reordering the menu breaks this step.
        shadowOf(PhoneStart.front()).clickMenuItem(2); // settings
        PhoneStart.settle();
        PreferenceActivity settings = (PreferenceActivity) PhoneStart.front();
        DialogPreference devices = (DialogPreference) settings.findPreference("authorisedDevices");
        devices.performClick(settings.getPreferenceScreen());
        PhoneStart.settle();
        AlertDialog list = (AlertDialog) devices.getDialog();
        ListAdapter rows = list.getListView().getAdapter();
        // The all row comes first, then the clients in the manager's order, labelled by machine
        // name.
        assertEquals(Arrays.asList("All", "OFFICE-PC", "LAPTOP"),
                Arrays.asList(rows.getItem(0).toString(), rows.getItem(1).toString(), rows.getItem(2).toString()));

        PhoneStart.screenshot("auth-4-devices");
        // Only LAPTOP is checked and All stays clear, so the listener receives pc-2 alone.
        shadowOf(list.getListView()).performItemClick(2); // LAPTOP
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneStart.settle();
        List<String> left = new ArrayList<String>();
        for (Client client : SecurityManager.instance().clientList())
        {
            left.add(client.clientId());
        }
        // The change listener removed the client; saveValues stores nothing.
        assertEquals(Arrays.asList("pc-1"), left);
    }

    private static void authorised(String clientId, String name)
    {
        // Authorised and long-term, as loadValues requires before it lists a client.
        ShadowSecurityManager.addClient(clientId, "127.0.0.1", Client.AUTHSTATUS_AUTHORISED, true)
                .setMachineName(name);
    }
}
