package swift.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.samsung.swift.R;
import com.samsung.swift.service.webserver.WebServerJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.android.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class StorageSharedTest
{
    @Test
    public void sharingTheStorageOverUsbStopsTheServer() throws Exception
    {
        PhoneStart.runServer();
        // The storage reports itself shared and the media-shared broadcast is sent, as with
        // sharing over USB; the server must then stop and show a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SHARED, Uri.parse("file:///sdcard")));
        PhoneStart.waitForStopped();

        assertFalse(new WebServerJNI().isRunning());
        assertEquals(PhoneStart.front().getString(R.string.ka_unmounted_media_shutdown), ShadowToast.getTextOfLatestToast());
    }
}
