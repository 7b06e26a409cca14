package swift.discovery;

import static stubs.android.PhoneStart.waitFor;

import android.widget.ListView;

import com.samsung.swift.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.ssdp.SsdpResponder;

/** Two stand-in phones on the network (bin/netns's 192.168.77.1 and .2) for the phone's scan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScanRun
{
    private SsdpResponder phoneA, phoneB;

    @Before
    public void phones() throws Exception
    {
        // Both phones answer on port 8080; they are stopped after each test so the next scan
        // starts with none.
        phoneA = SsdpResponder.start("Phone A", "stand-in", "192.168.77.1", 8080);
        phoneB = SsdpResponder.start("Phone B", "stand-in", "192.168.77.2", 8080);
    }

    @After
    public void stopPhones()
    {
        phoneA.stop();
        phoneB.stop();
    }

    /** Waits until the scan dialog's list shows that many phones. */
    static ListView scanList(final int phones) throws Exception
    {
        // The latest dialog is the scan's.
        final ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        waitFor(new Callable<Boolean>()
        {
            public Boolean call()
            {
                // Laying out on each poll creates the rows; getChildCount counts only laid-out
                // rows, so both counts must reach the expected number.
                list.layout(0, 0, 480, 400);
                return list.getCount() == phones && list.getChildCount() == phones;
            }
        });
        return list;
    }
}
