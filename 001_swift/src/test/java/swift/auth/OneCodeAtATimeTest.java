package swift.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.android.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class OneCodeAtATimeTest
{
    /** A second code while one shows is refused; clearing twice clears nothing the second time. */
    @Test
    public void aSecondCodeIsRefused() throws Exception
    {
        PhoneStart.runServer();
        NativeAuthHost.authPlugin("showAuthCode", ClassParameter.from(String.class, "1234"));
        // The baseline is taken after the first code, so the next check sees that the refusal
        // posted nothing.
        int shown = PhoneStart.notifications();

        assertFalse(NativeAuthHost.authPlugin("showAuthCode", ClassParameter.from(String.class, "5678")));
        assertEquals(shown, PhoneStart.notifications());
        // The first code still shows, not the refused one.
        assertEquals("Authorisation code: 1234", PairingCodeTest.shownCode());
        assertTrue(NativeAuthHost.authPlugin("clearAuthCode"));
        // Nothing shows after the first clear, so the second clear returns false.
        assertFalse(NativeAuthHost.authPlugin("clearAuthCode"));
    }
}
