package com.samsung.swift.service.messaging;

import android.net.Uri;
import android.util.Log;

import com.samsung.swift.contentobserver.SwiftCursorContentObserver;
import com.samsung.swift.service.telephony.TelephonyPlugin;

/**
 * A content observer for SMS / MMS database.
 *
 */
public class SMSContentObserver extends SwiftCursorContentObserver {
	
	public static final String LOGTAG = SMSContentObserver.class
			.getSimpleName();
	
	/**
	 * Observes the combined MMS / SMS content URI.
	 */
	public SMSContentObserver() {
		// Watches the combined mms-sms URI so that a change to either kind of message fires
		// onChange.
		super(Uri.parse("content://mms-sms"));
	}
	
	/**
	 * Callback invoked when the SMS / MMS database changes; invalidates
	 * SMSPlugin's cache as well as telephony's one so that the call log
	 * portlet gets refreshed.
	 */
	@Override
	public void onChange() {
		// The telephony cache is cleared too, so the call log view refreshes after message
		// changes.
		SMSPlugin.invalidateCache();
		Log.d(LOGTAG, "Something changed in the SMS database");
		TelephonyPlugin.invalidateCache();
		Log.d(LOGTAG,
				"Invalidating Telephony DB cache to force a call log portlet refresh");
	}
}
