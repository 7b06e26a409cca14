/*
 * Reads and changes browser bookmarks through Android content providers. Each static method picks
 * its provider URI from the isSbrowser flag, which is set once when the class loads. When that
 * flag is set, user and default bookmarks live in two separate providers, and get and delete take
 * ids shaped "<id>_<location>" whose location part ("0" user, "1" default) picks the table.
 * Otherwise every call goes to Browser.BOOKMARKS_URI. getBookmarkList pages through the default
 * list and then the user list as one sequence, using buildBookmark for each cursor row, while
 * invalidateCache regenerates a revision string and pluginLoading and pluginUnloading take and
 * drop the shared content observer.
 */
package com.samsung.swift.service.browser;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.contentobserver.ContentObserverFactory;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.util.PeerRefCounter;

import java.util.Random;

public class BrowserPlugin {
	private static final String		LOGTAG						= BrowserPlugin.class.getSimpleName();
	private static final Random		random						= new Random();
	/**
	 * Replaced by invalidateCache and read by revision(), both holding monitor, so a reader never
	 * sees a half-updated value.
	 */
	private static String			revision					= calcRandomRevision();
	private static final Object		monitor						= new Object();
	protected static final PeerRefCounter	refCounter = new PeerRefCounter();

	private static BrowserContentObserver	browserObserver;
	private static boolean isSbrowser;

	private static final String getIDWhereClause = "_id = ?";
	/**
	 * Matches one row by id, but only if it is flagged as a bookmark; get uses it only for
	 * user-location ids.
	 */
	private static final String getWhereClause = Browser.BookmarkColumns.BOOKMARK + " = 1 AND " + getIDWhereClause;
	/**
	 * Lists flagged bookmarks whose URL is neither null nor empty; the sbrowser variant below
	 * keeps the URL test but has no bookmark flag condition.
	 */
	private static final String getListWhereClause = Browser.BookmarkColumns.BOOKMARK + " = 1 AND " + Browser.BookmarkColumns.URL + " IS NOT NULL AND " + Browser.BookmarkColumns.URL + " <> '' ";
	private static final String getListSbrowserWhereClause = Browser.BookmarkColumns.URL + " IS NOT NULL AND " + Browser.BookmarkColumns.URL + " <> '' ";
	
	private static final String BookmarksFolder = "folder";
	
	/**
	 * Location codes written after the "_" in ids and set on each Bookmark: "0" for the user
	 * table, "1" for the default table.
	 */
	private static final String BOOKMARK_USER = "0";
	private static final String BOOKMARK_DEFAULT = "1"; 

	/**
	 * Sort codes accepted by sortClause, which also accepts 0 for id order.
	 */
	private static final int SORT_TITLE_ASCENDING = 1;
	private static final int SORT_TITLE_DESCENDING = 2;
	private static final int SORT_URL_ASCENDING = 3;
	private static final int SORT_URL_DESCENDING = 4;
	private static final int SORT_TIME_ASCENDING = 5;
	private static final int SORT_TIME_DESCENDING = 6;
	private static final int SORT_MOST_VISITED = 7;
	
	/**
	 * Random.nextInt can be negative, so the suffix ranges from -99 to 99, giving values such as
	 * "12345_-7"; the timestamp keeps successive revisions distinct.
	 */
	private static String calcRandomRevision() {
		return Long.toString(System.currentTimeMillis()) + "_" + (random.nextInt() % 100);
	}
	
	protected static synchronized void invalidateCache() {
		synchronized (monitor) {
			revision = calcRandomRevision();
		}
	}

	private static String revision() { synchronized (monitor) { return revision; } }
	private static ContentResolver getContentResolver() { return SwiftService.instance().getContentResolver(); }

	/**
	 * Under isSbrowser the argument must contain "_" followed by a location: "42_1" gives id "42"
	 * and location "1", which selects the default table and the id-only clause. Returns null when
	 * no row matches.
	 */
	private static Bookmark get(final String id_location) {
		Log.v(LOGTAG, "Java get: " + id_location);
		Bookmark b = null;
		String location = "";
		
		String[] arr = id_location.split("_");
		String id = arr[0];
		
		Uri bookmarkUri;
		
		// Without isSbrowser, location stays empty, so the id-only clause below is used rather
		// than the bookmark-flagged one.
		if(isSbrowser) {
			location = arr[1];
			if(location.equalsIgnoreCase(BOOKMARK_USER)) {
				bookmarkUri  = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");
			} else {
				bookmarkUri  = Uri.parse("content://com.sec.android.app.sbrowser.operatorbookmarks/bookmarks");
			}
		} else {
			bookmarkUri  = Browser.BOOKMARKS_URI;
		}
		
		final ContentResolver cr = getContentResolver();
		Cursor c = null;

		// Query the bookmark provider for the given id.
		try{
			Log.v(LOGTAG, "Java get querying content provider");
			if(location.equalsIgnoreCase(BOOKMARK_USER)) {
				c = cr.query(	bookmarkUri,
								null,
								getWhereClause,
								new String[] { id },
								null
							);
			} else {
				c = cr.query(	bookmarkUri,
						null,
						getIDWhereClause,
						new String[] { id },
						null
					);
			}
			
			Log.v(LOGTAG, "Java get: Moving to start index");
			// The cursor is checked for null before use and closed in finally, including when
			// buildBookmark throws.
			if(c != null) {
				if(!c.moveToFirst()) {
					Log.v(LOGTAG, "Java get: No results");
				}else {
					Log.v(LOGTAG, "Java get building Bookmark object");
					b = buildBookmark(c);
					b.setLocation(location);
					Log.v(LOGTAG, "Java get returning");
				}
			}
		}finally {
			if(c != null) {
				c.close();
			}
		}
		
		return b;
	}
	
	private static boolean add(final com.samsung.swift.service.browser.Bookmark bookmark) {
		Log.v(LOGTAG, "Java add");
		final ContentValues values = new ContentValues();
		
		Uri bookmarkUri;
		
		// The time column written here matches the one sortClause orders by: CREATED under
		// isSbrowser, DATE otherwise.
		if (isSbrowser) {
			bookmarkUri  = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");
			values.put(Browser.BookmarkColumns.CREATED, System.currentTimeMillis());
		} else {
			bookmarkUri = Browser.BOOKMARKS_URI;
			values.put(Browser.BookmarkColumns.BOOKMARK, 1);
			values.put(Browser.BookmarkColumns.DATE, System.currentTimeMillis());
		}
		
		values.put(Browser.BookmarkColumns.TITLE, bookmark.name());
		values.put(Browser.BookmarkColumns.URL, bookmark.url());

		final ContentResolver cr = getContentResolver();
		Uri uri;
		
		// A few listed device models on SDK 8 or later get folder "1"; every other device gets
		// "0".
		if (	Build.VERSION.SDK_INT >= 8 && (Build.MODEL.endsWith("P1000") || Build.MODEL.endsWith("M180S") || 
				Build.MODEL.endsWith("M180K") || Build.MODEL.endsWith("M180L")
			)
		) {
			values.put(BookmarksFolder, "1");
		} else {
			values.put(BookmarksFolder, "0");
		}
				
		try {
			uri = cr.insert(bookmarkUri, values);
		} catch (IllegalArgumentException e) {
			Log.v(LOGTAG, "IllegalArgument caught - BookmarksFolder is only valid from Android 2.2");
			values.remove(BookmarksFolder);
			uri = cr.insert(bookmarkUri, values);
		}
		
		// The new row's id is the last path segment of the returned URI, e.g. ".../bookmarks/57"
		// gives "57", and is stored back on the caller's bookmark.
		String id = uri.toString();
		id = id.substring(id.lastIndexOf('/') + 1);
		bookmark.setId(id);
		return true;
	}
	
	private static boolean delete(final String id_location) {		
		String[] arr = id_location.split("_");
		String id = arr[0];
		String location;
		Uri bookmarkUri;
		
		if(isSbrowser) {
			location = arr[1];
			if(location.equalsIgnoreCase(BOOKMARK_USER)) {
				bookmarkUri  = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");
			} else {
				bookmarkUri  = Uri.parse("content://com.sec.android.app.sbrowser.operatorbookmarks/bookmarks");
			}
		} else {
			bookmarkUri = Browser.BOOKMARKS_URI;
		}
		
		long bookmarkID;
		
		// A non-numeric id returns false before any provider call; success means at least one row
		// was deleted.
		try {
			bookmarkID = Long.parseLong(id);
		} catch (NumberFormatException e) {
			return false;
		}
		
		final ContentResolver cr = getContentResolver();
		final Uri uri = ContentUris.withAppendedId(bookmarkUri, bookmarkID);
		return cr.delete(uri, null, null) > 0;
	}
	
	private static boolean edit(final com.samsung.swift.service.browser.Bookmark bookmark) {
		Log.v(LOGTAG, "Java edit");
		final ContentResolver cr = getContentResolver();
		int result;
		
		final ContentValues values = new ContentValues();
		Uri bookmarkUri;
		
		values.put(Browser.BookmarkColumns.TITLE, bookmark.name());
		values.put(Browser.BookmarkColumns.URL, bookmark.url());

		if(isSbrowser) {
			// A default (operator) bookmark is edited in its own table, as delete does; any
			// other location edits the user's bookmarks.
			if(BOOKMARK_DEFAULT.equalsIgnoreCase(bookmark.location())) {
				bookmarkUri  = Uri.parse("content://com.sec.android.app.sbrowser.operatorbookmarks/bookmarks");
			} else {
				bookmarkUri  = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");
			}
			// The id must be numeric here, as Long.parseLong throws otherwise.
			result = cr.update(	ContentUris.withAppendedId(bookmarkUri, Long.parseLong(bookmark.id())),
					values, 
					null, 
					null
				);
		} else {
			bookmarkUri = Browser.BOOKMARKS_URI;
			values.put(Browser.BookmarkColumns.BOOKMARK, 1);
			
			// Setting BOOKMARK to 1 keeps the edited row visible to the list queries, which
			// require that flag.
			result = cr.update(	bookmarkUri, 
							values, 
							"_id = ?", 
							new String[] { bookmark.id() }
						);
		}
				
		// Only an update of exactly one row counts as success.
		return (result == 1);
	}
	
	/**
	 * beginIndex counts across default rows first and then user rows. For example, with 3 default
	 * rows, beginIndex 1 and maxItems 4, default rows 1 and 2 are returned, then user rows 0 and
	 * 1. With beginIndex 5 the defaults are skipped and user reading starts at row 5 - 3 = 2.
	 */
	private static BookmarkList getBookmarkList(final int beginIndex, final int maxItems, final int sort) {
		Uri bookmarkUri;
		Uri defaultBookmarkUri = null;
		
		Log.d(LOGTAG, "sbrowser : " + isSbrowser);
		if(isSbrowser) {
			bookmarkUri  = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");
			defaultBookmarkUri = Uri.parse("content://com.sec.android.app.sbrowser.operatorbookmarks/bookmarks");
		} else {
			bookmarkUri  = Browser.BOOKMARKS_URI;
		}
			
		final BookmarkList bl = new BookmarkList();
		final ContentResolver cr = getContentResolver();
		Cursor c = null;
		Cursor defaultC = null;
		int totalListSize = 0;
		// Number of items handed out so far, shared by the default and user lists
		int listSize = 0;
		
		try{
			Log.v(LOGTAG, "Java getBookmarkList querying content provider");
			
			bl.setEstimatedResultSize(totalListSize);
			// An unknown sort code throws AssertionError here, before any query is made.
			String sortClause = sortClause(sort);
			
			if(isSbrowser) {
				c = cr.query(bookmarkUri, null, getListSbrowserWhereClause, null, sortClause);
			} else {
				c = cr.query(bookmarkUri, null, getListWhereClause, null, sortClause);
			}
			
			int userSize = 0, defaultSize = 0;
			
			if(c != null) {
				userSize = c.getCount();
				Log.d(LOGTAG, "userSize : " + c.getCount());
			}
			
			totalListSize += userSize;
			
			if(defaultBookmarkUri != null) {
				// default bookmark
				defaultC = cr.query(defaultBookmarkUri, null, null, null, sortClause(SORT_TITLE_ASCENDING));
				
				if(defaultC != null) {
					defaultSize = defaultC.getCount();
					totalListSize += defaultSize;
					
					Log.d(LOGTAG, "defaultSize : " + defaultSize);
					Log.d(LOGTAG, "totalListSize : " + totalListSize);
					
					if(defaultSize > beginIndex) {
						if(!defaultC.moveToPosition(beginIndex)) {
							Log.d(LOGTAG, "beginIndex : " + beginIndex);
							Log.v(LOGTAG, "Java getDefaultBookmarkList: No results");
							bl.setEstimatedResultSize(totalListSize);
							return bl;
						}else {
							while(!defaultC.isAfterLast()) {			
								Log.d(LOGTAG, "default listSize : " + listSize);
								// The count is incremented before the comparison, so the list
								// stops after exactly maxItems entries, and this limit also covers
								// the user loop below.
								if(listSize++ >= maxItems) {
									bl.setEstimatedResultSize(totalListSize);
									return bl;
								}
									
								Log.v(LOGTAG, "Java getDefaultBookmarkList building Bookmark object");
										
								Bookmark b = buildBookmark(defaultC);
								b.setLocation(BOOKMARK_DEFAULT);
										
								bl.add(b);
										
								if(b.url() != null) {
									defaultC.moveToNext();
								}
							}
									
							Log.v(LOGTAG, "Java getDefaultBookmarkList returning");
						}
					}
				}
			}
			
			Log.v(LOGTAG, "Java getBookmarkList creating BookmarkList");
			if(c != null) {
				int readIndex = 0;
				// When beginIndex lies inside or at the end of the default list, user rows start
				// at 0; otherwise the default rows already counted are subtracted.
				if(defaultSize < beginIndex) {
					readIndex = beginIndex - defaultSize;
				}
				Log.d(LOGTAG, "readIndex : " + readIndex);
				
				// moveToPosition fails when readIndex is at or beyond the user row count, leaving
				// only the default rows gathered so far.
				if(!c.moveToPosition(readIndex)) {
					bl.setEstimatedResultSize(totalListSize);
					Log.v(LOGTAG, "Java getBookmarkList: No results");
				}else {
					while(!c.isAfterLast()) {
						if(listSize++ >= maxItems) {
							bl.setEstimatedResultSize(totalListSize);
							return bl;
						}
						
						Log.d(LOGTAG, "user listSize : " + (listSize));
						Log.v(LOGTAG, "Java getBookmarkList building Bookmark object");
								
						Bookmark b = buildBookmark(c);
						b.setLocation(BOOKMARK_USER);
								
						bl.add(b);
								
						if(b.url() != null) {
							c.moveToNext();
						}
					}
							
					// Every exit path sets the estimated size to the combined row count of both
					// cursors, not to the number of items returned.
					bl.setEstimatedResultSize(totalListSize);
					Log.v(LOGTAG, "Java getBookmarkList returning");
				}
			} else {
				bl.setEstimatedResultSize(totalListSize);
			}
		}finally {
			if(c != null) {
				c.close();
			}
			
			if(defaultC != null) {
				defaultC.close();
			}
		}
		
		return bl;
	}
	
	/**
	 * Reads the current row only, without moving the cursor; a null _id, title or URL column
	 * leaves that Bookmark field unset.
	 */
	private static Bookmark buildBookmark(final Cursor c) {
		final Bookmark b = new Bookmark();
		String id = c.getString(c.getColumnIndex(Browser.BookmarkColumns._ID));
		if(id != null) {
			b.setId(id);
		}

		String name = c.getString(c.getColumnIndex(Browser.BookmarkColumns.TITLE));
		if(name != null) {
			b.setName(name);
		}

		String url = c.getString(c.getColumnIndex(Browser.BookmarkColumns.URL));
		if(url != null) {
			b.setUrl(url);
		}
		return b;
	}
	
	private static String sortClause(final int sort) {
		final String s;
		if(sort == SORT_TITLE_ASCENDING) {
			s = Browser.BookmarkColumns.TITLE + " ASC";
		}else if(sort == SORT_TITLE_DESCENDING) {
			s = Browser.BookmarkColumns.TITLE + " DESC";
		}else if(sort == SORT_URL_ASCENDING) {
			s = Browser.BookmarkColumns.URL + " ASC";
		}else if(sort == SORT_URL_DESCENDING) {
			s = Browser.BookmarkColumns.URL + " DESC";
		}else if(sort == SORT_TIME_ASCENDING) {
			if(isSbrowser) {
				s = Browser.BookmarkColumns.CREATED + " ASC";
			} else {
				s = Browser.BookmarkColumns.DATE + " ASC";
			}
		}else if(sort == SORT_TIME_DESCENDING) {
			if(isSbrowser) {
				s = Browser.BookmarkColumns.CREATED + " DESC";
			} else {
				s = Browser.BookmarkColumns.DATE + " DESC";
			}
		}else if(sort == SORT_MOST_VISITED) {
			s = Browser.BookmarkColumns.VISITS + " DESC";
		}else if(sort == 0) {
			s = Browser.BookmarkColumns._ID;
		}else {
			throw new AssertionError();
		}
		return s;
	}
	
	/**
	 * Drops the observer reference and releases peers held by refCounter, which can block and be
	 * interrupted.
	 */
	private static void pluginUnloading() throws InterruptedException {
		browserObserver = null;
		refCounter.garbageCollectPeers();
	}
	
	private static void pluginLoading() {
		Log.v(LOGTAG, "Java BrowserPlugin loading called...");
		browserObserver = (BrowserContentObserver) ContentObserverFactory.instance().get(BrowserContentObserver.class);
	}
	
	private static boolean isSbrowser() {
		boolean isSbrowser = false;
		android.content.pm.PackageInfo pinfo = null;
		
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which is
			// mapped to false.
			pinfo = Swift.getApplicationContext().getPackageManager().getPackageInfo("com.sec.android.app.sbrowser", 0);
			if(pinfo != null) {
				isSbrowser = true;
			} else {
				isSbrowser = false;
			}
		}catch(PackageManager.NameNotFoundException e) {
			isSbrowser = false;
		}
		
		return isSbrowser;
	}
	
	static {
		// Evaluated once per class load, so installing or removing that package later does not
		// change which providers are used.
		isSbrowser = isSbrowser();
	}
}
