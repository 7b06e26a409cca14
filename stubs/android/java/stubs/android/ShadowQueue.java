// Stand-in for a queue record of the phone's native message-queueing engine (libmsgqcore.so,
// which can't be had): its settings are kept here; setters store, getters return.
package stubs.android;

import com.samsung.swift.service.msgq.Queue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Queue.class, isInAndroidSdk = false)
public class ShadowQueue extends PeerValues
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
    protected void setCreatorClientId(String value)
    {
        put("creatorClientId", value);
    }

    @Implementation
    protected void setOwnerToken(String value)
    {
        put("ownerToken", value);
    }

    @Implementation
    protected String publisherToken()
    {
        return get("publisherToken", null);
    }

    @Implementation
    protected void setPublisherToken(String value)
    {
        put("publisherToken", value);
    }

    @Implementation
    protected String subscriberToken()
    {
        return get("subscriberToken", null);
    }

    @Implementation
    protected void setSubscriberToken(String value)
    {
        put("subscriberToken", value);
    }

    @Implementation
    protected String subscriptionQueueId()
    {
        return get("subscriptionQueueId", null);
    }

    @Implementation
    protected void setSubscriptionQueueId(String value)
    {
        put("subscriptionQueueId", value);
    }

    @Implementation
    protected void setAutoUnsubscribeTimeout(int value)
    {
        put("autoUnsubscribeTimeout", value);
    }

    @Implementation
    protected void setPersistent(boolean value)
    {
        put("persistent", value);
    }
}
