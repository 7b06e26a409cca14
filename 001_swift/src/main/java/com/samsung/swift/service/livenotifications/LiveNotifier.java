package com.samsung.swift.service.livenotifications;

import android.util.Log;

import com.samsung.swift.service.msgq.Message;
import com.samsung.swift.service.msgq.MessageQueueingAPI;
import com.samsung.swift.service.msgq.Queue;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for creating notifications in the form of 
 * swift-messages at some external event, e.g. when a new incoming 
 * sms is added.
 */
public abstract class LiveNotifier {            
    private static final String LOGTAG = LiveNotifier.class.getSimpleName();
    
    /**
     * 10*60 = 600, used as the data queue's auto-unsubscribe timeout.
     */
    private static final int autoUnsubscribeTimeout = 10*60;
    
    private static final String senderName = "System";
    private static final Random random = new Random();
    
    /**
     * This is the subclass's simple name, such as "SmsLiveNotifier", so all instances of one
     * subclass share the same token for both queues.
     */
    private final String token = getClass().getSimpleName();
    
    /**
     * While this is false, sendMessage drops every message.
     */
    private boolean on = false;
    
    /**
     * Creates the notifier, creating the admin queue and the
     * live-notifier queue if they are not present yet and
     * subscribing to the admin queue.
     */
    protected LiveNotifier() {
        // queueName() is abstract and is called here, before the subclass's fields are
        // initialised, so an override must not depend on them.
        Log.v(LOGTAG, "constructor");
        MessageQueueingAPI mq = MessageQueueingAPI.instance();
        
        // The admin queue is created first because the data queue names it as its subscription
        // queue.
        if (!mq.queueExists(adminQueueName())) {
            Log.d(LOGTAG, "admin queue " + adminQueueName() + " not present, creating...");
            
            Queue adminq = new Queue();
            adminq.setId(adminQueueName());
            adminq.setCreatorClientId(senderName);
            adminq.setOwnerToken(token);
            adminq.setSubscriberToken(token);
            adminq.setPublisherToken(token);
            adminq.setPersistent(true);
            
            // A failure is only logged, and construction carries on with the next steps.
            if (!MessageQueueingAPI.instance().createQueue(adminq)) {
                Log.w(LOGTAG, "admin queue creation failed");
            }           
        }
        
        if (!mq.queueExists(queueName())) {
            Log.d(LOGTAG, "queue " + queueName() + " not present, creating with token " + token);
            
            Queue q = new Queue();
            q.setId(queueName());
            q.setCreatorClientId(senderName);
            q.setOwnerToken(token);
            q.setPublisherToken(token);
            q.setPersistent(true);
            // Subscription notices for the data queue are delivered into this admin queue.
            q.setSubscriptionQueueId(adminQueueName());
            q.setAutoUnsubscribeTimeout(autoUnsubscribeTimeout);
            
            if (!MessageQueueingAPI.instance().createQueue(q)) {
                Log.w(LOGTAG, "queue creation failed");
            }            
        }
        
        // Subscribing "System" to the admin queue is what lets poll() read the subscription
        // notices as unread messages for that client.
        if (!mq.isSubscribed(senderName, adminQueueName())) {
            Log.d(LOGTAG, "not subscribed to admin queue, subscribing...");
            int subresult = MessageQueueingAPI.instance().subscribe(senderName, adminQueueName(), token);
            if (subresult != 0)
                Log.w(LOGTAG, "Failed to subscribe to admin queue. subscribe result: " + subresult);
        }
        
        // The notifier starts active if clients are already subscribed. Otherwise it stays off
        // until poll() sees a nonzero count.
        if (mq.countSubscribers(queueName()) > 0)
            on = true;
    }
    
    /**
     * @return the unique name of the (per liveNotifier) admin queue in which
     * the MessageQueueingAPI 'magic' places subscription notifications 
     */
    protected String adminQueueName() {
        // For example, "IncomingSMS" becomes "IncomingSMSadminq".
        return queueName() + "adminq";
    }
    
    /**
     * @return the unique name of the queue 
     */
    protected abstract String queueName();
    
    protected void sendMessage(String messageText) {
        
        if (!on) {
            Log.v(LOGTAG, "sendMessage: no subscribers, not sending message");
            return;
        }
        
        Message m = new Message();
        // The suffix ranges from -99 to 99 because nextInt() may be negative, giving an id like
        // "123456789_-42".
        m.setId( Long.toString(System.currentTimeMillis()) + "_" + (random.nextInt() % 100) );
        m.setText(messageText);
        m.setQueueId(queueName());
        m.setType(0);
        m.setSenderClientId(senderName);
        
        // The post result is only logged and never returned to the caller.
        int errcode = MessageQueueingAPI.instance().postMessage(m, token);
        
        Log.v(LOGTAG, "notify: post result: " + errcode);
    }
    
    /**
     * Called whenever the messageQueueingAPI fires a notification.
     * 
     * Fetches the up-to-date number of subscribed clients from the admin
     * queue. If the number of subscribed clients is not zero then sets this 
     * liveNotifier active (only then messages are allowed to be posted). 
     * If all clients have unsubscribed the liveNotifier is deactivated until
     * it gets re-notified by MessageQueueingAPI.
     */
    public void poll() {
        Message[] messages = MessageQueueingAPI.instance().selectUnreadMessages(senderName, 
                0, 255);
        ArrayList<String> acks = new ArrayList<String>();
        
        for (Message m : messages) {
            // The id is collected before parsing, so malformed messages are acknowledged as well.
            acks.add(m.id());
            
            try {
                JSONObject json = new JSONObject(m.text());
                // The count arrives as a string value. {"totalSubscribedClients":"2"} turns the
                // notifier on, and "0" turns it off.
                int numSubscribedClients = Integer.parseInt(json.getString("totalSubscribedClients"));
                Log.v(LOGTAG, "numSubscribedClients: " + numSubscribedClients);
                // When a batch holds several notices, the last one that parses decides the state.
                on = (numSubscribedClients != 0) ? true : false;
            } catch (JSONException e) {
                Log.w(LOGTAG, "Failed to parse JSON from admin queue " 
                        + m.queueId() + " - message not a subscription notice?");
            } catch (NumberFormatException e) {
                Log.w(LOGTAG, "Failed to parse number of subscribed clients from admin queue " 
                        + m.queueId());
            }
        }
        
        Log.v(LOGTAG, "Submitting acks for " + acks.size() + " messages");
        // Acks are submitted even when the array is empty.
        MessageQueueingAPI.instance().submitAckMessages(senderName, 
                acks.toArray(new String[0]));
    }
}
