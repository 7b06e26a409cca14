package swift.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.samsung.swift.service.SwiftService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootTest
{
    @Test
    public void bootCompletedStartsTheService()
    {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so it must be idled before the started
        // service is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SwiftService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
