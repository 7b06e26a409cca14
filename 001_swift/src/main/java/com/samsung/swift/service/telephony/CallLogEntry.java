package com.samsung.swift.service.telephony;

/**
 * Java wrapper over a native call log entry. Every getter and setter reads or writes the native
 * object that peer points to.
 */
public class CallLogEntry {
	/**
	 * Do not access this member directly. It is used from JNI
	 */
	private long peer;
	
	/**
	 * Flag bits can be OR-ed together in flags(). They are single bits, but they are not in order:
	 * video autorejected (0x1000) comes after voicemail (0x800).
	 */
	final static public int FLAGS_INCOMING = 0x00000001; 
	final static public int FLAGS_OUTGOING = 0x00000002; 
	final static public int FLAGS_MISSED = 0x00000004;
	final static public int FLAGS_NEW = 0x00000008; 				

	final static public int FLAGS_REJECTED = 0x00000010; 
	final static public int FLAGS_SMS_INCOMING = 0x00000020;  
	final static public int FLAGS_SMS_OUTGOING = 0x00000040;  
	final static public int FLAGS_VIDEO_CALL_OUTGOING = 0x00000080;  
	final static public int FLAGS_VIDEO_CALL_ANSWERED =  0x00000100; 
	final static public int FLAGS_VIDEO_CALL_MISSED = 0x00000200; 
	final static public int FLAGS_VIDEO_CALL_REJECTED = 0x00000400; 
	final static public int FLAGS_VIDEO_CALL_AUTOREJECTED = 0x00001000; 
	final static public int FLAGS_VOICEMAIL = 0x00000800; 
	final static public int FLAGS_AUTOREJECTED = 0x00002000;

	
	/**
	 * Method to pass the reference peer in the constructor, it will be a pointer
	 * on the c++ side automatically initialized by JNI
	 * This constructor is used to receive items from the C++ side
	 */
	private CallLogEntry(long peer) {
		// Counts every live Java wrapper, including those created by the native side, so the count
		// stays balanced with the decrement in finalize.
		TelephonyPlugin.refCounter.inc();
		this.peer=peer;
	}
	

	/**
	 * Default constructor for the object
	 */
	public CallLogEntry() {
		TelephonyPlugin.refCounter.inc();
		peer = create();
	}
	
    /**
     * Used to call the destroyer on the C++ side
     */
    protected void finalize() throws Throwable {
        // Frees the native object before the count drops. The finalizer runs once per instance, so
        // the peer is never freed twice from here.
        destroy(peer);
        TelephonyPlugin.refCounter.dec();
        super.finalize();
    }

    /**
     *  Creates the C++ object (through JNI) for the peer
     */
    private native long create();  
   
    /**
     *  Destroys the C++ object (through JNI) for the peer
     */
    private native void destroy(long peer);
    
	
    /**
     *  Get the id
     */
    public native String id();
    
    /**
     *  Get the Revision
     */    
    public native String revision();
    
    
    /**
     *  Get the duration
     */
    public native int duration();
    
    
    /**
     *  Get the Timestamp
     */
    public native long timestamp();
    
    
    /**
     *  Get the source
     */
    public native String source();
    
    /**
     *  Get the source Name
     */
    public native String sourceName();
    
    /**
     *  Get the source contact Id
     */
    public native String sourceContactId();
    
    
    /**
     *  Get the destination
     */
    public native String destination();
    
    
    /**
     *  Get the Destination Name
     */
    public native String destinationName();
    
    
    /**
     *  Get the destination contact id
     */
    public native String destinationContactId();
    
    
    /**
     *  Get the flags
     */    
    public native int flags();
    
    
    /**
     *  Get the network
     */
    public native String network();


    /**
     *  Get the message id this entry relates to
     */
    public native String messageId();

    
    /**
     *  Set the call log id
     */
    public native void setId(String id);

    
    
    /**
     *  Set the Revision
     */
    public native void setRevision(String revision);

    
    
    /**
     *  Set the duration
     */
    public native void setDuration(int duration);

    
    /**
     *  Set the timestamp
     */
    public native void setTimestamp(long timestamp);

    
    /**
     *  Set the source
     */
    public native void setSource(String source);
    
    /**
     *  Set the source name
     */
    public native void setSourceName(String sourceName);

    /**
     *  Set the source contact id
     */
    public native void setSourceContactId(String sourceContactId);

    /**
     *  Set the destination
     */
    public native void setDestination(String destination);
    
    /**
     *  Set the destination name
     */
    public native void setDestinationName(String destinationName);
    
    /**
     *  Set the destination contact id
     */
    public native void setDestinationContactId(String destinationContactId);

    
    /**
     *  Set the flags
     */    
    public native void setFlags(int flags);

    
    /*
    *  Set the network
    */
     public native void setNetwork(String network);

     
     /*
     * Set the message id that this log relates to
     */
     public native void setMessageId(String messageId);

}
