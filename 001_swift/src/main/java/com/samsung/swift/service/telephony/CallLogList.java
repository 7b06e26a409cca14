package com.samsung.swift.service.telephony;

/**
 * Java wrapper over a native list of call log entries. The list is filled through add() and lives
 * as long as this object.
 */
public class CallLogList {
	/**
	 * Do not access this member directly. It is used from JNI
	 */
	private long peer;

	
	
	/**
	 * Method to pass the reference peer in the constructor, it will be a pointer
	 * on the c++ side automatically initialized by JNI.
	 * This constructor is used when receiving list from JNI 
	 */
	private CallLogList(long peer) {
		// Counted like the other wrappers so that every construction is matched by one decrement
		// in finalize.
		TelephonyPlugin.refCounter.inc();
		this.peer=peer;
	}
	
	/**
	 * Default constructor
	 */
	public CallLogList() {
		TelephonyPlugin.refCounter.inc();
		peer = create();
	}
	
    /**
     * Used to call the destroyer on the C++ side
     */
    protected void finalize() throws Throwable {
        // Releases the native list and then balances the reference count.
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
     *  Add an element to the current list
     *  
     *  @param item The CallLog item to add
     */
   public native void add(CallLogEntry item); 

    /**
     *  Set the return estimated size of the list
     *  
     *  @param size estimated size to explore the rest
     */   
   public native void setEstimatedResultSize(int size); 

}
