// Stand-in for a call-log entry of the phone's native telephony plugin (its native library can't
// be had): the native peer that carries one call or message of the log to the PC. Its fields are
// kept here: setters store, getters return.
package stubs.android.telephony;

import com.samsung.swift.service.telephony.CallLogEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = CallLogEntry.class, isInAndroidSdk = false)
public class ShadowCallLogEntry extends PeerValues
{
    @Implementation
    protected String id()
    {
        return get("id", null);
    }

    @Implementation
    protected void setId(String id)
    {
        put("id", id);
    }

    @Implementation
    protected String revision()
    {
        return get("revision", null);
    }

    @Implementation
    protected void setRevision(String revision)
    {
        put("revision", revision);
    }

    @Implementation
    protected int duration()
    {
        return get("duration", 0);
    }

    @Implementation
    protected void setDuration(int duration)
    {
        put("duration", duration);
    }

    @Implementation
    protected long timestamp()
    {
        return get("timestamp", 0L);
    }

    @Implementation
    protected void setTimestamp(long timestamp)
    {
        put("timestamp", timestamp);
    }

    @Implementation
    protected String source()
    {
        return get("source", null);
    }

    @Implementation
    protected void setSource(String source)
    {
        put("source", source);
    }

    @Implementation
    protected String sourceName()
    {
        return get("sourceName", null);
    }

    @Implementation
    protected void setSourceName(String sourceName)
    {
        put("sourceName", sourceName);
    }

    @Implementation
    protected String sourceContactId()
    {
        return get("sourceContactId", null);
    }

    @Implementation
    protected void setSourceContactId(String sourceContactId)
    {
        put("sourceContactId", sourceContactId);
    }

    @Implementation
    protected String destination()
    {
        return get("destination", null);
    }

    @Implementation
    protected void setDestination(String destination)
    {
        put("destination", destination);
    }

    @Implementation
    protected String destinationName()
    {
        return get("destinationName", null);
    }

    @Implementation
    protected void setDestinationName(String destinationName)
    {
        put("destinationName", destinationName);
    }

    @Implementation
    protected String destinationContactId()
    {
        return get("destinationContactId", null);
    }

    @Implementation
    protected void setDestinationContactId(String destinationContactId)
    {
        put("destinationContactId", destinationContactId);
    }

    @Implementation
    protected int flags()
    {
        return get("flags", 0);
    }

    @Implementation
    protected void setFlags(int flags)
    {
        put("flags", flags);
    }

    @Implementation
    protected String network()
    {
        return get("network", null);
    }

    @Implementation
    protected void setNetwork(String network)
    {
        put("network", network);
    }

    @Implementation
    protected String messageId()
    {
        return get("messageId", null);
    }

    @Implementation
    protected void setMessageId(String messageId)
    {
        put("messageId", messageId);
    }
}
