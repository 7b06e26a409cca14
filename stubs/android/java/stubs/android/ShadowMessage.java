// Stand-in for a message of the phone's native message-queueing engine (libmsgqcore.so, which
// can't be had): its fields are kept here; setters store, getters return.
package stubs.android;

import com.samsung.swift.service.msgq.Message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Message.class, isInAndroidSdk = false)
public class ShadowMessage extends PeerValues
{
    @Implementation
    protected String id()
    {
        return get("id", null);
    }

    @Implementation
    protected void setId(String value)
    {
        put("id", value);
    }

    @Implementation
    protected String queueId()
    {
        return get("queueId", null);
    }

    @Implementation
    protected void setQueueId(String value)
    {
        put("queueId", value);
    }

    @Implementation
    protected void setSenderClientId(String value)
    {
        put("senderClientId", value);
    }

    @Implementation
    protected void setType(int value)
    {
        put("type", value);
    }

    @Implementation
    protected String text()
    {
        return get("text", null);
    }

    @Implementation
    protected void setText(String value)
    {
        put("text", value);
    }
}
