package com.samsung.swift.service.msgq;

/**
 * Native message-queue message. Unlike the messaging classes, it does no SMSPlugin ref counting.
 */
public class Message {
   
	public static final int TYPE_MESSAGE  = 0;
	public static final int TYPE_ACK      = 1;
	public static final int TYPE_NACK     = 2;
	/**
	 * FLAGS_UNDEFINED is -1, which has every bit set. Test for it before doing any bitwise check
	 * against the FLAG_ masks.
	 */
	public static final int FLAGS_UNDEFINED = -1;
	/**
	 * The FLAG_ values are single bits meant to be ORed together, for example 0x01|0x04 gives 5.
	 */
	public static final int FLAG_REQUIRES_ACK =  0x01;
	public static final int FLAG_REQUIRES_NACK = 0x02;
	public static final int FLAG_NACK_SENT =     0x04;
   
	private long peer;
	
	private Message(long peer) {
		this.peer = peer;
	}
   
	public Message() {
		this.peer = create();
	}
   
	protected void finalize() throws Throwable {
		destroy(this.peer);
		super.finalize();
	}
   
	private native long create();
	private native void destroy(long peer);
   
	public native String id();
	public native void setId(String value);
	public native String queueId();
	public native void setQueueId(String value);
	public native String senderClientId();
	public native void setSenderClientId(String value);
	public native int type();
	public native void setType(int value);
	public native int creationTimestamp();
	public native void setCreationTimestamp(int value);
	public native int expirationTimestamp();
	public native void setExpirationTimestamp(int value);
	/**
	 * For ACK and NACK messages, this holds the id of the message being acknowledged.
	 */
	public native String acknowledgedMsgId();
	public native void setAcknowledgedMsgId(String value);
	public native String text();
	public native void setText(String value);
	public native int flags();
	public native void setFlags(int value);
	
	
}
