package swift.screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.android.PhoneStart.*;

import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.applet.HelpActivity;
import com.samsung.swift.preferences.DefaultPreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** From the app's start: the menu opens the settings; the help item opens help; back returns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest
{
    /**
     * Each screen is left with back, so the test ends on the start screen.
     */
    @Test
    public void menuOpensSettingsAndHelp() throws Exception
    {
        launch();
        answerInstallQuestion();
        shadowOf(front()).clickMenuItem(2); // the developer build's one item: connection settings
        settle();
        assertTrue(front() instanceof DefaultPreferencesActivity);
        screenshot("s7-menu-settings");
        // Back returns to the start screen, so the next menu click goes to its menu.
        front().onBackPressed();
        settle();
        shadowOf(front()).clickMenuItem(3); // help, on the product build's menu
        settle();
        assertTrue(front() instanceof HelpActivity);
        screenshot("s7-menu-help");
        front().onBackPressed();
        settle();
        // After two screens and two backs, the start screen is in front again.
        assertTrue(front() instanceof AppletActivity);
    }
}
