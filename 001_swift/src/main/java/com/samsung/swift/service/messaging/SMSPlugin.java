package com.samsung.swift.service.messaging;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.contentobserver.ContentObserverFactory;
import com.samsung.swift.util.PeerRefCounter;

/**
 * Java side of the SMS / MMS plugin: counts its native peers (Message, MessageList,
 * MessagePartResource), keeps the revision of the message data and names the SMS provider.
 */
public class SMSPlugin {
	private static final String LOGTAG = SMSPlugin.class.getSimpleName();
	/**
	 * SKT devices keep their messages in this provider, with RootID as the key.
	 */
	private static final String SKT_CONTENT_URI = "content://com.sec.mms.provider/message";
	private static final String SKT_SALES_CODE = "SKT";

	/**
	 * Counts the live native peers so that pluginUnloading can collect them.
	 */
	protected static final PeerRefCounter refCounter = new PeerRefCounter();
	private static final Object monitor = new Object();
	/**
	 * The counter keeps two invalidations in the same millisecond apart: 5000_1, then 5000_2.
	 */
	private static long invalidations = 0;
	/**
	 * The first revision is the time alone, without "_", so it never equals a later one.
	 */
	private static String revision = Long.toString(System.currentTimeMillis());

	private static SMSContentObserver smsObserver;

	/**
	 * A new revision tells clients that hold the old one to reload the messages.
	 */
	public static synchronized void invalidateCache() {
		// monitor is what revision() locks, so readers never see a revision half-written.
		synchronized (monitor) {
			revision = System.currentTimeMillis() + "_" + (++invalidations);
		}
	}

	private static String revision() {
		synchronized (monitor) {
			return revision;
		}
	}

	public static boolean isSKT() {
		// The comparison ignores case. A null sale code gives false.
		return SKT_SALES_CODE.equalsIgnoreCase(Swift.getSaleCode());
	}

	public static String getContentUri() {
		return isSKT() ? SKT_CONTENT_URI : "content://sms";
	}

	/**
	 * The id of the newest message in the inbox (on SKT devices, in their provider), or -1 when
	 * there is none.
	 */
	public static int getLatestIncomingSmsId() {
		boolean skt = isSKT();
		String idColumn = skt ? "RootID" : "_id";
		Uri uri = Uri.parse(skt ? SKT_CONTENT_URI : "content://sms/inbox");
		// Sorted descending, so the first row holds the highest id, which is taken as the newest.
		Cursor cursor = Swift.getApplicationContext().getContentResolver().query(uri,
				new String[] { idColumn }, null, null, idColumn + " DESC");
		// query returns null when no provider answers the URI. This is treated as an empty inbox.
		if (cursor == null) {
			Log.w(LOGTAG, "getLatestIncomingSmsId: no provider at " + uri);
			return -1;
		}
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	/*
	 * Plugin registration: the native host calls these, and revision(), as for the other plugins.
	 */
	private static void pluginLoading() {
		Log.v(LOGTAG, "Java SMSPlugin loading called...");
		// Holding the observer keeps it registered for as long as the plugin is loaded.
		smsObserver = (SMSContentObserver) ContentObserverFactory.instance().get(SMSContentObserver.class);
	}

	private static void pluginUnloading() throws InterruptedException {
		// Clearing the field releases the observer. garbageCollectPeers may wait, so unloading can
		// be interrupted.
		smsObserver = null;
		refCounter.garbageCollectPeers();
	}
}
