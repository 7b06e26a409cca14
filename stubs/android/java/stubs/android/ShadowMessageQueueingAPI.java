// Stand-in for the phone's native message-queueing engine (libmsgqcore.so, which can't be had):
// queues, subscriptions and unread messages in memory. A subscriber is named by its queue id, as
// LiveNotifier calls it: subscribe("System", "IncomingSMSadminq", token), then
// selectUnreadMessages("System", ...). A new subscription to a queue that names a subscription
// queue posts {"totalSubscribedClients":"<n>"} there, which LiveNotifier.poll reads; each post
// calls the registered notifiers with the queue's id.
package stubs.android;

import com.samsung.swift.service.msgq.Message;
import com.samsung.swift.service.msgq.MessageNotifier;
import com.samsung.swift.service.msgq.MessageQueueingAPI;
import com.samsung.swift.service.msgq.Queue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MessageQueueingAPI.class, isInAndroidSdk = false)
public class ShadowMessageQueueingAPI
{
    private final Map<String, Queue> queues = new HashMap<String, Queue>();
    private final Map<String, Set<String>> subscribers = new HashMap<String, Set<String>>();
    private final Map<String, List<Message>> unread = new HashMap<String, List<Message>>();
    private final List<MessageNotifier> notifiers = new ArrayList<MessageNotifier>();

    @Implementation
    protected synchronized boolean queueExists(String queueId)
    {
        return queues.containsKey(queueId);
    }

    @Implementation
    protected synchronized boolean createQueue(Queue queue)
    {
        if (queues.containsKey(queue.id()))
        {
            return false;
        }
        queues.put(queue.id(), queue);
        subscribers.put(queue.id(), new LinkedHashSet<String>());
        return true;
    }

    @Implementation
    protected synchronized int subscribe(String subscriber, String queueId, String subscriberToken)
    {
        Queue queue = queues.get(queueId);
        if (queue == null)
        {
            return MessageQueueingAPI.QUEUE_DOES_NOT_EXIT;
        }
        if (queue.subscriberToken() != null && !queue.subscriberToken().equals(subscriberToken))
        {
            return MessageQueueingAPI.NOT_AUTHORISED;
        }
        if (!subscribers.get(queueId).add(subscriber))
        {
            return MessageQueueingAPI.ALREADY_SUBSCRIBED;
        }
        String noticeQueue = queue.subscriptionQueueId();
        if (noticeQueue != null && queues.containsKey(noticeQueue))
        {
            Message notice = new Message();
            notice.setId(queueId + "/subscribers/" + System.nanoTime());
            notice.setQueueId(noticeQueue);
            notice.setText("{\"totalSubscribedClients\":\"" + countSubscribers(queueId) + "\"}");
            deliver(notice);
        }
        return MessageQueueingAPI.OK;
    }

    @Implementation
    protected synchronized boolean isSubscribed(String subscriber, String queueId)
    {
        return subscribers.containsKey(queueId) && subscribers.get(queueId).contains(subscriber);
    }

    @Implementation
    protected synchronized int countSubscribers(String queueId)
    {
        return subscribers.containsKey(queueId) ? subscribers.get(queueId).size() : 0;
    }

    /** LiveNotifier hands the publisher's token as the second argument; the queue is the message's. */
    @Implementation
    protected synchronized int postMessage(Message message, String publisherToken)
    {
        Queue queue = queues.get(message.queueId());
        if (queue == null)
        {
            return MessageQueueingAPI.QUEUE_DOES_NOT_EXIT;
        }
        if (queue.publisherToken() != null && !queue.publisherToken().equals(publisherToken))
        {
            return MessageQueueingAPI.NOT_AUTHORISED;
        }
        deliver(message);
        return MessageQueueingAPI.OK;
    }

    @Implementation
    protected synchronized Message[] selectUnreadMessages(String subscriber, int lastRetrievedTimestamp,
            int maxReturned)
    {
        List<Message> messages = unread(subscriber);
        return messages.subList(0, Math.min(maxReturned, messages.size())).toArray(new Message[0]);
    }

    @Implementation
    protected synchronized boolean submitAckMessages(String subscriber, String[] ackMsgIds)
    {
        List<String> acked = Arrays.asList(ackMsgIds);
        for (Message message : new ArrayList<Message>(unread(subscriber)))
        {
            if (acked.contains(message.id()))
            {
                unread(subscriber).remove(message);
            }
        }
        return true;
    }

    @Implementation
    protected synchronized boolean registerNotifier(MessageNotifier notifier)
    {
        return notifiers.add(notifier);
    }

    private List<Message> unread(String subscriber)
    {
        if (!unread.containsKey(subscriber))
        {
            unread.put(subscriber, new ArrayList<Message>());
        }
        return unread.get(subscriber);
    }

    private void deliver(Message message)
    {
        for (String subscriber : subscribers.get(message.queueId()))
        {
            unread(subscriber).add(message);
        }
        for (MessageNotifier notifier : notifiers)
        {
            notifier.notify(message.queueId());
        }
    }
}
