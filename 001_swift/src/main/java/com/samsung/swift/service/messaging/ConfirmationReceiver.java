package com.samsung.swift.service.messaging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.samsung.swift.service.SwiftService;

public class ConfirmationReceiver extends BroadcastReceiver {

	private final static String LOGTAG = ConfirmationReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Only SMS_SENT updates the stored message, and delivery reports are dropped. Any other
		// action is only logged.
		if (intent.getAction().equals("com.samsung.swift.service.messaging.SMS_SENT")) {
			// Stays empty when the intent has no extras, so the update below then matches a row
			// whose id is the empty string.
			String id = "";
			Bundle tmp_bundle = intent.getExtras();
			if (tmp_bundle != null) {
				id = tmp_bundle.getString("id");
			}
			ContentResolver cr = SwiftService.instance().getContentResolver();
			ContentValues values = new ContentValues();
			// The result code is the one the sender set on the sent broadcast, and RESULT_OK means
			// the radio accepted the SMS.
			if (getResultCode() == Activity.RESULT_OK) {
				Log.v(LOGTAG, "SMS sent successfully");
				// SKT devices keep messages in a separate provider with its own columns, so the
				// values and the URI both branch on isSKT().
				if (SMSPlugin.isSKT()) {
					values.put("MainType", 1);
					values.put("Status", 203);
				}
				else {
					values.put("type", Integer.toString(2));
				}
			}
			else {
				if (SMSPlugin.isSKT()) {
					values.put("Status", "201");
				} else {
					Log.v(LOGTAG, "SMS sending failed, moving message to Draft");
					// A failed send moves the message out of the outbox by setting type to 3,
					// which is the draft folder.
					values.put("type", Integer.toString(3));
				}
			}
			String[] selectionArgs = new String[] { String.valueOf(id) };
			// The id is matched against RootID on the SKT provider and against _id in the outbox.
			// An update that matches no row changes nothing.
			if (SMSPlugin.isSKT())
				cr.update(Uri.parse("content://com.sec.mms.provider/message"), values, "RootID = ?", selectionArgs);
			else 
				cr.update(Uri.parse("content://sms/outbox"), values, "_id = ?", selectionArgs);
			Log.v(LOGTAG, "SMS updated");
		} else if (intent.getAction().equals("com.samsung.swift.service.messaging.SMS_DELIVERED")) {
			// Delivery reports are ignored
		} else {
			Log.v(LOGTAG, "ConfirmationReceiver received, with action " + intent.getAction());
		}
	}

}
