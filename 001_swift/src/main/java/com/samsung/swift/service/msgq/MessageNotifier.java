package com.samsung.swift.service.msgq;

/**
 * Subclasses implement notify. The native peer is freed when the object is finalized.
 */
public abstract class MessageNotifier
{
   private long peer;
   
   private MessageNotifier(long peer)
   {
      this.peer = peer;
   }
   
   public MessageNotifier()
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
   
   /**
    * Called with the id of the queue that received messages.
    */
   public abstract void notify(String queueId);
}
