// Stand-in for the phone's native security manager (libsecuritymgr.so, which can't be had): the
// table of PCs that asked for access, in memory. The native side adds a client when a PC asks
// (addClient); the app clears, lists, finds, decides on and removes them.
package stubs.android;

import com.samsung.swift.auth.Client;
import com.samsung.swift.auth.SecurityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = SecurityManager.class, isInAndroidSdk = false)
public class ShadowSecurityManager
{
    private static final List<Client> clients = new ArrayList<Client>();
    private static boolean useEncryption;
    /** The app's decisions on pending clients, "clientId=accept", in order. */
    public static final List<String> decisions = new ArrayList<String>();

    public static synchronized Client addClient(String clientId, String ip, int authStatus, boolean longTerm)
    {
        Client client = ReflectionHelpers.callConstructor(Client.class,
                ClassParameter.from(long.class, (long) clients.size() + 1));
        ShadowClient values = Shadow.extract(client);
        values.put("clientId", clientId);
        values.put("ip", ip);
        values.put("authStatus", authStatus);
        values.put("longTerm", longTerm);
        clients.add(client);
        return client;
    }

    @Implementation
    protected void clearClientList()
    {
        synchronized (ShadowSecurityManager.class)
        {
            clients.clear();
        }
    }

    @Implementation
    protected Client[] clientList()
    {
        synchronized (ShadowSecurityManager.class)
        {
            return clients.toArray(new Client[0]);
        }
    }

    @Implementation
    protected void clearPendingClients()
    {
        remove(Client.AUTHSTATUS_INPROGRESS, null);
        remove(Client.AUTHSTATUS_KEYGENERATED, null);
    }

    @Implementation
    protected void clearShortTermClients()
    {
        remove(null, Boolean.FALSE);
    }

    @Implementation
    protected void clearBlockedClients()
    {
        remove(Client.AUTHSTATUS_BLOCKED, null);
    }

    @Implementation
    protected boolean removeClient(String clientId)
    {
        synchronized (ShadowSecurityManager.class)
        {
            return clients.remove(find(clientId));
        }
    }

    @Implementation
    protected void setUseEncryption(boolean use)
    {
        synchronized (ShadowSecurityManager.class)
        {
            useEncryption = use;
        }
    }

    @Implementation
    protected void makeDecisionOnPendingClient(String clientId, boolean accept)
    {
        synchronized (ShadowSecurityManager.class)
        {
            decisions.add(clientId + "=" + accept);
            Client client = find(clientId);
            if (client != null)
            {
                client.setAuthStatus(accept ? Client.AUTHSTATUS_AUTHORISED : Client.AUTHSTATUS_BLOCKED);
            }
        }
    }

    @Implementation
    protected Client findFirstWithStatus(int status)
    {
        synchronized (ShadowSecurityManager.class)
        {
            for (Client client : clients)
            {
                if (client.authStatus() == status)
                {
                    return client;
                }
            }
            return null;
        }
    }

    private static Client find(String clientId)
    {
        for (Client client : clients)
        {
            if (clientId.equals(client.clientId()))
            {
                return client;
            }
        }
        return null;
    }

    /** Removes the clients with the given status, or the given long-term flag. */
    private static synchronized void remove(Integer status, Boolean longTerm)
    {
        for (Iterator<Client> i = clients.iterator(); i.hasNext();)
        {
            Client client = i.next();
            if ((status != null && client.authStatus() == status)
                    || (longTerm != null && client.longTerm() == longTerm))
            {
                i.remove();
            }
        }
    }
}
