// Stand-in for the phone's telecom service hanging up (SDK 35's TelecomManager.endCall(); the
// phone can't be had, and Robolectric's ShadowTelecomManager answers false whatever the call):
// ends the call that the phone's TelephonyManager shows, which leaves the phone idle, and tells
// whether there was one. The rest is Robolectric's.
package stubs.android.telephony;

import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Implements(TelecomManager.class)
public class ShadowHangUpTelecomManager extends ShadowTelecomManager
{
    /**
     * No ANSWER_PHONE_CALLS check, unlike the phone's, which throws SecurityException without it.
     */
    @Override
    @Implementation(minSdk = Build.VERSION_CODES.P)
    public boolean endCall()
    {
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        if (phone.getCallState() == TelephonyManager.CALL_STATE_IDLE)
        {
            return false;
        }
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        return true;
    }
}
