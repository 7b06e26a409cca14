/*
 * Connects a calendar and task service to the Android calendar and tasks content providers. Static
 * methods turn requests into ContentResolver queries, inserts, updates and deletes, and map cursor
 * rows to Calendar, CalendarEventInstance, CalendarEvent, Task, TaskAccount and TaskGroup objects.
 * Provider URIs and column names vary with the API level, so calendarUriBase() and tasksUriBase()
 * work them out once and cache them in static fields that later methods read. The column-name
 * fields stay null until calendarUriBase() has run, which is why each method that uses them calls
 * it first. Request times are in seconds and the provider stores milliseconds, so values are
 * multiplied or divided by 1000 on the way through. A revision string, replaced under a shared
 * monitor whenever cached data is invalidated, lets callers tell whether what they read earlier is
 * stale.
 */
package com.samsung.swift.service.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.contentobserver.ContentObserverFactory;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.util.PeerRefCounter;
import com.samsung.swift.util.SearchQueryFilter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

/**
 * All fields, methods and nested classes are static, so the cached URIs, column names and revision
 * are shared by every caller in the process.
 */
public class CalendarPlugin {

	private static final Random random = new Random();
	/**
	 * Initialised at class load and replaced by invalidateCache(); both writers and revision()
	 * touch it under monitor.
	 */
	private static String revision = calcRandomRevision();

	private static final String LOGTAG = CalendarPlugin.class.getSimpleName();

	/**
	 * Read once at class load; some version checks read Build.VERSION.SDK_INT directly instead,
	 * and both hold the same value.
	 */
	private static int androidVersion = Build.VERSION.SDK_INT;

	/**
	 * Lock object shared by invalidateCache() and revision() so a revision swap and a read do not
	 * interleave.
	 */
	private static final Object monitor = new Object();
	/**
	 * pluginUnloading() asks this counter to garbage-collect peers when the plugin is unloaded.
	 */
	protected static final PeerRefCounter refCounter = new PeerRefCounter();

	/**
	 * Returned by searchInstances(); estimatedResultSize is the sum of the full row counts of its
	 * timed and all-day provider queries, not the length of resultArray.
	 */
	public static class SearchResult {
		public CalendarEventInstance[] resultArray;
		public long estimatedResultSize;
	}

	/**
	 * Returned by searchTasks(); estimatedResultSize is the task cursor's full row count, or 0
	 * when startIndex is past the end.
	 */
	public static class TaskSearchResult {
		public Task[] resultArray;
		public long estimatedResultSize;
	}

	public static class TaskGroupsResult {
		public TaskGroup[] resultArray;
		public long estimatedResultSize;
	}

	/**
	 * Filled by getDstInfo(); dstOffset is in seconds, and previousTransition and nextTransition
	 * are times in seconds just before the DST state flips.
	 */
	public static class CalendarDstinfo {
		public boolean dstActive;
		public long dstOffset;
		public long previousTransition;
		public long nextTransition;
	}

	public static class CalendarTimezoneResult {
		public CalendarTimezone[] resultArray;
		public long estimatedResultSize;
	}

	/**
	 * offset is the zone's current UTC offset in seconds; index is the zone's position in
	 * TimeZone.getAvailableIDs(), left at 0 by timezone().
	 */
	public static class CalendarTimezone {
		public String name;
		public int offset;
		public int index;
	}

	private static String calcRandomRevision() {
		// random.nextInt() can be negative, so the suffix lies in -99..99; a timestamp of 1234 and
		// a draw giving -42 produce "1234_-42".
		return Long.toString(System.currentTimeMillis()) + "_"
				+ random.nextInt() % 100;
	}

	/**
	 * The method lock is the class object, while revision() only takes monitor; taking monitor
	 * here as well is what keeps the write ordered with those reads.
	 */
	protected static synchronized void invalidateCache() {
		// flush any in memory cache that you may be holding here
		synchronized(CalendarPlugin.monitor) {
			revision = calcRandomRevision();
		}
	}

	// Column names that differ between platform versions, set by calendarUriBase()
	private static String calendarSelectedColumnName;
	private static String visibleColumnName;
	private static String availabilityColumnName;

	private static Uri _calendarUriBase = null;

	/**
	 * Chooses the provider authority and the three version-specific column names on the first call
	 * and then only returns the cached URI. API 8 and above get the com.android.calendar authority
	 * and older levels the calendar authority; API 14 and above get the newer names for the
	 * selected, visibility and availability columns. Being synchronized means two first callers
	 * cannot interleave their writes to these fields.
	 */
	public static synchronized Uri calendarUriBase() {
		if(_calendarUriBase == null) {
			Log.v(LOGTAG, "calendarUriBase: VERSION.SDK_INT = " + androidVersion);
			if(androidVersion >= 8) {
				_calendarUriBase = Uri.parse("content://com.android.calendar");
			}
			else {
				_calendarUriBase = Uri.parse("content://calendar");
			}
			if(androidVersion >= 14) {
				calendarSelectedColumnName = "visible";
				visibleColumnName = "accessLevel";
				availabilityColumnName = "availabilityStatus";
			}
			else {
				calendarSelectedColumnName = "selected";
				visibleColumnName = "visibility";
				availabilityColumnName = "transparency";
			}
		}
		return _calendarUriBase;
	}

	/**
	 * Tri-state cache: null until isTaskGroupSupported() first runs, then TRUE or FALSE for the
	 * rest of the process.
	 */
	private static Boolean taskGroupSupported;
	private static Uri _tasksUriRead = null;
	private static Uri _tasksUriWrite = null;
	/**
	 * The task group URI is fixed and is not probed the way the task URIs are.
	 */
	private static final Uri _tasksGroupUri = Uri.parse("content://com.android.calendar/taskGroup");

	/**
	 * Returns the read or write task URI, probing on first use. The candidate order depends on the
	 * API level, and on API 14 and 15 the first candidate reads from tasks/tasks but writes to
	 * tasks/syncTasks. When no candidate answers, both fields stay null, so every later call
	 * probes again and returns null, which callers treat as no task support.
	 */
	public static Uri tasksUriBase(boolean writing) {

		if(_tasksUriRead == null) {
			String deviceModel = Build.MODEL;

			// Local holder pairing the URI used for queries with the URI used for inserts, updates
			// and deletes.
			class UriPair {
				public Uri readUri;
				public Uri writeUri;

				public UriPair(Uri read, Uri write) {
					this.readUri = read;
					this.writeUri = write;
				}
			}

			ArrayList<UriPair> taskUrisToTry = new ArrayList<UriPair>();

			if(androidVersion >= 16) { // Jellybean
				taskUrisToTry.add(new UriPair(Uri.parse("content://com.android.calendar/syncTasks"),
						Uri.parse("content://com.android.calendar/syncTasks")) );
			    taskUrisToTry.add(new UriPair(Uri.parse("content://tasks/syncTasks"),
			    		Uri.parse("content://tasks/syncTasks")) );
			}
			else if(androidVersion >= 14) { // IceCreamSandwich
				taskUrisToTry.add(new UriPair(Uri.parse("content://tasks/tasks"),
						Uri.parse("content://tasks/syncTasks")) );
				taskUrisToTry.add(new UriPair(Uri.parse("content://com.android.calendar/syncTasks"),
						Uri.parse("content://com.android.calendar/syncTasks")) );
				taskUrisToTry.add(new UriPair(Uri.parse("content://tasks/syncTasks"),
						Uri.parse("content://tasks/syncTasks")) );
			}
			else { // All other versions
				taskUrisToTry.add(new UriPair(Uri.parse("content://com.android.calendar/syncTasks"),
						Uri.parse("content://com.android.calendar/syncTasks")) );
				taskUrisToTry.add(new UriPair(Uri.parse("content://tasks/syncTasks"),
						Uri.parse("content://tasks/syncTasks")) );
				taskUrisToTry.add(new UriPair(Uri.parse("content://tasks/tasks"),
						Uri.parse("content://tasks/syncTasks")) );
			}

			// Iterate all uris to find provider:
			for(UriPair pair : taskUrisToTry) {
				// The first candidate that answers wins, so list order is the preference order for
				// each API level.
				if(tryUri(pair.readUri)) {
					_tasksUriRead = pair.readUri;
					_tasksUriWrite = pair.writeUri;
					break;
				}
			}
			if(_tasksUriRead == null) {
				// Give up:
				Log.w(LOGTAG, "Failed to find tasks provider. All tasks API functions will fail");
			}
		}
		return writing ? _tasksUriWrite : _tasksUriRead;
	}

	/**
	 * Decides whether a provider exists at u by issuing a full query: a non-null cursor means
	 * present, and a null cursor or any exception means absent. The finally block closes the
	 * cursor.
	 */
	private static boolean tryUri(Uri u) {
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(u, null, null, null, null);
			if(c==null) {
				Log.v(LOGTAG, "No the provider at " + u.toString());
				return false;
			}
			else {
				Log.v(LOGTAG, "Found the provider at " + u.toString());
				return true;
			}
		}
		catch (IllegalArgumentException iae) {
			// This is not fatal - simply indicates that the content provider doesnt exist
			Log.v(LOGTAG, "Exception trying uri ");
			return false;
		}
		catch (Exception e) {
			// If we see an error that isnt IllegalArgumentException, report it:
			Log.w(LOGTAG, "taskAccounts: " + e.toString());
			return false;
		}finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * A calendar or account with exactly this name is shown under the localized ka_my_calendar
	 * string when Swift.getString returns one.
	 */
	private static String MY_CALENDAR = "My calendar";

	/**
	 * Builds a Calendar for each calendar row, in provider order. For each field it checks the
	 * older column name first and then the newer one, using getColumnIndex, which gives -1 for an
	 * absent column. A row where neither name exists for the account name, account type, colour or
	 * access level is skipped. The result is an empty array when the cursor is null or has no
	 * rows; query exceptions propagate after the cursor is closed.
	 */
	private static Calendar[] calendars() {
		Log.v(LOGTAG, "java calendars() called");

		ArrayList<Calendar> calendars = new ArrayList<Calendar>();
		ContentResolver cr = SwiftService.instance().getContentResolver();

		Uri calendarUri = Uri.withAppendedPath(calendarUriBase(), "calendars");
		Cursor c = null;

		try {
			c = cr.query(calendarUri, null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						// The id is read as text and passed on unchanged to Calendar.setId.
						String id = c.getString(c.getColumnIndex("_id"));
						// field name differs between platform versions: displayname => calendar_displayName
						String name;
						if(c.getColumnIndex("displayname") > -1) {
							name = c.getString(c.getColumnIndex("displayname"));
						}
						else {
							if(c.getColumnIndex("calendar_displayname") > -1) {
							    name = c.getString(c.getColumnIndex("calendar_displayName"));
							}
							else {
								// Each skip calls moveToNext before continue; without it the while
								// loop would keep reading the same row.
								c.moveToNext();
								continue;
							}
						}

						String calendarName = null;
	                    // Swift.getString may return null, in which case the provider's name is
	                    // kept.
	                    if(name.equals(MY_CALENDAR))
	                        calendarName = Swift.getString("ka_my_calendar");
	                    if(calendarName == null)
	                        calendarName = name;

						String accountname;
						if(c.getColumnIndex("_sync_account") > -1) {
							accountname = c.getString(c.getColumnIndex("_sync_account"));
						}
						else {
							if(c.getColumnIndex("account_name") > -1) {
								accountname = c.getString(c.getColumnIndex("account_name"));
							}
							else {
								c.moveToNext();
								continue;
							}
						}

						String accountDisplayName = null;
	                    if(accountname.equals(MY_CALENDAR))
	                        accountDisplayName = Swift.getString("ka_my_calendar");
	                    if(accountDisplayName == null)
	                        accountDisplayName = accountname;

						String accounttype;
						Log.v(LOGTAG, "Checking the accountType");
						if(c.getColumnIndex("_sync_account_type") > -1) {
							Log.v(LOGTAG, "_sync_account_type");
							accounttype = c.getString(c.getColumnIndex("_sync_account_type"));
						}
						else {
							if(c.getColumnIndex("account_type") > -1) {
								Log.v(LOGTAG, "account_type");
								accounttype = c.getString(c.getColumnIndex("account_type"));
							}
							else {
								Log.v(LOGTAG, "continue");
								c.moveToNext();
								continue;
							}
						}

						String color;
						// Android is returning a signed int, so be sure to convert to unsigned
						// by masking off the bits above the 24 lsb and format as hex string:
						if(c.getColumnIndex("color") > -1) {
							// Worked example: a stored value of -16776961 (0xFF0000FF) masks to
							// 0x0000FF and formats as "0000FF".
							color = String.format("%06x", 0xffffff & c.getInt(c.getColumnIndex("color"))).toUpperCase();
						}
						else {
							if(c.getColumnIndex("calendar_color") > -1) {
							    color = String.format("%06x", 0xffffff & c.getInt(c.getColumnIndex("calendar_color"))).toUpperCase();
							}
							else {
								c.moveToNext();
								continue;
							}
						}

						// This column name was set by the calendarUriBase() call at the top of
						// this method; its value is kept as the provider's string.
						String selected = c.getString(c.getColumnIndex(calendarSelectedColumnName));

						int readonly;
						if(c.getColumnIndex("access_level") > -1) {
							// Access levels below 600 become read-only 1 and the rest 0, so 700
							// gives "0" and 200 gives "1".
							readonly = ( 600 > c.getInt(c.getColumnIndex("access_level")) ) ? 1 : 0;
						}
						else {
							if(c.getColumnIndex("calendar_access_level") > -1) {
								readonly = ( 600 > c.getInt(c.getColumnIndex("calendar_access_level")) ) ? 1 : 0;
							}
							else {
								c.moveToNext();
								continue;
							}
						}

						Calendar ca = new Calendar();
						ca.setId(id);
						ca.setName(calendarName);
						ca.setColour(color);
						ca.setAccountName(accountDisplayName);
						ca.setAccountType(accounttype);
						ca.setSelected(selected);
						ca.setReadOnly(String.valueOf(readonly));
						calendars.add(ca);

						c.moveToNext();
					}
				} else {
					Log.w(LOGTAG, "calendar cursor no entries");
				}
			} else {
				Log.w(LOGTAG, "calendar cursor null");
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

		return calendars.toArray(new Calendar[0]);
	}

	/**
	 * True when the whole string parses as a long, so "42" and "-7" pass while "4.2", "" and null
	 * fail; the parse exception is swallowed.
	 */
	private static boolean isNumeric(String str) {
        boolean numeric = false;

        try {
        	@SuppressWarnings("unused")
			long i = Long.parseLong(str);
        	numeric = true;
        }
        catch (Exception e) { }

        return numeric;
    }

	// Timezone offset value meaning "use the device's default timezone"
	private static final int DEFAULT_TIMEZONE = 100000;

	/**
	 * Returns event instances between begin and end (seconds) in the selected calendars, narrowed
	 * by numeric calendarId terms and free-text terms, and paged by startIndex and maxItems, where
	 * 0 means unlimited. It runs two provider queries with the same WHERE clause: timed instances
	 * over the exact range, then all-day instances over whole days. The all-day window takes the
	 * calendar dates of begin and end in the requested timezone and spans them from 00:00:00 to
	 * 23:59:59 UTC. All-day results are appended after the timed ones.
	 */
	private static SearchResult searchInstances(SearchQueryFilter sqf, long begin, long end, int timezoneoffset, long startIndex, long maxItems) {

		ArrayList<CalendarEventInstance> instances = new ArrayList<CalendarEventInstance>();
    	ArrayList<CalendarEventInstance> allDayInstances = new ArrayList<CalendarEventInstance>();

		// The instances/when path takes milliseconds, so begin 1000 becomes 1000000.
		String path = "instances/when/" + 1000L * begin + "/" + 1000L * end;
		Uri calendarUri = Uri.withAppendedPath(calendarUriBase(), path);
		Log.v(LOGTAG, "Instances uri: " + calendarUri.toString());

		Cursor c = null;

		int estimatedResultSize = 0;

		try {
			Set<Long> selectedCalendars = getSelectedCalendars();

			// Restrict to any calendar IDs which appear in the query:
			String[] calendarIds = sqf.getFilterTerms(SearchQueryFilter.calendarId);
			// Non-numeric ids are dropped; if none remain, the selected set is left unnarrowed
			// rather than emptied.
			if(calendarIds != null && calendarIds.length !=0 ) {
				Set<Long> searchedCalendars = new HashSet<Long>();
				for(String cid : calendarIds)
					if(isNumeric(cid))
						searchedCalendars.add(Long.parseLong(cid));
				if(searchedCalendars.size()>0) {
					// If the search was performed and got results, restrict the
					// returned set to the selected intersect searched-for calendars
					selectedCalendars.retainAll(searchedCalendars);
				}
			}

			Vector<String> selectionArgs = new Vector<String>();
        	StringBuffer sqlWhereClause = new StringBuffer();

        	sqlWhereClause.append("calendar_id IN (");

        	int startLength = sqlWhereClause.length();

        	// Builds a comma list, so {3, 7} gives "calendar_id IN (3,7)"; with no selected
        	// calendars it becomes "IN ()", which matches no rows.
        	for(long i: selectedCalendars) {
        		if(sqlWhereClause.length() > startLength)
        			sqlWhereClause.append(",");
        		sqlWhereClause.append(i);
        	}

        	sqlWhereClause.append(")");

        	// Add in terms not qualified by a field name:
        	String[] unqArray = sqf.getFilterTerms(SearchQueryFilter.Unqualified);

        	// Terms are ORed across title and description, so "a" and "b" give (title like '%a%'
        	// OR description like '%a%' OR title like '%b%' OR description like '%b%').
        	if(unqArray.length>0) {
        		sqlWhereClause.append(" AND ");
        		sqlWhereClause.append("(");
        		for(int i=0; i<unqArray.length; i++) {
        			if(i>0) {
        				sqlWhereClause.append(" OR ");
        			}
        			// sqlEscapeString wraps the pattern in single quotes and doubles any quote
        			// inside it, so the term is embedded as a literal; % and _ inside a term still
        			// act as LIKE wildcards.
        			String s = DatabaseUtils.sqlEscapeString("%" + unqArray[i] + "%");
        			sqlWhereClause.append("title like " + s);
        			sqlWhereClause.append(" OR ");
        			sqlWhereClause.append("description like " + s);
        		}
        		sqlWhereClause.append(")");
        	}

        	boolean unlimited = false;
        	if( maxItems == 0 )
        		unlimited = true;

        	// Fills instances with timed rows. The returned value is the cursor's total row count,
        	// not the number of rows added.
        	estimatedResultSize += makeInstanceQuery(calendarUri,  c, sqlWhereClause.toString() + " AND allDay = 0", selectionArgs, startIndex, maxItems, instances);

        	Date eventStart = new Date(1000L * begin);
        	Date eventEnd = new Date(1000L * end);

        	TimeZone tz = new SimpleTimeZone(0, "UTC");
        	GregorianCalendar gc = new GregorianCalendar(tz);

        	gc.setTime(eventStart);
        	gc.setTime(eventEnd);

        	// With the sentinel the device zone is used; otherwise the offset, given in seconds,
        	// is set on the UTC SimpleTimeZone, so 3600 gives UTC+1.
        	if(timezoneoffset == DEFAULT_TIMEZONE)
        		tz = TimeZone.getDefault();
        	else
        		tz.setRawOffset( timezoneoffset * 1000 );

        	gc.setTimeZone(tz);
        	gc.setTime(eventStart);
        	gc.setTime(eventEnd);

        	TimeZone tz2 = new SimpleTimeZone(0, "UTC");
        	GregorianCalendar ADSearchStart2 = new GregorianCalendar(tz2);
        	GregorianCalendar ADSearchEnd2 = new GregorianCalendar(tz2);

        	gc.setTime(eventStart);
        	// Takes the calendar date of begin as seen in tz and sets it at 00:00:00 in UTC. For
        	// example, a begin of 23:30 UTC with offset 3600 falls on the next date, so the
        	// all-day window starts at that next date's midnight UTC.
        	ADSearchStart2.set(gc.get(GregorianCalendar.YEAR),
        			           gc.get(GregorianCalendar.MONTH),
        			           gc.get(GregorianCalendar.DATE),
        			           0,0,0);

        	gc.setTime(eventEnd);
        	// The end date is pinned to 23:59:59 UTC so the window covers the whole last day.
        	ADSearchEnd2.set(gc.get(GregorianCalendar.YEAR),
        			         gc.get(GregorianCalendar.MONTH),
        			         gc.get(GregorianCalendar.DATE),
        			         23,59,59);

        	path = "instances/when/" + ADSearchStart2.getTimeInMillis() + "/" + ADSearchEnd2.getTimeInMillis();
        	calendarUri = Uri.withAppendedPath(calendarUriBase(), path);

        	// Shrinks the page by what the timed query filled, so maxItems 10 with 4 timed
        	// instances leaves 6.
        	if( maxItems != 0 )
        		maxItems -= instances.size();
        	// Maps the caller's index into the all-day results. With startIndex 12 over 10 timed
        	// rows, no timed rows are added and the all-day start is 0 + 12 - 10 = 2. With
        	// startIndex 3, 10 timed rows and no limit, 7 are added and the all-day start is 7 + 3
        	// - 10 = 0.
        	long modifiedStartIndex = instances.size() + startIndex - estimatedResultSize;
        	Log.v(LOGTAG, "All-day query: startIndex: " + modifiedStartIndex + " maxItems: " + maxItems);

        	estimatedResultSize += makeInstanceQuery(calendarUri, c, sqlWhereClause.toString() + " AND allDay = 1", selectionArgs, modifiedStartIndex, maxItems, allDayInstances);
        	// When the timed rows exactly fill the page, maxItems has dropped to 0, which
        	// makeInstanceQuery reads as unlimited; this check is what discards that all-day list.
        	if(unlimited || maxItems > 0)
        		instances.addAll(allDayInstances);

		} finally {
			if(c != null) {
				c.close();
			}
		}

		SearchResult sr = new SearchResult();
		sr.resultArray = instances.toArray(new CalendarEventInstance[0]);
		sr.estimatedResultSize = estimatedResultSize;
		Log.v(LOGTAG, "Estimated Result Size: " + sr.estimatedResultSize);

		return sr;
	}

	/**
	 * Runs one instances query ordered by _id, moves to startIndex and appends up to maxItems rows
	 * (0 means all) as CalendarEventInstance objects, converting begin and end from milliseconds
	 * to seconds. It returns the cursor's full row count, or 0 for a null cursor. Assigning c here
	 * does not change the caller's variable; this method closes the cursor it opens.
	 */
	private static int makeInstanceQuery(Uri u, Cursor c, String sqlWhereClause, Vector<String> selectionArgs, long startIndex, long maxItems, ArrayList<CalendarEventInstance> instances) {
		ContentResolver cr = SwiftService.instance().getContentResolver();
		String [] sa = selectionArgs.toArray(new String[selectionArgs.size()]);

		int estimatedResultSize = 0;

		try {
			c = cr.query(u, null, sqlWhereClause, sa, "_id ASC");
			if (c != null) {
				Log.v(LOGTAG, "startIndex: " + startIndex);
				// moveToPosition returns false for a negative position or one past the last row;
				// no rows are then added, but the row count is still returned.
				if(c.moveToPosition((int) startIndex)) {
					long itemCount = 0;
					Log.v(LOGTAG, "Column count: " + c.getColumnCount());
					while( (maxItems == 0 || itemCount < maxItems) &&  !c.isAfterLast()) {
						CalendarEventInstance instance = new CalendarEventInstance();

			    		instance.setId(c.getString(c.getColumnIndex("_id")));
			    		instance.setCalendarId(c.getString(c.getColumnIndex("calendar_id")));
			    		instance.setEventId(c.getString(c.getColumnIndex("event_id")));
			    		instance.setBegin(c.getLong(c.getColumnIndex("begin")) / 1000L);
			    		instance.setEnd(c.getLong(c.getColumnIndex("end")) / 1000L);
			    		instance.setTitle(c.getString(c.getColumnIndex("title")));
			    		instance.setDescription(c.getString(c.getColumnIndex("description")));

			    		String tz = c.getString(c.getColumnIndex("eventTimezone"));
			    		instance.setTimezone(tz);
			    		// The offset is for the current moment, not for the instance's date, and
			    		// is in seconds.
			    		instance.setTimezoneOffset( getTimezoneOffset(tz) );

			    		instance.setLocation(c.getString(c.getColumnIndex("eventLocation")));

			    		if(c.getInt(c.getColumnIndex("hasAlarm")) ==0 )
			    			instance.setHasReminder(false);
			    		else
			    			instance.setHasReminder(true);

			    		if(c.getInt(c.getColumnIndex("hasAttendeeData")) == 0 )
			    			instance.setHasAttendees(false);
			    		else
			    			instance.setHasAttendees(true);

			    		// An instance counts as repeating when its event has a non-empty rrule.
			    		String rrule = c.getString(c.getColumnIndex("rrule"));
			    		if(rrule==null || rrule.equals(""))
			    			instance.setRepeating(false);
			    		else
			    			instance.setRepeating(true);

			    		// These columns were named for this API level by calendarUriBase(); getInt
			    		// passes on the raw provider code.
			    		instance.setPrivacy( c.getInt(c.getColumnIndex(visibleColumnName)) );
			    		instance.setTimeShownAs( c.getInt(c.getColumnIndex(availabilityColumnName)) );

			    		// All-day flag is present in instances table -  no need for supplementary query
			    		if(c.getInt(c.getColumnIndex("allDay")) == 0)
			    			instance.setAllday(false);
			    		else {
			    			instance.setAllday(true);
			    		}

						instances.add(instance);
						c.moveToNext();
						itemCount++;
					}
				}
				else {
					Log.w(LOGTAG, "instance cursor no entries");
				}
			}
			else {
				Log.w(LOGTAG, "instance cursor null");
			}
			if(c != null) {
				estimatedResultSize = c.getCount();
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

		return estimatedResultSize;
	}

	/**
	 * Returns the ids of calendars whose selected or visible column equals 1, as a new HashSet
	 * that searchInstances narrows in place with retainAll; the set is empty when the cursor is
	 * null or has no rows.
	 */
	private static Set<Long> getSelectedCalendars() {

		Uri uri = Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "calendars");
		Cursor c = null;
		Set<Long> s = new HashSet<Long>();

		try {
			ContentResolver cr = SwiftService.instance().getContentResolver();
			c = cr.query(uri, null, calendarSelectedColumnName +" = 1", null, null);
			if(c!=null) {
				if (c.moveToFirst()) {
					while( !c.isAfterLast() ) {
						s.add(c.getLong( c.getColumnIndex("_id") ));
						c.moveToNext();
					}
				}
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

		return s;
	}

	/**
	 * Inserts an event row, then one reminders row and one attendees row for each child. Each
	 * child is stamped with the new event id, and its provider-assigned id is stored back on it.
	 * Returns false for an empty calendar id or when the event insert yields no URI; otherwise
	 * returns true once the children are written.
	 */
	private static boolean add(CalendarEvent e) {
		Log.v(LOGTAG, "Java add called");

		if(e.calendarId().length()==0) {
			Log.w(LOGTAG, "Empty calendar ID supplied to add() event. Won't continue");
			return false;
		}

		ContentResolver cr = SwiftService.instance().getContentResolver();

		Uri calendarUri = Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "events");
		ContentValues cv = new ContentValues();

    	cv.put("calendar_id", e.calendarId());
    	// Seconds become milliseconds; dtend is omitted when 0, while duration is written in every
    	// case.
    	cv.put("dtstart", 1000L * e.dtStart());
    	if(e.dtEnd()!=0)
    		cv.put("dtend", 1000L * e.dtEnd());
    	cv.put("title", e.title());
    	cv.put("description", e.description());
    	cv.put("eventTimezone", e.timezone());
    	cv.put("duration", e.duration());

    	// rrule is written only when non-empty, so a one-off event is inserted with no rrule
    	// value.
    	if(e.rrule().length() != 0)
    		cv.put("rrule", e.rrule());

    	cv.put("eventLocation", e.location());

    	if(e.allday()) {
    		cv.put("allDay", "1");
    	}
    	else
    		cv.put("allDay", "0");

    	cv.put(visibleColumnName, e.privacy());
    	cv.put(availabilityColumnName, e.timeShownAs());

    	int numAttendees = e.numAttendees();
    	// hasAttendeeData and hasAlarm are set only when there are children; otherwise the column
    	// is left out of the insert.
    	if(numAttendees > 0)
    		cv.put("hasAttendeeData", 1);

    	int numReminders = e.numReminders();
    	if(numReminders > 0)
    		cv.put("hasAlarm", 1);

		Uri resultUri = cr.insert(calendarUri, cv);
		if(resultUri == null) {
			Log.w(LOGTAG, "Insert fail: inserted id null");
			return false;
		}
		String eventId = resultUri.toString();
		// The new id is the last path segment of the returned URI, so ".../events/42" gives "42".
		eventId = eventId.substring(eventId.lastIndexOf('/')+1);
		e.setId(eventId);

		if(numReminders > 0) {
			Uri reminderUri = Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "reminders");
			for(int i=0; i<numReminders; i++) {
				CalendarReminder r = e.reminder(i);
				r.setEventId(eventId);
				ContentValues rcv = reminderToContentValues(r);
				Uri u = cr.insert(reminderUri, rcv);
				String id = u.toString();
				id = id.substring(id.lastIndexOf('/')+1);
				r.setId(id);
			}
		}

		if(numAttendees > 0) {
			Uri attendeeUri = Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "attendees");
			for(int i=0; i<numAttendees; i++) {
				CalendarAttendee a = e.attendee(i);
				a.setEventId(eventId);
				ContentValues acv = attendeeToContentValues(a);
				Uri u = cr.insert(attendeeUri, acv);
				// A null URI leaves id as ""; lastIndexOf returns -1, so substring(0) keeps the
				// empty string.
				String id = "";
				if(u != null)
					id = u.toString();
				id = id.substring(id.lastIndexOf('/')+1);
				a.setId(id);
			}
		}

		return true;
	}

	/**
	 * Overwrites the event row at events/<id> with every field, then reconciles the children
	 * against the database. Stored reminders and attendees whose ids are among the supplied ones
	 * are updated, stored ones that were not supplied are deleted, and supplied ones with an empty
	 * id are inserted and given their new id. Returns false, before any child is touched, when the
	 * event update changes zero rows or more than one.
	 */
	private static boolean edit(CalendarEvent e) {
		Log.v(LOGTAG, "Java edit called");

		ContentResolver cr = SwiftService.instance().getContentResolver();

		Uri calendarUri = Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "events/" + e.id());

		ContentValues cv = new ContentValues();

    	cv.put("calendar_id", e.calendarId());
    	cv.put("dtstart", e.dtStart() * 1000L);
    	// Unlike add(), a zero dtend is written as NULL so an earlier end time is cleared, and
    	// rrule is written even when empty.
    	if(e.dtEnd()!=0)
    		cv.put("dtend", e.dtEnd() * 1000L);
    	else
    		cv.putNull("dtend");
    	cv.put("title", e.title());
    	cv.put("description", e.description());
    	cv.put("eventTimezone", e.timezone());
    	cv.put("duration", e.duration());
    	cv.put("rrule", e.rrule());
    	cv.put("eventLocation", e.location());

    	if(e.allday()) {
    		cv.put("allDay", "1");
    	}
    	else {
    		cv.put("allDay", "0");
    	}

    	cv.put(visibleColumnName, e.privacy());
    	cv.put(availabilityColumnName, e.timeShownAs());

    	int numAttendees = e.numAttendees();
    	if(numAttendees > 0) {
    		cv.put("hasAttendeeData", 1);
    	}
    	else {
    		cv.put("hasAttendeeData", 0);
    	}

    	int numReminders = e.numReminders();
    	if(numReminders > 0) {
    		cv.put("hasAlarm", 1);
    	}
    	else {
    		cv.put("hasAlarm", 0);
    	}

		int numRows = cr.update(calendarUri, cv, null, null);
		if(numRows == 0) {
			Log.w(LOGTAG, "Event not updated: " + calendarUri.toString());
			return false;
		}
		else {
			if(numRows != 1) {
				Log.w(LOGTAG, "Multiple rows update (" + numRows + ") when updating " + calendarUri.toString());
				return false;
			}
		}

		// Map id -> reminder:
		Map<String,CalendarReminder> existingReminders = new HashMap<String,CalendarReminder>();
		// List of reminders which are new or not yet in database:
		ArrayList<CalendarReminder> newReminders = new ArrayList<CalendarReminder>();

		// An empty id marks a reminder not yet stored; the others are keyed by id for the database
		// pass below, and a duplicate id keeps the last one supplied.
		for(int i=0; i<numReminders; i++) {
			CalendarReminder r = e.reminder(i);
			if(r.id().equals(""))
				newReminders.add(r);
			else
				existingReminders.put(r.id(), r);
		}

		Cursor rc = null;
		Uri reminderUri = Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "reminders");

		try {
			rc = cr.query(reminderUri, null, "event_id = ?", new String[] { e.id() }, null);
			if(rc!=null) {
				if(rc.moveToFirst()) {
					while(!rc.isAfterLast()) { // loop over each reminder in db matching this event id:
						String dbReminderid = rc.getString(rc.getColumnIndex("_id"));

						CalendarReminder suppliedReminder = existingReminders.get(dbReminderid);

						// A stored reminder missing from the supplied set is deleted; numRows is
						// reused here and not checked.
						if(suppliedReminder == null) {
							numRows = cr.delete(Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "reminders/" + dbReminderid), null, null);
						}
						else {
							suppliedReminder.setEventId(e.id());
							ContentValues rcv = reminderToContentValues(suppliedReminder);
							numRows = cr.update(Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "reminders/" + dbReminderid), rcv, null, null);
						}
						rc.moveToNext();
					} // end while loop over each reminder in db matching this event id
				} // end if(rc.moveToFirst)
			}
			else {
				Log.w(LOGTAG, "reminders cursor null");
			}
		} finally {
			if(rc != null) {
				rc.close();
			}
		}

		// Add any reminders not yet present:
		for(CalendarReminder r : newReminders) {
			// New reminders are inserted after the cursor pass; inserted before it, they would be
			// unknown to existingReminders and deleted by that pass.
			r.setEventId(e.id());
			ContentValues rcv = reminderToContentValues(r);
			Uri u = cr.insert(reminderUri, rcv);
			String id = u.toString();
			id = id.substring(id.lastIndexOf('/')+1);
			r.setId(id);
		}

		// Map id -> attendee:
		Map<String,CalendarAttendee> existingAttendees = new HashMap<String,CalendarAttendee>();
		// List of attendees which are new or not yet in database:
		ArrayList<CalendarAttendee> newAttendees = new ArrayList<CalendarAttendee>();

		// Same split as for reminders: an empty id means insert, and any other id takes part in
		// the update-or-delete pass.
		for(int i=0; i<numAttendees; i++) {
			CalendarAttendee a = e.attendee(i);
			if(a.id().equals(""))
				newAttendees.add(a);
			else
				existingAttendees.put(a.id(), a);
		}

		Cursor ac = null;
		Uri attendeeUri = Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "attendees");

		try {
			ac = cr.query(attendeeUri, null, "event_id = ?", new String[] { e.id() }, null);
			if(ac!=null) {
				if(ac.moveToFirst()) {
					while(!ac.isAfterLast()) { // loop over each attendee in db
						String dbAttendeeid = ac.getString(ac.getColumnIndex("_id"));

						CalendarAttendee suppliedAttendee = existingAttendees.get(dbAttendeeid);

						if(suppliedAttendee == null) { // if the db attendee isn't among the supplied ones, delete it
							numRows = cr.delete(Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "attendees/" + dbAttendeeid), null, null);
						}
						else { // otherwise, overwrite it with the supplied one
							suppliedAttendee.setEventId(e.id());
							ContentValues acv = attendeeToContentValues(suppliedAttendee);
							numRows = cr.update(Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "attendees/" + dbAttendeeid), acv, null, null);
						}
						ac.moveToNext();
					} // end while loop over each attendee in db
				} // end if(ac.moveToFirst)
			}
			else {
				Log.w(LOGTAG, "attendees cursor null");
			}
		} finally {
			if(ac != null) {
				ac.close();
			}
		}

		// Add any attendees not yet present:
		for(CalendarAttendee a : newAttendees) {
			// Done after the attendee pass for the same reason as new reminders, and the id comes
			// from the URI's last segment.
			a.setEventId(e.id());
			ContentValues rcv = attendeeToContentValues(a);
			Uri u = cr.insert(attendeeUri, rcv);
			String id = u.toString();
			id = id.substring(id.lastIndexOf('/')+1);
			a.setId(id);
		}

		return true;
	}

	/**
	 * Maps a reminder to the event_id, minutes and method columns; event_id must already have been
	 * set on r by the caller.
	 */
	private static ContentValues reminderToContentValues(CalendarReminder r) {
		ContentValues rcv = new ContentValues();
		rcv.put("event_id", r.eventId());
		rcv.put("minutes", r.minutes());
		rcv.put("method", r.method());
		return rcv;
	}

	/**
	 * Maps an attendee to its six attendee columns; callers set eventId on a before calling this.
	 */
	private static ContentValues attendeeToContentValues(CalendarAttendee a) {
		ContentValues acv = new ContentValues();
		acv.put("event_id", a.eventId());
		acv.put("attendeeType", a.type());
		acv.put("attendeeEmail", a.email());
		acv.put("attendeeName", a.name());
		acv.put("attendeeRelationship", a.relationship());
		acv.put("attendeeStatus", a.status());
		return acv;
	}


	/**
	 * Deletes the event row by id and reports success only when exactly one row is removed.
	 */
	public static boolean delete(long id) {
		Log.v(LOGTAG, "Java event delete");
		ContentResolver cr = SwiftService.instance().getContentResolver();

		String path = "events/" + id;
		Uri calendarUri = Uri.withAppendedPath(calendarUriBase(), path);
		Log.v(LOGTAG, "Event uri: " + calendarUri.toString());

    	// Event uri may represent a single, recurring  or multiple-instance
    	// event so we can just delete it without considering the details
		// of what should be deleted.
		int numRows = cr.delete(calendarUri, null, null);
		if(numRows != 1) {
			if(numRows == 0)
				Log.w(LOGTAG, "Event not deleted: " + calendarUri.toString());
			else
				Log.w(LOGTAG, "Multiple rows deleted (" + numRows + ") when deleting " + calendarUri.toString());
			return false;
		}

		return true;
	}

	/**
	 * Removes one occurrence of a recurring event, looking the instance up by id within [begin,
	 * end] seconds. For the first occurrence, the event's dtstart moves to the second occurrence
	 * found within 366 days. For any other occurrence, a new event row is inserted that refers to
	 * the parent's sync id and the occurrence's start and has eventStatus 2. Returns false when
	 * the instance or event is not found, the series has only one occurrence, the event has no
	 * sync id, or a write fails.
	 */
	public static boolean deleteInstance(long id, long begin, long end) {
		Log.v(LOGTAG, "Java event deleteInstance");

		ContentResolver cr = SwiftService.instance().getContentResolver();
    	Cursor c = null, ce = null, cs = null;

		String path = "instances/when/" + 1000L * begin + "/" + 1000L * end;
		Uri instanceUri = Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), path);
		Log.v(LOGTAG, "instanceUri == " + instanceUri.toString());
		Log.v(LOGTAG, "id == " + id);
    	try {
    		c = cr.query(instanceUri, null, "Instances._id = " + id, null, null);
    		Log.v(LOGTAG, "passed query");
			if (c != null) {
				Log.v(LOGTAG,"c != null");
				if(c.moveToFirst()) {

					// eventId is read as an int and used to build the events/<id> URI below.
					int eventId = c.getInt(c.getColumnIndex("event_id"));
					long instanceStartTime = c.getLong(c.getColumnIndex("begin"));
					long instanceEndTime = c.getLong(c.getColumnIndex("end"));

					Log.v(LOGTAG,"eventId: " + eventId);

					// To delete an entire recurring event, specify the start time of the first instance in the series as the
					// instance parameter and set the rrule parameter to NULL.
					// If the recurring event has an exception, then delete that exception and set the rrule parameter to NULL.
					Uri eventUri = Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "events/" + eventId);
			    	ce = cr.query(eventUri, null, null, null, null);
					if (ce == null) {
						Log.w(LOGTAG, "Failed to retrieve event: " + eventUri.toString());
					}
					else if(ce.moveToFirst()) {
						String rrule = ce.getString(ce.getColumnIndex("rrule"));

						String eventStartDate = ce.getString(ce.getColumnIndex("dtstart"));
						String instanceStartDate = c.getString(c.getColumnIndex("begin"));
						boolean firstInSeries = false;

						// The occurrence is first in its series when the event's dtstart string
						// equals the instance's begin string, both in milliseconds.
						if (eventStartDate.equals(instanceStartDate)){
							firstInSeries = true;
						}

						if (firstInSeries){
							Log.v(LOGTAG,"Instance at the start of the series");
							// This instance and the next ones, within a year, in time order
							cs = cr.query(Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "instances/when/" + instanceStartTime + "/" + (instanceStartTime + 366L * 24 * 3600 * 1000)),
									null, "event_id = ?", new String[] { String.valueOf(eventId) }, "begin ASC");

					    	// The query above spans 366*24*3600*1000 milliseconds from this
					    	// occurrence and is sorted by begin, so row 1 is the next occurrence.
					    	long secondEventStartTime = 0;

				    		int numRows;

							if (cs != null) {
				    	    	// Row 0 is this occurrence; reaching row 1 gives the new series
				    	    	// start in milliseconds, the unit dtstart uses.
				    	    	cs.moveToFirst();
				    	    	if (cs.moveToNext()){
				    	    		secondEventStartTime = cs.getLong(cs.getColumnIndex("begin"));
				    	    	} else {
				    	    		Log.w(LOGTAG, "Only one event in the series - use delete event instead");
				    	    		return false;
				    	    	}
							}

							// In the case of the first item
				    		ContentValues cv = new ContentValues();
				    		// dtstart moves to the next occurrence and the event's rrule is
				    		// written back unchanged with it.
				    		cv.put("dtstart", secondEventStartTime);
				    		cv.put("rrule", rrule);

				    		numRows = cr.update(eventUri, cv, null, null);

							if(numRows == 0) {
								Log.w(LOGTAG, "Event not updated: " + eventUri.toString());
								return false;
							}
							else {
								if(numRows != 1) {
									Log.w(LOGTAG, "Multiple rows update (" + numRows + ") when updating " + eventUri.toString());
									return false;
								}
							}

						} else {
							Log.v(LOGTAG,"Instance in the middle of the series");
							//In the case of an in between item you will need to add a row
							String syncId = ce.getString(ce.getColumnIndex("_sync_id"));

							// A middle occurrence needs the parent's sync id, which the inserted
							// row refers to; an empty or null id ends with false.
							if(syncId == null || syncId.equals("") ) {
								Log.w(LOGTAG,"Cannot delete event instance - no sync id");
								return false;
							}

				    		ContentValues cv = new ContentValues();

				    		// A failure reading any column is printed and the insert still runs
				    		// with whatever values were set before it.
				    		try {
					    		cv.put("title", ce.getString(ce.getColumnIndex("title")));
					    		cv.put("eventTimezone", ce.getString(ce.getColumnIndex("eventTimezone")));
					    		cv.put("allDay", ce.getInt(ce.getColumnIndex("allDay")));

					    		cv.put("calendar_id", ce.getInt(ce.getColumnIndex("calendar_id")));

					    		// common for each sync id:
					    		cv.put("dtstart", instanceStartTime );
					    		cv.put("dtend", instanceEndTime );

					    		if(Build.VERSION.SDK_INT < 15 )  // Before API 15, column was called this...
					    			cv.put("originalEvent", ce.getString(ce.getColumnIndex("_sync_id")));
					    		else
					    			cv.put("original_sync_id", ce.getString(ce.getColumnIndex("_sync_id")));

					    		// originalInstanceTime identifies which occurrence the new row
					    		// stands for, in milliseconds like instanceStartTime.
					    		cv.put("originalInstanceTime", instanceStartTime );

					    		cv.put("eventStatus", 2);

					    		cv.put("_sync_account", ce.getString(ce.getColumnIndex("_sync_account")));
					    		cv.put("_sync_account_type", ce.getString(ce.getColumnIndex("_sync_account_type")));
					    		cv.put("_sync_dirty", 1);
				    		} catch (Exception e) {
				    			e.printStackTrace();
				    		}

				    		Uri eventsUri = Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "events");
				    		Uri resultUri = cr.insert(eventsUri, cv);
				    		if(resultUri == null) {
				    			Log.w(LOGTAG, "Insert fail: inserted id null");
				    			return false;
				    		}
						}
						return true;
					}
				}
			}
		} finally {
			if (c != null) c.close();
			if (ce != null) ce.close();
			if (cs != null) cs.close();
		}
		return false;
	}

	/**
	 * Loads one event by id with its reminders, and with its attendees only when hasAttendeeData
	 * is non-zero; dtstart and dtend are converted to seconds. Returns null when the cursor is
	 * null or has no rows. The id read back from the row is used in the child selections.
	 */
	private static CalendarEvent get(long id) {
		Log.v(LOGTAG, "Java event get");
		CalendarEvent e = null;
		ContentResolver cr = SwiftService.instance().getContentResolver();

		String path = "events/" + id;
		Uri calendarUri = Uri.withAppendedPath(calendarUriBase(), path);
		Cursor c = null;
		Cursor rc = null;
		Cursor ac = null;

		try {
			c = cr.query(calendarUri, null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					e = new CalendarEvent();
					String eid = c.getString(c.getColumnIndex("_id"));
		    		e.setId(eid);
		    		e.setCalendarId(c.getString(c.getColumnIndex("calendar_id")));
		    		e.setDtStart(c.getLong(c.getColumnIndex("dtstart")) / 1000L);
		    		e.setDtEnd(c.getLong(c.getColumnIndex("dtend")) / 1000L);
		    		e.setTitle(c.getString(c.getColumnIndex("title")));
		    		e.setDescription(c.getString(c.getColumnIndex("description")));

		    		String tz = c.getString(c.getColumnIndex("eventTimezone"));
		       		e.setTimezone(tz);
		       		e.setTimezoneOffset( getTimezoneOffset(tz) );

		    		e.setDuration(c.getString(c.getColumnIndex("duration")));

		    		e.setRrule(c.getString(c.getColumnIndex("rrule")));
		    		e.setLocation(c.getString(c.getColumnIndex("eventLocation")));

		    		if(c.getInt(c.getColumnIndex("allDay")) == 0 )
		    			e.setAllday(false);
		    		else {
		    			e.setAllday(true);
		    		}

			    	e.setPrivacy( c.getInt(c.getColumnIndex(visibleColumnName)) );
			    	e.setTimeShownAs( c.getInt(c.getColumnIndex(availabilityColumnName)) );

			    	if(c.getInt(c.getColumnIndex("hasAttendeeData")) != 0) {
				    	// Do additional query for attendees:
				    	Uri attendeeUri = Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "attendees");
			    		rc = cr.query(attendeeUri, null, "event_id = " + eid, null, null);
			    		if(rc!=null) {
			    			if(rc.moveToFirst()) {
			    				while(!rc.isAfterLast()) {
			    					CalendarAttendee r = new CalendarAttendee();
			    		    		r.setId(rc.getString(rc.getColumnIndex("_id")));
			    		    		r.setEventId(eid);
			    		    		r.setType(rc.getInt(rc.getColumnIndex("attendeeType")));
			    		    		r.setEmail(rc.getString(rc.getColumnIndex("attendeeEmail")));
			    		    		r.setName(rc.getString(rc.getColumnIndex("attendeeName")));
			    		    		r.setRelationship(rc.getInt(rc.getColumnIndex("attendeeRelationship")));
			    		    		r.setStatus(rc.getInt(rc.getColumnIndex("attendeeStatus")));
			    					e.addAttendee(r);
			    					rc.moveToNext();
			    				}
			    			}
			    		}
			    		else {
			    			Log.w(LOGTAG, "attendees cursor null");
			    		}
			    	} // end if(c.getInt(c.getColumnIndex("hasAttendeeData")) != 0)

			    	// Do additional query for reminders:
			    	Uri reminderUri = Uri.withAppendedPath(CalendarPlugin.calendarUriBase(), "reminders");
			    	// The attendee cursor is closed and the variable reused for reminders; the
			    	// finally block closes whichever cursor is still open.
			    	if(rc != null) {
			    		rc.close();
			    		rc = null;
			    	}
		    		rc = cr.query(reminderUri, null, "event_id = " + eid, null, null);
		    		if(rc!=null) {
		    			if(rc.moveToFirst()) {
		    				while(!rc.isAfterLast()) {
		    					CalendarReminder r = new CalendarReminder();
		    		    		r.setId(rc.getString(rc.getColumnIndex("_id")));
		    		    		r.setEventId(eid);
		    		    		r.setMinutes(rc.getLong(rc.getColumnIndex("minutes")));
		    		    		r.setMethod(rc.getInt(rc.getColumnIndex("method")));
		    					e.addReminder(r);
		    					rc.moveToNext();
		    				}
		    			}
		    		}
		    		else {
		    			Log.w(LOGTAG, "reminders cursor null");
		    		}

				} else {
					Log.w(LOGTAG, "event cursor no entries");
				}
			} else {
				Log.w(LOGTAG, "event cursor null");
			}
		} finally {
			if(c != null) {
				c.close();
			}
			if(rc != null) {
				rc.close();
			}
			if(ac != null) {
				ac.close();
			}
		}

		return e;
	}

	/**
	 * True when some calendar row has the given account type and an account name equal to both
	 * accountname and that row's ownerAccount. A column missing under both names reads as an empty
	 * string, and the scan stops at the first match.
	 */
	private static boolean validateAccount(String accounttype, String accountname) {
		boolean result = false;
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Uri calendarUri = Uri.withAppendedPath(calendarUriBase(), "calendars");
		Cursor c = null;
		try {
			c = cr.query(calendarUri, null, null, null, null);
			if(c!=null) {
				if(c.moveToFirst()) {
					while( !c.isAfterLast() ) {
						String type;
						if(c.getColumnIndex("_sync_account_type") > -1)
							type = c.getString(c.getColumnIndex("_sync_account_type"));
						else if(c.getColumnIndex("account_type") > -1)
							type = c.getString(c.getColumnIndex("account_type"));
						else
							type = "";
						if( type.equals(accounttype) ) {
							String name;
							if(c.getColumnIndex("_sync_account") > -1)
								name = c.getString(c.getColumnIndex("_sync_account"));
							else if( c.getColumnIndex("account_name") > -1)
								name = c.getString(c.getColumnIndex("account_name"));
							else
								name = "";
							String owner;
							if(c.getColumnIndex("ownerAccount") > -1)
								owner = c.getString(c.getColumnIndex("ownerAccount"));
							else
								owner = "";
							if( name.equals(owner) && name.equals(accountname) ) {
								result = true;
								break;
							}
						}
						c.moveToNext();
					}
				}
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

		return result;
	}


	/**
	 * Adds caller_is_syncadapter=false plus the account name and type as query parameters, using
	 * the parameter names for this API level.
	 */
	private static Uri setSyncAdapter(Uri uri, String account, String accounttype) {
		if(Build.VERSION.SDK_INT >= 14) {
			uri = uri.buildUpon()
				.appendQueryParameter("caller_is_syncadapter", "false")
				.appendQueryParameter("account_name", account)
				.appendQueryParameter("account_type", accounttype)
				.build();
		}
		else {
			uri = uri.buildUpon()
				.appendQueryParameter("caller_is_syncadapter", "false")
				.appendQueryParameter("_sync_account", account)
				.appendQueryParameter("_sync_account_type", accounttype)
				.build();
		}
		return uri;
	}

	/**
	 * Refuses unless validateAccount finds a calendar of the same account whose owner is that
	 * account. It then inserts a visible calendar with sync_events 1 and access level 700, using
	 * column names for this API level. A colour that is not hex makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public static boolean addCalendar(Calendar calendar) {
	    boolean result = true;

		if(!validateAccount(calendar.accountType(), calendar.accountName())) {
			Log.v(LOGTAG, "Account information does not match");
			return false;
		}

        Uri calendarUri = Uri.withAppendedPath(calendarUriBase(), "calendars");
        ContentValues cv = new ContentValues();
        if(Build.VERSION.SDK_INT >= 14) {
            cv.put("account_name", calendar.accountName());
            cv.put("account_type", calendar.accountType());
            cv.put("calendar_displayName", calendar.name());
            // The colour string is parsed as hex, the form calendars() gives.
            cv.put("calendar_color", Long.parseLong(calendar.colour(), 16));
            cv.put("calendar_access_level", 700);
            cv.put("visible", 1);
        }
        else {
            cv.put("_sync_account", calendar.accountName());
            cv.put("_sync_account_type", calendar.accountType());
            cv.put("displayName", calendar.name());
            cv.put("color", Long.parseLong(calendar.colour(), 16));
            cv.put("access_level", 700);
            cv.put("selected", 1);
        }
        // ownerAccount and name both take the calendar's display name.
        cv.put("ownerAccount", calendar.name());
        cv.put("name", calendar.name());
        cv.put("sync_events", 1);

        Uri creationUri = setSyncAdapter(calendarUri, calendar.accountName(), calendar.accountType());

        ContentResolver cr = SwiftService.instance().getContentResolver();

        Uri uri = cr.insert(creationUri, cv);
        if(uri == null) {
        	result = false;
        }
	    return result;
	}

	/**
	 * Writes only the fields given as non-empty strings; selected must parse as an integer and
	 * colour as hex. Exactly one updated row refreshes the revision, and any other count returns
	 * false.
	 */
	public static boolean editCalendar(Calendar calendar) {
		boolean result = true;

        ContentResolver cr = SwiftService.instance().getContentResolver();

        Uri calendarUri = Uri.withAppendedPath(calendarUriBase(), "calendars/" + calendar.id());
        ContentValues cv = new ContentValues();
        if(calendar.name().length() > 0) {
            if(Build.VERSION.SDK_INT >= 14) {
                cv.put("calendar_displayName", calendar.name());
            }
            else {
                cv.put("displayName", calendar.name());
            }
            cv.put("ownerAccount", calendar.name());
        }
		if(calendar.selected().length() > 0) {
			cv.put(calendarSelectedColumnName, Integer.valueOf(calendar.selected()));
		}
		if(calendar.colour().length() > 0) {
	        if(Build.VERSION.SDK_INT >= 14) {
	            cv.put("calendar_color", Long.parseLong(calendar.colour(), 16) );
	        }
	        else {
	    		cv.put("color", Long.parseLong(calendar.colour(), 16) );
	        }
		}
        // The caller_is_syncadapter=false parameter marks this as an ordinary app update rather
        // than one from a sync adapter.
        calendarUri = calendarUri.buildUpon()
           .appendQueryParameter("caller_is_syncadapter", "false")
           .build();

		int row = cr.update(calendarUri, cv, null, null);
		if (row==1){
		    invalidateCache();
		}
		else
			result = false;
	    return result;
	}

	/**
	 * Deletes by appended id and treats any positive row count as success.
	 */
	public static boolean deleteCalendar(long id) {
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Uri calendarUri = Uri.withAppendedPath(calendarUriBase(), "calendars");
		int numRows = cr.delete(ContentUris.withAppendedId(calendarUri, id), null, null);
		if (numRows > 0)
			return true;
		else
			return false;
	}

	private static void search() {

	}

	/**
	 * Sort codes accepted by searchTasks; a code not listed here maps to a null sort clause,
	 * leaving the provider's default order.
	 */
	private static final int TASK_SORT_CLAUSE_BY_NATURAL = 0;
	private static final int TASK_SORT_CLAUSE_BY_DUE_DATE = 1;
	private static final int TASK_SORT_CLAUSE_BY_PRIORITY = 2;
	private static final int TASK_SORT_CLAUSE_BY_GROUP = 3;
	private static final int TASK_SORT_CLAUSE_BY_DATE = 4;
	private static final int TASK_SORT_CLAUSE_BY_WEEK = 5;
	private static final int TASK_SORT_CLAUSE_BY_MONTH = 6;

    /**
     * DATE, WEEK and MONTH sort the same way as DUE_DATE, and PRIORITY puts the highest importance
     * first.
     */
    private static String getTaskSortClause(int sortClause)
    {
        String clause = null;
        switch (sortClause)
        {
        case TASK_SORT_CLAUSE_BY_NATURAL:
            clause = null;
            break;
        case TASK_SORT_CLAUSE_BY_DUE_DATE:
            clause = "due_date ASC";
            break;
        case TASK_SORT_CLAUSE_BY_DATE:
        case TASK_SORT_CLAUSE_BY_WEEK:
        case TASK_SORT_CLAUSE_BY_MONTH:
            clause = "due_date ASC";
            break;
        case TASK_SORT_CLAUSE_BY_GROUP:
            clause = "group_order ASC";
            break;
        case TASK_SORT_CLAUSE_BY_PRIORITY:
            clause = "importance DESC";
            break;
        }
        return clause;
    }

	/**
	 * Builds a task WHERE clause from the selected task groups (only when the provider has a
	 * groupId column), before and after due-date bounds, a deleted = 0 filter on API 16 and above,
	 * and free-text terms, then pages through the results. Each part is joined with AND only when
	 * the clause already has text. Returns null when no task provider was found.
	 */
	private static TaskSearchResult searchTasks(SearchQueryFilter sqf, long startIndex, long maxItems, int sort) {
		ArrayList<Task> tasks = new ArrayList<Task>();
		int totalSize = 0;
        ContentResolver cr = SwiftService.instance().getContentResolver();
        TaskSearchResult sr = null;

        Uri tasksUri = tasksUriBase(false);
        if(tasksUri == null) {
        	// Task api not available
        }
        else {
	        Cursor c = null;

	    	StringBuffer sqlWhereClause = new StringBuffer();
	    	ArrayList<String> selectionArgs = new ArrayList<String>();

	        if (isTaskGroupSupported())
	        {
	            // get the selected task groups
	            Set<Long> selectedTaskGroups = getSelectedTaskGroups();

	            // Restrict to any task group IDs which appear in the query:
	            String[] taskGroupIds = sqf.getFilterTerms(SearchQueryFilter.taskGroupId);
	            if (taskGroupIds != null && taskGroupIds.length != 0)
	            {
	                Set<Long> searchedTaskGroups = new HashSet<Long>();
	                for (String id : taskGroupIds)
	                    if (isNumeric(id))
	                        searchedTaskGroups.add(Long.parseLong(id));

	                if(searchedTaskGroups.size()>0)
	                    // If the search was performed and got results, restrict the
	                    // returned set to the selected intersect searched-for tasks groups
	                    selectedTaskGroups.retainAll(searchedTaskGroups);
	            }

	            // Same IN-list construction as for calendars; with no selected groups it becomes
	            // "groupId IN ()", which matches nothing.
	            sqlWhereClause.append("groupId IN (");

	            int startLength = sqlWhereClause.length();
	            for (long i : selectedTaskGroups)
	            {
	                if (sqlWhereClause.length() > startLength)
	                    sqlWhereClause.append(",");
	                sqlWhereClause.append(i);
	            }
	            sqlWhereClause.append(")");
	        }

	        // Add in before param:
	        String[] before = sqf.getFilterTerms(SearchQueryFilter.before);
	        if (before != null && before.length != 0)
	        {
	            try
	            {
	                // Only the first before term is used; seconds become milliseconds, so 1000
	                // gives due_date < 1000000, and a non-numeric value is logged and ignored.
	                long value = Long.parseLong(before[0]) * 1000;

	                if (sqlWhereClause.length() > 0)
	                    sqlWhereClause.append(" AND ");
	                sqlWhereClause.append("(due_date < " + value + ")");

	            }
	            catch (NumberFormatException e)
	            {
	                Log.e(LOGTAG, "Error parsing before parameter: " + before[0]);
	            }
	        }

	        // Add in after param:
	        String[] after = sqf.getFilterTerms(SearchQueryFilter.after);
	        if (after != null && after.length != 0)
	        {
	            try
	            {
	                // An inclusive lower bound; combined with before, the bounds form the
	                // half-open range [after, before).
	                long value = Long.parseLong(after[0]) * 1000;

	                if (sqlWhereClause.length() > 0)
	                    sqlWhereClause.append(" AND ");
	                sqlWhereClause.append("(due_date >= " + value + ")");

	            }
	            catch (NumberFormatException e)
	            {
	                Log.e(LOGTAG, "Error parsing after parameter: " + after[0]);
	            }
	        }

	        // Ignore deleted tasks on JellyBean
	        if(androidVersion >= 16) {
	            if (sqlWhereClause.length() > 0)
	                sqlWhereClause.append(" AND ");
	            sqlWhereClause.append("(deleted = 0)");
	        }

	        // Add in terms not qualified by a field name:
	        String[] unqArray = sqf.getFilterTerms(SearchQueryFilter.Unqualified);

	        // Unlike searchInstances, terms go in as ? arguments, two per term, added in the same
	        // order as their placeholders.
	        if (unqArray.length > 0)
	        {
	            if (sqlWhereClause.length() > 0)
	                sqlWhereClause.append(" AND ");

	            sqlWhereClause.append("(");
	            for (int i = 0; i < unqArray.length; i++)
	            {
	                if (i > 0)
	                    sqlWhereClause.append(" OR ");

	                sqlWhereClause.append("subject like ?");
	                sqlWhereClause.append(" OR ");
	                sqlWhereClause.append("body like ?");

	                selectionArgs.add("%" + unqArray[i] + "%");
	                selectionArgs.add("%" + unqArray[i] + "%");
	            }
	            sqlWhereClause.append(")");
	        }

	       	String [] sa = selectionArgs.toArray(new String[selectionArgs.size()]);

	       	String sortClause = getTaskSortClause(sort);

			try {
				c = cr.query(tasksUri, null, sqlWhereClause.toString(), sa, sortClause);
				if (c != null) {
					// When startIndex is past the end, nothing is added and totalSize stays 0 even
					// if rows exist.
					if(c.moveToPosition((int) startIndex)) {
						long itemCount = 0;
						while( (maxItems == 0 || itemCount < maxItems) &&  !c.isAfterLast()) {
				    		Task task = buildTask(c);
							tasks.add(task);
							c.moveToNext();
							itemCount++;
						}
						if(c != null) {
							totalSize = c.getCount();
						}
					}
					else {
						Log.w(LOGTAG, "task cursor no entries");
					}
				}
				else {
					Log.w(LOGTAG, "task cursor null");
				}
			} finally {
				if(c != null) {
					c.close();
				}
			}
			sr = new TaskSearchResult();
			sr.resultArray = tasks.toArray(new Task[0]);
			sr.estimatedResultSize = totalSize;
		}

		return sr;
	}

	 /**
	  * Ids of task groups with selected = 1 from the fixed group URI; empty when the cursor is
	  * null or has no rows.
	  */
	 private static Set<Long> getSelectedTaskGroups()
     {

         Cursor c = null;
         Set<Long> s = new HashSet<Long>();

         try
         {
             ContentResolver cr = SwiftService.instance().getContentResolver();
             c = cr.query(_tasksGroupUri, null, "selected = 1", null, null);
             if (c != null)
             {
                 if (c.moveToFirst())
                 {
                     while (!c.isAfterLast())
                     {
                         s.add(c.getLong(c.getColumnIndex("_id")));
                         c.moveToNext();
                     }
                 }
             }
         }
         finally
         {
             if (c != null)
                 c.close();
         }

         return s;
     }

	/**
	 * Returns null when there is no task provider, the cursor is null, or no row has this id.
	 */
	private static Task getTask(long id) {
		Task task = null;
		Log.v(LOGTAG, "Java getTask");

		ContentResolver cr = SwiftService.instance().getContentResolver();
		Uri taskUri = tasksUriBase(false);
		if(taskUri == null) {
        	// Task api not available
        }
		else {
			Cursor c = null;
			try {
				c = cr.query(taskUri, null, "_id = " + id, null, null);
				if (c != null) {
					if(c.moveToFirst()) {
			    		task = buildTask(c);
					}
					else {
						Log.w(LOGTAG, "task cursor no entries");
					}
				}
				else {
					Log.w(LOGTAG, "task cursor null");
				}
			} finally {
				if(c != null) {
					c.close();
				}
			}
		}

		return task;
	}


    /**
     * Maps the current row to a Task. Due date and reminder time go from milliseconds to seconds,
     * and the reminder fields are zeroed unless reminder_set is 1. For the timestamp,
     * "new_task_1500000000000" yields 1500000000 seconds, while a clientId with no numeric tail
     * makes Long.valueOf throw. groupId is read only when that column exists.
     */
    private static Task buildTask(Cursor c)
    {
        Task task = new Task();

        task.setId(c.getString(c.getColumnIndex("_id")));
        task.setTitle(c.getString((c.getColumnIndex("subject"))));
        task.setBody(c.getString(c.getColumnIndex("body")));
        task.setDueDate(c.getLong(c.getColumnIndex("due_date")) / 1000L);
        task.setPriority(c.getInt(c.getColumnIndex("importance")));

        task.setAccount(c.getString(c.getColumnIndex("accountKey")));

        if (c.getInt(c.getColumnIndex("reminder_set")) == 1)
        {
            task.setReminderType(c.getInt(c.getColumnIndex("reminder_type")));
            task.setReminderTime(c.getLong(c.getColumnIndex("reminder_time")) / 1000L);
        }
        else
        {
            task.setReminderType(0);
            task.setReminderTime(0);
        }

        if (c.getInt(c.getColumnIndex("complete")) == 0)
            task.setComplete(false);
        else
            task.setComplete(true);

        // the client_id in the column 'clientId' is formatted as new_task_ timeInMillis
        task.setTimestamp(Long.valueOf(c.getString(c.getColumnIndex("clientId")).replace("new_task_", "")) / 1000L);

        if (c.getColumnIndex("groupId") > -1)
            task.setGroupId(c.getString(c.getColumnIndex("groupId")));

        return task;
    }

	/**
	 * Inserts a task through the write URI. Due dates are stored as milliseconds in both due_date
	 * and utc_due_date, or as NULL when dueDate is 0 or less. Returns false when there is no
	 * provider or the insert yields no URI; on success the new id from the URI's last segment is
	 * set on task.
	 */
	private static boolean addTask(Task task) {
		Log.v(LOGTAG, "Java addTask called");
		ContentResolver cr = SwiftService.instance().getContentResolver();

		Uri tasksUri = tasksUriBase(true);
		if(tasksUri == null) {
        	// Task api not available
        	return false;
        }

		ContentValues cv = new ContentValues();
    	cv.put("subject", task.title());
    	cv.put("body", task.body());
        cv.put("bodyType", "1");
        // body_size is the body's length in chars, so body() must be non-null.
        cv.put("body_size", task.body().length());

       	if(task.dueDate() > 0) {
       		cv.put("due_date", 1000L * task.dueDate());
       		cv.put("utc_due_date", 1000L * task.dueDate());
       	}
       	else
       	{
       		cv.putNull("due_date");
       		cv.putNull("utc_due_date");
    	}

       	if(task.complete())
       		cv.put("complete", 1);
       	else
       		cv.put("complete", 0);

    	cv.put("importance", task.priority() );

        cv.put("accountKey", task.account());

        // Look up the task account to store its name alongside the key
        try
        {
            // accountName is added only when the key parses as an int and getTaskAccount finds
            // that account; each failure is logged and the insert continues.
            int numericTaskAccountKey = Integer.parseInt(task.account());
            TaskAccount ta = getTaskAccount(numericTaskAccountKey);
            if (ta != null)
            {
                Log.v(LOGTAG, "addTask: using account name: " + ta.name());
                cv.put("accountName", ta.name());
            }
            else
            {
                Log.w(LOGTAG, "Failed to find task account with id: " + numericTaskAccountKey);
            }
        }
        catch (NumberFormatException n)
        {
            Log.w(LOGTAG, "Failed to parse task account id: " + task.account());
        }

        // A type of 0 or less clears reminder_set and reminder_time but still stores the type.
        if (task.reminderType() > 0)
        {
            cv.put("reminder_set", 1);
            cv.put("reminder_type", task.reminderType());
            cv.put("reminder_time", 1000L * task.reminderTime());
        }
        else
        {
            cv.put("reminder_set", 0);
            cv.put("reminder_type", task.reminderType());
            cv.putNull("reminder_time");
        }

        // groupId is written only when groups are supported and it is non-empty; it must then
        // parse as an integer.
        if (isTaskGroupSupported() && task.groupId().length() > 0)
        {
            cv.put("groupId", Integer.valueOf(task.groupId()));
        }

        Uri resultUri = cr.insert(tasksUri, cv);
		if(resultUri == null) {
			Log.w(LOGTAG, "Insert fail: inserted id null");
			return false;
		}
		String taskId = resultUri.toString();
		taskId = taskId.substring(taskId.lastIndexOf('/')+1);
		task.setId(taskId);

		return true;
	}

	/**
	 * Uses the same field mapping as addTask, without bodyType and accountName, applied as an
	 * update to <write URI>/<id>; returns true only when exactly one row changes.
	 */
	private static boolean editTask(Task task) {
		Log.v(LOGTAG, "Java editTask called");

		ContentResolver cr = SwiftService.instance().getContentResolver();

		Uri tasksUri = tasksUriBase(true);

		if(tasksUri == null) {
        	// Task api not available
        	return false;
        }

		Uri taskUri = Uri.withAppendedPath(tasksUri, task.id());

		ContentValues cv = new ContentValues();
    	cv.put("subject", task.title());
    	cv.put("body", task.body());

        cv.put("body_size", task.body().length());

    	if(task.dueDate() > 0) {
       		cv.put("due_date", 1000L * task.dueDate());
       		cv.put("utc_due_date", 1000L * task.dueDate());
       	}
       	else
       	{
       		cv.putNull("due_date");
       		cv.putNull("utc_due_date");
    	}

       	if(task.complete())
       		cv.put("complete", 1);
       	else
       		cv.put("complete", 0);

       	cv.put("importance", task.priority() );
       	cv.put("accountKey", task.account());

        if (task.reminderType() > 0)
        {
            cv.put("reminder_set", 1);
            cv.put("reminder_type", task.reminderType());
            cv.put("reminder_time", 1000L * task.reminderTime());
        }
        else
        {
            cv.put("reminder_set", 0);
            cv.put("reminder_type", task.reminderType());
            if (androidVersion >= 14)
                // Clear the reminder time only on API 14 and above
                cv.putNull("reminder_time");
        }

        if (isTaskGroupSupported() && task.groupId().length() > 0)
        {
            cv.put("groupId", Integer.valueOf(task.groupId()));
        }

       	int numRows = cr.update(taskUri, cv, null, null);

		return numRows == 1;
	}

	/**
	 * Returns false when there is no task provider, and otherwise deletes <write URI>/<id>.
	 */
	public static boolean deleteTask(long id)
    {
        Log.v(LOGTAG, "Java delete Task");
        ContentResolver cr = SwiftService.instance().getContentResolver();

        Uri tasksUri = tasksUriBase(true);
        if (tasksUri == null)
        {
            // Task api not available
            return false;
        }

        Uri taskUri = Uri.withAppendedPath(tasksUri, Long.toString(id));

        // Task uri should identify a single task - so we can just delete it without
        // considering the details of what should be deleted.
        int numRows = cr.delete(taskUri, null, null);

        // only if just one record is deleted, return true
        return numRows == 1;
    }

	/**
	 * Callers compare this value with one read earlier to detect changes; it changes whenever
	 * invalidateCache() runs.
	 */
	private static String revision() {
		synchronized(CalendarPlugin.monitor) {
			return revision;
		}
	}

	/**
	 * Lists zones from TimeZone.getAvailableIDs() with their current offset in seconds and their
	 * index in that array. With startIndex and maxItems both 0, every zone is returned; otherwise
	 * zones from startIndex on are returned, at most maxItems of them, so startIndex 5 with
	 * maxItems 2 gives indices 5 and 6. estimatedResultSize is the full zone count in every case.
	 */
	private static CalendarTimezoneResult timezones(long startIndex, long maxItems) {
		ArrayList<CalendarTimezone> returnList = new ArrayList<CalendarTimezone>();
		if(startIndex != 0 || maxItems != 0) {
			long itemCount = 0;
			long currentItem = 0;
			String[] allTimezones = TimeZone.getAvailableIDs();
			for(String tzName : allTimezones) {
				if(itemCount >= maxItems)
					break;
				if(currentItem>=startIndex) {
					TimeZone tz = TimeZone.getTimeZone(tzName);
					CalendarTimezone ctz = new CalendarTimezone();
					ctz.name = tzName;
					// getOffset includes any DST in effect now, so a UTC+1 zone on summer time
					// gives 7200.
					ctz.offset = tz.getOffset(System.currentTimeMillis()) / 1000;
					ctz.index = (int) currentItem;
					returnList.add(ctz);
					itemCount++;
				}
				currentItem++;
			}
		}
		else {
			int currentItem = 0;
			String[] allTimezones = TimeZone.getAvailableIDs();
			for(String tzName : allTimezones) {
				TimeZone tz = TimeZone.getTimeZone(tzName);
				CalendarTimezone ctz = new CalendarTimezone();
				ctz.name = tzName;
				ctz.offset = tz.getOffset(System.currentTimeMillis()) / 1000;
				ctz.index = currentItem;
				returnList.add(ctz);
				currentItem++;
			}
		}

		CalendarTimezoneResult sr = new CalendarTimezoneResult();
		sr.resultArray = returnList.toArray(new CalendarTimezone[0]);
		sr.estimatedResultSize = TimeZone.getAvailableIDs().length;

		return sr;
	}

	/**
	 * Describes the device's default zone; index stays 0 because the zone is not looked up in the
	 * list.
	 */
	private static CalendarTimezone timezone() {
		TimeZone tz = TimeZone.getDefault();
		CalendarTimezone ctz = new CalendarTimezone();
		ctz.name = tz.getID();
		ctz.offset = tz.getOffset(System.currentTimeMillis()) / 1000;
		return ctz;
	}

	/**
	 * A linear search for an exact ID so the index matches the one timezones() reports; returns
	 * null when no ID matches.
	 */
	private static CalendarTimezone timezoneByID(String timezone) {
		CalendarTimezone ctz = null;

		int currentItem = 0;
		String[] allTimezones = TimeZone.getAvailableIDs();
		for(String tzName : allTimezones) {
			if(tzName.equals(timezone)) {
				ctz  = new CalendarTimezone();
				TimeZone tz = TimeZone.getTimeZone(tzName);
				ctz.name = tzName;
				ctz.offset = tz.getOffset(System.currentTimeMillis()) / 1000;
				ctz.index = currentItem;
				break;
			}

			currentItem++;
		}

		return ctz;
	}

	/**
	 * The device zone is used only for a null id; TimeZone.getTimeZone returns GMT for an id it
	 * does not know, so an unknown id gives offset 0.
	 */
	private static int getTimezoneOffset(String tz) {
		TimeZone timezone = null;
		if(tz != null)
			timezone = TimeZone.getTimeZone(tz);
		if(timezone == null)
			timezone = TimeZone.getDefault();

		return timezone.getOffset(System.currentTimeMillis()) / 1000;
	}

	// Look back and forward to find the DST transitions around the given time:
	private static CalendarDstinfo getDstInfo(long time, String timezone) {
		// A null or empty name uses the device zone; times in and out are in seconds. In a zone
		// without DST no probe finds the opposite state, so findOppositeDstDate returns time,
		// binaryTransitionSearch returns its begin, and both transitions equal the queried time.
		TimeZone timeZone = null;

		if(timezone == null || timezone.length()==0) {
			Log.v(LOGTAG,"Timezone null");
			timeZone = TimeZone.getDefault();
		}
		else {
			timeZone = TimeZone.getTimeZone(timezone);
		}

		CalendarDstinfo outDstInfo = new CalendarDstinfo();
		Date suppliedTime = new Date(1000L * time);

		// Just in case this is ever different, use the inDaylightTime of the timezone:
		outDstInfo.dstActive = timeZone.inDaylightTime( suppliedTime );

		// DST offset should be 0 or 1 hour in most cases (but this is flagged as "returning a bogus value" so let's be prepared
		// in case it's something unusual):
		outDstInfo.dstOffset = timeZone.getDSTSavings() / 1000;

		// Search for the most recent date when dst mode was different from time given as "time" :
		long oppositeDstDate = findOppositeDstDate(timeZone, time, true);
		// The search runs from the earlier opposite-state time up to time and returns the last
		// second before the state flips.
		outDstInfo.previousTransition = binaryTransitionSearch(timeZone, oppositeDstDate, time);

		// Search for the next date in the future when dst mode was different:
		oppositeDstDate = findOppositeDstDate(timeZone, time, false);
		// Here time is begin, so the result is the last second of the current DST state before the
		// next flip.
		outDstInfo.nextTransition = binaryTransitionSearch(timeZone, time, oppositeDstDate);

		return outDstInfo;
	}

	// Find a date when the DST information is different to the DST information at the date given by "time".
	// Search either backwards or forwards from "time", depending on the value of direction.
	// Return time parameter if no such date could be found
	private static long findOppositeDstDate(TimeZone timeZone, long time, boolean backwards) {
		// Probes 6, then 3, then 9 months away, measured as fractions of 365 days in seconds:
		// 15768000, 7884000 and 23652000. It returns the first probe whose DST state differs from
		// the state at time.
		long pastFuture;

		boolean dstActive = timeZone.inDaylightTime(new Date(1000L * time));

		// Search 6 months away:
		pastFuture = backwards ? (time - 365L*24L*3600L/2L) : (time + 365L*24L*3600L/2L);
		boolean dstActiveSearchedDate = timeZone.inDaylightTime(new Date(1000L * pastFuture));
		if(dstActive != dstActiveSearchedDate ) {
			return pastFuture;
		}

		// Search 3 months away:
		pastFuture = backwards ? (time - 365L*24L*3600L/4L) : (time + 365L*24L*3600L/4L);
		dstActiveSearchedDate = timeZone.inDaylightTime(new Date(1000L * pastFuture));
		if(dstActive != dstActiveSearchedDate ) {
			return pastFuture;
		}

		// Search 9 months away:
		pastFuture = backwards ? (time - 365L*24L*3600L/4L*3L) : (time + 365L*24L*3600L/4L*3L);
		dstActiveSearchedDate = timeZone.inDaylightTime(new Date(1000L * pastFuture));
		if(dstActive != dstActiveSearchedDate ) {
			return pastFuture;
		}

		return time;
	}

	// Do a binary search to find bounds on the transition to DST (i.e. find an upper bound).
	// We assume that:
	//    1. The time at begin has a different DST state from the time at end.
	//    2. The DST mode only changes once in this period.
	private static long binaryTransitionSearch(TimeZone timeZone, long begin, long end) {
		if(begin >= end) {
			Log.w(LOGTAG,"binaryTransitionSearch: begin date was after end date");
			return begin;
		}
		boolean dstActiveBegin = timeZone.inDaylightTime(new Date(1000L * begin));
		boolean dstActiveEnd = timeZone.inDaylightTime(new Date(1000L * end));
		if(dstActiveBegin == dstActiveEnd) {
			Log.w(LOGTAG,"binaryTransitionSearch: both dates had same DST status");
			return begin;
		}

		int iterationsTried = 0;
		while(true) {
			// Each pass halves the gap, so a 6-month span of 15768000 seconds converges in about
			// 24 passes, far below the 1000-pass cap.
			long diff = end - begin;
			if(diff<=1) {
				Log.v(LOGTAG, "binaryTransitionSearch converged on " + begin + " after " + iterationsTried + " iterations");
				return begin;
			}

			long middle = (end + begin) / 2;
			boolean dstMiddle = timeZone.inDaylightTime(new Date(1000L * middle));
			// The midpoint replaces whichever end shares its DST state, which keeps the flip
			// between begin and end; on convergence begin is the last second in the first state.
			if(dstMiddle == dstActiveBegin) {
				begin = middle;
			}
			else {
				end = middle;
			}

			++iterationsTried;

			// Very likely to converge if given valid arguments - but protect against
			// being called with invalid args and looping forever:
			if(iterationsTried > 1000) {
				Log.w(LOGTAG,"binaryTransitionSearch failed to converge after 1000 iterations. Giving up");
				return begin;
			}
		}
	}

	/**
	 * Caches whether the task table has a groupId column, found with a full query on first call.
	 * The field is set to FALSE before probing, so a missing provider or null cursor leaves FALSE
	 * for all later calls.
	 */
	private static boolean isTaskGroupSupported() {
        if (taskGroupSupported == null) {
            taskGroupSupported = Boolean.FALSE;

            Uri uri = tasksUriBase(false);
            ContentResolver cr = SwiftService.instance().getContentResolver();
            Cursor cur = (uri == null) ? null : cr.query(uri, null, null, null, null);
			if (cur != null) {
				if (cur.getColumnIndex("groupId") > -1)
					taskGroupSupported = Boolean.TRUE;
				cur.close();
			}
        }
		return taskGroupSupported;
	}

	/**
	 * Fixed flags are set first; the task, task-account and task-group flags depend on probing the
	 * providers.
	 */
	private static CalendarCapabilities getCalendarCapabilities() {
		CalendarCapabilities calendarCapabilities = new CalendarCapabilities();

		calendarCapabilities.setTextSearchSupported(true); // searchInstances currently supports free-text search
		calendarCapabilities.setEventReminderSupported(true); // Due to database supporting event reminders
		calendarCapabilities.setMultiEventReminderSupported(true); // Due to database supporting event reminders
		calendarCapabilities.setTaskReminderSupported(true); // Due to database fields
		calendarCapabilities.setMultiTaskReminderSupported(true); // Due to database fields
		calendarCapabilities.setForYearsSupported(true);

		Uri taskUriBase = tasksUriBase(true);
		if(taskUriBase == null) {
			// Task api not available
			calendarCapabilities.setTaskSupported(false);
			// No task provider, no such thing as task account support:
			calendarCapabilities.setTaskAccountSupported(false);
		}
		else {
			// This platform seems to have a task provider at the expected URI
			calendarCapabilities.setTaskSupported(true);

			// Assume task accounts are unsupported until at least one account is found
			calendarCapabilities.setTaskAccountSupported(false);
			// taskAccounts() returns null when its query throws; null and an empty array both
			// leave task account support off.
			TaskAccount[] ta = CalendarPlugin.taskAccounts();
			if(ta != null && ta.length!=0) {
			    // We found at least one task account. We can support task accounts:
			    calendarCapabilities.setTaskAccountSupported(true);
            }
		}

		calendarCapabilities.setRecurrenceSingleDeleteSupport(true); // Because database delete supports this
		calendarCapabilities.setRecurrenceSingleEditSupport(true); // Because database update supports this

		// Multiple calendar support is disabled for now.
        calendarCapabilities.setMultiCalendarSupported(false);

        // Task groups are supported only if the tasks table has a groupId column
        calendarCapabilities.setTaskGroupSupported(isTaskGroupSupported());

		return calendarCapabilities;
	}

	private static Uri _taskAccountUri = null;
	private static final Uri _taskAccountUriTasks = Uri.parse("content://tasks/TasksAccounts");
	private static final Uri _taskAccountUriCalendar = Uri.parse("content://com.android.calendar/TasksAccounts");

	/**
	 * Caches the first TasksAccounts URI that tryUri finds, preferring the calendar authority;
	 * when neither answers, it stays null and every call probes again.
	 */
	private static Uri getTaskAccountUri() {
		if(_taskAccountUri == null) {
			// Put in preference order (i.e. take the first one that works)
			ArrayList<Uri> uri = new ArrayList<Uri>();
			uri.add(_taskAccountUriCalendar);
			uri.add(_taskAccountUriTasks);
			for(Uri u : uri) {
				if(tryUri(u)) {
					_taskAccountUri = u;
					break;
				}
			}
		}
		return _taskAccountUri;
	}

	/**
	 * The colour for a task account is picked by its numeric _id; entries are hex strings in the
	 * form calendars() produces.
	 */
	final private static String taskAccountColours[] = {
		"9C9C9C",
		"D39394",
		"9B81BA",
		"8BCDB2",
		"9C9C9C",
		"7B8DE8",
        "7F5B5B",
        "954279",
        "6A9599",
        "676767",
        "AFE3D4",
        "FFAEAE",
        "CB87D3",
        "C0EC00",
        "D26A00",
        "94C7EE",
        "C88A57",
        "955593",
        "52C5B2",
        "E61A39",
        "5786B2",
        "C45600",
        "6F5B6F",
        "CEE076",
        "D7447C",
        "4A618A"
	};

	/**
	 * A task account with this display name is shown under the localized ka_my_task string when
	 * Swift.getString returns one.
	 */
	private static final String MY_TASK = "My Task";

	/**
	 * Reads every task account row into a TaskAccount. Returns null when the query or row mapping
	 * throws, and an empty array when the cursor is null or has no rows.
	 */
	private static TaskAccount[] taskAccounts() {
		Log.v(LOGTAG, "java taskAccounts() called");

		ArrayList<TaskAccount> taskAccounts = new ArrayList<TaskAccount>();
		ContentResolver cr = SwiftService.instance().getContentResolver();

		Uri taskAccountsUri = getTaskAccountUri();
		Cursor c = null;
		try {
   			c = cr.query(taskAccountsUri, null, null, null, null);
			if (c != null) {
				if(c.moveToFirst()) {
					while( !c.isAfterLast() ) {

						TaskAccount ta = buildTaskAccount(c);
			    		if( ta != null )
			    			taskAccounts.add(ta);

						c.moveToNext();
					}
				} else {
					Log.w(LOGTAG, "taskAccounts cursor no entries");
				}
			} else {
				Log.w(LOGTAG, "taskAccounts cursor null");
			}
		} catch (IllegalArgumentException iae) {
			// This is not fatal - simply indicates that the content provider doesnt exist
			Log.w(LOGTAG, "taskAccounts: IllegalArgumentException");
			return null;
		} catch (Exception e) {
			// If we see an error that isnt IllegalArgumentException, report it:
			Log.w(LOGTAG, "taskAccounts: " + e.toString());
			return null;
		}
		finally {
			if(c != null) {
				c.close();
			}
		}

		return taskAccounts.toArray(new TaskAccount[0]);
	}

	private static TaskAccount buildTaskAccount(Cursor c) {
		String id = c.getString(c.getColumnIndex("_id"));
		String accountKey = c.getString(c.getColumnIndex("_sync_account_key"));

        String name = c.getString(c.getColumnIndex("displayName"));
        String accountName = c.getString(c.getColumnIndex("_sync_account"));

        String taskName = null;
	    if(name.equals(MY_TASK))
	        taskName = Swift.getString("ka_my_task");
	    if(taskName == null)
	        taskName = name;

	    // Pick a colour from the table by the account's _id
	    int numericId = c.getInt(c.getColumnIndex("_id"));
       	if(numericId < 0)
       		numericId = 0;
       	if(numericId >= taskAccountColours.length)
       		numericId = 0;
        String colour = taskAccountColours[numericId];

        boolean selected = c.getInt(c.getColumnIndex("selected")) != 0;

		TaskAccount ta = new TaskAccount();
		ta.setId(accountKey); // N.B. the table we query has two key fields but only one of them (accountKey) is suitable for the return value.
		ta.setAccountId(id);
		ta.setName(taskName);
		ta.setAccountName(accountName);
		ta.setColour(colour);
		ta.setSelected(selected);

		return ta;
	}

	/**
	 * Looks up one task account by _id; returns null when no row matches or when anything throws.
	 */
	private static TaskAccount getTaskAccount(int id) {
		Log.v(LOGTAG, "getTaskAccount: id " + id);

		ContentResolver cr = SwiftService.instance().getContentResolver();

		Uri taskAccountsUri = getTaskAccountUri();
		String s = "_id = " + id;

		Cursor c = null;
		try {
   			c = cr.query(taskAccountsUri, null, s, null, null);
			if (c != null && c.moveToFirst()) {
				TaskAccount ta = buildTaskAccount(c);
				if(ta != null) {
					Log.v(LOGTAG, "getTaskAccount: found with name " + ta.name());
					return ta;
				}
			}
		} catch (Exception e) {
			Log.w(LOGTAG, "taskAccounts: " + e.toString());
			return null;
		}
		finally {
			if(c != null) {
				c.close();
			}
		}
		Log.w(LOGTAG, "getTaskAccount: failed");
		return null;
	}

    /**
     * Build TaskGroup object from the given cursor
     *
     * @param cur cursor positioned on a task group row
     * @return TaskGroup object
     */
    private static TaskGroup buildTaskGroup(Cursor cur)
    {
        TaskGroup taskGroup = new TaskGroup();

        // getColumnIndexOrThrow makes a missing column throw IllegalArgumentException instead of
        // reading index -1; values are kept as strings.
        taskGroup.setId(cur.getString(cur.getColumnIndexOrThrow("_id")));
        taskGroup.setAccountId(cur.getString(cur.getColumnIndexOrThrow(("_accountId"))));
        taskGroup.setGroupName(cur.getString(cur.getColumnIndexOrThrow("groupName")));
        taskGroup.setSelected(cur.getString(cur.getColumnIndexOrThrow("selected")));
        taskGroup.setGroupOrder(cur.getString(cur.getColumnIndexOrThrow("group_order")));

        return taskGroup;
    }

    /**
     * Return the list of Task group
     *
     * @return TaskGroupsResult
     */
    public static TaskGroupsResult getTaskGroups()
    {
        Log.v(LOGTAG, "JAVA / getTaskGroups called");

        TaskGroupsResult result = new TaskGroupsResult();
        ArrayList<TaskGroup> taskGroups = new ArrayList<TaskGroup>();

        // Groups are sorted by account and then by group_order within each account.
        String sortClause = "_accountId" + " ASC, " + "group_order" + " ASC";

        Cursor cur = SwiftService.instance().getContentResolver().query(_tasksGroupUri, null, null, null, sortClause);
        if (cur != null)
        {
            if (cur.moveToFirst())
            {
                while (!cur.isAfterLast())
                {
                    TaskGroup taskGroup = buildTaskGroup(cur);
                    if (taskGroup != null)
                        taskGroups.add(taskGroup);

                    cur.moveToNext();
                }
                // The array and size are set only when rows exist; with an empty cursor the result
                // keeps a null array and size 0.
                result.resultArray = taskGroups.toArray(new TaskGroup[0]);
                result.estimatedResultSize = (int) cur.getCount();
            }
            else
            {
                Log.w(LOGTAG, "getTaskGroups cursor no entries");
            }

            cur.close();
        }
        else
        {
            Log.w(LOGTAG, "getTaskGroups cursor null");
        }

        return result;
    }

    /**
     * Return only one task group
     *
     * @param id task group id
     * @return the task group with that id, or null
     */
    public static TaskGroup getTaskGroup(long id)
    {
        Log.v(LOGTAG, "JAVA / getTaskGroup called");

        TaskGroup taskGroup = null;

        // The id is appended to the group URI; the result is null when the cursor is null or has
        // no rows.
        Cursor cur = SwiftService.instance().getContentResolver().query(ContentUris.withAppendedId(_tasksGroupUri, id), null, null, null, null);
        if (cur != null)
        {
            if (cur.moveToFirst())
                taskGroup = buildTaskGroup(cur);

            cur.close();
        }

        return taskGroup;
    }

    /**
     * Add new Task group
     *
     * @param taskGroup
     * @return true if the operation succeeds, otherwise false
     */
    public static boolean addTaskGroup(TaskGroup taskGroup)
    {
        Log.v(LOGTAG, "JAVA / addTaskGroup called");

        StringBuffer sqlWhereClause = new StringBuffer();
        sqlWhereClause.append("(_accountId=?)");

		Cursor cur = null;
        try
        {
            cur = SwiftService.instance().getContentResolver().query(_tasksGroupUri, null, sqlWhereClause.toString(), new String[] { taskGroup.accountId() }, null);
            if (cur != null)
            {
				Uri uri = null;
				// A group is created only when the account already owns at least one group. The
				// new group is selected, and its group_order is set to the existing count, so an
				// account with 3 groups gives order 3. Any exception, such as a non-integer
				// accountId, is swallowed and gives false.
				if (cur.getCount() > 0) {
					ContentValues cv = new ContentValues();
					cv.put("groupName", taskGroup.groupName());
					cv.put("_accountId", Integer.valueOf(taskGroup.accountId()));
					cv.put("selected", 1);
					cv.put("group_order", cur.getCount());

					uri = SwiftService.instance().getContentResolver().insert(_tasksGroupUri, cv);
				} else {
					Log.w(LOGTAG, "no match for the given _accountId");
				}

				cur.close();
				if (uri != null)
					return true;
			}

        }
        catch (Exception e)
        {
        } finally {
			if (cur != null) {
				cur.close();
			}
		}

        return false;
    }

    /**
     * Edit Task group
     *
     * @param taskGroup
     * @return true if the operation succeeds, otherwise false
     */
    public static boolean editTaskGroup(TaskGroup taskGroup)
    {
        boolean result = true;

        Log.v(LOGTAG, "JAVA / editTaskGroup called");

        // The id must parse as a long. Only non-empty fields are written; when none are, the
        // update is skipped, row stays 0 and the result is false. A single updated row refreshes
        // the revision.
        Uri taskGroupUri = ContentUris.withAppendedId(_tasksGroupUri, Long.valueOf(taskGroup.id()));

        int row = 0;
        ContentValues cv = new ContentValues();
        if (taskGroup.groupName().length() > 0)
        {
            cv.put("groupName", taskGroup.groupName());
        }

        if (taskGroup.selected().length() > 0)
        {
            cv.put("selected", Integer.valueOf(taskGroup.selected()));
        }

        if (taskGroup.groupOrder().length() > 0)
        {
            cv.put("group_order", Integer.valueOf(taskGroup.groupOrder()));
        }

        if (cv.size() > 0)
        {
            row = SwiftService.instance().getContentResolver().update(taskGroupUri, cv, null, null);
        }

        if (row == 1)
            invalidateCache();
        else
            result = false;

        return result;
    }

    /**
     * Delete calendar task group
     *
     * @param id
     * @return true if the operation succeeds, otherwise false
     */
    public static boolean deleteTaskGroup(long id)
    {
        Log.v(LOGTAG, "deleteTaskGroup called");

        ContentResolver cr = SwiftService.instance().getContentResolver();
        int numRows = cr.delete(ContentUris.withAppendedId(_tasksGroupUri, id), null, null);

        // Success means exactly one group row was removed.
        return numRows == 1;
    }

   /**
	 * Get date format
	 *
	 * @return dateformat (Short, 'yyyy' or 'yy' for year, 'mm' for month,
	 *         'dd' for day)
	 */
	private static String dateFormat() {
	    Log.v(LOGTAG, "dateFormat called");

	    Date date = new Date(99, 10, 23);
	    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(Swift.getApplicationContext());

	    // A locale whose short format gives "23/11/1999" ends as "dd/mm/yyyy", and one giving
	    // "11/23/99" ends as "mm/dd/yy".
	    String dateString = dateFormat.format(date);
	    // The sample date is 23 November 1999. The four-digit year is replaced before "99" so it is
	    // not split. Month "11" and day "23" become placeholders.
	    dateString = dateString.replace("1999", "yyyy");
	    dateString = dateString.replace("99", "yy");
	    dateString = dateString.replace("11", "mm");
	    dateString = dateString.replace("23", "dd");

	    return dateString;
	}

	private static boolean is24Hour() {
	    // Follows the device's 12- or 24-hour setting through the application context.
	    return android.text.format.DateFormat.is24HourFormat(Swift.getApplicationContext());
	}

	/**
	 * Set by pluginLoading() and cleared by pluginUnloading().
	 */
	private static CalendarContentObserver contentObserver;

	private static void pluginUnloading() throws InterruptedException {
		// The observer reference is dropped first; the refCounter call may throw
		// InterruptedException, which propagates to the caller.
		CalendarPlugin.contentObserver = null;
		CalendarPlugin.refCounter.garbageCollectPeers();
    }

	private static void pluginLoading() {
		Log.v(LOGTAG, "Java CalendarPlugin loading called...");
		// The observer is fetched from the factory by class and cast to CalendarContentObserver.
		CalendarPlugin.contentObserver = (CalendarContentObserver) ContentObserverFactory.instance().get(CalendarContentObserver.class);
	}
}
