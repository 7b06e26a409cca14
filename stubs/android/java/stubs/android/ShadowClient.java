// Stand-in for a client record of the phone's native security manager (libsecuritymgr.so, which
// can't be had): a PC that asked for access. Its fields are kept here; setters store, getters
// return.
package stubs.android;

import com.samsung.swift.auth.Client;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Client.class, isInAndroidSdk = false)
public class ShadowClient extends PeerValues
{
    @Implementation
    protected String clientId()
    {
        return get("clientId", null);
    }

    @Implementation
    protected String ip()
    {
        return get("ip", null);
    }

    @Implementation
    protected String machineName()
    {
        return get("machineName", "");
    }

    @Implementation
    protected void setMachineName(String machineName)
    {
        put("machineName", machineName);
    }

    @Implementation
    protected String displayName()
    {
        // The PC's name once looked up, else the name the PC gave.
        return machineName().length() > 0 ? machineName() : get("displayName", "");
    }

    @Implementation
    protected String pin()
    {
        return get("pin", null);
    }

    @Implementation
    protected boolean longTerm()
    {
        return get("longTerm", false);
    }

    @Implementation
    protected void setLongTerm(boolean longTerm)
    {
        put("longTerm", longTerm);
    }

    @Implementation
    protected int authStatus()
    {
        return get("authStatus", Client.AUTHSTATUS_NONE);
    }

    @Implementation
    protected void setAuthStatus(int authStatus)
    {
        put("authStatus", authStatus);
    }
}
