package com.samsung.swift.service.msgq;

import android.util.Log;

/**
 * Thin singleton over the native queueing engine. The int methods return one of the codes below.
 */
public class MessageQueueingAPI
{
   public static final int OK = 0;
   public static final int ALREADY_SUBSCRIBED = 1;
   public static final int QUEUE_DOES_NOT_EXIT = 2;
   public static final int NOT_AUTHORISED = 3;
   
   private static MessageQueueingAPI instance = null;
   private static String LOGTAG = MessageQueueingAPI.class.getSimpleName();
   /**
    * The lazy init is unsynchronized, so two threads racing here can each create an instance.
    */
   public static MessageQueueingAPI instance()
   {
	   if (instance == null) {
		   Log.v(LOGTAG, "instance, creating MessageQueueingAPI instance");
		   instance = new MessageQueueingAPI();
	   }
	   return instance;
   }
   
   public native boolean queueExists(String queueId);
   public native boolean createQueue(Queue queue);
   public native int deleteQueue(String queueId, String ownerToken);
   public native int subscribe(String queueId, String subscriptionQueueId, String subscriberToken);
   public native int countSubscribers(String queueId);
   public native boolean isSubscribed(String queueId, String subscriptionQueueId);
   public native boolean unsubscribe(String queueId, String subscriptionQueueId);
   public native int postMessage(Message message, String queueId);
   /**
    * Returns unread messages newer than the timestamp, capped at maxReturned.
    */
   public native Message[] selectUnreadMessages(String queueId, int lastRetrievedTimestamp, int maxReturned);
   public native boolean submitAckMessages(String subscriptionQueueId, String[] ackMsgIds);
   public native boolean registerNotifier(MessageNotifier notifier);
   public native boolean unregisterNotifier(MessageNotifier notifier);
   public native boolean clear();
   /**
    * shortMaintenance and longMaintenance are separate native housekeeping entry points.
    */
   public native void shortMaintenance();
   public native void longMaintenance();
}
