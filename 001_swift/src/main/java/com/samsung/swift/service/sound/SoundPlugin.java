/*
 * Manages the device ringtone list through MediaStore and RingtoneManager: it lists ringtones with
 * optional path and selected filters, looks one up by id, marks a file as a ringtone, chooses the
 * default and clears the ringtone flag. Ringtone ids are the RingtoneManager cursor id with an "E"
 * prefix when the content URI contains "external" and an "I" prefix otherwise, and the entry
 * points strip that prefix before matching. On dual-SIM devices with a resolved second ringtone
 * type, that type is reported as the "gsm" selection and TYPE_RINGTONE as "wcdma" or "cdma".
 * Successful changes call invalidateCache to roll a revision string. Selected-ringtone lookups can
 * reuse a cache that is refreshed at most every five seconds.
 */
package com.samsung.swift.service.sound;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.contentobserver.ContentObserverFactory;
import com.samsung.swift.exception.SwiftException;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.content.MediaScannerRequest;
import com.samsung.swift.service.systemstate.SystemStatePlugin;
import com.samsung.swift.util.PathSettings;
import com.samsung.swift.util.PeerRefCounter;
import com.samsung.swift.util.SearchQueryFilter;

import java.lang.reflect.Field;
import java.util.Random;

public class SoundPlugin {
	private static final String TRACE_LOG = SoundPlugin.class.getSimpleName();	

	/**
	 * Revision string built from the current time and a random number, so
	 * that the value differs across device reboots.
	 */
	private static final Random random = new Random();
	private static String revision = calcRandomRevision();
	private static final Object monitor = new Object();
	/**
	 * Shared peer reference counter; pluginUnloading asks it to garbage-collect peers.
	 */
	protected static final PeerRefCounter refCounter = new PeerRefCounter();
	private static RingtoneContentObserver ringtoneObserver;
	/**
	 * Lazily resolved int value of the second ringtone type. Null means it is not yet resolved or
	 * resolution failed, so type_ringtone1 tries again.
	 */
	private static Integer _type_ringtone1 = null;
	/**
	 * Cached selections for TYPE_RINGTONE and for the second type, refreshed together by
	 * updateCachedRingtones once older than cachedRingtoneMaxAge milliseconds. cachedRingtoneTime
	 * starts at 0, so the first cached read always refreshes.
	 */
	private static Ringtone cachedRingtone = null;
	private static Ringtone cachedRingtone1 = null;
	private static long cachedRingtoneTime = 0;
	private static final long cachedRingtoneMaxAge = 5000;
	/**
	 * Prefix that add tries when a ringtone path finds no MediaStore row as given; pluginLoading
	 * replaces it with the storage path on API 16 and later.
	 */
	private static String sdcardBaseFolder = PathSettings.getMntPath();
	private static final Object type_ringtone1_LOCK = new Object();

	/**
	 * Produces "<current millis>_<n>" where n is random.nextInt() % 100. The remainder keeps the
	 * sign of the random value, so n ranges from -99 to 99, giving for example "..._-42".
	 */
	private static String calcRandomRevision() {
	    return Long.toString(System.currentTimeMillis()) + "_" + 
	            (random.nextInt() % 100);
	}

	/**
	 * Holds both the class lock and monitor, so rolling the revision also excludes other
	 * synchronized static methods such as type_ringtone1.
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
	 * Marks the MediaStore row for ringtone.path() as a ringtone, looking it up first by the exact
	 * path and then by sdcardBaseFolder plus the path. When a row exists it is updated in place;
	 * otherwise the media scanner is asked to scan the file and this thread blocks for the result.
	 * Either way the ringtone's id is rewritten to the prefixed form and the cache revision is
	 * rolled.
	 */
	private static void add(Ringtone ringtone) throws SwiftException, InterruptedException {
		Log.v(TRACE_LOG, "add() ringtone name = "+ringtone.name() + " path = "+ ringtone.path());
		Context cx = SwiftService.instance();
		ContentResolver cr = cx.getContentResolver();
        String[] proj = { MediaStore.Audio.Media.DATA, MediaStore.MediaColumns._ID};
        String[] selectionArgs = {  ringtone.path()};
        Cursor c = null;
        try {
        	ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Cursor temp = cr.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    proj,
                    MediaStore.Audio.Media.DATA + " = ?",
                    selectionArgs,
                    null);
            // A cursor with no rows is closed here so that only the cursor kept in c reaches the
            // finally block. For example, if a relative path finds nothing, the query is retried
            // with sdcardBaseFolder prepended.
            if(temp != null && temp.moveToFirst()){
            	c = temp;
            }else{
        		if(temp != null)
        			temp.close();
        		temp = null;
        		selectionArgs[0]= sdcardBaseFolder+ringtone.path();
        		c = cr.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        proj,
                        MediaStore.Audio.Media.DATA + " = ?",
                        selectionArgs,
                        null);
            }
            if (c != null) {
            	 if (c.moveToFirst()) {
            		long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    Uri itemUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
					
					// Exactly one row must change because the update targets a single id URI. Any
					// other count aborts with SwiftException before the default ringtone or the id
					// is touched.
					if (1 != cr.update(itemUri, values, null, null)){
						throw new SwiftException("Failed to mark "+ringtone.name()+ " as a ringtone: database error");      
					}

					//Set as the default ringtone if requested...
					if (ringtone.isSelected("")) {
						setAsDefaultRingtone(itemUri, ringtone);
					}
					
					// Update the content id with the returned uri
					if(itemUri.toString().contains("external"))
						ringtone.setId("E"+Long.toString(id));
					else
						ringtone.setId("I"+Long.toString(id));
					
					invalidateCache();
            } else {
				// Reached when neither path matches a row; values carries IS_RINGTONE so the scan
				// request can apply it to the new row.
				ScanAndMakeRingtone scanRequest = new ScanAndMakeRingtone();
				scanRequest.scan(ringtone, values);
				// The deadline is one second, but it is checked only after a wait of up to one
				// second returns, so a missing result is detected after roughly one to two
				// seconds. A notify from onScanCompleted ends the wait early.
				long endTime = System.currentTimeMillis() + 1000;
				// Waiting on scanRequest's own monitor pairs with the synchronized block in
				// onScanCompleted, so the notify cannot slip in between the null check and the
				// wait.
				synchronized(scanRequest) {
					while(scanRequest.getResult() == null) {
						scanRequest.wait(1000);
						if (System.currentTimeMillis() > endTime)
							throw new SwiftException("Media scanner failed to scan "+ringtone.path());
					}
					// An empty string is the callback's signal that the scanner did not update
					// exactly one row.
					if (scanRequest.getResult().length() == 0){
						throw new SwiftException("Failed to set "+ringtone.path()+" as ringtone");
					}
				}
				// Update the content id with the returned uri
				ringtone.setId(scanRequest.getResult());
				invalidateCache();
			}
        }
        }finally {
			if (c != null){
				c.close();
			}	
		}
	}

	/**
	 * Media scan request that carries the given content values and reports back through result:
	 * null while pending, "" on failure, otherwise the content id from getContentId.
	 */
	private static class ScanAndMakeRingtone extends MediaScannerRequest {
		private String result;
		private Ringtone ringtone;

		public void scan(Ringtone ringtone, ContentValues values) {
			setPath(ringtone.path());
			setContentValues(values);
			this.ringtone = ringtone;
			dispatch();
		}

		protected synchronized String getResult() {
			return result;
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			super.onScanCompleted(path, uri);
			String result = "";
			// getUpdatedRows is read after super.onScanCompleted has run. Only a single updated
			// row counts as success, and only then is the default ringtone set.
			if (getUpdatedRows() == 1) {
				//Set as the default ringtone if requested...
				if (ringtone.isSelected("")) {
					setAsDefaultRingtone(uri, ringtone);
				}
				result = getContentId();
			}
			// Publishing under this lock and notifying wakes add, which waits on the same object.
			synchronized (this) {
				this.result = result;
				this.notify();
			}
		}
	}

	/**
	 * With a null uri this writes a null default, which update uses for the silent entry.
	 */
	private static void setAsDefaultRingtone(Uri uri, Ringtone ringtone) {
		// On a dual sim device the gsm selection goes to the second ringtone type.
		if (!SystemStatePlugin.isDualSim() || type_ringtone1() == 0) {
			RingtoneManager.setActualDefaultRingtoneUri(
					SwiftService.instance(), 
					RingtoneManager.TYPE_RINGTONE, uri);
		}
		else {			
			// "cdma" and "wcdma" both target TYPE_RINGTONE while "gsm" targets the second type,
			// matching how getSelectedRingtones labels the two slots.
			if(ringtone.isSelected("cdma")){
				RingtoneManager.setActualDefaultRingtoneUri(
						SwiftService.instance(), 
						RingtoneManager.TYPE_RINGTONE, uri);
			}
			if(ringtone.isSelected("wcdma")){
				RingtoneManager.setActualDefaultRingtoneUri(
						SwiftService.instance(), 
						RingtoneManager.TYPE_RINGTONE, uri);
			}
			if(ringtone.isSelected("gsm")){
				RingtoneManager.setActualDefaultRingtoneUri(
						SwiftService.instance(), 
						type_ringtone1(), uri);
			}

		}
	}

	private static ContentResolver getContentResolver(){
		return SwiftService.instance().getContentResolver();
	}
	
	/**
	 * Finds a ringtone by its prefixed id by walking the RingtoneManager cursor, where column 0 is
	 * the id and column 1 the title. Returns null if nothing matches or the path query yields no
	 * cursor.
	 */
	private static Ringtone get(String ringtoneId) {
		Ringtone ringtone = null;		
		
		// strip off the E or I in the beginning
		if(ringtoneId.contains("E") || ringtoneId.contains("I"))
			ringtoneId = ringtoneId.substring(1);
		Cursor cursor = null;
		
		try{
			String[] proj = new String[] { MediaStore.Audio.Media.DATA };
			RingtoneManager rm = new RingtoneManager(SwiftService.instance());
			rm.setType(RingtoneManager.TYPE_RINGTONE);
			cursor = rm.getCursor();
			if(cursor!= null){
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						String id = cursor.getString(0);
						if (id.equals(ringtoneId)) {
							Uri ringToneURI = rm.getRingtoneUri(cursor
									.getPosition());
							Cursor tempCursor = SwiftService.instance()
									.getContentResolver().query(ringToneURI, proj,
											null, null, null);
							String path;
							if (tempCursor != null) {
								int column_index = tempCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
								tempCursor.moveToFirst();
								path = tempCursor.getString(column_index);
								tempCursor.close();
							}else{
								return ringtone;
							}
							long duration = getRingtoneDuration(ringToneURI);
							String title = cursor.getString(1);
							ringtone = new Ringtone();
							// set E for external ringtones and I for internal 
							if(ringToneURI.toString().contains("external")){
								ringtone.setId("E"+id);
							}else{
								ringtone.setId("I"+id);
							}
							ringtone.setPath(path);
								ringtone.setName(title);
								ringtone.setMimeTypeFromFileName(path
										.substring(path.lastIndexOf("/") + 1));
								ringtone.setDuration(duration);
								break;
							}
						cursor.moveToNext();
					}
				}else{
					Log.v(TRACE_LOG ,"cursor.moveToFirst() failed");
				}
			}else{
				Log.v(TRACE_LOG ,"cursor.moveToFirst() failed");
			}
		} finally {
			if (cursor != null) {
				cursor.deactivate();
			}
		}
		return ringtone;
	}

	/**
	 * Builds the list of current defaults. On dual-SIM devices with a second type, that type's
	 * default is labelled "gsm" and TYPE_RINGTONE's default "wcdma" or "cdma"; otherwise
	 * TYPE_RINGTONE alone is labelled "gsm". A slot whose default is not in the list adds nothing.
	 */
	private static RingtoneList getSelectedRingtones() {
		Log.v(TRACE_LOG, "getSelectedRingtones()");
		RingtoneList rl = new RingtoneList();

		// If the device is Dual Sim than both default ringtone and second default ringtone need to be used
		String typeString = "gsm";
		if (SystemStatePlugin.isDualSim() && type_ringtone1() != 0) {
			Log.v(TRACE_LOG, "getSelectedRingtone: dual sim - getting TYPE_RINGTONE1");
			//Now get the second default ringtone for second sim and use it.
			Ringtone r = getSelectedRingtone(type_ringtone1(), typeString);
			if (r != null) {
				rl.add(r);
			}

			if(SystemStatePlugin.hasWCDMA()){
				typeString = "wcdma";
			}else{
				typeString = "cdma";
			}
		}

		Ringtone r = getSelectedRingtone(RingtoneManager.TYPE_RINGTONE, typeString);
		if (r != null) {
			rl.add(r);
		}

		return rl;
	}

	private static Ringtone getSelectedRingtone(int type, String typeString) {
		return getSelectedRingtone(type, typeString, false);
	}

	/**
	 * With cachedOk the answer comes from the cached pair, and typeString is ignored because the
	 * labels were fixed at refresh; cachedRingtone1 is chosen only when type is the resolved
	 * second type. Otherwise the default URI for type is resolved against a RingtoneManager of
	 * that type, and its row is read for path, duration and title.
	 */
	private static Ringtone getSelectedRingtone(int type, String typeString, boolean cachedOk) {
		Log.v(TRACE_LOG, "getSelectedRingtone()");
		Ringtone ringtone = null;

		if (cachedOk) {
			Log.v(TRACE_LOG, "Returning cached selected ringtone");
			updateCachedRingtones();

			if (SystemStatePlugin.isDualSim() && type_ringtone1() != 0 && type == type_ringtone1()) {
				ringtone = cachedRingtone1;
			}
			else {
				ringtone = cachedRingtone;
			}
		}
		else {
			Cursor cursor = null;

			try {
				RingtoneManager rm = new RingtoneManager(SwiftService.instance());
				rm.setType(type);
				String[] proj = new String[] { MediaStore.Audio.Media.DATA };

				Uri selectedRingtone_uri = RingtoneManager
						.getActualDefaultRingtoneUri(
								SwiftService.instance(), type);

				// A negative position means the default URI, for example a null one, is not among
				// this type's ringtones, so null is returned.
				int selectedIndex = rm.getRingtonePosition(selectedRingtone_uri);

				if (selectedIndex < 0) {
					return ringtone;
				}

				cursor = rm.getCursor();
				if ((cursor != null) ) {
					String id;
					String title;
					// The id and title come from the RingtoneManager cursor at the default's
					// position, while the path is read from the default URI itself.
					cursor.moveToPosition(selectedIndex);
					id = cursor.getString(0);
					title = cursor.getString(1);
					int column_index;
					Cursor tempCursor = getContentResolver().query(selectedRingtone_uri, proj, null, null, null);

					String path;
					if (tempCursor != null) {
						column_index = tempCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
						tempCursor.moveToFirst();
						path = tempCursor.getString(column_index);
						tempCursor.close();
					}
					else {
						return ringtone;
					}

					long duration = getRingtoneDuration(selectedRingtone_uri);
					ringtone = new Ringtone();
				if(selectedRingtone_uri.toString().contains("external")){
					ringtone.setId("E"+id);
				}else{
					ringtone.setId("I"+id);
				}
					ringtone.setPath(path);
					ringtone.setName(title);
					ringtone.setMimeTypeFromFileName(path.substring(path.lastIndexOf("/") + 1));
					ringtone.setSelected(true, typeString);
					ringtone.setDuration(duration);
				}
			} finally {
				if (cursor != null) {
					cursor.deactivate();
				}
			}
		}

		return ringtone;
	}

	/**
	 * Refreshes when the cache is older than cachedRingtoneMaxAge. With cachedRingtoneTime 10000,
	 * a call at 14000 keeps the cache because 15000 < 14000 is false, while a call at 15001
	 * reloads both entries. The labels mirror getSelectedRingtones.
	 */
	private static void updateCachedRingtones() {
		long timeNow = System.currentTimeMillis();

		Log.v(TRACE_LOG, "time now: "+timeNow+" cache time: "+cachedRingtoneTime);

		if (cachedRingtoneTime + cachedRingtoneMaxAge < timeNow) {
			Log.v(TRACE_LOG, "Refreshing cached ringtone(s)");
			String typeString = "gsm";
			if (SystemStatePlugin.isDualSim() && type_ringtone1() != 0) {
				cachedRingtone1 = getSelectedRingtone(type_ringtone1(), typeString, false);
				if(SystemStatePlugin.hasWCDMA()){
					typeString = "wcdma";
				}else{
					typeString = "cdma";
				}
			}
			// On single-SIM devices cachedRingtone1 keeps its old value, and getSelectedRingtone
			// never reads it in that case.
			cachedRingtone  = getSelectedRingtone( RingtoneManager.TYPE_RINGTONE, typeString, false);	
			
			cachedRingtoneTime = timeNow;
		}
	}

	public static boolean isSelectedRingtone(String path) {
		return isSelectedRingtone(path, false);
	}
	
	/**
	 * True when path equals the path of either slot's default. The second type is checked first
	 * and returns early on a match, and a slot with no default never matches.
	 */
	public static boolean isSelectedRingtone(String path, boolean cachedOk) {
		boolean result = true;
		String typeString = "gsm";

		if (SystemStatePlugin.isDualSim() && type_ringtone1() != 0) {
			Log.v(TRACE_LOG, "isSelectedRingtone: dual sim - getting TYPE_RINGTONE1");
			Ringtone r = getSelectedRingtone(type_ringtone1(), typeString, cachedOk);
			if (r != null && r.path().equals(path)) {
				return result;
			}
			if(SystemStatePlugin.hasWCDMA()){
				typeString = "wcdma";
			}else{
				typeString = "cdma";
			}
		}
		Ringtone r = getSelectedRingtone(RingtoneManager.TYPE_RINGTONE, typeString, cachedOk);
		result = r != null && r.path().equals(path);

		return result;
	}

	public static boolean isSelectedRingtone(String path,String network) {
		return isSelectedRingtone(path, network, false);
	}
	
	/**
	 * Like the two-argument check, but the match also needs network to equal the label of the
	 * matching slot: "gsm" for the second type on dual SIM, otherwise the TYPE_RINGTONE label. On
	 * a single-SIM device only network "gsm" can return true.
	 */
	public static boolean isSelectedRingtone(String path,String network, boolean cachedOk) {
		boolean result = true;
		String typeString = "gsm";

		if (SystemStatePlugin.isDualSim() && type_ringtone1() != 0) {
			Log.v(TRACE_LOG, "isSelectedRingtone: dual sim - getting TYPE_RINGTONE1");
			Ringtone r = getSelectedRingtone(type_ringtone1(), typeString, cachedOk);
			if (r != null && r.path().equals(path) && network.equals(typeString)) {
				return result;
			}
			if(SystemStatePlugin.hasWCDMA()){
				typeString = "wcdma";
			}else{
				typeString = "cdma";
			}
		}
		Ringtone r = getSelectedRingtone(RingtoneManager.TYPE_RINGTONE, typeString, cachedOk);
		result = (r != null && r.path().equals(path) && network.equals(typeString));

		return result;
	}

	/**
	 * Returns "" when the query yields no cursor, so getList always has a string to compare
	 * against the path filter and to take the file name from.
	 */
	private static String getRingtonePath(Uri ringtoneUri) {
		Cursor tempCursor = null;
		String ringtonePath = "";
		String[] proj = new String[] { MediaStore.Audio.Media.DATA };

		try {
			tempCursor = getContentResolver().query(ringtoneUri, proj, null, null, null);

			if (tempCursor != null) {
				int column_index = tempCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
				tempCursor.moveToFirst();
				ringtonePath = tempCursor.getString(column_index);
			}
		} finally {
			if (tempCursor!=null) {
				tempCursor.close();
			}
		}

		return ringtonePath;
	}

	/**
	 * Returns 0 when the query yields no cursor.
	 */
	private static long getRingtoneDuration(Uri ringtoneUri) {
		Cursor tempCursor = null;
		long duration = 0;
		String[] proj = new String[] { MediaStore.Audio.Media.DURATION };

		try {
			tempCursor = getContentResolver().query(ringtoneUri, proj, null, null, null);

			if (tempCursor != null) {
				int column_index = tempCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
				tempCursor.moveToFirst();
				duration = tempCursor.getLong(column_index);
			}
		} finally {
			if (tempCursor!=null) {
				tempCursor.close();
			}
		}

		return duration;
	}

	/**
	 * Lists a silent pseudo-entry with id "I-1" followed by each TYPE_RINGTONE entry, marking the
	 * current defaults. A "selected" filter of true delegates to getSelectedRingtones, while false
	 * keeps only unselected entries. A path filter keeps only the first entry whose path matches.
	 */
	private static RingtoneList getList(SearchQueryFilter sqf) {
		Log.v(TRACE_LOG, "getList");
		Cursor cursor = null;
		RingtoneList ringtonelist = new RingtoneList();
		String searchPath = "";
		int searchSelected = -1;
		
		/** searchSelected: -1 = no filter, 1 = selected only, 2 = selected=false */
		// handle multiple queries
		if (sqf != null) {
			// Only the first term of each filter is used.
			String[] pathArray = sqf.getFilterTerms(SearchQueryFilter.path);
			if (pathArray.length > 0) {
				searchPath = pathArray[0];
			}
			
			String[] selectedArray = sqf.getFilterTerms(SearchQueryFilter.selected);			
			if (selectedArray.length > 0) {
				if (Boolean.parseBoolean(selectedArray[0])) searchSelected = 1;
				else searchSelected = 2;
			}
			
			int numQueries = 0;
			if (searchSelected!=-1) numQueries++;
			if (searchPath.length()>0) numQueries++;
			
			// Combining a path filter with a selected filter returns the empty list.
			if (numQueries>1) return ringtonelist;
		}
		
		if (searchSelected == 1) {
			ringtonelist = getSelectedRingtones();
		}
		else {
			try {
				// The first pass only decides whether the silent entry counts as selected. It
				// stays selected unless the TYPE_RINGTONE default matches a listed URI or a
				// second-type default exists.
				boolean silentSelected = true;
				RingtoneManager rm = new RingtoneManager(SwiftService.instance());
				rm.setType(RingtoneManager.TYPE_RINGTONE);
				cursor = rm.getCursor();
	
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						Uri actualtone_uri;
						Uri actualtone_uri1 = null;
						actualtone_uri = RingtoneManager.getActualDefaultRingtoneUri(
								SwiftService.instance(), 
								RingtoneManager.TYPE_RINGTONE);
	
						if (SystemStatePlugin.isDualSim() && type_ringtone1() != 0) {
							actualtone_uri1 = RingtoneManager.getActualDefaultRingtoneUri(
									SwiftService.instance(), 
									type_ringtone1());
						}
	
						while (!cursor.isAfterLast()) {
							Uri ringToneURI = rm.getRingtoneUri(cursor.getPosition());
							if ((actualtone_uri != null)
									&& (actualtone_uri.compareTo(ringToneURI) == 0)) {
								silentSelected = false;
							}
							if    (actualtone_uri1 != null ) {
								silentSelected = false;
							}
							cursor.moveToNext();
						}
	
						// The silent entry has no path and zero duration and is labelled "gsm"
						// when selected. It is added even under a path filter, and is left out
						// only when unselected entries are requested and it is selected.
						Ringtone silentRingtone = new Ringtone();
	
						silentRingtone.setName(Swift.getString("ka_silent"));
						silentRingtone.setPath(null);
						silentRingtone.setMimeTypeFromFileName(null);
						silentRingtone.setDuration(0);
						silentRingtone.setId("I-1");
						if (silentSelected)
							silentRingtone.setSelected(true, "gsm");
	
						if (searchSelected != 2 || !silentSelected)
							ringtonelist.add(silentRingtone);
	
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							Uri ringToneURI = rm.getRingtoneUri(cursor.getPosition());
							String id = cursor.getString(0);
							String title = cursor.getString(1);
							String path = getRingtonePath(ringToneURI);
							long duration = getRingtoneDuration(ringToneURI);
							
							if (searchPath.length()>0) {
								if (path.equals(searchPath)) {
									// Jumping to the last row makes the moveToNext at the end of
									// the loop leave the cursor, so this match is the final entry.
									cursor.moveToLast();
								}
								else {
									cursor.moveToNext();
									continue;
								}
							}
							
							Ringtone ringtone = new Ringtone();
							if(ringToneURI.toString().contains("external")){
								ringtone.setId("E"+id);
							}else{
								ringtone.setId("I"+id);
							}
							ringtone.setName(title);
							ringtone.setPath(path);
							ringtone.setMimeTypeFromFileName(path.substring(path.lastIndexOf("/") + 1));
							ringtone.setDuration(duration);
							
							if ((actualtone_uri != null)
									&& (actualtone_uri.compareTo(ringToneURI) == 0)) {
								if (SystemStatePlugin.isDualSim()) {
									if(SystemStatePlugin.hasWCDMA()){
										ringtone.setSelected(true, "wcdma");
									}else{
										ringtone.setSelected(true, "cdma");
									}
								}
								else {
									ringtone.setSelected(true, "gsm");
								}
								// Clearing the URI after its first match means only one row is
								// marked for each slot. TYPE_RINGTONE matches are labelled "wcdma"
								// or "cdma" on dual SIM and "gsm" otherwise; second-type matches
								// are labelled "gsm".
								actualtone_uri  = null;
							}
							if    ( (actualtone_uri1 != null) && (actualtone_uri1.compareTo(ringToneURI) == 0) ) {
								ringtone.setSelected(true, "gsm");
								actualtone_uri1  = null;
							}
							// With searchSelected 2, an entry marked for any network is skipped.
							if (searchSelected != 2 || !(ringtone.isSelected("gsm") || ringtone.isSelected("cdma") || ringtone.isSelected("wcdma")))
								ringtonelist.add(ringtone);
							cursor.moveToNext();
						}				
					} else {
						Log.v(TRACE_LOG, "could not find any ringtones ");
					}
				}
			} finally {
				if (cursor != null) {
					cursor.deactivate();
				}
			}
		}
		

		return ringtonelist;
	}

	/**
	 * Applies a selection change. The silent id "-1" (for example "I-1" after stripping) writes a
	 * null default through setAsDefaultRingtone whatever its selection. Any other id must resolve
	 * through getUriFromId or false is returned. A resolved ringtone becomes the default only when
	 * isSelected("") is true; otherwise nothing changes but true is still returned.
	 */
	private static boolean update(Ringtone ringtone) {
		boolean result = true;
		String id = ringtone.id();

		Log.v(TRACE_LOG, "update() = " + id);

		// strip off the E or I 
		if(id.contains("E") || id.contains("I"))
			id = id.substring(1);

		if (id.equalsIgnoreCase("-1")) {
			Log.v(TRACE_LOG, "-1");
			setAsDefaultRingtone(null, ringtone); 
		}
		else {
			Uri uri = getUriFromId(id);

			if(uri == null){
				return false;
			}
			if (ringtone.isSelected("")){
				setAsDefaultRingtone(uri, ringtone);
			}
		}
		Log.v(TRACE_LOG, "update() updated");
		return result;
	}

	/**
	 * Clears IS_RINGTONE on the row instead of removing the file, and returns false without
	 * changes when the id resolves to the current TYPE_RINGTONE default. Only the TYPE_RINGTONE
	 * default is compared.
	 */
	private static boolean delete(String id) {
		int returnVal;
		boolean result = true;
		// strip off the E or I 
		if(id.contains("E") || id.contains("I"))
			id = id.substring(1);

		Uri delete_uri = getUriFromId(id);

		Uri defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(SwiftService.instance(), RingtoneManager.TYPE_RINGTONE);
		if (defaultRingtone != null && delete_uri != null
				&& defaultRingtone.compareTo(delete_uri) == 0){
			// cant delete this !! 
			Log.v(TRACE_LOG, "wont delete selected ringtone");
			result = false;
		}else{
			Uri uri;

			String uri_path = "";
			if(delete_uri != null)
				uri_path = delete_uri.getPath();

			// The table follows the resolved URI's path, for example "/external/audio/media/42".
			// An id that does not resolve leaves uri_path empty and targets the internal table.
			if(uri_path.contains("external")){
				uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;	
			}else{
				uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
			}

			ContentValues values = new ContentValues();

			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			String[]  selectionArgs = new String[1];
			selectionArgs[0] = id;
			returnVal = getContentResolver().update(uri, values, MediaStore.Audio.Media._ID + " = ?"  , selectionArgs); 

			// The cache revision rolls only if a row actually changed; the result is false when no
			// row in the chosen table has that id.
			if(returnVal>0)
				invalidateCache();

			result = returnVal>0;
		}
		return result;
	}

	/**
	 * Linear scan of the TYPE_RINGTONE cursor for an unprefixed id; returns null if the id is
	 * absent or the cursor is empty.
	 */
	private static Uri getUriFromId(String name_id) {
		Cursor cursor = null;
		Uri uri = null;

		try {
			RingtoneManager rm = new RingtoneManager(SwiftService.instance());
			rm.setType(RingtoneManager.TYPE_RINGTONE);
			cursor = rm.getCursor();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						String id = cursor.getString(0);
						if (id.equals(name_id)) {
							uri  = rm.getRingtoneUri(cursor.getPosition());
							break;
						}
						cursor.moveToNext();		
					}
				} else {
					Log.v(TRACE_LOG, "could not find any ringtone for ID");
				}
			}
		} finally {
			if (cursor != null) {
				cursor.deactivate();
			}
		}
		return uri;
	}
	
	/**
	 * Resolves the second ringtone type by reading the public static int field of RingtoneManager
	 * named by CustomRingtone; 0 throughout this class means there is no second type. An empty
	 * field name returns 0 without caching, and a failed lookup leaves the value null, so each
	 * later call tries reflection again.
	 */
	private synchronized static int type_ringtone1() {
		if (_type_ringtone1 == null) {
			String fieldName = CustomRingtone.getSecondRingtoneFieldName();
			Log.v(TRACE_LOG, "type_ringtone1: "+fieldName);

			if (fieldName.length()==0) {
				return 0;
			}

			// The second ringtone type is a vendor-specific field of RingtoneManager
			try {
				Field field = RingtoneManager.class.getField(fieldName);
				_type_ringtone1 = new Integer(field.getInt(null));
			}
			catch (Exception e) {
				Log.e(TRACE_LOG, "setAsDefaultRingtone: Exception retrieving: " + fieldName);
			}
		}

		return _type_ringtone1 == null ? 0 : _type_ringtone1.intValue();
	}
	
	/**
	 * Drops the observer reference before collecting peers.
	 */
	private static void pluginUnloading() throws InterruptedException {
		ringtoneObserver = null;
		refCounter.garbageCollectPeers();
	}

	/**
	 * Obtains the shared RingtoneContentObserver from ContentObserverFactory.
	 */
	private static void pluginLoading() {
		Log.v(TRACE_LOG, "Java SoundPlugin loading called...");
		ringtoneObserver = (RingtoneContentObserver) ContentObserverFactory
				.instance().get(RingtoneContentObserver.class);
		
		//From Jelly Bean (API 16) on, the storage path is used as the SD card base folder.
		if(android.os.Build.VERSION.SDK_INT >= 16) {
			sdcardBaseFolder = PathSettings.getStoragePath(); 
		}		
	}
}
