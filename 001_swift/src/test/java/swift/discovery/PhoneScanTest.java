package swift.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubs.android.PhoneStart.*;

import android.content.Intent;
import android.widget.ListView;

import com.samsung.swift.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.ssdp.SsdpResponder;

/** The phone's scan (menu: Scan) lists two stand-in phones and opens the one chosen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneScanTest
{
    private SsdpResponder phoneA, phoneB;

    @Before
    public void phones() throws Exception
    {
        phoneA = SsdpResponder.start("Phone A", "stand-in", "192.168.77.1", 8080);
        phoneB = SsdpResponder.start("Phone B", "stand-in", "192.168.77.2", 8080);
    }

    @After
    public void stopPhones()
    {
        phoneA.stop();
        phoneB.stop();
    }

    @Test
    public void scanListsThePhonesAndOpensTheChosenOne() throws Exception
    {
        launch();
        answerInstallQuestion();
        wifiUp();
        shadowOf(front()).clickMenuItem(0);
        ListView list = scanList(2);
        screenshot("d2-scan");
        int b = list.getItemAtPosition(0).equals("Phone B") ? 0 : 1;
        list.performItemClick(list.getChildAt(b), b, b);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://192.168.77.2:8080/", opened.getDataString());
    }

    /** Waits until the scan dialog's list shows that many phones. */
    static ListView scanList(final int phones) throws Exception
    {
        final ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        waitFor(new Callable<Boolean>()
        {
            public Boolean call()
            {
                list.layout(0, 0, 480, 400);
                return list.getCount() == phones && list.getChildCount() == phones;
            }
        });
        return list;
    }
}
