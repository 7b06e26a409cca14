package com.samsung.swift.service.messaging;

import com.samsung.swift.util.Resource;

/**
 * Peer handling lives in Resource, and this class only adds the SMSPlugin ref counting on top of
 * it.
 */
public class MessagePartResource extends Resource
{
   private MessagePartResource(long peer)
   {
      super(peer);
      SMSPlugin.refCounter.inc();
   }
   
   public MessagePartResource()
   {
      SMSPlugin.refCounter.inc();
   }
   
   protected void finalize() throws Throwable
   {
      // The finally block makes the ref count drop even if the superclass finalize throws.
      try
      {
         super.finalize();
      }
      finally         
      {
         SMSPlugin.refCounter.dec();
      }
   }
   
   protected native long create();
   protected native void destroy(long peer);

   public native String partId();
   public native void setPartId(String value);
   public native String getPath();
   public native String getRevision();
   public native void setRevision(String value);
   public native String getMimeType();
   public native void setMimeType(String value);
}
