package swift.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubs.android.PhoneStart.*;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The phone's scan (menu: Scan) lists two stand-in phones and opens the one chosen. */
public class PhoneScanTest extends ScanRun
{
    @Test
    public void scanListsThePhonesAndOpensTheChosenOne() throws Exception
    {
        launch();
        answerInstallQuestion();
        wifiUp();
        // Menu item 0 is Scan.
        shadowOf(front()).clickMenuItem(0);
        ListView list = scanList(2);
        screenshot("d2-scan");
        // The two phones may be listed in either order, so Phone B's position is found first.
        int b = list.getItemAtPosition(0).equals("Phone B") ? 0 : 1;
        list.performItemClick(list.getChildAt(b), b, b);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://192.168.77.2:8080/", opened.getDataString());
    }
}
