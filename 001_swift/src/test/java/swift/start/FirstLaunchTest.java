package swift.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.swift.R;
import com.samsung.swift.install.InstallActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.android.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest
{
    @Test
    public void installsThePackageThenShowsTheStoppedScreen() throws Exception
    {
        PhoneStart.launch();
        assertTrue(PhoneStart.front() instanceof InstallActivity);

        // Answering writes the "installed" flag "1" and a swift.conf that holds SERVER_PORT, then
        // shows the stopped screen.
        PhoneStart.answerInstallQuestion();
        File files = PhoneStart.front().getFilesDir();
        assertEquals("1", new String(Files.readAllBytes(new File(files, "installed").toPath())));
        assertTrue(new String(Files.readAllBytes(new File(files, "swift.conf").toPath())).contains("SERVER_PORT="));
        assertEquals(PhoneStart.front().getString(R.string.sw_stopped), PhoneStart.text(R.id.lighttpdText));
    }
}
