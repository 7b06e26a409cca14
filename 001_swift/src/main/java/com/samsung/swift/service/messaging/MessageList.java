package com.samsung.swift.service.messaging;

/**
 * Native-backed list of messages, with the same peer and refCounter lifecycle as Message.
 */
public class MessageList
{
   private long peer;
   
   private MessageList(long peer)
   {
      SMSPlugin.refCounter.inc();
      this.peer = peer;
   }
   
   public MessageList()
   {
      SMSPlugin.refCounter.inc();
      this.peer = create();
   }
   
   protected void finalize() throws Throwable
   {
      destroy(this.peer);
      SMSPlugin.refCounter.dec();
      super.finalize();
   }
   
   private native long create();
   private native void destroy(long peer);
   
   public native void add(Message value);
   /**
    * An estimated total result count, separate from the number of messages added.
    */
   public native void setEstimatedResultSize(int value);
}
