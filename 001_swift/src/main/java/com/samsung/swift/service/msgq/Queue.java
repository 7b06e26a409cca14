package com.samsung.swift.service.msgq;

/**
 * Queue settings held in a native peer that is freed on finalize. The getters and setters go
 * straight through to native code.
 */
public class Queue
{
   private long peer;
   
   private Queue(long peer)
   {
      this.peer = peer;
   }
   
   public Queue()
   {
      this.peer = create();
   }
   
   protected void finalize() throws Throwable
   {
      destroy(this.peer);
      super.finalize();
   }
   
   private native long create();
   private native void destroy(long peer);
   
   public native String id();
   public native void setId(String value);
   public native String creatorClientId();
   public native void setCreatorClientId(String value);
   public native String ownerToken();
   public native void setOwnerToken(String value);
   public native String publisherToken();
   public native void setPublisherToken(String value);
   public native String subscriberToken();
   public native void setSubscriberToken(String value);
   /**
    * Holds FLAG_ bits from msgq.Message, applied to messages that do not set their own flags.
    */
   public native int defaultMessageFlags();
   public native void setDefaultMessageFlags(int value);
   public native int defaultMessageTimeOut();
   public native void setDefaultMessageTimeOut(int value);
   public native String subscriptionQueueId();
   public native void setSubscriptionQueueId(String value);
   public native String unsubscribeMessageBody();
   public native void setUnsubscribeMessageBody(String value);
   public native int autoUnsubscribeTimeout();
   public native void setAutoUnsubscribeTimeout(int value);
   public native boolean persistent();
   public native void setPersistent(boolean value);
   /**
    * The acknoledgment and nacknoledgment names match the native accessors and are spelled that
    * way on purpose, so keep them as they are.
    */
   public native String acknoledgmentQueueId();
   public native void setAcknoledgmentQueueId(String value);
   public native String nacknoledgmentQueueId();
   public native void setNacknoledgmentQueueId(String value);
}
