package swift.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.samsung.swift.service.auth.AuthPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.android.PhoneStart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PairingCodeTest
{
    @Test
    public void theCodeShowsInANotificationUntilCleared() throws Exception
    {
        PhoneStart.runServer();
        // Counted after runServer, so only the code's own notification is measured.
        int before = PhoneStart.notifications();

        assertTrue(NativeAuthHost.authPlugin("showAuthCode", ClassParameter.from(String.class, "1234")));
        assertEquals(before + 1, PhoneStart.notifications());
        assertEquals("Authorisation code: 1234", shownCode());
        // currentNotification is private, so it is read by reflection for the screenshot.
        NativeAuthHost.screenshot("auth-1-code",
                ReflectionHelpers.<Notification>getStaticField(AuthPlugin.class, "currentNotification"));

        assertTrue(NativeAuthHost.authPlugin("clearAuthCode"));
        // Clearing cancels the notification, and the count returns to its starting value.
        assertEquals(before, PhoneStart.notifications());
    }

    static String shownCode()
    {
        Notification code = ReflectionHelpers.getStaticField(AuthPlugin.class, "currentNotification");
        // The code appears in the notification's main text after its label.
        return code.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
