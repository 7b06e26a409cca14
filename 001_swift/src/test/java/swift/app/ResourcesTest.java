package swift.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.swift.R;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources that aapt builds from res/ and the manifest, as the app's code finds them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    private int byName(String name, String type)
    {
        // Returns 0 when no resource has that name. findViewById(0) finds nothing, so the
        // instanceof checks fail.
        return res.getIdentifier(name, type, context.getPackageName());
    }

    @Test
    public void appletLayoutsInflateWithTheViewsTheCodeLooksUp()
    {
        View main = LayoutInflater.from(context).inflate(R.layout.main, null);
        assertTrue(main.findViewById(R.id.internetAddress) instanceof TextView);
        assertTrue(main.findViewById(byName("lighttpdButton", "id")) instanceof Button);
        assertTrue(main.findViewById(byName("restartNetworkText", "id")) instanceof TextView);

        View request = LayoutInflater.from(context).inflate(R.layout.access_request, null);
        assertTrue(request.findViewById(R.id.device_name) instanceof TextView);
        assertTrue(request.findViewById(byName("always_allow", "id")) instanceof CheckBox);
        // The year argument fills the string's single format placeholder.
        assertEquals("Copyright © 2010", String.format(context.getString(R.string.ka_copyright), 2010));
    }

    @Test
    public void swiftzipHoldsTheConfiguration() throws Exception
    {
        ZipInputStream zip = new ZipInputStream(res.openRawResource(byName("swiftzip", "raw")));
        ZipEntry entry = zip.getNextEntry();
        // A zip without swift.conf runs getNextEntry to null and fails with NullPointerException;
        // that failure is the check.
        while (!entry.getName().equals("swift.conf")) {
            entry = zip.getNextEntry();
        }
        zip.close();
    }
}
