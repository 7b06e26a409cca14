package swift.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.provider.Settings;

import com.samsung.swift.R;
import com.samsung.swift.service.webserver.WebServerJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.android.PhoneStart;

/**
 * Starting with the data key off shows a message and leaves the server stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class DataKeyOffTest
{
    @Test
    public void startWithTheDataKeyOffOnlySaysSo() throws Exception
    {
        PhoneStart.launch();
        PhoneStart.answerInstallQuestion();
        // With connectivity_mode at 1, Start only shows the data-key-off message.
        Settings.System.putInt(PhoneStart.front().getContentResolver(), "connectivity_mode", 1);
        PhoneStart.front().findViewById(R.id.lighttpdButton).performClick();
        PhoneStart.settle();

        assertEquals(PhoneStart.front().getString(R.string.sw_hardware_data_key_off), ShadowToast.getTextOfLatestToast());
        // The server never starts, and the status still reads Stopped.
        assertFalse(new WebServerJNI().isRunning());
        assertEquals(PhoneStart.front().getString(R.string.sw_stopped), PhoneStart.text(R.id.lighttpdText));
    }
}
