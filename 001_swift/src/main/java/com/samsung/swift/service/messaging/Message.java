package com.samsung.swift.service.messaging;

/**
 * Java wrapper over a native message object reached through peer. Every instance bumps
 * SMSPlugin.refCounter and gives the count back when finalized.
 */
public class Message
{
   public static final int MSG_TYPE_SMS = 1;
   public static final int MSG_TYPE_MMS = 2;
   
   private long peer;
   
   /**
    * Used when native code wraps a peer it already made, so there is no create() here.
    */
   private Message(long peer)
   {
      SMSPlugin.refCounter.inc();
      this.peer = peer;
   }
   
   public Message()
   {
      SMSPlugin.refCounter.inc();
      this.peer = create();
   }
   
   /**
    * Frees the native peer and drops the ref count. This happens only when the GC finalizes the
    * object, not at a fixed time.
    */
   protected void finalize() throws Throwable
   {
      destroy(this.peer);
      SMSPlugin.refCounter.dec();
      super.finalize();
   }
   
   private native long create();
   private native void destroy(long peer);
   
   public native String id();
   public native void setId(String value);
   public native String sourceName();
   public native void setSourceName(String value);
   public native String source();
   public native void setSource(String value);
   public native String sourceContactId();
   public native void setSourceContactId(String value);
   public native String destination();
   public native void setDestination(String value);
   public native String destinationContactId();
   public native void setDestinationContactId(String value);
   public native String destinationName();
   public native void setDestinationName(String value);
   public native String network();
   public native void setNetwork(String value);
   public native String body();
   public native void setBody(String body);
   /**
    * Holds MSG_TYPE_SMS or MSG_TYPE_MMS.
    */
   public native int type();
   public native void setType(int type);
   public native int timestamp();
   public native void setTimestamp(int value);
   public native boolean isSent();
   public native void setSent(boolean value);
   public native boolean isRead();
   public native void setRead(boolean value);
   public native boolean isQueued();
   public native void setQueued(boolean value);
   public native String threadId();
   public native void setThreadId(String value);
   public native String folderId();
   public native void setFolderId(String value);
   public native String unreadCount();
   public native void setUnreadCount(String value);
   public native void setPart(String path, String revision, String mimeType);
}
