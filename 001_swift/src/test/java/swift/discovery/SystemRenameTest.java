package swift.discovery;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static swift.discovery.PhoneOnNetwork.desktopScan;

import android.content.Intent;
import android.provider.Settings;

import com.samsung.swift.service.systemstate.SystemStatePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.android.PhoneStart;

/** From Android 4.2 on, the device name is the system's: a rename there reaches the status hooks and the desktop. */
@RunWith(RobolectricTestRunner.class)
public class SystemRenameTest
{
    @Test
    public void aRenameInTheSystemSettingsReachesTheDesktop() throws Exception
    {
        PhoneOnNetwork.start("192.168.77.2", "Phone A");
        // Writing the system setting alone is not enough; the broadcast tells the app to read it
        // again.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "device_name", "Kitchen phone");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.settings.DEVICE_NAME_CHANGED"));
        // Settling lets the receiver run before the name is checked.
        PhoneStart.settle();
        assertEquals("Kitchen phone", SystemStatePlugin.getDeviceName());
        // The desktop sees the new name at the unchanged address.
        assertEquals(asList("Kitchen phone [http://192.168.77.2:8080/]"), desktopScan());
    }
}
