package com.samsung.swift.service.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.swift.contentobserver.ContentObserverFactory;
import com.samsung.swift.exception.SwiftException;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.phonebook.PhoneBookContentObserver;
import com.samsung.swift.service.phonebook.PhoneNumber;
import com.samsung.swift.service.phonebook.PhoneNumberCache;
import com.samsung.swift.service.phonebook.PhonebookPlugin;
import com.samsung.swift.service.systemstate.SystemStatePlugin;
import com.samsung.swift.util.PeerRefCounter;
import com.samsung.swift.util.SearchQueryFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * 
 * Provides access to the device's call log and can place/terminate calls.
 * 
 */
public class TelephonyPlugin {
	public static final String LOGTAG = TelephonyPlugin.class.getSimpleName();
	
	/** On hook the conversation is inactive. */
	public static final int CALL_STATE_INACTIVE = 0;
	
	/** Off hook the party is on the line, and the call is active. */
	public static final int CALL_STATE_ACTIVE = 1;
	
	/** Call is dialing. */
	public static final int CALL_STATE_ALERTING = 2;
	
	/** On hold the party is on the line, but there is no exchange of signals between the communicating terminals. */
	public static final int CALL_STATE_HOLD = 3;
	
	public static final int CALL_STATE_UNKNOWN = 4;

	private static final int DATABASE_VARIETY_GOOGLE = 0;
	private static final int DATABASE_VARIETY_KOREAN_OLD = 1;
	private static final int DATABASE_VARIETY_KOREAN_NEW = 2;
	private static final int DATABASE_VARIETY_POST_JB = 3;
	
	static int _databaseVariety = -1;
	
	private static final String TEL_PREFIX = "tel:";
	
	private static final Random random = new Random();
	private static String revision = calcRandomRevision(); 
	private static final Object monitor = new Object();
	protected static final PeerRefCounter refCounter = new PeerRefCounter();

	private static CallLogContentObserver callLogObserver;
	private static PhoneBookContentObserver pbTelephonyObserver;
	private static PhoneNumberCache phoneNumberCache;
	
	
	
	private static String calcRandomRevision() {
		// Gives "<millis>_<n>". Java's % keeps the sign of nextInt(), so n lies between -99 and
		// 99. For example, "1700000000000_-7" is possible.
		return Long.toString(System.currentTimeMillis()) + "_" + random.nextInt() % 100;
	}
	
	/**
	 * Taking a new value makes any revision handed out earlier stale. Reads and writes both go
	 * through the monitor.
	 */
	public static synchronized void invalidateCache() {
		synchronized (monitor) {
				revision = calcRandomRevision();			
		}
	}
	
	private static String revision() {
		synchronized (monitor) {
			return revision;
		}
	}
	
	/**
	 * Places call using an id string or a system phonebook id 
	 * @param phoneNumber the phone number to call.
	 * @param id the p_id of a contact to call
	 * @return the opened call's call id based on the current time
	 * 
	 * If an ID is given, the phone number will be ignored.
	 */
	private static int dial(String phoneNumber, int id)
			throws TooManyConcurrentCallsException,
			NoNetworkConnectivityException {
		TelephonyManager tm = (TelephonyManager) SwiftService.instance().getSystemService(Context.TELEPHONY_SERVICE);
		// Only one call at a time: any ringing or off-hook state refuses to dial.
		if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			throw new TooManyConcurrentCallsException();
		}
		
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			throw new NoNetworkConnectivityException();
		}

		Intent i = new Intent();
		i.setAction(Intent.ACTION_CALL);
		Uri uri;
		// An id of -1 means "no contact"; then the phone number is used instead, and it must not
		// be null or empty.
		if (id != -1) {
			if (!PhonebookPlugin.verifyContact(id)) {
				throw new IllegalArgumentException();
			}
			
			uri = Uri.parse("content://contacts/people/" + id);
		} else {
			if ((phoneNumber == null) || (phoneNumber.length() == 0)) {
				throw new IllegalArgumentException();
			}
			
			uri = Uri.parse(TEL_PREFIX + phoneNumber);
		}
		
		i.setData(uri);
		// The intent is started from a service and not from an activity, so it needs a new task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SwiftService.instance().startActivity(i);
		// The call id is the current time in whole seconds, cut to int.
		// androidCallStateToGeneric() relies on this unit for its 3000 ms grace period.
		return (int) (System.currentTimeMillis() / 1000);
	}
	
	/**  
	 * Terminate call based on presence and identity 
	 * returns true if success, else false
	 */
	private static boolean terminate(int callId) {
		boolean result = true;
		try {

			TelecomManager tm = (TelecomManager) SwiftService.instance()
					.getSystemService(Context.TELECOM_SERVICE);
			result = tm.endCall();

		} catch (Exception e) {
			// Any failure, whether in the service lookup or in endCall itself, is reported as
			// false and is never thrown.
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Returns the generic callstate of the given callId 
	 * @param callId
	 * @param timeout
	 * @param currentState of the call
	 * @return the generic callstate of the given callId
	 *  
	 */
	private static int checkStatus(int callId, double timeout, int currentState) {
		// The timeout is in seconds. For example, 2.5 becomes 2500 ms, which allows about five
		// polls of 500 ms each.
		long timeOutMillis = (long) (timeout * 1000);
		TelephonyManager tm = (TelephonyManager) SwiftService.instance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		int state = TelephonyPlugin.androidCallStateToGeneric
			(tm.getCallState(), callId, currentState);
		
		// Repeatedly check for android call state change and android->generic state.change.
		// Return if no change is noticed before the timeout value.
		// Break if the given state changes.
		
		long timeOutEnd = System.currentTimeMillis() + timeOutMillis;
		// The loop ends as soon as the generic state differs from currentState, or when the time
		// is up. In both cases it returns the latest state. A timeout of zero or less returns
		// after the first reading, with no sleep.
		while ((currentState == state) && (timeOutEnd > System.currentTimeMillis())) {
			SystemClock.sleep(500);
			state = TelephonyPlugin.androidCallStateToGeneric(tm.getCallState(), callId, currentState);
		}
		return state;
	}
	
	/**
	 * A separator is added only when the buffer already holds text, so the first term gets none.
	 * For example, "a", then " OR " plus "b", gives "a OR b".
	 */
	private static void appendIfNotEmpty(final StringBuffer buffer, final String addendum) {
		if (buffer.length() != 0) {
			buffer.append(addendum);
		}
	}
	/**
	 * Provide a subset of the device's complete call log narrowed by a query
	 * string. All non-search field flag/value pairs should be interpreted as the 
	 * calls type, with the exception of "new", which is ANDed with a request 
	 * for only missed calls.
	 * 
	 * @param searchQueryFilter the filter built in the service 
	 * @param start index of the first call log entry to be returned. Offset
	 * @param count the number of calls to be returned if available (call log
	 *              summaries)
	 * @param sort unused; results are always sorted by date, newest first
	 * @return the retrieved call log entries, or null if the query failed
	 */
	private static CallLogList getCallLogSearch(
			final SearchQueryFilter searchQueryFilter,
			final int start, final int count, final int sort) {

		final ContentResolver cr = (ContentResolver) SwiftService.instance().getContentResolver();
		
		 // SQL WHERE clause in building...
		final StringBuffer whereClause = new StringBuffer(30);
		// SQL WHERE clause parameters...
		final Vector<String> args = new Vector<String>(30);
		
		// Type flags are joined with OR. "new" is joined with AND and adds its own missed-type
		// test. Because terms are appended in the order given, a flag that comes after "new" is
		// ORed onto the whole clause before it, since the SQL has no parentheses.
		String[] filters = searchQueryFilter.getFilterTerms(SearchQueryFilter.flags);
		for(final String filter: filters) {
			if(filter.equalsIgnoreCase("missed")) {
				appendIfNotEmpty(whereClause, " OR ");
				whereClause.append(android.provider.CallLog.Calls.TYPE);
				whereClause.append(" = ");
				whereClause.append(android.provider.CallLog.Calls.MISSED_TYPE);
				// The old provider variant stores 4G missed calls under a separate type, so type 8
				// is added with OR.
				if (databaseVariety() == DATABASE_VARIETY_KOREAN_OLD) {
							// KOREAN OLD
							appendIfNotEmpty(whereClause, " OR ");
							whereClause.append(android.provider.CallLog.Calls.TYPE);
							whereClause.append(" = ");
							whereClause.append(8); // Missed 4G call - Old Korean style
				}
			} else if(filter.equalsIgnoreCase("incoming")) {
				appendIfNotEmpty(whereClause, " OR ");
				whereClause.append(android.provider.CallLog.Calls.TYPE);
				whereClause.append(" = ");
				whereClause.append(android.provider.CallLog.Calls.INCOMING_TYPE);
				if (databaseVariety() == DATABASE_VARIETY_KOREAN_OLD) {
							// KOREAN OLD
							appendIfNotEmpty(whereClause, " OR ");
							whereClause.append(android.provider.CallLog.Calls.TYPE);
							whereClause.append(" IN (6,13) "); // Incoming 4G call and received message - Old Korean style
				}
			} else if(filter.equalsIgnoreCase("outgoing")) {
				appendIfNotEmpty(whereClause, " OR ");
				whereClause.append(android.provider.CallLog.Calls.TYPE);
				whereClause.append(" = ");
				whereClause.append(android.provider.CallLog.Calls.OUTGOING_TYPE);
				if (databaseVariety() == DATABASE_VARIETY_KOREAN_OLD) {
							// KOREAN OLD
							appendIfNotEmpty(whereClause, " OR ");
							whereClause.append(android.provider.CallLog.Calls.TYPE);
							whereClause.append(" IN (7,14) "); // Outgoing 4G call and sent message - Old Korean style
				}
			} else if(filter.equalsIgnoreCase("rejected")) {
				appendIfNotEmpty(whereClause, " OR ");
				whereClause.append(android.provider.CallLog.Calls.TYPE);
				whereClause.append(" = ");
				// Type 5 is matched directly; buildCallLogEntry reads it as a rejected entry on
				// the newer variants.
				whereClause.append(5);
			} else if(filter.equalsIgnoreCase("new")) {
				appendIfNotEmpty(whereClause, " AND ");
				whereClause.append(android.provider.CallLog.Calls.NEW);
				whereClause.append(" = 1 AND ");
				whereClause.append(android.provider.CallLog.Calls.TYPE);
				whereClause.append(" = ");
				whereClause.append(android.provider.CallLog.Calls.MISSED_TYPE);
			}
		}
		
		// Only these two variants have the logtype column. Unknown type words are ignored, and if
		// none match, no logtype test is added.
		if ((databaseVariety() == DATABASE_VARIETY_KOREAN_NEW) || (databaseVariety() == DATABASE_VARIETY_POST_JB)) {
			String[] types = searchQueryFilter.getFilterTerms(SearchQueryFilter.type);
			if (types.length > 0) {
				StringBuffer buffer = new StringBuffer();
				for (String type: types) {
					if (type.equals("calls")) {
						appendIfNotEmpty(buffer, ", ");
						// 100 and 500 go together, so that "calls" covers both plain and 4G calls.
						buffer.append("100, 500"); // Calls and 4G calls
					} else if (type.equals("messages")) {
						appendIfNotEmpty(buffer, ", ");
						buffer.append("300");       // SMS message
					}
				}
				if (buffer.length() != 0) {
					appendIfNotEmpty(whereClause, " AND ");
					whereClause.append("logtype" + " IN " + "(" + buffer.toString() + ")");
				}
			}
		}
		
		// Each free-text term matches either the cached name or the number, anywhere in the text.
		// For example, the terms "bob" and "55" give "(name like ? OR number like ? OR name like ?
		// OR number like ?)" with the 4 args "%bob%", "%bob%", "%55%" and "%55%". The number of
		// args must match the number of ? marks.
		String[] unqualifiedTerms = searchQueryFilter.getFilterTerms(SearchQueryFilter.Unqualified);
		if (unqualifiedTerms.length > 0) {
			appendIfNotEmpty(whereClause, " AND ");
			whereClause.append("(");
			for (int i = 0; i < unqualifiedTerms.length; i++) {
				if (i > 0) {
					whereClause.append(" OR ");
				}
				whereClause.append(android.provider.CallLog.Calls.CACHED_NAME);
				whereClause.append(" like ? OR ").append(android.provider.CallLog.Calls.NUMBER).append(" like ?");
				// Terms are passed as bound args and not spliced into the SQL. Note that % and _
				// inside a term still act as LIKE wildcards.
				args.add("%" + unqualifiedTerms[i] + "%");
				args.add("%" + unqualifiedTerms[i] + "%");
			}
			whereClause.append(")");
		}
		
		Cursor cursor = null;
		try {
			final String sortByDate = android.provider.CallLog.Calls.DATE + " DESC";
			// An empty where clause is passed as "", and the whole log is returned, newest first.
			cursor = cr.query(contentUri(), null, whereClause.toString(),
					args.toArray(new String[args.size()]), sortByDate);
	
			if (cursor == null) {
				Log.e(LOGTAG, "Null cursor from querying call log database with where clause: " + whereClause.toString());
				return null;
			}
			
			final CallLogList list = new CallLogList();
			list.setEstimatedResultSize(0);

			// A start past the last row returns an empty list, which still reports the total count
			// of matches.
			if( !cursor.moveToPosition(start) ) {
				list.setEstimatedResultSize(cursor.getCount());
				return list;
			}
			
			int cursorIndex = 0;
			final PhoneNumberCache theCache = PhoneNumberCache.instance();
			Map<PhoneNumber, List<CallLogEntry>> cacheMap = new HashMap<PhoneNumber, List<CallLogEntry>>();
			
			// At most count entries are read. A count of 0 or less gives an empty page.
			while( !cursor.isAfterLast() && cursorIndex++ < count ) {
				final CallLogEntry callLogEntry = buildCallLogEntry(cursor,theCache,cacheMap);
				list.add(callLogEntry);
				cursor.moveToNext();
			}
		
			// Names for the page are filled in with one batch call, from the entries grouped by
			// number in buildCallLogEntry.
			theCache.populateCallLogList(cacheMap);
			// Report the total number of matching entries
			list.setEstimatedResultSize(cursor.getCount());
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	static private Uri contentUri() {
		// The two Korean-style variants keep their log behind a different provider; every query,
		// insert, update and delete goes through this choice.
		if ((databaseVariety() == DATABASE_VARIETY_KOREAN_NEW) || (databaseVariety() == DATABASE_VARIETY_POST_JB)) {
			return Uri.parse("content://logs/call");
		}
		return android.provider.CallLog.Calls.CONTENT_URI;
	}
	
	/**
	 * Delete a call log entry based on the id associated with the entry. 
	 * Returns a true if the call log was successfully removed and false otherwise.
	 * @param id the id of the call log entry to be removed
	 * @return a true if the call log was successfully removed and false otherwise. 
	 */
	private static boolean removeCallLogEntry(final int id) {
		final ContentResolver cr = (ContentResolver) SwiftService.instance().getContentResolver();
		final StringBuffer whereClause = new StringBuffer();
		whereClause.append(android.provider.CallLog.Calls._ID);
		whereClause.append(" = ");
		whereClause.append(id);

		// True when at least one row was deleted. The id is unique, so this is normally one row.
		return (cr.delete(contentUri(), whereClause.toString(), null) > 0);
	}
	
	/**
	 * Add a new call log entry based on the call type. Returns true if the call log
	 * was successfully added and false otherwise.
	 * @param callLog the entry to add; its id is set on success
	 * @return a true if the call log was successfully added and false otherwise.
	 */
	private static boolean addCallLogEntry(final CallLogEntry callLog) {
		Log.v(LOGTAG, "addCallLogEntry");
		boolean ret = false;
		final ContentResolver cr = (ContentResolver) SwiftService.instance().getContentResolver();
		
		// Inserts are made only on the KOREAN_NEW variant. On every other variant this logs and
		// returns false, with no write.
		if (databaseVariety() != DATABASE_VARIETY_KOREAN_NEW) {
			Log.w(LOGTAG, "Adding call log entries on this device is not supported");
			
		} else {
			ContentValues cv = new ContentValues();
			// Timestamps are kept in seconds in CallLogEntry and in milliseconds in the provider.
			cv.put(android.provider.CallLog.Calls.DATE, callLog.timestamp() * 1000L);
			if(SystemStatePlugin.isDualSim()){
				// On dual SIM, "gsm" is stored as SIM 2 and every other network as SIM 1.
				// buildCallLogEntry maps these back the same way.
				if(callLog.network().equals("gsm"))
					cv.put("simnum", 2);
				else
					cv.put("simnum", 1);
			}
			
			int flags = callLog.flags();
			// Flags are tested from the lowest bit up, and the first set bit decides the type. For
			// example, 0x03 is stored as incoming. Bit 0x08 only marks the entry as new, and it is
			// read only by the branches that test it.
			if ((flags & 0x01) != 0) {
				// INCOMING CALL
				cv.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.INCOMING_TYPE);
				cv.put("logtype", 100);
				cv.put(android.provider.CallLog.Calls.NUMBER, callLog.source());
				cv.put(android.provider.CallLog.Calls.CACHED_NAME, callLog.sourceName());
				// Incoming, outgoing and rejected plain calls are always stored as new, whatever
				// 0x08 says.
				cv.put(android.provider.CallLog.Calls.NEW, 1);
				cv.put(android.provider.CallLog.Calls.DURATION, callLog.duration());
			} else if ((flags & 0x02) != 0) {
				// OUTGOING CALL
				cv.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.OUTGOING_TYPE);
				cv.put("logtype", 100);
				cv.put(android.provider.CallLog.Calls.NUMBER, callLog.destination());
				cv.put(android.provider.CallLog.Calls.CACHED_NAME, callLog.destinationName());
				cv.put(android.provider.CallLog.Calls.NEW, 1);
				cv.put(android.provider.CallLog.Calls.DURATION, callLog.duration());
			} else if ((flags & 0x04) != 0) {
				// MISSED CALL
				cv.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.MISSED_TYPE);
				cv.put("logtype", 100);
				cv.put(android.provider.CallLog.Calls.NUMBER, callLog.source());
				cv.put(android.provider.CallLog.Calls.CACHED_NAME, callLog.sourceName());
				if ((flags & 0x08) != 0)
					cv.put(android.provider.CallLog.Calls.NEW, 1);
				else
					cv.put(android.provider.CallLog.Calls.NEW, 0);
				cv.put(android.provider.CallLog.Calls.DURATION, callLog.duration());
			} else 	if ((flags & 0x10) != 0) {
				// REJECTED CALL
				cv.put(android.provider.CallLog.Calls.TYPE, 4);
				cv.put("logtype", 100);
				cv.put(android.provider.CallLog.Calls.NUMBER, callLog.source());
				cv.put(android.provider.CallLog.Calls.CACHED_NAME, callLog.sourceName());
				cv.put(android.provider.CallLog.Calls.NEW, 1);
				cv.put(android.provider.CallLog.Calls.DURATION, callLog.duration());
			} else 	if ((flags & 0x20) != 0) {
				// RECEIVED MSG
				cv.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.INCOMING_TYPE);
				// Messages use the same TYPE values as calls, and logtype 300 tells them apart. No
				// duration is stored for them.
				cv.put("logtype", 300);
				cv.put(android.provider.CallLog.Calls.NUMBER, callLog.source());
				cv.put(android.provider.CallLog.Calls.CACHED_NAME, callLog.sourceName());
				if ((flags & 0x08) != 0)
					cv.put(android.provider.CallLog.Calls.NEW, 1);
				else
					cv.put(android.provider.CallLog.Calls.NEW, 0);
			} else 	if ((flags & 0x40) != 0) {
				// SENT MSG
				cv.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.OUTGOING_TYPE);
				cv.put("logtype", 300);
				cv.put(android.provider.CallLog.Calls.NUMBER, callLog.destination());
				cv.put(android.provider.CallLog.Calls.CACHED_NAME, callLog.destinationName());
				if ((flags & 0x08) != 0)
					cv.put(android.provider.CallLog.Calls.NEW, 1);
				else
					cv.put(android.provider.CallLog.Calls.NEW, 0);
			} else 	if ((flags & 0x80) != 0) {
				// OUTGOING 4G
				cv.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.OUTGOING_TYPE);
				cv.put("logtype", 500);
				cv.put(android.provider.CallLog.Calls.NUMBER, callLog.destination());
				cv.put(android.provider.CallLog.Calls.CACHED_NAME, callLog.destinationName());
				if ((flags & 0x08) != 0)
					cv.put(android.provider.CallLog.Calls.NEW, 1);
				else
					cv.put(android.provider.CallLog.Calls.NEW, 0);
				cv.put(android.provider.CallLog.Calls.DURATION, callLog.duration());
			} else 	if ((flags & 0x100) != 0) {
				// INCOMING 4G
				cv.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.INCOMING_TYPE);
				cv.put("logtype", 500);
				cv.put(android.provider.CallLog.Calls.NUMBER, callLog.source());
				cv.put(android.provider.CallLog.Calls.CACHED_NAME, callLog.sourceName());
				if ((flags & 0x08) != 0)
					cv.put(android.provider.CallLog.Calls.NEW, 1);
				else
					cv.put(android.provider.CallLog.Calls.NEW, 0);
				cv.put(android.provider.CallLog.Calls.DURATION, callLog.duration());
			} else 	if ((flags & 0x200) != 0) {
				// MISSED 4G
				cv.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.MISSED_TYPE);
				cv.put("logtype", 500);
				cv.put(android.provider.CallLog.Calls.NUMBER, callLog.source());
				cv.put(android.provider.CallLog.Calls.CACHED_NAME, callLog.sourceName());
				if ((flags & 0x08) != 0)
					cv.put(android.provider.CallLog.Calls.NEW, 1);
				else
					cv.put(android.provider.CallLog.Calls.NEW, 0);
				cv.put(android.provider.CallLog.Calls.DURATION, callLog.duration());
			} else 	if ((flags & 0x400) != 0) {
				// REJECTED 4G
				cv.put(android.provider.CallLog.Calls.TYPE, 4);
				cv.put("logtype", 500);
				cv.put(android.provider.CallLog.Calls.NUMBER, callLog.source());
				cv.put(android.provider.CallLog.Calls.CACHED_NAME, callLog.sourceName());
				if ((flags & 0x08) != 0)
					cv.put(android.provider.CallLog.Calls.NEW, 1);
				else
					cv.put(android.provider.CallLog.Calls.NEW, 0);
				cv.put(android.provider.CallLog.Calls.DURATION, callLog.duration());
			} else {
				Log.w(LOGTAG, "Couldn't determine call type from flags");
				// No bit in 0x01 to 0x400 other than 0x08 is set, so nothing is inserted and the
				// result is false.
				return ret;
			}

			final Uri ins = cr.insert(contentUri(), cv);
			if(ins == null) {
				Log.w(LOGTAG,"Insert fail: inserted id null");
			} else {
				String resultUri = ins.toString();
				Log.v(LOGTAG, "resultUri: " + resultUri);
				// assuming the id is the last numeric part.
				resultUri = resultUri.substring( resultUri.lastIndexOf('/')+1 );
				callLog.setId(resultUri);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * updates a call log entry based on the id associated with the entry. the update
	 * must set the call log entry to viewed. returns true on success as single call log
	 * entry and false otherwise
	 * 
	 * @param id the id of the call log entry to be updated
	 * @return true if exactly one entry was updated, false otherwise
	 */
	private static boolean updateCallLogEntry(final int id) {
		final ContentResolver cr = (ContentResolver) SwiftService.instance().getContentResolver();
		final StringBuffer whereClause = new StringBuffer();
		whereClause.append(android.provider.CallLog.Calls._ID);
		whereClause.append(" = ");
		whereClause.append(id);

		final ContentValues values = new ContentValues();
		values.put(android.provider.CallLog.Calls.NEW, 0);
		
		final int result = cr.update(contentUri(), values, whereClause.toString(), null);
		// Marking as seen clears NEW. Zero rows, or more than one, count as failure.
		return (result == 1);
	}
	
	/**
	 * Returns the _id of the newest missed call, or 0 when there is none, the query fails, or the
	 * id cannot be parsed.
	 */
	public static long getLatestUnreadMissedCallId() {
		ContentResolver cr = (ContentResolver) SwiftService.instance().getContentResolver();
		String where = android.provider.CallLog.Calls.TYPE + " = " + 
						CallLog.Calls.MISSED_TYPE;
		String order = android.provider.CallLog.Calls.DATE + " DESC";
		String[] projection = { android.provider.CallLog.Calls._ID };
		Cursor c = null;
		try {
			c = cr.query(contentUri(), projection, where, null, order);
			if (c == null) {
				return 0;
			}
			
			if (!c.moveToFirst()) {
				return 0;
			}
			
			String val = c.getString(c.getColumnIndex(android.provider.CallLog.Calls._ID));
			if (val == null) {
				return 0;
			}
			return Long.parseLong(val);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}

	private static int androidCallStateToGeneric(int androidState, int callId,
			int currentState) {
		int result = 4;
		
		// Within 3000 msec of call ID creation, an idle android state stays unknown while the given state is unknown.
		if ((System.currentTimeMillis() - callId * 1000L > 3000L)
				|| (currentState != result) || (androidState != 0)) {
			// Any Android state not listed keeps the result at CALL_STATE_UNKNOWN.
			switch (androidState) {
			case TelephonyManager.CALL_STATE_IDLE:
				result = CALL_STATE_INACTIVE;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				result = CALL_STATE_ALERTING;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				result = CALL_STATE_ACTIVE;
			}
		}
		return result;
	}
	
	//Parses a cursor into a CallLogEntry, caches list of callLogs by number for searching later
	private static CallLogEntry buildCallLogEntry(final Cursor cursor, final PhoneNumberCache theCache, Map<PhoneNumber, List<CallLogEntry>> cacheMap) {
		final CallLogEntry callLogEntry = new CallLogEntry();
		int flags = 0;
		PhoneNumber pn = null;
		
		// The "messageid" column is read on every variant, so the cursor must contain it.
		callLogEntry.setId(cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls._ID)));
		callLogEntry.setMessageId(cursor.getString(cursor.getColumnIndex("messageid")));

		// extract important call log pieces into their own objects
		String unnormalizedNumber = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
		if (unnormalizedNumber == null) {
			// A null number, which happens for private or unknown callers, is stored as "-1" and
			// cached under that number.
			unnormalizedNumber = "-1"; // private or unknown number
		}					
		String unnormalizedName = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
		if (unnormalizedName == null) {
			unnormalizedName = "";
		}
		
		// The flags bits match the ones addCallLogEntry decodes: 0x01 in, 0x02 out, 0x04 missed,
		// 0x08 new, 0x10 rejected, 0x20 and 0x40 messages, and 0x80, 0x100, 0x200 and 0x400 the 4G
		// kinds. Bits 0x800, 0x1000 and 0x2000 are produced only here.
		int callType = cursor.getInt(cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE));
		switch (callType) {
			case android.provider.CallLog.Calls.INCOMING_TYPE:
				callLogEntry.setSource(unnormalizedNumber);
				callLogEntry.setSourceName(unnormalizedName);
				callLogEntry.setDestination("");
				callLogEntry.setDestinationName("");
				// Without a logtype column, every incoming row is a plain call.
				if ((databaseVariety() != DATABASE_VARIETY_KOREAN_NEW) && (databaseVariety() != DATABASE_VARIETY_POST_JB)) {
					// INCOMING CALL
					flags |= 0x01;

				} else {
					int logType = cursor.getInt(cursor.getColumnIndex("logtype"));
					switch (logType) {

						case 300:
							// INCOMING SMS received
							flags |= 0x20;
							break;
							
						case 500:
							// INCOMING 4G
							flags |= 0x100;
							break;
						
						default:
							// INCOMING CALL (100)
							flags |= 0x01;
							break;
					}
				}
				pn = PhoneNumber.fromString(unnormalizedNumber);
				break;
				
			case android.provider.CallLog.Calls.OUTGOING_TYPE:
				callLogEntry.setSource("");
				callLogEntry.setSourceName("");
				callLogEntry.setDestination(unnormalizedNumber);
				callLogEntry.setDestinationName(unnormalizedName);
				if ((databaseVariety() != DATABASE_VARIETY_KOREAN_NEW) && (databaseVariety() != DATABASE_VARIETY_POST_JB)) {
					//OUTGOING CALL
					flags |= 0x02;
				} else {
					int logType = cursor.getInt(cursor.getColumnIndex("logtype"));
					switch (logType) {
						
						case 300:
							// OUTGOING SMS
							flags |= 0x40;
							break;
						
						case 500:
							// OUTGOING 4G
							flags |= 0x80;
							break;
						
						default:
							// OUTGOING CALL
							flags |= 0x02;
							break;
					}
				}
				pn = PhoneNumber.fromString(unnormalizedNumber);
				break;
				
			case android.provider.CallLog.Calls.MISSED_TYPE:
				// MISSED CALL = 0x04 ... NEW = 0x08
				callLogEntry.setSource(unnormalizedNumber);
				callLogEntry.setSourceName(unnormalizedName);
				callLogEntry.setDestination("");
				callLogEntry.setDestinationName("");
				if ((databaseVariety() != DATABASE_VARIETY_KOREAN_NEW) && (databaseVariety() != DATABASE_VARIETY_POST_JB)) {
					// MISSED CALL
					flags |= 0x04;
				} else {
					int logType = cursor.getInt(cursor.getColumnIndex("logtype"));
					if (logType == 500) {
						// MISSED 4G
						flags |= 0x200;
					} else {
						// MISSED CALL (100)
						flags |= 0x04;
					}
				}
				// Only missed rows carry the new bit (8). For the other types, the NEW column is
				// not read.
				if (cursor.getInt(cursor.getColumnIndex(android.provider.CallLog.Calls.NEW)) != 0) {
					flags |= 8;
				}
				pn = PhoneNumber.fromString(unnormalizedNumber);
				break;
				
			// On POST_JB, type 4 gets its own bit 0x800, while older variants read it as rejected.
			case 4:
				if (databaseVariety() == DATABASE_VARIETY_POST_JB) {
					callLogEntry.setSource(unnormalizedNumber);
					callLogEntry.setSourceName(unnormalizedName);
					callLogEntry.setDestination("");
					callLogEntry.setDestinationName("");
					flags |= 0x800;
				} else {
					callLogEntry.setSource(unnormalizedNumber);
					callLogEntry.setSourceName(unnormalizedName);
					callLogEntry.setDestination("");
					callLogEntry.setDestinationName("");
					if (databaseVariety() == DATABASE_VARIETY_KOREAN_NEW) {
						int logType = cursor.getInt(cursor.getColumnIndex("logtype"));
						if (logType == 500) {
							// REJECTED 4G
							flags |= 0x400;
						} else {
							// REJECTED CALL
							flags |= 0x010;
						}
					} else {
						// REJECTED CALL
						flags |= 0x010;
					}
				}
				pn = PhoneNumber.fromString(unnormalizedNumber);
				break;
				
			case 5:
				callLogEntry.setSource(unnormalizedNumber);
				callLogEntry.setSourceName(unnormalizedName);
				callLogEntry.setDestination("");
				callLogEntry.setDestinationName("");
				if (databaseVariety() == DATABASE_VARIETY_POST_JB) {
					int logType = cursor.getInt(cursor.getColumnIndex("logtype"));
					if (logType == 500) {
						// REJECTED 4G
						flags |= 0x400;
					} else {
						// REJECTED CALL
						flags |= 0x010;
					}
				} else if (databaseVariety() == DATABASE_VARIETY_KOREAN_NEW) {
							int logType = cursor.getInt(cursor.getColumnIndex("logtype"));
							if (logType == 500) {
								flags |= 0x1000;
							} else {
								flags |= 0x2000;
								}
				}
				pn = PhoneNumber.fromString(unnormalizedNumber);
				break;
				
			case 6:
				callLogEntry.setSource(unnormalizedNumber);
				callLogEntry.setSourceName(unnormalizedName);
				callLogEntry.setDestination("");
				callLogEntry.setDestinationName("");
				if (databaseVariety() == DATABASE_VARIETY_POST_JB) {
					int logType = cursor.getInt(cursor.getColumnIndex("logtype"));
					if (logType == 500) {
						flags |= 0x1000;
					} else {
						flags |= 0x2000;
					}
				} else  {
							flags |= 0x100; // INCOMING 4G
				}
				pn = PhoneNumber.fromString(unnormalizedNumber);
				break;
				
			// Types 6 to 14 are the old Korean variant's own codes. They are read the same way on
			// any variant that returns them.
			case 7:
							callLogEntry.setSource("");
							callLogEntry.setSourceName("");
							callLogEntry.setDestination(unnormalizedNumber);
							callLogEntry.setDestinationName(unnormalizedName);
							flags |= 0x80;// OUTGOING 4G
							pn = PhoneNumber.fromString(unnormalizedNumber);
							break;
							
			case 8:
							callLogEntry.setSource(unnormalizedNumber);
							callLogEntry.setSourceName(unnormalizedName);
							callLogEntry.setDestination("");
							callLogEntry.setDestinationName("");
							flags |= 0x200;// MISSED 4G
							pn = PhoneNumber.fromString(unnormalizedNumber);
							break;
							
			case 9:
							callLogEntry.setSource(unnormalizedNumber);
							callLogEntry.setSourceName(unnormalizedName);
							callLogEntry.setDestination("");
							callLogEntry.setDestinationName("");
							flags |= 0x400;// REJECTED 4G
							pn = PhoneNumber.fromString(unnormalizedNumber);
							break;
							
			case 13:
							callLogEntry.setSource(unnormalizedNumber);
							callLogEntry.setSourceName(unnormalizedName);
							callLogEntry.setDestination("");
							callLogEntry.setDestinationName("");
							flags |= 0x20;// RECEIVED MSG
							pn = PhoneNumber.fromString(unnormalizedNumber);
							break;
							
			case 14:
							callLogEntry.setSource("");
							callLogEntry.setSourceName("");
							callLogEntry.setDestination(unnormalizedNumber);
							callLogEntry.setDestinationName(unnormalizedName);
							flags |= 0x40;// SENT MSG
							pn = PhoneNumber.fromString(unnormalizedNumber);
							break;
			// Unknown types give flags 0 and are not added to the number cache. The entry is still
			// returned.
			default:
							Log.w(LOGTAG, "Java buildCallLogEntry - found unknown call type");
							break;
		}
		callLogEntry.setFlags(flags);
		// The revision is simply the flags as text, so it changes only when the type or the new
		// bit changes.
		callLogEntry.setRevision(Integer.toString(flags));
		String duration = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION));
		if (duration == null) {
			duration = "0";
		}
		// A null duration counts as 0; text that is not a number throws NumberFormatException.
		callLogEntry.setDuration(Integer.parseInt(duration));
		
		// must support network identifiers
		if(SystemStatePlugin.isDualSim()) {
			// SIM 2 maps back to "gsm" and any other value to "cdma", which mirrors
			// addCallLogEntry.
			int sim = cursor.getInt(cursor.getColumnIndex("simnum"));
			Log.v(LOGTAG, "Dual Sim: Sim number: "+sim);
			if(sim == 2)
				callLogEntry.setNetwork("gsm");
			else
				callLogEntry.setNetwork("cdma");
		} else {				
			callLogEntry.setNetwork(SystemStatePlugin.getSingleSimNetworkId());
		}
		// Milliseconds from the provider become seconds.
		callLogEntry.setTimestamp( cursor.getLong(cursor.getColumnIndex(android.provider.CallLog.Calls.DATE))/1000 );
		
		if(pn != null) {
			// Entries are grouped by number, so that one cache lookup serves every entry for that
			// number.
			List<CallLogEntry> callLogEntries = cacheMap.get(pn);
			if(callLogEntries == null)
				callLogEntries = new ArrayList<CallLogEntry>();
			callLogEntries.add(callLogEntry);
			cacheMap.put(pn, callLogEntries);
		}
		
		return callLogEntry;
	}
	
	/*
	 * Plugin registration 
	 */	
	private static void pluginUnloading() throws InterruptedException {
		callLogObserver = null;
		pbTelephonyObserver = null;
		phoneNumberCache = null;
		// The fields are cleared before the peers are collected, and this may block and throw
		// InterruptedException.
		refCounter.garbageCollectPeers();
	}
	
	private static void pluginLoading() {
		Log.v(LOGTAG, "Java TelephonyPlugin loading called...");
		// Holding the observers keeps them in use for as long as the plugin is loaded.
		callLogObserver = (CallLogContentObserver) ContentObserverFactory.instance().get(CallLogContentObserver.class);
		pbTelephonyObserver = (PhoneBookContentObserver) ContentObserverFactory.instance().get(PhoneBookContentObserver.class);
		phoneNumberCache = PhoneNumberCache.instance();
	}
	
	private static int databaseVariety() {
		// The variety is worked out once and cached; -1 means not yet known.
		if (_databaseVariety > -1) {
			return _databaseVariety;
		}

		// Determine which variant of the call log provider the device uses
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Log.v(LOGTAG, "databaseVariety: Android 4.0 and above -> DATABASE_VARIETY_POST_JB");
			_databaseVariety = DATABASE_VARIETY_POST_JB;
			return _databaseVariety;
        } 
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			Log.v(LOGTAG, "databaseVariety: Android 2.2 and above -> DATABASE_VARIETY_KOREAN_NEW");
			_databaseVariety = DATABASE_VARIETY_KOREAN_NEW;
			return _databaseVariety;
		} 
		
		// Older releases: probe the "content://logs/call" provider
		ContentResolver cr = SwiftService.instance().getContentResolver();

		Cursor cursor = null;

		try {
			// A missing provider may show up either as a null cursor or as
			// IllegalArgumentException; both lead to GOOGLE.
			cursor = cr.query(Uri.parse("content://logs/call"), null, null, null, null);
			
			if (cursor != null) {
				// Found  "content://logs/call" 
				int columnIndex = cursor.getColumnIndex("sns_receiver_count");
				// The presence of the sns_receiver_count column is what separates the new Korean
				// layout from the old one.
				if (columnIndex == -1) {
					Log.v(LOGTAG,"databaseVariety: No sns_receiver_count column -> DATABASE_VARIETY_KOREAN_OLD" );
					_databaseVariety = DATABASE_VARIETY_KOREAN_OLD;
				} else {
				Log.v(LOGTAG,"databaseVariety: sns_receiver_count column exists -> DATABASE_VARIETY_KOREAN_NEW" );
				_databaseVariety = DATABASE_VARIETY_KOREAN_NEW;
				}
			} else {
				// "content://logs/call" is not available, so this is the standard call log
				Log.v(LOGTAG, "databaseVariety: content://logs/call doesn't exist -> DATABASE_VARIETY_GOOGLE" );
				_databaseVariety = DATABASE_VARIETY_GOOGLE;
			}
		} catch (IllegalArgumentException exception) {
			// "content://logs/call" is not available, so this is the standard call log
			Log.v(LOGTAG, "databaseVariety: content://logs/call doesn't exist -> DATABASE_VARIETY_GOOGLE" );
			_databaseVariety = DATABASE_VARIETY_GOOGLE;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return _databaseVariety;
	}
	
	public static class TooManyConcurrentCallsException extends SwiftException {
		private static final long serialVersionUID = 7374735256229074670L;
	}
	
	public static class NoNetworkConnectivityException extends SwiftException {
		private static final long serialVersionUID = -417538265461122760L;
	}
}
