package com.samsung.swift.service.telephony;

import android.provider.CallLog;
import android.util.Log;

import com.samsung.swift.contentobserver.SwiftCursorContentObserver;

/**
 * 
 * Class to monitor changes in the Call Log
 */
public class CallLogContentObserver extends SwiftCursorContentObserver {

	/**
	 * Constructor, initializes the content observer with the Call Logs URI
	 */
	public CallLogContentObserver() {
		super(CallLog.Calls.CONTENT_URI);
	}

	public static final String LOGTAG = CallLogContentObserver.class.getSimpleName();

	@Override
	public void onChange() {
		
		// Drop the cached telephony data first so later reads rebuild it from the changed call
		// log.
		TelephonyPlugin.invalidateCache();

		Log.d(LOGTAG, "Something changed in the CallLog database");

	}

}
