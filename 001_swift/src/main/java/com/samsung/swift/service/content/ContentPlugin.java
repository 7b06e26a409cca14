/*
 * Reads the device media store through the content resolver and turns its rows into albums,
 * artists, songs, playlists, photos, videos and per-day item counts. It also renames and deletes
 * media files while keeping the matching media store rows in step. The paged readers share one
 * flow: map an integer sort code to an ORDER BY clause, query, move to startIndex, build up to
 * maxItems records with the build* helpers, and report the cursor's full row count as the
 * estimated result size. Lookups by path that find nothing retry with sdcardBaseFolder prepended,
 * and pluginLoading may replace that folder on API 16 and later, so these retries depend on
 * whether loading has run. The rename and remove helpers call invalidateCache after touching the
 * media store, which replaces the shared revision string under monitor. pluginLoading creates the
 * content observers and registers the mount receiver, and pluginUnloading drops the observers and
 * asks refCounter to collect peers.
 */
package com.samsung.swift.service.content;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.exception.SwiftException;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.sound.SoundPlugin;
import com.samsung.swift.service.systemstate.SystemStatePlugin;
import com.samsung.swift.util.PathSettings;
import com.samsung.swift.util.PeerRefCounter;
import com.samsung.swift.util.SearchQueryFilter;

import java.io.File;
import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

/**
 * Every member is static, so all state below is shared by every caller in the process and lives as
 * long as the class is loaded.
 */
public class ContentPlugin 
{
	// Strings Section
	static private final String LOGTAG = ContentPlugin.class.getSimpleName();
	
	// private fields
	private static final int TYPE_AUDIO = 0;
	/**
	 * Codes for the fileType argument of removeFile and renameFile; any other value only logs, and
	 * in renameFile that happens after the file has already been moved on disk.
	 */
	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_VIDEO = 2;
	
	/**
	 * The only groupBy value that sortPhotoVideoGroupByClause accepts; getItemList counts items
	 * per day only for this value, and any other value throws AssertionError from the sort helper.
	 */
	private static final int GROUPBY_DATE_TAKEN = 0;
	
	/**
	 * Width of the range getEndDate builds from a single date, so one date filter matches
	 * everything from that instant up to one day later.
	 */
	private static final long ONE_DAY_SECS = 	86400;
	
	private static final String FILTER_ANY = "any";
	/**
	 * Compared with the first filter term in getItemList to choose the photo or video table; any
	 * other term returns an empty list without querying.
	 */
	private static final String FILTER_PICTURE = "picture";
	private static final String FILTER_VIDEO = "video";	
	
	
	// Constants Section
	private static final int SORT_NATURAL = 0;
	/**
	 * Sort codes shared by all sort*Clause helpers; each helper accepts only its own subset plus
	 * SORT_NATURAL and throws AssertionError for every other value, so a code valid for songs
	 * fails for albums.
	 */
	private static final int SORT_ARTIST_NAME_ASCENDING = 	1;
	private static final int SORT_ARTIST_NAME_DESCENDING = 2;
	private static final int SORT_ALBUM_TITLE_ASCENDING = 3;
	private static final int SORT_ALBUM_TITLE_DESCENDING = 4;
	private static final int SORT_ALBUM_RELEASE_ASCENDING = 5;
	private static final int SORT_ALBUM_RELEASE_DESCENDING = 6;
	private static final int SORT_SONG_TITLE_ASCENDING = 7;
	private static final int SORT_SONG_TITLE_DESCENDING = 8;
	private static final int SORT_SONG_ARTIST_ASCENDING = 	9;
	private static final int SORT_SONG_ARTIST_DESCENDING = 	10;
	private static final int SORT_SONG_ALBUM_ASCENDING = 	11;
	private static final int SORT_SONG_ALBUM_DESCENDING = 	12;	
	private static final int SORT_PLAYLIST_NAME_ASCENDING = 13;
	private static final int SORT_PLAYLIST_NAME_DESCENDING = 14;
	/**
	 * Size, file name, title and the three date codes are valid for both photos and videos; the
	 * two duration codes are accepted only when sortPhotoVideoClause is called with bVideo true.
	 */
	private static final int SORT_SIZE_ASCENDING = 	15;
	private static final int SORT_SIZE_DESCENDING = 16;
	private static final int SORT_FILENAME_ASCENDING = 17;
	private static final int SORT_FILENAME_DESCENDING = 18;
	private static final int SORT_TITLE_ASCENDING = 19;
	private static final int SORT_TITLE_DESCENDING = 20;
	private static final int SORT_DATETAKEN_ASCENDING = 21;
	private static final int SORT_DATETAKEN_DESCENDING = 22;
	private static final int SORT_DATEADDED_ASCENDING = 23;
	private static final int SORT_DATEADDED_DESCENDING = 24;
	private static final int SORT_DATEMODIFIED_ASCENDING = 25;
	private static final int SORT_DATEMODIFIED_DESCENDING = 26;
	private static final int SORT_DURATION_ASCENDING = 27;
	private static final int SORT_DURATION_DESCENDING = 28;
	private static final int SORT_SONG_RELEASE_ASCENDING = 29;
	private static final int SORT_SONG_RELEASE_DESCENDING = 30;
	
	// Constants	
	private static final Uri ARTIST_URI =  	  android.provider.MediaStore.Audio.Artists.getContentUri("external");
	/**
	 * All audio URIs point at the "external" volume; the single-item getters append a numeric id
	 * with ContentUris.withAppendedId to query exactly one row.
	 */
	private static final Uri ALBUM_URI =  	  android.provider.MediaStore.Audio.Albums.getContentUri("external");
	private static final Uri MEDIA_URI =  	  android.provider.MediaStore.Audio.Media.getContentUri("external");
	private static final Uri PLAYLIST_URI = android.provider.MediaStore.Audio.Playlists.getContentUri("external");
	private static final Uri GENRE_URI =	  android.provider.MediaStore.Audio.Genres.getContentUri("external");
	/**
	 * Photos and videos use the external content URIs directly, both for listings and for the
	 * path-based search retries.
	 */
	private static final Uri PHOTO_URI =	  android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private static final Uri VIDEO_URI =	  android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	
	
	/**
	 * Column name that hasIsSoundColumn looks for; when it exists, song listings add
	 * songListWhereClause and keep only rows whose is_sound value is 0.
	 */
	private static final String IS_SOUND_FIELD = "is_sound";
	private static final String songListWhereClause = IS_SOUND_FIELD + " = 0";
	/**
	 * Used by the rename helpers' update calls, each comparing the DATA column with one bound
	 * argument, so every row whose stored path equals the old path is rewritten.
	 */
	private static final String renameWhereAudioClause = MediaStore.Audio.Media.DATA + " = ?";
	private static final String renameWhereVideoClause = MediaStore.Video.Media.DATA + " = ?";
	private static final String renameWhereImageClause = MediaStore.Images.Media.DATA + " = ?";
	
	
	
	/**
	 * Single-column projection so getAlbumArtForId fetches only the art path for one album.
	 */
	private static final String[] projAlbumArt = new String[] {
		MediaStore.Audio.Albums.ALBUM_ART
    };
		
	/**
	 * Every column buildAlbum reads must appear here, because buildAlbum resolves each one with
	 * getColumnIndex on this cursor.
	 */
	private static final String[] projAlbum = new String[] {
		MediaStore.Audio.Albums._ID,
	    MediaStore.Audio.AlbumColumns.ALBUM,
	    MediaStore.Audio.AlbumColumns.ARTIST,
	    MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS,
	    MediaStore.Audio.AlbumColumns.LAST_YEAR,
	    MediaStore.Audio.AlbumColumns.ALBUM_ART
	};
	
	/**
	 * Columns read by buildSong; the song list loops also read ALBUM_ID for the art lookup and _ID
	 * for the genre lookup from this same projection.
	 */
	private static final String[] projMedia = new String[] {
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.AudioColumns.ALBUM_ID,
	    MediaStore.Audio.AudioColumns.TRACK,
	    MediaStore.Audio.AudioColumns.TITLE,
	    MediaStore.Audio.AudioColumns.ARTIST,
	    MediaStore.Audio.Media.ALBUM,
	    MediaStore.Audio.Media.YEAR,
	    MediaStore.Audio.Media.DURATION,
	    MediaStore.Audio.AudioColumns.SIZE,
	    MediaStore.Audio.Media.DATA,
	    MediaStore.Audio.Media.IS_RINGTONE,
	};
		
	/**
	 * Columns read by buildArtist for both single and list queries.
	 */
	private static final String[] projArtist = new String[] {
		MediaStore.Audio.Artists._ID,
		MediaStore.Audio.ArtistColumns.ARTIST,
		MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS
	};
	
	/**
	 * buildPlaylist reads _ID twice, once as a string id and once as a long for the track count
	 * query.
	 */
	private static final String[] projPlaylist = new String[] {
		MediaStore.Audio.Playlists._ID,
		MediaStore.Audio.Playlists.NAME
	};

	/**
	 * getGenreForId reads only NAME from the first row of this projection.
	 */
	private static final String[] projGenre = new String[] {
		MediaStore.Audio.Genres._ID,
		MediaStore.Audio.Genres.NAME
	};
	
	
	/**
	 * Columns read by buildPhoto for both listings and path searches.
	 */
	private static final String[] projPhoto = new String[] {
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.TITLE,
	    MediaStore.Images.Media.DISPLAY_NAME,
	    MediaStore.Images.Media.DATE_ADDED,
	    MediaStore.Images.Media.DATE_MODIFIED,
	    MediaStore.Images.Media.DATE_TAKEN,
	    MediaStore.Images.Media.SIZE,
	    MediaStore.Images.Media.MIME_TYPE,
	    MediaStore.Images.Media.DATA
	};

	/**
	 * Narrow projection for getItemList, which reads only DATE_TAKEN from each row.
	 */
	private static final String[] projPhotoByDate = new String[] {
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.DATE_TAKEN,
		MediaStore.Images.Media.DATA
	};
	
	/**
	 * Columns read by buildVideo; RESOLUTION is parsed into width and height there.
	 */
	private static final String[] projVideo = new String[] {
		MediaStore.Video.Media._ID,
		MediaStore.Video.Media.TITLE,
	    MediaStore.Video.Media.DISPLAY_NAME,
	    MediaStore.Video.Media.DATE_ADDED,
	    MediaStore.Video.Media.DATE_MODIFIED,
	    MediaStore.Video.Media.DATE_TAKEN,
	    MediaStore.Video.Media.SIZE,
	    MediaStore.Video.Media.DATA,
	    MediaStore.Video.Media.MIME_TYPE,
	    MediaStore.Video.Media.DURATION,
	    MediaStore.Video.Media.RESOLUTION
	};
	
	/**
	 * Narrow projection for getItemList's video branch.
	 */
	private static final String[] projVideoByDate = new String[] {
		MediaStore.Video.Media._ID,
		MediaStore.Video.Media.DATE_TAKEN,
		MediaStore.Video.Media.DATA
	};
	
	// Variables Section	
	private static ArtistContentObserver artistObserver;
	/**
	 * Observers are created in pluginLoading and set to null in pluginUnloading; this class holds
	 * them only through these fields.
	 */
	private static AlbumContentObserver albumObserver;
	private static SongContentObserver songObserver;
	private static PlaylistContentObserver playlistObserver;
	private static PhotoContentObserver photoObserver;
	private static VideoContentObserver videoObserver;
	
	/**
	 * pluginUnloading calls garbageCollectPeers on this counter after clearing the observers.
	 */
	protected final static PeerRefCounter refCounter = new PeerRefCounter();
	
	
	/**
	 * Registered by pluginLoading for media mount and unmount broadcasts.
	 */
	private static final ContentConfirmationReceiver confirmationReceiver = new ContentConfirmationReceiver();
	
	/**
	 * Shared source for the random suffix in calcRandomRevision.
	 */
	private static final Random random = new Random();
	/**
	 * Starts with a value computed at class load; invalidateCache replaces it and revision() reads
	 * it, both under monitor.
	 */
	private static String revision = calcRandomRevision();
	
	/**
	 * Lock guarding reads and writes of revision.
	 */
	private static final Object monitor = new Object();
	
	/**
	 * Tri-state cache: null means the column check has not run yet; hasIsSoundColumn fills it once
	 * and later calls return the stored answer.
	 */
	private static Boolean _hasIsSoundColumn = null;
	/**
	 * Prefix tried when a lookup by path finds no row; it starts as PathSettings.getMntPath() and
	 * pluginLoading switches it to PathSettings.getStoragePath() on API 16 and later.
	 */
	private static String sdcardBaseFolder = PathSettings.getMntPath();

	/**
	 * Builds current milliseconds, an underscore and nextInt() % 100, whose remainder keeps the
	 * sign of nextInt, so the suffix ranges from -99 to 99; for example millis 5000 with nextInt
	 * 1234 gives "5000_34", and with -1234 gives "5000_-34".
	 */
	private static String calcRandomRevision() {

		return Long.toString(System.currentTimeMillis()) + "_" + random.nextInt() % 100;
    }

	/**
	 * Takes the class lock and then monitor; revision() takes only monitor, so a reader waits only
	 * while the new value is stored.
	 */
	public synchronized static void invalidateCache() {
		synchronized (monitor) {
	      revision = calcRandomRevision();
		}
    }
    
    /**
     * Reads under monitor so the caller sees the value most recently stored by invalidateCache.
     */
    private static String revision() {
		synchronized (monitor) {
	      return revision;
		}
    }

    /**
     * Delegates the check to Swift.isMountPath; any exception it throws is printed and reported as
     * false.
     */
    private static boolean isExternalMemoryCardInserted(String pathToCheck)
	{
    	boolean ret = false;
    	try   
		{
    		if (Swift.isMountPath(pathToCheck))
			{
				Log.v(LOGTAG, "isExternalMemoryInserted() - Exist!!");
				ret = true;
			}
			else
			{
				Log.v(LOGTAG, "isExternalMemoryInserted() - Not Exist!!");
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}
        		
	/**
	 * Parses the id with covertToLong; a null, empty or non-numeric id returns null without
	 * querying, and an id with no row also returns null.
	 */
	private static Album getAlbum(String id)
	{
		
		Album ret = null;
		
		// Convert type
		Long album_id = covertToLong(id);
		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

		if (album_id!=null)
		{
	    	try
	    	{	    		
	    		// Appending the id to ALBUM_URI selects one row, so no selection clause is needed
	    		// and only the first row is read.
	    		c = cr.query(ContentUris.withAppendedId(ALBUM_URI, album_id),
	         		   projAlbum, 
	         		   null, 
	         		   null,
	         		   null);
	    		
	    		if (c!=null)
	    		{
	    			if (c.moveToFirst()) {
	    				Log.v(LOGTAG, "Record found. Building Album record");    				
	    				ret = buildAlbum(c);	    				
	    			} else {
	    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
	    			}	
		        } 
	    	}
	        finally
	        {
	            // Closing in finally releases the cursor whether buildAlbum returns or throws.
	            if(c != null) 
	            {   	           
	            	c.close();
	            }
	        }
		}
		return ret;
	}

	
	/**
	 * Returns one page of albums. Example: with startIndex 10, maxItems 5 and 12 rows, rows 10 and
	 * 11 are built, the loop runs past the end, and the estimated size is 12; with 30 rows, rows
	 * 10 to 14 are built and the sixth pass returns early with size 30.
	 */
	private static AlbumList getAlbumList(int startIndex, int maxItems, int sort)
	{
		Log.v(LOGTAG, "getAlbumList: startIndex - " + startIndex + " maxItems - " + maxItems);
		
		AlbumList ret = new AlbumList();
		
	
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

		try
		{	    		
			String sortClause = sortAlbumClause(sort);
					
			// Zeroed before the query so a null cursor leaves the size at 0.
			ret.setEstimatedResultSize(0);
			
			c = cr.query(ALBUM_URI,
        		   projAlbum, 
        		   null, 
        		   null,
        		   sortClause);
    		 
    		if (c!=null)
    		{
    			// moveToPosition returns false for a startIndex below 0 or at or beyond the row
    			// count, giving an empty page.
    			if (c.moveToPosition(startIndex)) {
    				
    				Log.v(LOGTAG, "Records found. Building Album list - Num Items found - " + c.getCount());   				
	    			int i = 0;
	    			while (!c.isAfterLast()) {
	    				Log.v(LOGTAG, "Getting album for item " + i);
	    				i++;
	    				// The counter is checked before building, so exactly maxItems records are
	    				// added; a maxItems of 0 returns an empty list that still carries the full
	    				// count.
	    				if (i > maxItems) {
	    					ret.setEstimatedResultSize(c.getCount());
	    					return ret;
	    				}
	    				Album album = buildAlbum(c);    	       		
		    	       	ret.add(album);
	    	       		c.moveToNext();
	    	        }    				
	    			ret.setEstimatedResultSize(c.getCount());
	    			Log.v(LOGTAG, "Returning listing");
    			} else {
    				// Still reports the full count, so a caller can tell a page past the end from
    				// an empty table.
    				ret.setEstimatedResultSize(c.getCount());
    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
    			}	
	        } 
    		
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	/**
	 * Same single-row flow as getAlbum: an unparsable id or a missing row returns null.
	 */
	private static Artist getArtist(String id)
	{
		Artist ret = null;
		
		// Convert type
		Long artist_id = covertToLong(id);
		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

		if (artist_id!=null)
		{
	    	try
	    	{	    		
	    		c = cr.query(ContentUris.withAppendedId(ARTIST_URI, artist_id),
	         		   projArtist, 
	         		   null, 
	         		   null,
	         		   null);
	    		
	    		if (c!=null)
	    		{
	    			if (c.moveToFirst()) {
	    				
	    				Log.v(LOGTAG, "Record found. Building Artist record");    				
	    				ret = buildArtist(c);
	    			} else {
	    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
	    			}	
		        } 
	    	}
	        finally
	        {
	            if(c != null) 
	            {   	           
	            	c.close();
	            }
	        }
		}
		
		return ret;
	}
	
	
	/**
	 * Same paging rules as getAlbumList, with artists sorted by sortArtistClause.
	 */
	private static ArtistList getArtistList(int startIndex, int maxItems, int sort)
	{
		Log.v(LOGTAG, "getArtistList: startIndex - " + startIndex + " maxItems - " + maxItems);

		ArtistList ret = new ArtistList();
		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

		try
		{	    		
			String sortClause = sortArtistClause(sort);
						
			ret.setEstimatedResultSize(0);
			
			c = cr.query(ARTIST_URI,
        		   projArtist, 
        		   null, 
        		   null,
        		   sortClause);
    		 
    		if (c!=null)
    		{
    			if (c.moveToPosition(startIndex)) {
    				
    				Log.v(LOGTAG, "Records found. Building Artist list - Num Items found - " + c.getCount());   				
	    			int i = 0;
	    			while (!c.isAfterLast()) {
	    				Log.v(LOGTAG, "Getting artist for item " + i);
	    				i++;
	    				if (i > maxItems) {
	    					ret.setEstimatedResultSize(c.getCount());
	    					return ret;
	    				}
	    				Artist artist = buildArtist(c);    	       		
		    	       	ret.add(artist);
	    	       		c.moveToNext();
	    	        }    				
	    			ret.setEstimatedResultSize(c.getCount());
	    			Log.v(LOGTAG, "Returning listing");
    			} else {
    				ret.setEstimatedResultSize(c.getCount());
    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
    			}	
	        } 
    		
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	
	/**
	 * Returns null for an unparsable id or missing row; otherwise the song gets its album art from
	 * its ALBUM_ID and its genre from the caller's id string, which is the same id appended to the
	 * URI.
	 */
	private static Song getSong(String id)
	{	
		
		Song ret = null;
		
		// Convert type
		Long song_id = covertToLong(id);		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

		if (song_id!=null)
		{
	    	try
	    	{	    		
	    		c = cr.query(ContentUris.withAppendedId(MEDIA_URI, song_id),
	         		   projMedia, 
	         		   null, 
	         		   null,
	         		   null);
	    		
	    		if (c!=null)
	    		{
	    			if (c.moveToFirst()) {
	    				Log.v(LOGTAG, "getSong - Record found. Building Song record");
	    				
	    				String albumArt = "";
	    				String genre = "";	    				
	    				
	    				String albumId = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
	    				
	    				// getAlbumArtForId returns null for a missing or negative album id, and
	    				// buildSong then leaves the art unset.
	    				albumArt = getAlbumArtForId(albumId);
	    				genre = getGenreForId(id);
	    				
	    				
	    				ret = buildSong(c, albumArt, genre);
	    			} else {
	    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
	    			}	
		        } 
	    	}
	        finally
	        {
	            if(c != null) 
	            {   	           
	            	c.close();
	            }
	        }
		}
		
		
		return ret;
	}
	
	/**
	 * Same paging rules as getAlbumList; when the is_sound column exists, only rows with is_sound
	 * = 0 are listed.
	 */
	private static SongList getSongList(int startIndex, int maxItems, int sort)
	{
		Log.v(LOGTAG, "getSongList: startIndex - " + startIndex + " maxItems - " + maxItems);

		SongList ret = new SongList();
		int androidVersion;
		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

		try
		{	    		
			String sortClause = sortSongClause(sort);
						
			ret.setEstimatedResultSize(0);
			

			// The version is only logged; the filter choice below depends on the column check
			// alone.
			androidVersion = android.os.Build.VERSION.SDK_INT;
			Log.v(LOGTAG, "androidVersion - " + androidVersion);
			// hasIsSoundColumn queries once per process, so later listings reuse its answer.
			if (hasIsSoundColumn()) {
				c = cr.query(MEDIA_URI,
            		   projMedia, 
            		   songListWhereClause, 
            		   null,
            		   sortClause);
			}
			else {
				c = cr.query(MEDIA_URI,
	            		   projMedia, 
	            		   null, 
	            		   null,
	            		   sortClause);
			}
    		 
    		if (c!=null)
    		{
    			if (c.moveToPosition(startIndex)) {
    				
    				Log.v(LOGTAG, "Records found. Building Song list - Num Items found - " + c.getCount());   				
	    			int i = 0;

	    			String albumId = "";
    				String genre = "";	    				
    				String albumArt = "";
    				// Album art cache local to this call, keyed by album id, so songs sharing an
    				// album cost one art query.
    				Map<String, String> albumIdPathMap = new HashMap<String, String>(c.getCount());
	    			
	    			while (!c.isAfterLast()) {
	    				Log.v(LOGTAG, "Getting song for item " + i);
	    				i++;
	    				if (i > maxItems) {
	    					ret.setEstimatedResultSize(c.getCount());
	    					return ret;
	    				}
	    				
	    				albumId = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
	    				
	    				// A cache miss queries the album table; only non-null results are stored,
	    				// so an album without art is queried again for each of its songs.
	    				albumArt = albumIdPathMap.get(albumId);
	    				if (albumArt == null) {
	    					albumArt = getAlbumArtForId(albumId);
	    					if (albumArt != null) {
	    						albumIdPathMap.put(albumId, albumArt);
	    					}
	    				}
	    				String id = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
	    				
	    				// The genre is queried per song with no cache, so a page of maxItems songs
	    				// runs up to maxItems genre queries.
	    				genre = getGenreForId(id);
	    				Song song = buildSong(c, albumArt, genre);
	    				
		    	       	ret.add(song);
	    	       		c.moveToNext();
	    	        }
	    			ret.setEstimatedResultSize(c.getCount());
	    			Log.v(LOGTAG, "Returning listing");
    			} else {
    				ret.setEstimatedResultSize(c.getCount());
    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
    			}	
	        } 
    		
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	
	/**
	 * Same single-row flow as getAlbum; buildPlaylist runs one more query to count the playlist's
	 * tracks.
	 */
	private static Playlist getPlaylist(String id)
	{		
		Playlist ret = null;
		
		// Convert type
		Long playlist_id = covertToLong(id);		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

		if (playlist_id!=null)
		{
	    	try
	    	{	    		
	    		c = cr.query(ContentUris.withAppendedId(PLAYLIST_URI, playlist_id),
	         		   projPlaylist, 
	         		   null, 
	         		   null,
	         		   null);
	    		
	    		if (c!=null)
	    		{	    			
	    			if (c.moveToFirst()) {	    				
	    				Log.v(LOGTAG, "Record found. Building getPlaylist record");
	    				ret = buildPlaylist(c);
	    			} else {
	    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
	    			}	
		        } 
	    	}
	        finally
	        {
	            if(c != null) 
	            {   	           
	            	c.close();
	            }
	        }
		}
		
		
		return ret;
	}
	
	
	/**
	 * Same paging rules as getAlbumList; each playlist built adds a member-count query through
	 * buildPlaylist.
	 */
	private static PlaylistList getPlaylistList(int startIndex, int maxItems, int sort)
	{
		Log.v(LOGTAG, "getPlaylistList: startIndex - " + startIndex + " maxItems - " + maxItems);	
		PlaylistList ret = new PlaylistList();
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

		try
		{	    		
			// For SORT_NATURAL this clause orders by playlist _ID rather than leaving the order to
			// the database.
			String sortClause = sortPlaylistClause(sort);
			
			ret.setEstimatedResultSize(0);
			
			
			c = cr.query(PLAYLIST_URI,
        		   projPlaylist, 
        		   null, 
        		   null,
        		   sortClause);
    		 
    		if (c!=null)
    		{
    			if (c.moveToPosition(startIndex)) {
    				
    				Log.v(LOGTAG, "Records found. Building Playlist list - Num Items found - " + c.getCount());   				
	    			int i = 0;
	    			while (!c.isAfterLast()) {
	    				Log.v(LOGTAG, "Getting playlist for item " + i);
	    				i++;
	    				if (i > maxItems) {
	    					ret.setEstimatedResultSize(c.getCount());
	    					return ret;
	    				}	    				
	    				Playlist playlist = buildPlaylist(c);
	    				ret.add(playlist);
	    	       		c.moveToNext();
	    	        }    				
	    			ret.setEstimatedResultSize(c.getCount());
	    			Log.v(LOGTAG, "Returning listing");
    			} else {
    				ret.setEstimatedResultSize(c.getCount());
    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
    			}	
	        } 
    		
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	/**
	 * Picks one filter by precedence: album id, then artist id, then free-text terms. The id
	 * filters use only their first term. Each free-text term adds one LIKE test on album, artist
	 * and title joined with ||, combined with OR; for example terms "love" and "blue" give two
	 * tests bound to "%love%" and "%blue%". Paging then follows getAlbumList.
	 */
	private static SongList getSongListBySearch(int startIndex, int maxItems, int sort, SearchQueryFilter sqf)
	{
		Log.v(LOGTAG, "getSongList: startIndex - " + startIndex + " maxItems - " + maxItems);

		SongList ret = new SongList();
		int androidVersion;
				
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

		
		ret.setEstimatedResultSize(0);
	
		try
		{	    		
			StringBuffer whereClause = new StringBuffer(30);
        	Vector<String> selectionArgs = new Vector<String>(30);
        	
        	/* Currently don't support searching with no query terms specified */
        	if (sqf == null) {
        		// A null filter returns the empty list with size 0 before any query.
        		return ret;
        	}
        	/* Start Query Terms */
			if (sqf.getFilterTerms(SearchQueryFilter.albumId).length != 0)	{

				String[] filterTerms = sqf.getFilterTerms(SearchQueryFilter.albumId);
				/* Album Id specified. Limit to the first one specified */
				whereClause.append(MediaStore.Audio.AudioColumns.ALBUM_ID + " = ? ");
				selectionArgs.add(filterTerms[0]);
			}
			else if (sqf.getFilterTerms(SearchQueryFilter.artistId).length != 0) {
				
				String[] filterTerms = sqf.getFilterTerms(SearchQueryFilter.artistId);
				/* Artist Id specified. Limit to the first one specified */
				whereClause.append(MediaStore.Audio.AudioColumns.ARTIST_ID + " = ? ");
				selectionArgs.add(filterTerms[0]);				
			}
			else if (sqf.getFilterTerms(SearchQueryFilter.Unqualified).length != 0) {
				String[] filterTerms = sqf.getFilterTerms(SearchQueryFilter.Unqualified);
				
				
				for(int i=0 ; i < filterTerms.length ; i++) {
            		
					if (whereClause.length()>0)
	                {
	        			whereClause.append(" OR ");
	                }	
                       
	        		// The three columns are concatenated before matching, so a term is found
	        		// anywhere in the joined text.
	        		whereClause.append(MediaStore.Audio.AudioColumns.ALBUM + "||" + 
                        		   MediaStore.Audio.AlbumColumns.ARTIST + "||" + 
                         		   MediaStore.Audio.AudioColumns.TITLE + " LIKE ?");                    			           	           
                // The % wildcards are added here, so callers pass bare terms.
                selectionArgs.add("%" + filterTerms[i] + "%");
				}                			
			}
			else {
				/* No valid filters specified */
				return ret;
			}
			
			androidVersion = android.os.Build.VERSION.SDK_INT;
			Log.v(LOGTAG, "androidVersion - " + androidVersion);
			// Appended after the filter terms, so the is_sound test is part of the same WHERE
			// clause text.
			if (hasIsSoundColumn()) {
				whereClause.append(" AND " + songListWhereClause + " ");
			}

			String sortClause = sortSongClause(sort);
			ret.setEstimatedResultSize(0);
			c = cr.query(MEDIA_URI, projMedia, 
         		   whereClause.toString(), 
         		   (String[]) selectionArgs.toArray(new String[selectionArgs.size()]),
         		   sortClause);
    		 
    		if (c!=null)
    		{
    			if (c.moveToPosition(startIndex)) {
    				
    				Log.v(LOGTAG, "Records found. Building Song list - Num Items found - " + c.getCount());   				
	    			int i = 0;

	    			String albumId = "";
    				String genre = "";	    				
    				String albumArt = "";
    				Map<String, String> albumIdPathMap = new HashMap<String, String>(c.getCount());
	    			
	    			while (!c.isAfterLast()) {
	    				Log.v(LOGTAG, "Getting song for item " + i);
	    				i++;
	    				if (i > maxItems) {
	    					ret.setEstimatedResultSize(c.getCount());
	    					return ret;
	    				}
	    				
	    				albumId = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
	    				
	    				albumArt = albumIdPathMap.get(albumId);
	    				if (albumArt == null) {
	    					albumArt = getAlbumArtForId(albumId);
	    					if (albumArt != null) {
	    						albumIdPathMap.put(albumId, albumArt);
	    					}
	    				}
	    				String id = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
	    				
	    				genre = getGenreForId(id);
	    				Song song = buildSong(c, albumArt, genre);
	    				
		    	       	ret.add(song);
	    	       		c.moveToNext();
	    	        }
	    			ret.setEstimatedResultSize(c.getCount());
	    			Log.v(LOGTAG, "Returning listing");
    			} else {
    				// Unlike getSongList, a start position past the end leaves the estimated size
    				// at 0.
    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
    			}	
	        } 
    		
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	
	/**
	 * Same paging as getAlbumList with photo sorting; a duration sort code throws AssertionError
	 * because bVideo is false, and a start position past the end leaves the size at 0.
	 */
	private static PhotoList getPhotoList(int startIndex, int maxItems, int sort)
	{
		Log.v(LOGTAG, "getPhotoList: startIndex - " + startIndex + " maxItems - " + maxItems);
		
		PhotoList ret = new PhotoList();
				
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

		try
		{	    		
			String sortClause = sortPhotoVideoClause(sort, false);
						
			ret.setEstimatedResultSize(0);
			
			
			c = cr.query(PHOTO_URI,
        		   projPhoto, 
        		   null, 
        		   null,
        		   sortClause);
    		 
    		if (c!=null)
    		{
    			if (c.moveToPosition(startIndex)) {
    				
    				Log.v(LOGTAG, "Records found. Building Photo list - Num Items found - " + c.getCount());   				
	    			int i = 0;
	    			
	    			Map<String, String> albumIdPathMap = new HashMap<String, String>(c.getCount());    			
	    			while (!c.isAfterLast()) {
	    				Log.v(LOGTAG, "Getting photo for item " + i);
	    				i++;
	    				if (i > maxItems) {
	    					ret.setEstimatedResultSize(c.getCount());
	    					return ret;
	    				}	    				
	    				Photo photo = buildPhoto(c);
	    				ret.add(photo);
	    	       		c.moveToNext();
	    	        }    				
	    			ret.setEstimatedResultSize(c.getCount());
	    			Log.v(LOGTAG, "Returning listing");
    			} else {    				
    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
    			}	
	        } 
    		
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	
	/**
	 * Returns an empty Video, not null, when the filter is null, has no usable term, or matches
	 * nothing. A video id takes precedence over a path, and only the first term is used. When the
	 * first query finds no row, a second query matches the DATA column against sdcardBaseFolder
	 * plus that same first term.
	 */
	private static Video getVideoBySearchQuery(SearchQueryFilter sqf)
	{
		Log.v(LOGTAG, "getVideoBySearchQuery");

		Video ret = new Video();
						
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

	
		try
		{	    		
		
			StringBuffer whereClause = new StringBuffer(30);
        	Vector<String> selectionArgs = new Vector<String>(30);
        
        	if(sqf == null) {
        		return ret;
        	}
        	
        	String[] filterTerms;
        	/* Start Query Terms */
			if (sqf.getFilterTerms(SearchQueryFilter.videoId).length != 0) 
			{
				/* Video Id specified */
				filterTerms = sqf.getFilterTerms(SearchQueryFilter.videoId);
				
				whereClause.append(MediaStore.Video.Media._ID + " = ? ");
				selectionArgs.add(filterTerms[0]);				
			}
			else if (sqf.getFilterTerms(SearchQueryFilter.path).length != 0) 
			{

				/* filename specified. Limit to the first one specified */
				filterTerms = sqf.getFilterTerms(SearchQueryFilter.path);
				
				whereClause.append(MediaStore.Video.Media.DATA + " = ? ");
				selectionArgs.add(filterTerms[0]);		
			}
			else {
				/* No valid filters specified */
				return ret;
			}
						
			c = cr.query(VIDEO_URI,
        		   projVideo, 
        		   whereClause.toString(),
        		   (String[]) selectionArgs.toArray(new String[selectionArgs.size()]),
        		   null);
    		 
    		// A null cursor skips the retry and returns the empty Video.
    		if (c!=null) {
    			
    			if (c.moveToFirst()) {	    				
    				Log.v(LOGTAG, "getVideoBySearchQuery - Record found. Building Video record");
    				ret = buildVideo(c);	    			
    			}
    			else {
    				/* Retry with the storage base folder prepended to the term. */
    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
    				filterTerms[0] = sdcardBaseFolder + filterTerms[0];
    				StringBuffer newWhereClause = new StringBuffer(30);
    	        	Vector<String> newSelectionArgs = new Vector<String>(30);
    	        	newWhereClause.append(MediaStore.Video.Media.DATA + " = ? ");
    				newSelectionArgs.add(filterTerms[0]);
    				// The first cursor is closed before being replaced, so the finally block
    				// closes only the retry cursor.
    				if (c != null) {
    					c.close();
    					c = null;
    				}
    				c = cr.query(VIDEO_URI,
    		        		   projVideo, 
    		        		   newWhereClause.toString(), 
    		        		   (String[]) newSelectionArgs.toArray(new String[newSelectionArgs.size()]),
    		        		   null);

    				if (c != null) {
						if (c.moveToFirst()) {
							Log.v(LOGTAG, "getVideoBySearchQuery - Record found. Building Video record");
	        				ret = buildVideo(c);	
	    				}
    				}
    			}
	        } 
    		
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	/**
	 * Matches a song by the first path term only; with no path term or no match it returns an
	 * empty Song. A miss retries with sdcardBaseFolder prepended, and a hit gets album art and
	 * genre looked up from the row's own ids.
	 */
	private static Song getSongBySearchQuery(SearchQueryFilter sqf)
	{
		Log.v(LOGTAG, "getSongBySearchQuery");

		Song ret = new Song();
				
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

	
		try
		{	    		
		
			StringBuffer whereClause = new StringBuffer(30);
        	Vector<String> selectionArgs = new Vector<String>(30);
        
        	if(sqf == null) {
        		return ret;
        	}
        	
        	String[] filterTerms;
        	/* Start Query Terms */
			if (sqf.getFilterTerms(SearchQueryFilter.path).length != 0) 
			{

				/* filename specified. Limit to the first one specified */
				filterTerms = sqf.getFilterTerms(SearchQueryFilter.path);
				
				whereClause.append(MediaStore.Audio.Media.DATA + " = ? ");
				selectionArgs.add(filterTerms[0]);		
			}
			else {
				/* No valid filters specified */
				return ret;
			}
						
			c = cr.query(MEDIA_URI,
        		   projMedia, 
        		   whereClause.toString(),
        		   (String[]) selectionArgs.toArray(new String[selectionArgs.size()]),
        		   null);
    		 
    		if (c!=null) {
    			
    			if (c.moveToFirst()) {	    				
    				Log.v(LOGTAG, "getSongBySearchQuery - Record found. Building Song record");
    				// Both lookups use ids read from this row, so they match the song found rather
    				// than the search term.
    				String albumArt = getAlbumArtForId(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)));	    				
    				String genre = getGenreForId(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns._ID)));	    				

    				ret = buildSong(c, albumArt, genre);	    			
    			}
    			else {
    				/* Retry with the storage base folder prepended to the path. */
    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
    				filterTerms[0] = sdcardBaseFolder + filterTerms[0];
    				StringBuffer newWhereClause = new StringBuffer(30);
    	        	Vector<String> newSelectionArgs = new Vector<String>(30);
    	        	newWhereClause.append(MediaStore.Audio.Media.DATA + " = ? ");
    				newSelectionArgs.add(filterTerms[0]);
    				if (c != null) {
    					c.close();
    					c = null;
    				}
    				c = cr.query(MEDIA_URI,
    		        		   projMedia, 
    		        		   newWhereClause.toString(), 
    		        		   (String[]) newSelectionArgs.toArray(new String[newSelectionArgs.size()]),
    		        		   null);

    				if (c != null) {
						if (c.moveToFirst()) {
							Log.v(LOGTAG, "getSongBySearchQuery - Record found. Building Song record");
		    				String albumArt = getAlbumArtForId(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)));	    				
		    				String genre = getGenreForId(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns._ID)));	    				

		    				ret = buildSong(c, albumArt, genre);	    			
	    				}
    				}
    			}
	        } 
    		
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	/**
	 * Matches a photo by the first path term only, retrying with sdcardBaseFolder prepended on a
	 * miss; with no usable term or no match it returns an empty Photo.
	 */
	private static Photo getPhotoBySearchQuery(SearchQueryFilter sqf)
	{
		Log.v(LOGTAG, "getPhotoBySearchQuery");

		Photo ret = new Photo();
						
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

		try
		{
			StringBuffer whereClause = new StringBuffer(30);
        	Vector<String> selectionArgs = new Vector<String>(30);
        
        	if(sqf == null) {
        		return ret;
        	}
        	
        	String[] filterTerms;
        	/* Start Query Terms */
			if (sqf.getFilterTerms(SearchQueryFilter.path).length != 0) 
			{

				/* filename specified. Limit to the first one specified */
				filterTerms = sqf.getFilterTerms(SearchQueryFilter.path);
				whereClause.append(MediaStore.Images.Media.DATA + " = ? ");
				selectionArgs.add(filterTerms[0]);		
			}
			else {
				/* No valid filters specified */
				return ret;
			}
				
			c = cr.query(PHOTO_URI,
        		   projPhoto, 
        		   whereClause.toString(), 
        		   (String[]) selectionArgs.toArray(new String[selectionArgs.size()]),
        		   null);
    		 
    		if (c!=null) {
    			
    			if (c.moveToFirst()) {	    				
    				Log.v(LOGTAG, "getPhotoBySearchQuery - Record found. Building Photo record");
    				ret = buildPhoto(c);	    			
    			}
    			else {
    				/* Retry with the storage base folder prepended to the path. */
    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
    				filterTerms[0] = sdcardBaseFolder + filterTerms[0];
    				StringBuffer newWhereClause = new StringBuffer(30);
    	        	Vector<String> newSelectionArgs = new Vector<String>(30);
    	        	newWhereClause.append(MediaStore.Images.Media.DATA + " = ? ");
    				newSelectionArgs.add(filterTerms[0]);
    				if (c != null) {
    					c.close();
    					c = null;
    				}
    				c = cr.query(PHOTO_URI,
    		        		   projPhoto, 
    		        		   newWhereClause.toString(), 
    		        		   (String[]) newSelectionArgs.toArray(new String[newSelectionArgs.size()]),
    		        		   null);

    				if (c != null) {
						if (c.moveToFirst()) {
							Log.v(LOGTAG, "getPhotoBySearchQuery - Record found. Building Photo record");
	        				ret = buildPhoto(c);	
	    				}
    				}
    			}
	        } 
    		
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	/**
	 * Same paging as getAlbumList with video sorting, so duration codes are accepted here; a start
	 * position past the end leaves the size at 0.
	 */
	private static VideoList getVideoList(int startIndex, int maxItems, int sort)
	{
		Log.v(LOGTAG, "getVideoList: startIndex - " + startIndex + " maxItems - " + maxItems);
		
		VideoList ret = new VideoList();
				
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

		try
		{	    		
			String sortClause = sortPhotoVideoClause(sort, true);
						
			ret.setEstimatedResultSize(0);
			
			
			c = cr.query(VIDEO_URI,
        		   projVideo,
        		   null,
        		   null,
        		   sortClause);
    		 
    		if (c!=null)
    		{
    			if (c.moveToPosition(startIndex)) {
    				
    				Log.v(LOGTAG, "Records found. Building Video list - Num Items found - " + c.getCount());   				
	    			int i = 0;
	    			
	    			Map<String, String> albumIdPathMap = new HashMap<String, String>(c.getCount());    			
	    			while (!c.isAfterLast()) {
	    				Log.v(LOGTAG, "Getting photo for item " + i);
	    				i++;
	    				if (i > maxItems) {
	    					ret.setEstimatedResultSize(c.getCount());
	    					return ret;
	    				}	    				
	    				Video photo = buildVideo(c);
	    				ret.add(photo);
	    	       		c.moveToNext();
	    	        }    				
	    			ret.setEstimatedResultSize(c.getCount());
	    			Log.v(LOGTAG, "Returning listing");
    			} else {    				
    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
    			}	
	        } 
    		
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	
	/**
	 * Counts photos or videos per calendar day of DATE_TAKEN. The first "filter" term must be
	 * "picture" or "video"; otherwise the result is empty. Example: three photos taken at 09:00
	 * and 18:00 of one day and 10:00 of the next give two items, sizes 2 and 1, and an estimated
	 * size of 2.
	 */
	private static ItemList getItemList(int groupBy, SearchQueryFilter sqf)
	{
		Log.v(LOGTAG, "getItemList: groupBy - " + groupBy);
				
		ItemList ret = new ItemList();
		
		ret.setEstimatedResultSize(0);
		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;	
		
		/* Qualifier is mandatory*/
		if (sqf == null) {
			return ret;
		}
		
		try
		{	    		
			Uri uri = null;
			
			String[] proj = null;
			if (sqf.getFilterTerms(SearchQueryFilter.filter).length != 0) {
								
				String sortClause;
				
				
				String[] filterTerm =  sqf.getFilterTerms(SearchQueryFilter.filter);
				
				if (filterTerm[0].equals(FILTER_PICTURE)) {
					
					uri = PHOTO_URI;
					proj = projPhotoByDate;											
					sortClause = sortPhotoVideoGroupByClause(groupBy, false);
					
				}
				else if (filterTerm[0].equals(FILTER_VIDEO)) {
					
					uri = VIDEO_URI;
					proj = projVideoByDate;													
					sortClause = sortPhotoVideoGroupByClause(groupBy, true);
				
				}
				else {
					return ret;
				}

				c = cr.query(uri,
					   proj, 
					   null, 
	        		   null,
	        		   sortClause);
					
					
				if (c!=null) {
					// Only GROUPBY_DATE_TAKEN reaches here, since any other groupBy already threw
					// in sortPhotoVideoGroupByClause.
					if (groupBy == GROUPBY_DATE_TAKEN) {
						
						Map<Long, Integer> dateNumItemsMap = new HashMap<Long, Integer>(c.getCount());
						// On an empty cursor isAfterLast is true at once, so the loop never runs
						// and the list stays empty.
						c.moveToFirst();
						
						/* Build up a Map of unique dates, and number of items with said date,
						 * for returning in the result.
						 */
						long dateTaken = 0;
						int numUniqueItems = 0; 
						while(!c.isAfterLast()) {
							
							if (filterTerm[0].equals(FILTER_PICTURE)) {								
								dateTaken = c.getLong(c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
							}
							else if (filterTerm[0].equals(FILTER_VIDEO)) {								
								dateTaken = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
							}
							
							// Rows with a negative date taken are left out of every count.
							if (dateTaken >= 0) {
								
								// Reduces the millisecond timestamp to the start of its day, so
								// all items of one day share a key.
								long dateKey = getUTCDateForItem(dateTaken);
								
								// Check if date already counted
								if(dateNumItemsMap.containsKey(dateKey)) {
									int numItems = dateNumItemsMap.get(dateKey);
									numItems++;
									dateNumItemsMap.put(dateKey, numItems);
								}
								else {
									dateNumItemsMap.put(dateKey, 1);
									numUniqueItems++;
								}
							}
							c.moveToNext();
						}
						
						// Now go an put in listing
						Set<Map.Entry<Long,Integer>> set = dateNumItemsMap.entrySet();						
						
						// Items follow HashMap iteration order, not the ascending sort of the
						// query.
						for(Map.Entry<Long, Integer> mapEntry: set) {
							Item item = new Item();
							// Keys are in milliseconds and items carry seconds, hence the division
							// by 1000.
							item.setDateTaken(mapEntry.getKey()/1000);
							item.setSize(mapEntry.getValue());
							ret.add(item);
						}
						
						// Equals the number of distinct days, which is also the number of items
						// added.
						ret.setEstimatedResultSize(numUniqueItems);
					}
				}
			}
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	
	/**
	 * Adds one day in seconds to the parsed start; when bMilliSeconds is true the sum is then
	 * scaled to milliseconds. Example: "1000" gives "87400" in seconds or "87400000" in
	 * milliseconds. A non-numeric start throws NumberFormatException from Long.valueOf.
	 */
	private static String getEndDate(String startDate, boolean bMilliSeconds) {
		
		long endDate;
		
		if (bMilliSeconds) {
			endDate = (Long.valueOf(startDate) + ONE_DAY_SECS) * 1000;
		}
		else {
			endDate = Long.valueOf(startDate) + ONE_DAY_SECS;
		}
		
		return String.valueOf(endDate);
	}
	
	
	/**
	 * Picks one filter by precedence: date taken, date added, date modified, title, file name,
	 * then free-text terms; each single-value filter uses its first term only. Date filters match
	 * a one-day range starting at the given second. Each free-text term adds three LIKE tests over
	 * path, display name and title, so two terms give six bound arguments. Paging follows
	 * getAlbumList, except a miss leaves the size at 0.
	 */
	private static PhotoList getPhotoListBySearch(int startIndex, int maxItems, int sort, SearchQueryFilter sqf)
	{
		Log.v(LOGTAG, "getPhotoList: startIndex - " + startIndex + " maxItems - " + maxItems);
					
		PhotoList ret = new PhotoList();
			
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;	
		
		ret.setEstimatedResultSize(0);
		
		try
		{	    		
			StringBuffer whereClause = new StringBuffer(30);
        	Vector<String> selectionArgs = new Vector<String>(30);
        	
        	/* Currently don't support searching with no query terms specified */
        	if (sqf == null) {
        		return ret;
        	}
        	
        	/* Start Query Terms */
			if (sqf.getFilterTerms(SearchQueryFilter.dateTaken).length != 0) 
			{
				/* Date taken specified (single value only, ie startdate = endate */
				String[] id = sqf.getFilterTerms(SearchQueryFilter.dateTaken);
				
				/* Convert epoch to millisecs for db entry*/
				long startDate = Long.valueOf(id[0]) * 1000;
				
				// DATE_TAKEN is compared in milliseconds, so both bounds are scaled. Example:
				// "1000" becomes BETWEEN 1000000 AND 87400000, and BETWEEN includes both ends.
				whereClause.append(MediaStore.Images.Media.DATE_TAKEN + " BETWEEN ? AND ?");
				selectionArgs.add(String.valueOf(startDate));
				selectionArgs.add(getEndDate(id[0], true));
			}
			else if (sqf.getFilterTerms(SearchQueryFilter.dateAdded).length != 0) {
				/* Date added specified (single value only, ie startdate = endate */
				String[] id = sqf.getFilterTerms(SearchQueryFilter.dateAdded);
				// Date added and modified are compared in seconds, so the term is bound as given
				// and the end is one day later in seconds.
				whereClause.append(MediaStore.Images.Media.DATE_ADDED + " BETWEEN ? AND ?");
				selectionArgs.add(id[0]);
				selectionArgs.add(getEndDate(id[0], false));				
			}
			else if (sqf.getFilterTerms(SearchQueryFilter.dateModified).length != 0) {
				/* Date modified specified (single value only, ie startdate = endate */
				String[] id = sqf.getFilterTerms(SearchQueryFilter.dateModified);
				whereClause.append(MediaStore.Images.Media.DATE_MODIFIED + " BETWEEN ? AND ?");
				selectionArgs.add(id[0]);
				selectionArgs.add(getEndDate(id[0], false));	
			}
			else if (sqf.getFilterTerms(SearchQueryFilter.title).length != 0) {

				String[] filterTerms = sqf.getFilterTerms(SearchQueryFilter.title);
				/* title specified. Limit to the first one specified */
				whereClause.append(MediaStore.Images.Media.TITLE + " = ? ");
				selectionArgs.add(filterTerms[0]);				
			}
			 else if (sqf.getFilterTerms(SearchQueryFilter.fileName).length != 0) {

				 String[] filterTerms = sqf.getFilterTerms(SearchQueryFilter.fileName);
				/* file name specified. Limit to the first one specified */
				whereClause.append(MediaStore.Images.Media.DISPLAY_NAME + " = ? ");
				selectionArgs.add(filterTerms[0]);				
			}
			else if (sqf.getFilterTerms(SearchQueryFilter.Unqualified).length != 0) {
				String[] filterTerms = sqf.getFilterTerms(SearchQueryFilter.Unqualified);	
				
				for(int i=0 ; i < filterTerms.length ; i++) {
            		
					if (whereClause.length()>0)
	                {
	        			whereClause.append(" OR ");
	                }	
					
					// The three LIKE tests of one term are joined with OR, and terms are joined
					// with OR too, so a row matches when any field contains any term.
					whereClause.append(MediaStore.Images.Media.DATA + " LIKE ? OR " + 
                						MediaStore.Images.Media.DISPLAY_NAME + " LIKE ? OR " +
                						MediaStore.Images.Media.TITLE + " LIKE ?");					                	
	        		
	        		               			           	           
					selectionArgs.add("%" + filterTerms[i] + "%");
					selectionArgs.add("%" + filterTerms[i] + "%");
					selectionArgs.add("%" + filterTerms[i] + "%");
				}   			
			}
			else {
				/* No valid filters specified */
				return ret;
			}
					
			// bVideo is false here, so a duration sort code throws AssertionError before the query
			// runs.
			String sortClause = sortPhotoVideoClause(sort, false);

			ret.setEstimatedResultSize(0);
			c = cr.query(PHOTO_URI, projPhoto, 
	         		   whereClause.toString(), 
	         		   (String[]) selectionArgs.toArray(new String[selectionArgs.size()]),
	         		   sortClause);
	    		 
	    		if (c!=null)
	    		{
	    			if (c.moveToPosition(startIndex)) {
	    				
	    				Log.v(LOGTAG, "Records found. Building Photo list - Num Items found - " + c.getCount());   				
		    			int i = 0;
		    			while (!c.isAfterLast()) {
		    				Log.v(LOGTAG, "Getting photo for item " + i);
		    				i++;
		    				if (i > maxItems) {
		    					ret.setEstimatedResultSize(c.getCount());
		    					return ret;
		    				}
		    				
		    				Photo photo = buildPhoto(c);
		    				ret.add(photo);
	    	       			c.moveToNext();
	    	        	}
		    			ret.setEstimatedResultSize(c.getCount());
		    			Log.v(LOGTAG, "Returning listing");
	    			} 
				else {
	    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
	    			}	
			}
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	/**
	 * Same filter precedence, date handling and paging as getPhotoListBySearch, applied to the
	 * video table with video sorting, so duration codes are accepted.
	 */
	private static VideoList getVideoListBySearch(int startIndex, int maxItems, int sort, SearchQueryFilter sqf)
	{
		Log.v(LOGTAG, "getVideoList: startIndex - " + startIndex + " maxItems - " + maxItems);
		
		VideoList ret = new VideoList();	
				
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;
		
		ret.setEstimatedResultSize(0);
		try
		{	    		
			StringBuffer whereClause = new StringBuffer(30);
        	Vector<String> selectionArgs = new Vector<String>(30);
        	
        	/* Currently don't support searching with no query terms specified */
        	if (sqf == null) {
        		return ret;
        	}
        	/* Start Query Terms */
			if (sqf.getFilterTerms(SearchQueryFilter.dateTaken).length != 0) 
			{
				/* Date taken specified (single value only, ie startdate = endate */
				String[] id = sqf.getFilterTerms(SearchQueryFilter.dateTaken);
				
				/* Convert epoch to millisecs for db entry*/
				long startDate = Long.valueOf(id[0]) * 1000;
				
				// Bounds are in milliseconds, matching the DATE_TAKEN scaling done in
				// getPhotoListBySearch.
				whereClause.append(MediaStore.Video.Media.DATE_TAKEN + " BETWEEN ? AND ?");
				selectionArgs.add(String.valueOf(startDate));
				selectionArgs.add(getEndDate(id[0], true));			
			}
			else if (sqf.getFilterTerms(SearchQueryFilter.dateAdded).length != 0) {
				/* Date added specified (single value only, ie startdate = endate */
				String[] id = sqf.getFilterTerms(SearchQueryFilter.dateAdded);
				whereClause.append(MediaStore.Video.Media.DATE_ADDED + " BETWEEN ? AND ?");
				selectionArgs.add(id[0]);
				selectionArgs.add(getEndDate(id[0], false));					
			}
			else if (sqf.getFilterTerms(SearchQueryFilter.dateModified).length != 0) {
				/* Date modified specified (single value only, ie startdate = endate */
				String[] id = sqf.getFilterTerms(SearchQueryFilter.dateModified);
				whereClause.append(MediaStore.Video.Media.DATE_MODIFIED + " BETWEEN ? AND ?");
				selectionArgs.add(id[0]);	
				selectionArgs.add(getEndDate(id[0], false));				
			}
			else if (sqf.getFilterTerms(SearchQueryFilter.title).length != 0) {

				String[] filterTerms = sqf.getFilterTerms(SearchQueryFilter.title);
				/* title specified. Limit to the first one specified */
				whereClause.append(MediaStore.Video.Media.TITLE + " = ? ");
				selectionArgs.add(filterTerms[0]);				
			}
			 else if (sqf.getFilterTerms(SearchQueryFilter.fileName).length != 0) {

				 String[] filterTerms = sqf.getFilterTerms(SearchQueryFilter.fileName);
				/* file name specified. Limit to the first one specified */
				whereClause.append(MediaStore.Video.Media.DISPLAY_NAME + " = ? ");
				selectionArgs.add(filterTerms[0]);				
			}
			else if (sqf.getFilterTerms(SearchQueryFilter.Unqualified).length != 0) {
				String[] filterTerms = sqf.getFilterTerms(SearchQueryFilter.Unqualified);	
				
						
				for(int i=0 ; i < filterTerms.length ; i++) {
            		
					if (whereClause.length()>0)
	                {
	        			whereClause.append(" OR ");
	                }	
					
	        		whereClause.append(MediaStore.Video.Media.DATA + " LIKE ? OR " + 
                						MediaStore.Video.Media.DISPLAY_NAME + " LIKE ? OR " +
                						MediaStore.Video.Media.TITLE + " LIKE ?");					                	
	        		
	        		               			           	           
	                selectionArgs.add("%" + filterTerms[i] + "%");
	                selectionArgs.add("%" + filterTerms[i] + "%");
	                selectionArgs.add("%" + filterTerms[i] + "%");
				}   			
			}
			else {
				/* No valid filters specified */
				return ret;
			}
						
			String sortClause = sortPhotoVideoClause(sort, true);

			ret.setEstimatedResultSize(0);
			c = cr.query(VIDEO_URI, projVideo, 
	         		   whereClause.toString(), 
	         		   (String[]) selectionArgs.toArray(new String[selectionArgs.size()]),
	         		   sortClause);
	    		 
	    		if (c!=null)
	    		{
	    			if (c.moveToPosition(startIndex)) {
	    				
	    				Log.v(LOGTAG, "Records found. Building Video list - Num Items found - " + c.getCount());   				
		    			int i = 0;
		    			while (!c.isAfterLast()) {
		    				Log.v(LOGTAG, "Getting video for item " + i);
		    				i++;
		    				if (i > maxItems) {
		    					ret.setEstimatedResultSize(c.getCount());
		    					return ret;
		    				}
		    				
		    				Video photo = buildVideo(c);
		    				ret.add(photo);
	    	       			c.moveToNext();
	    	        	}
		    			ret.setEstimatedResultSize(c.getCount());
		    			Log.v(LOGTAG, "Returning listing");
	    			} 
				else {
	    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
	   		}	
			}
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	/**
	 * A null column leaves the matching field at its default; a negative album count is skipped.
	 */
	private static Artist buildArtist(Cursor c) {

		Artist ret = new Artist();
					
    	String id = c.getString(c.getColumnIndex(MediaStore.Audio.Artists._ID));	    	
    	if (id != null) {
    		ret.setId(id);
    	}
    	
    	String name = c.getString(c.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST));	    	
    	if (name != null) {
    		ret.setName(name);
    	}
    	
    	int numAlbums = c.getInt(c.getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS));
    	if (numAlbums > -1) {
    		ret.setNumAlbums(numAlbums);	    
    	}
				
		return ret;
	}
	
	/**
	 * LAST_YEAR is stored as the release date; null id, title, artist or art leave those fields
	 * unset, while track count and release date are always set.
	 */
	private static Album buildAlbum(Cursor c)
	{
		Album ret = new Album();	
		
		
    	String id = c.getString(c.getColumnIndex(MediaStore.Audio.Albums._ID));	    	
    	if (id != null) {
    		ret.setId(id);
    	}
    	
    	String title = c.getString(c.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));	    	
    	if (title != null) {
    		ret.setTitle(title);
    	}
    	
    	String artist = c.getString(c.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST));	    	
    	if (artist != null) {
    		ret.setArtistName(artist);
    	}
    	
    	int numTracks = c.getInt(c.getColumnIndex(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS));    	
	    ret.setNumTracks(numTracks);
	    
	    long releaseDate = c.getLong(c.getColumnIndex(MediaStore.Audio.AlbumColumns.LAST_YEAR));
	    ret.setReleaseDate(releaseDate);
	    
	    String albumArt = c.getString(c.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
	    if (albumArt != null) {
    		ret.setAlbumArt(albumArt);
    	}
	    	    
	    
		return ret;
	}
	
	/**
	 * The album art and genre come from the caller's lookups, and a null for either leaves that
	 * field unset. Null text columns are skipped, while release date, duration, size and path are
	 * always set. A non-null IS_RINGTONE value triggers a check against the selected ringtone.
	 */
	private static Song buildSong(Cursor c, String albumArt, String genre)
	{
		Song ret = new Song();	
				
    	String id = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns._ID));	    	
    	
    	String albumId = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));	    	
    	if (albumId != null) {
    		ret.setAlbumId(albumId);
    	}
    	
    	String trackId = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.TRACK));	    	
    	if (trackId != null) {
    		ret.setTrackId(trackId);
    	}
    	
    	String title = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));	    	
    	if (title != null) {
    		ret.setTitle(title);
    	}
    	
    	String artistName = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));	    	
    	if (artistName != null) {
    		ret.setArtistName(artistName);
    	}
    	
    	String albumTitle = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));	    	
    	if (albumTitle != null) {
    		ret.setAlbumTitle(albumTitle);
    	}
    	
    	if (albumArt != null) {
    		ret.setAlbumArt(albumArt);
    	}
    	
    	if (genre != null) {
    		ret.setGenre(genre);
    	}
    	
    	
    	long releaseDate = c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR));
	    ret.setReleaseDate(releaseDate);
	    
	    long duration = c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
	    ret.setDuration(duration);
	    	    
	    int size = c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));	    	
	    ret.setSize(size);
	    
	    String songPath = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));

	    ret.setPath(songPath);
	    
	    String isRingtone = c.getString(c.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE));
	    if (isRingtone != null) {
	    	
	    		// On dual-SIM devices each of the three network keys is checked separately, so one
	    		// song can be flagged for several; otherwise a single check is flagged with an
	    		// empty key.
	    		if(SystemStatePlugin.isDualSim()) {
	    			if(SoundPlugin.isSelectedRingtone(songPath, "gsm", true))
	    				ret.setSelectedRingtone(true, "gsm");
	    			if(SoundPlugin.isSelectedRingtone(songPath, "cdma", true))
	    				ret.setSelectedRingtone(true, "cdma");
	    			if(SoundPlugin.isSelectedRingtone(songPath, "wcdma", true))
	    				ret.setSelectedRingtone(true, "wcdma");
	    		}
	    		else {
	    			if(SoundPlugin.isSelectedRingtone(songPath, true))
	    				ret.setSelectedRingtone(true,"");
	    		}
	    }
	    
	    return ret;
	}
			
	/**
	 * Runs one extra member query per playlist through getNumTracksInPlayList, so a page of N
	 * playlists costs N more queries.
	 */
	private static Playlist buildPlaylist(Cursor c)
	{
		Playlist ret = new Playlist();	

    	String id = c.getString(c.getColumnIndex(MediaStore.Audio.Playlists._ID));	    	
    	if (id != null) {
    		ret.setId(id);
    	}
    	
    	String name = c.getString(c.getColumnIndex(MediaStore.Audio.Playlists.NAME));	    	
    	if (name != null) {
    		ret.setName(name);
    	}
    	    
    	long playListId = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists._ID));
    	ret.setNumTracks(getNumTracksInPlayList(playListId));
    	    
	    return ret;
	}
	
	/**
	 * Negative dates and sizes are skipped; null text columns are left unset.
	 */
	private static Photo buildPhoto(Cursor c)
	{
		Photo ret = new Photo();
		
		String photoId = c.getString(c.getColumnIndex(MediaStore.Images.Media._ID));	    	
    	if (photoId != null) {
    		ret.setPhotoId(photoId);
    	}
		
    	String title = c.getString(c.getColumnIndex(MediaStore.Images.Media.TITLE));	    	
    	if (title != null) {
    		ret.setTitle(title);
    	}
    	
    	String displayName = c.getString(c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));	    	
    	if (displayName != null) {
    		ret.setDisplayName(displayName);
    	}
    	
    	long dateTaken = c.getLong(c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
    	if (dateTaken >= 0) {
    		// DATE_TAKEN is stored in milliseconds while date added and modified are in seconds,
    		// so this keeps all three in seconds; for example 1500000 becomes 1500.
    		dateTaken = dateTaken/1000; // Need units to be in seconds
    		ret.setDateTaken(dateTaken);
    	}
    	
    	long dateAdded = c.getLong(c.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
    	if (dateAdded >= 0) {
    		ret.setDateAdded(dateAdded);
    	}
    	
    	long dateModified = c.getLong(c.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
    	if (dateModified >= 0) {
    		ret.setDateModified(dateModified);
    	}
    	
    	String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));	    	
    	if (path != null) {
    		ret.setPath(path);
    	}
    	
    	int size = c.getInt(c.getColumnIndex(MediaStore.Images.Media.SIZE));	    	
    	if (size >=0 ) {
    		ret.setSize(size);
    	}
	    
	    return ret;
	}
	
	/**
	 * Same rules as buildPhoto, plus resolution parsing and duration; a negative parsed height or
	 * width is left unset.
	 */
	private static Video buildVideo(Cursor c) {
		
		Video ret = new Video();
			
    	String videoId = c.getString(c.getColumnIndex(MediaStore.Video.Media._ID));	    	
    	if (videoId != null) {
    		ret.setVideoId(videoId);
    	}
    	
    	// A null resolution skips width and height entirely.
    	String resolution = c.getString(c.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
    	if (resolution != null) {
    		Resolution resolutionVals = new Resolution();
    		resolutionVals = getHeightWidthFromResolution(resolution);
    		if (resolutionVals.height() >= 0) {
    			ret.setHeight(resolutionVals.height());
    		}
    		if (resolutionVals.width() >= 0) {
    			ret.setWidth(resolutionVals.width());
    		}
    	}
		
    	String title = c.getString(c.getColumnIndex(MediaStore.Video.Media.TITLE));	    	
    	if (title != null) {
    		ret.setTitle(title);
    	}
    	
    	String displayName = c.getString(c.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));	    	
    	if (displayName != null) {
    		ret.setDisplayName(displayName);
    	}
    	
    	long dateTaken = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
    	if (dateTaken >= 0) {
    		dateTaken = dateTaken/1000; // Need units to be in seconds
    		ret.setDateTaken(dateTaken);
    	}
    	long dateAdded = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
    	if (dateAdded >= 0) {
    		ret.setDateAdded(dateAdded);
    	}
    	
    	long dateModified = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
    	if (dateModified >= 0) {
    		ret.setDateModified(dateModified);
    	}
    	
    	String videoPath = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
    	// The path is set even when null, unlike the other text fields.
    	ret.setPath(videoPath);
    	
    	int size = c.getInt(c.getColumnIndex(MediaStore.Video.Media.SIZE));	    	
    	if (size >=0 ) {
    		ret.setSize(size);
    	}
    	
    	long duration = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DURATION));	    	
    	if (duration >=0 ) {
    		ret.setDuration(duration);
    	}
    	
    	return ret;
	}
	
	/**
	 * Splits on "x" with the first field as width and the second as height, trimming spaces; for
	 * example "1280 x 720" gives width 1280 and height 720. A non-numeric field sets both to -1,
	 * which buildVideo then skips.
	 */
	private static Resolution getHeightWidthFromResolution(String resolution)
	{
		Resolution ret = new Resolution();
		String tokenizerString = "x";
		
		String[] heightWidth = resolution.split(tokenizerString);
		
		if (heightWidth.length > 2) {
			Log.v(LOGTAG, "getHeightWidthFromResolution - Invalid value for resolution (too many fields) - " + resolution);
			ret.setHeight(-1);
			ret.setWidth(-1);			
		}
		
		try {
			ret.setWidth(Integer.parseInt(heightWidth[0].trim()));
			ret.setHeight(Integer.parseInt(heightWidth[1].trim()));
		}
		catch (NumberFormatException e) {
			Log.v(LOGTAG, "getHeightWidthFromResolution - Invalid value for resolution (non numeric) - " + resolution);
			ret.setHeight(-1);
			ret.setWidth(-1);
		}
						
		return ret;
	}
	
	
	/**
	 * Returns an ORDER BY fragment, or null for SORT_NATURAL so the database default order
	 * applies. COLLATE NOCASE makes name order ignore letter case. Any other code throws
	 * AssertionError, which the list methods do not catch.
	 */
	private static String sortArtistClause(int sort)
	{
		String ret = null;
		
		Log.v(LOGTAG, "sortArtistClause - sort = " + sort);
		if (sort == SORT_ARTIST_NAME_ASCENDING) {
			ret = MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE ASC";
		}
		else if (sort == SORT_ARTIST_NAME_DESCENDING) {
			ret = MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE DESC";
		}
		else if (sort == SORT_NATURAL) {
			/* Use the db default */
		}
		else {
			throw new AssertionError();
		}
		
		return ret;
	}
	
	/**
	 * Title sorts ignore case; release sorts use LAST_YEAR without a collation. SORT_NATURAL gives
	 * null, and other codes throw AssertionError.
	 */
	private static String sortAlbumClause(int sort)
	{
		String ret = null;
		
		Log.v(LOGTAG, "sortAlbumClause - sort = " + sort);
		if (sort == SORT_ALBUM_TITLE_ASCENDING) {
			ret = MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE ASC";
		}
		else if (sort == SORT_ALBUM_TITLE_DESCENDING) {
			ret = MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE DESC";
		}
		else if (sort == SORT_ALBUM_RELEASE_ASCENDING) {
			ret = MediaStore.Audio.AlbumColumns.LAST_YEAR + " ASC";
		}		
		else if (sort == SORT_ALBUM_RELEASE_DESCENDING) {
			ret = MediaStore.Audio.AlbumColumns.LAST_YEAR + " DESC";
		}		
		else if (sort == SORT_NATURAL) {	
			/* Use the db default */
		}
		else {
			throw new AssertionError();
		}
		
		return ret;
	}
	
	/**
	 * Title, artist and album sorts ignore case; SORT_NATURAL gives null, and codes outside the
	 * song range throw AssertionError.
	 */
	private static String sortSongClause(int sort)
	{
		String ret = null;
		
		Log.v(LOGTAG, "sortSongClause - sort = " + sort);
		if (sort == SORT_SONG_TITLE_ASCENDING) {
			ret = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC";
		}
		else if (sort == SORT_SONG_TITLE_DESCENDING) {
			ret = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE DESC";
		}
		else if (sort == SORT_SONG_ARTIST_ASCENDING) {
			ret = MediaStore.Audio.Media.ARTIST + " COLLATE NOCASE  ASC";
		}
		else if (sort == SORT_SONG_ARTIST_DESCENDING) {
			ret = MediaStore.Audio.Media.ARTIST + " COLLATE NOCASE DESC";
		}
		else if (sort == SORT_SONG_ALBUM_ASCENDING) {
			ret = MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE ASC";
		}
		else if (sort == SORT_SONG_ALBUM_DESCENDING) {
			ret = MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE DESC";
		}
		else if (sort == SORT_SONG_RELEASE_ASCENDING) {
			ret = MediaStore.Audio.Media.YEAR + " COLLATE NOCASE ASC";
		}
		else if (sort == SORT_SONG_RELEASE_DESCENDING) {
			ret = MediaStore.Audio.Media.YEAR + " DESC";
		}
		else if (sort == SORT_NATURAL) {
			/* Use the db default */
		}
		else {
			throw new AssertionError();
		}
		
		return ret;
	}
	
	/**
	 * SORT_NATURAL orders by playlist _ID here instead of returning null; name sorts ignore case,
	 * and other codes throw AssertionError.
	 */
	private static String sortPlaylistClause(int sort)
	{
		String ret = null;
		
		Log.v(LOGTAG, "sortPlaylistClause - sort = " + sort);
		if (sort == SORT_PLAYLIST_NAME_ASCENDING) {
			ret = MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE ASC";
		}
		else if (sort == SORT_PLAYLIST_NAME_DESCENDING) {
			ret = MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE DESC";
		}
		else if (sort == SORT_NATURAL) {
			ret = MediaStore.Audio.Playlists._ID;
		}
		else if (sort == SORT_NATURAL) {
			/* Use the db default */
		}
		else {
			throw new AssertionError();
		}
		
		return ret;
	}
	
	
	/**
	 * Builds the order clause for both photo and video queries from the image column names.
	 * Duration codes pass only when bVideo is true; for example code 27 with bVideo false reaches
	 * the final branch and throws AssertionError. SORT_NATURAL gives null.
	 */
	private static String sortPhotoVideoClause(int sort, boolean bVideo)
	{
		String ret = null;
		
		Log.v(LOGTAG, "sortPhotoVideoClause - sort = " + sort);
		if (sort == SORT_SIZE_ASCENDING) {
			ret = MediaStore.Images.Media.SIZE + " COLLATE NOCASE ASC";
		}
		else if (sort == SORT_SIZE_DESCENDING) {
			ret = MediaStore.Images.Media.SIZE + " COLLATE NOCASE DESC";
		}
		else if (sort == SORT_FILENAME_ASCENDING) {
			ret = MediaStore.Images.Media.DATA + " COLLATE NOCASE  ASC";
		}
		else if (sort == SORT_FILENAME_DESCENDING) {
			ret = MediaStore.Images.Media.DATA + " COLLATE NOCASE DESC";
		}
		else if (sort == SORT_TITLE_ASCENDING) {
			ret = MediaStore.Images.Media.TITLE + " COLLATE NOCASE ASC";
		}
		else if (sort == SORT_TITLE_DESCENDING) {
			ret = MediaStore.Images.Media.TITLE + " COLLATE NOCASE DESC";
		}
		else if (sort == SORT_DATETAKEN_ASCENDING) {
			ret = MediaStore.Images.Media.DATE_TAKEN + " COLLATE NOCASE ASC";
		}
		else if (sort == SORT_DATETAKEN_DESCENDING) {
			ret = MediaStore.Images.Media.DATE_TAKEN + " COLLATE NOCASE DESC";
		}
		else if (sort == SORT_DATEADDED_ASCENDING) {
			ret = MediaStore.Images.Media.DATE_ADDED + " COLLATE NOCASE  ASC";
		}
		else if (sort == SORT_DATEADDED_DESCENDING) {
			ret = MediaStore.Images.Media.DATE_ADDED + " COLLATE NOCASE DESC";
		}
		else if (sort == SORT_DATEMODIFIED_ASCENDING) {
			ret = MediaStore.Images.Media.DATE_MODIFIED + " COLLATE NOCASE ASC";
		}
		else if (sort == SORT_DATEMODIFIED_DESCENDING) {
			ret = MediaStore.Images.Media.DATE_MODIFIED + " COLLATE NOCASE DESC";
		}
		else if (sort == SORT_DURATION_ASCENDING && bVideo) {
			ret = MediaStore.Video.Media.DURATION + " COLLATE NOCASE ASC";
		}
		else if (sort == SORT_DURATION_DESCENDING && bVideo) {
			ret = MediaStore.Video.Media.DURATION + " COLLATE NOCASE DESC";
		}		
		else if (sort == SORT_NATURAL) {
			/* Use the db default */
		}
		else {
			throw new AssertionError();
		}
		
		return ret;
	}

	/**
	 * Accepts only GROUPBY_DATE_TAKEN and orders by date taken ascending; every other value throws
	 * AssertionError.
	 */
	private static String sortPhotoVideoGroupByClause(int groupBy, boolean bVideo)
	{
		String ret = null;
		
		Log.v(LOGTAG, "sortPhotoVideoGroupByClause - groupBy = " + groupBy);
		if (groupBy == GROUPBY_DATE_TAKEN) {
			ret = MediaStore.Images.Media.DATE_TAKEN + " COLLATE NOCASE ASC";
		}
		else {
			throw new AssertionError();
		}
		
		return ret;
	}
	

	/**
	 * Counts the playlist's member rows whose is_music is non-zero; a null cursor gives 0.
	 */
	private static int getNumTracksInPlayList(long playListId)
	{
		int ret = 0;
		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;
		
		try
		{	    		
			String wherePlayList = "is_music != 0 ";
			// The member URI is built per playlist id, and only getCount is used from the result.
			c = cr.query(
				      MediaStore.Audio.Playlists.Members.getContentUri("external", playListId) ,
				      null,
				      wherePlayList,
				      null,
				      null
				    );
    		 
    		if (c!=null) {
    			ret = c.getCount();
	        } 
    		
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
		return ret;
	}
	
	
	/**
	 * Takes milliseconds, reads year, month and day with a GregorianCalendar in the default time
	 * zone, and rebuilds a date at midnight of that day. The deprecated Date constructor counts
	 * years from 1900 and takes the zero-based month that Calendar.MONTH already returns. Two
	 * items at 09:00 and 23:00 of one day give the same result.
	 */
	private static long getUTCDateForItem(long dateTaken) {
		
		long ret;
		
		// input is in millisecs
		Date date = new Date(dateTaken);
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		
		// Now create a date object with just the date component, ie ignore all time.
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		Date newDate = new Date(year - 1900, month, day);
		
		ret = newDate.getTime();
		return ret;
	}
	
	/**
	 * Returns the name of the first genre row for the song, or null when the id does not parse, no
	 * genre row exists, or the cursor is null.
	 */
	private static String getGenreForId(String songId)
	{
		String ret = null;
		// Convert type
				Long song_id = covertToLong(songId);
		
				ContentResolver cr = SwiftService.instance().getContentResolver();
				Cursor c = null;

				if (song_id==null) {
					return ret;
				}
				
		    	try
		    	{	    		
		    		// The genre URI takes an int, so the parsed long is narrowed with intValue.
		    		c = cr.query(MediaStore.Audio.Genres.getContentUriForAudioId("external", song_id.intValue()),
		         		   projGenre, 
		         		   null, 
		         		   null,
		         		   null);
		    		
		    		if (c!=null)
		    		{
		    			if (c.moveToFirst()) {
		    				Log.v(LOGTAG, "Record found. Retrieving Genre");
		    				ret = c.getString(c.getColumnIndex(MediaStore.Audio.Genres.NAME));		    				
		    			} else {
		    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
		    				ret = null;
		    			}	
			        } 
		    	}
		        finally
		        {
		            if(c != null) 
		            {   	           
		            	c.close();
		            }
		        }
			
		return ret;
	}
	
	/**
	 * Returns the album's art path, or null when the id is null, unparsable or negative, or no row
	 * is found.
	 */
	private static String getAlbumArtForId(String albumId)
	{
		String ret = null;								
		
		// Convert type
		Long album_id = covertToLong(albumId);
		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;

		if (album_id==null || album_id < 0) {
				return ret;
		}
		
    	try
    	{	    		
    		c = cr.query(ContentUris.withAppendedId(ALBUM_URI, album_id),
         		   projAlbumArt, 
         		   null, 
         		   null,
         		   null);
    		
    		if (c!=null)
    		{
    			if (c.moveToFirst()) {
    				Log.v(LOGTAG, "Record found. Retrieving Path");
    				ret = c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));	    				
    			} else {
    				Log.v(LOGTAG, "cursor.moveToFirst() failed. No results or error");
    				ret = null;
    			}	
	        } 
    	}
        finally
        {
            if(c != null) 
            {   	           
            	c.close();
            }
        }
	
	return ret;
	}
	
	
	
	/**
	 * Returns null for null, empty or non-numeric input; callers treat null as "skip the query".
	 * Example: "42" gives 42, while "4a" and " 42" give null because parseLong accepts no spaces.
	 */
	private static Long covertToLong(String id) {
		
		Long ret = null;
		try {
			if (id == null || id.length() == 0) {
				ret = null;
			}
			else {
				ret = Long.parseLong(id);
			}
		} catch (NumberFormatException e) {
			ret = null;
		}
		return ret;
	}
	
	
	/* Trigger the media scanner to scan the given file for metadata. */
	private static void consumeFile(String path, boolean sync) throws InterruptedException {
		
		// Asks the media scanner to scan the path. On API levels 8 to 13 it dispatches twice,
		// first with sdcardBaseFolder prepended and then with the plain path; otherwise it
		// dispatches once. With sync true it waits on the scanner object for up to 2000 ms.
		MediaScannerRequest scanner = new MediaScannerRequest();
		
		// Reads the version from the string field and parses it to an int.
		int androidVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		Log.v(LOGTAG, "androidVersion - " + androidVersion);
		
		if (androidVersion > 7 && androidVersion < 14) {
			scanner.setPath(sdcardBaseFolder + path);
			scanner.dispatch();
			scanner.setPath(path);
		}
		else {
			scanner.setPath(path);
		}
		
		scanner.dispatch();
		
		
		// wait must be called while holding the scanner's monitor, or it throws
		// IllegalMonitorStateException; it returns on a notify or after the timeout.
		if(sync) {
			synchronized(scanner) {
				final long timeout = 2000;
				scanner.wait(timeout);
			}
		}

		Log.v(LOGTAG, "########## ALL DONE");
		
    }
	
	
	/**
	 * Chooses the media-type helper by fileType; any other value only logs and deletes nothing.
	 */
	private static void removeFile(String path, int fileType) throws SwiftException, SecurityException{
	
		if (fileType == TYPE_AUDIO) {
			removeAudioFile(path);
		}
		else if (fileType == TYPE_IMAGE) {
			removeImageFile(path);
		}
		else if (fileType == TYPE_VIDEO) {
			removeVideoFile(path);
		}
		else {
			Log.v(LOGTAG, "removeFile: No Matching File Request");
		}
	}
	
	/**
	 * The file is moved on disk first; if renameTo fails, a SwiftException is thrown and the media
	 * store is left unchanged. On success the rows for the old path are rewritten for the given
	 * type; an unknown type leaves the moved file with its old rows.
	 */
	private static void renameFile(String src, String dest, int fileType) throws SwiftException, SecurityException {
	
		File sourceFile = new File(src);
		File destFile = new File(dest);
		if (!sourceFile.renameTo(destFile)) {
			throw new SwiftException("renameFile : Couldn't rename the file - " + src);
		}
		{
			Log.v(LOGTAG, "renameFile: Renamed the file - " + src + " to " + dest);
		}
		
		if (fileType == TYPE_AUDIO) {
			renameAudioFile(src, dest);
		}
		else if (fileType == TYPE_IMAGE) {
			renameImageFile(src, dest);
		}
		else if (fileType == TYPE_VIDEO) {
			renameVideoFile(src, dest);
		}
		else {
			Log.v(LOGTAG, "renameFile: No Matching File Request");
		}
	}
	
	/**
	 * Finds audio rows by the old path and, when none match, retries with sdcardBaseFolder
	 * prepended and uses that prefixed path in the update. Every row found triggers an update of
	 * all rows with that path, so one pass already covers duplicates. The cache is invalidated
	 * whenever the first query returns a cursor, even when no row matched.
	 */
	private static void renameAudioFile(String src, String dest) throws SwiftException, SecurityException {
		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		String whereVal = src;
		Cursor c = null;
		// Update the entry in the DB
		
		try {
						
			String[] cols = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA };

	        String selection = MediaStore.Audio.Media.DATA + " = ?";
				
			c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, selection, new String[] {src}, null);
						
			if (c != null) {
				// Zero rows for the bare path triggers the prefixed retry; the first cursor is
				// closed before being replaced.
				if (c.getCount() == 0) {
					// There may be a problem with /mnt being prepended
					// Try it and see
					c.close();
					whereVal = sdcardBaseFolder + src;
					c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, selection, new String[] {whereVal}, null);
					whereVal = sdcardBaseFolder + src;
					if (c != null) {
						Log.v(LOGTAG, "renameAudioFile: mnt - rows -  " + c.getCount());
					}
				}
				if (c != null) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Audio.Media.DATA, dest);
						// The update matches on the path in whereVal, not on the row id read by
						// the cursor.
						int rowsRenamed = cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, renameWhereAudioClause, new String[] {whereVal});
						Log.v(LOGTAG, "renameAudioFile: rows - " + rowsRenamed);
						c.moveToNext();
					}
									
					Log.v(LOGTAG, "renameAudioFile: Done");
				}
				Log.v(LOGTAG, "renameAudioFile: Invalidating Cache");
				invalidateCache();
			}
		}
		finally
		{
			if (c != null) c.close();
		}
	}
	
	/**
	 * Same lookup, prefixed retry, update and cache invalidation as renameAudioFile, applied to
	 * the video table.
	 */
	private static void renameVideoFile(String src, String dest) throws SwiftException, SecurityException {
		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		String whereVal = src;
		Cursor c = null;
		// Update the entry in the DB
		
		try {
						
			String[] cols = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };

	        String selection = MediaStore.Video.Media.DATA + " = ?";
				
			c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, selection, new String[] {src}, null);
						
			if (c != null) {
				if (c.getCount() == 0) {
					// There may be a problem with /mnt being prepended
					// Try it and see
					c.close();
					whereVal = sdcardBaseFolder + src;
					c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, selection, new String[] {whereVal}, null);
					whereVal = sdcardBaseFolder + src;
					if (c != null) {
						Log.v(LOGTAG, "renameVideoFile: mnt - rows -  " + c.getCount());
					}
				}
				if (c != null) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Video.Media.DATA, dest);
						int rowsRenamed = cr.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, renameWhereVideoClause, new String[] {whereVal});
						Log.v(LOGTAG, "renameVideoFile: rows - " + rowsRenamed);
						c.moveToNext();
					}
									
					Log.v(LOGTAG, "renameVideoFile: Done");
				}
				Log.v(LOGTAG, "renameVideoFile: Invalidating Cache");
				invalidateCache();
			}
		}
		finally
		{
			if (c != null) c.close();
		}
	}
	
	/**
	 * Same lookup, prefixed retry, update and cache invalidation as renameAudioFile, applied to
	 * the image table.
	 */
	private static void renameImageFile(String src, String dest) throws SwiftException, SecurityException {
		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		String whereVal = src;
		Cursor c = null;
		// Update the entry in the DB
		
		try {
						
			String[] cols = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };

	        String selection = MediaStore.Images.Media.DATA + " = ?";
				
			c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, selection, new String[] {src}, null);
						
			if (c != null) {
				if (c.getCount() == 0) {
					// There may be a problem with /mnt being prepended
					// Try it and see
					c.close();
					whereVal = sdcardBaseFolder + src;
					c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, selection, new String[] {whereVal}, null);
					whereVal = sdcardBaseFolder + src;
					if (c != null) {
						Log.v(LOGTAG, "renameImageFile: mnt - rows -  " + c.getCount());
					}
				}
				if (c != null) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, dest);
						int rowsRenamed = cr.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, renameWhereImageClause, new String[] {whereVal});
						Log.v(LOGTAG, "renameImageFile: rows - " + rowsRenamed);
						c.moveToNext();
					}
									
					Log.v(LOGTAG, "renameImageFile: Done");
				}
				Log.v(LOGTAG, "renameImageFile: Invalidating Cache");
				invalidateCache();
			}
		}
		finally
		{
			if (c != null) c.close();
		}
	}
	
	
	/**
	 * Finds audio rows by path, retrying with sdcardBaseFolder prepended; for each row it deletes
	 * that row by _ID and then deletes the file at the unprefixed path. If no row was deleted, the
	 * file is deleted directly. A failed file delete throws SwiftException before invalidateCache
	 * runs; a null first cursor skips everything.
	 */
	private static void removeAudioFile(String path) throws SwiftException, SecurityException {
		
		
		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		Cursor c = null;
		// Remove the entry from the DB
		int rowsDeleted = 0;
		try {
									
			String[] cols = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA };

	        String selection = MediaStore.Audio.Media.DATA + " = ?";
				
			c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, selection, new String[] {path}, null);
						
			if (c != null) {
				if (c.getCount() == 0) {
					// There may be a problem with /mnt being prepended
					// Try it and see
					c.close();
					c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, selection, new String[] {sdcardBaseFolder + path}, null);
					if (c != null) {
						Log.v(LOGTAG, "removeAudioFile: mnt - rows -  " + c.getCount());
					}
				}
				if (c != null) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						String keyCol = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
						String songId = c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));
						rowsDeleted = cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + " IN (" + songId + ")", null);
						Log.v(LOGTAG, "removeAudioFile: rows - " + rowsDeleted);
						
						// Still need to delete the file if it exists
						File f = new File(path);
						if (!f.delete()) {
							throw new SwiftException("Couldn't delete the file - " + path);
						}
						
						c.moveToNext();
					}
									
					Log.v(LOGTAG, "removeAudioFile: Done");
				}
				// This fallback covers paths the media store does not know, so the file is still
				// removed from disk.
				if (rowsDeleted == 0) {
					File f = new File(path);
					if (!f.delete()) {
						throw new SwiftException("Couldn't delete the file - " + path);
					}
				}
				Log.v(LOGTAG, "removeAudioFile: Invalidating Cache");
				invalidateCache();
			}
		}
		finally
		{
			if (c != null) c.close();
		}
	}
	
	/**
	 * Deletes only the first row matching the path, with the same prefixed retry, and then that
	 * row's thumbnail rows. When a row is deleted, this method does not delete the file itself;
	 * when none is, it deletes the file and throws SwiftException on failure.
	 */
	private static void removeImageFile(String path) throws SwiftException, SecurityException {
		
				
		ContentResolver cr = SwiftService.instance().getContentResolver();
		String[] cols = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		int rowsDeleted = 0;
		Cursor c = null;
		// Remove the entry from the DB
		try {
			c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				cols, 
				MediaStore.Images.Media.DATA + " = ?",
				new String[] {path},
				null);
			// A null first cursor skips the retry and the row delete, so the method falls through
			// to deleting the file directly.
			if (c != null && c.getCount() == 0) {
				// There may be a problem with /mnt being prepended
				// Try it and see
				c.close();
				String selection = MediaStore.Images.Media.DATA + " = ?";
				c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, selection, new String[] {sdcardBaseFolder + path}, null);
				Log.v(LOGTAG, "removeImageFile: mnt - rows -  " + c);
			}
						
			if (c != null) {
				c.moveToFirst();
				if (c.getCount() > 0) {
					String keyCol = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
					String fileId = c.getString(c.getColumnIndex(MediaStore.Images.Media._ID));
	            	rowsDeleted = cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
	            							MediaStore.Images.Media._ID + " IN (\"" + fileId + "\")",
	            							null);
		
	            	Log.v(LOGTAG, "removeImageFile: Num rows removed - " + rowsDeleted);

	            	// Also remove the thumbnail entries for the file
	            	removeThumbnail(fileId);
	            	
	            	Log.v(LOGTAG, "Exiting DB Delete");
	
				}
			}
				
			// Reached with rowsDeleted 0 when no row matched or the cursor was null.
			if (rowsDeleted == 0) {
									
				File f = new File(path);
				if (!f.delete()) {
					throw new SwiftException("removeImageFile : Couldn't delete the file - " + path);
				}
			}
			
			Log.v(LOGTAG, "removeVideoFile: Invalidating Cache");
			invalidateCache();				
		}
		finally
		{
			if (c != null) c.close();
		}
	}
	
	
	/**
	 * Same as removeImageFile for the video table, except a null first cursor skips everything,
	 * including the direct file delete and invalidateCache.
	 */
	private static void removeVideoFile(String path) throws SwiftException, SecurityException {
				
		ContentResolver cr = SwiftService.instance().getContentResolver();
		String[] cols = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
		int rowsDeleted = 0;
		Cursor c = null;
		// Remove the entry from the DB
		try {
			c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					cols, 
					MediaStore.Video.Media.DATA + " = ?",
					new String[] {path},
					null);
			if (c != null) {
				if (c.getCount() == 0) {
					// There may be a problem with /mnt being prepended
					// Try it and see
					c.close();
					String selection = MediaStore.Video.Media.DATA + " = ?";
					c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, selection, new String[] {sdcardBaseFolder + path}, null);
					Log.v(LOGTAG, "removeVideoFile: mnt - rows -  " + c);
				}
				if (c != null) {
					c.moveToFirst();
					if (c.getCount() > 0) {
						String keyCol = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
						String fileId = c.getString(c.getColumnIndex(MediaStore.Video.Media._ID));
						rowsDeleted = cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,  
									MediaStore.Video.Media._ID + " IN (\"" + fileId + "\")",
									null);
						Log.v(LOGTAG, "removeVideoFile: rows - " + rowsDeleted);
					
						// Also remove the thumbnail entries for the file
						removeThumbnail(fileId);
						Log.v(LOGTAG, "removeVideoFile: Exiting DB Delete");
					}
				}
				if (rowsDeleted == 0) {
					File f = new File(path);
					if (!f.delete()) {
						throw new SwiftException("removeImageFile : Couldn't delete the file - " + path);
					}
				}
				Log.v(LOGTAG, "removeVideoFile: Invalidating Cache");
				invalidateCache();
			}
		}
		finally
		{
			if (c != null) c.close();
		}
	}
	
	
	
	/**
	 * Deletes the rows of the image thumbnail table whose IMAGE_ID equals the given id and logs
	 * the count.
	 */
	private static void removeThumbnail(String imageId) {
		
		Log.v(LOGTAG, "removeThumbnail");
		
		ContentResolver cr = SwiftService.instance().getContentResolver();
		int rows = cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Thumbnails.IMAGE_ID + " IN (\"" + imageId + "\")", null);
		Log.v(LOGTAG, "removeThumbnail: Num rows removed - " + rows);
	}
	
	
	private static void runMediaScanner(boolean synchronous) throws InterruptedException {
		
		Log.v(LOGTAG, "runMediaScanner - done");
	}
	
	
	/** Plugin unload callback */
	@SuppressWarnings("unused")
	private static void pluginUnloading() throws InterruptedException 
	{
		// Dropping the observer references here, before collecting peers, leaves this class
		// holding none of them.
		Log.v(LOGTAG, "Java pluginUnloading called; calling garbage collector");
		albumObserver = null;
		artistObserver = null;
		songObserver = null;
		playlistObserver = null;
		photoObserver = null;
		videoObserver = null;
		
		refCounter.garbageCollectPeers();
		Log.v(LOGTAG, "Java pluginUnloading: garbage collector call finished");
	}
	
	
	/**
	 * Loads the native library from the app's files folder, creates the six content observers,
	 * registers the receiver for media mount and unmount, and on API 16 and later switches
	 * sdcardBaseFolder to the storage path used by the path retries.
	 */
	private static void pluginLoading() {
		Log.v(LOGTAG, "Java ContentPlugin loading called...");
		// System.load needs an absolute path, which getFileStreamPath resolves inside the app's
		// private files folder.
		System.load(Swift.getApplicationContext().getFileStreamPath("libsoundplugin.so").getAbsolutePath());
		albumObserver = new AlbumContentObserver();
		artistObserver = new ArtistContentObserver();
		songObserver = new SongContentObserver();
		playlistObserver = new PlaylistContentObserver();
		photoObserver = new PhotoContentObserver();
		videoObserver = new VideoContentObserver();

		 Log.v(LOGTAG,"ContentPlugin Adding Intent Filters...");
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		 intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		 // Media mount broadcasts carry a file URI, and an IntentFilter with no data scheme
		 // matches only intents without data, so this scheme is needed for the receiver to fire.
		 intentFilter.addDataScheme("file");

		 Swift.getApplicationContext().registerReceiver(confirmationReceiver, intentFilter);
		 
		
		 int androidVersion = getSDKVersion();
		 // Only on API 16 and later is the base folder replaced; earlier versions keep the mount
		 // path set at class load.
		 if (androidVersion >= 16) {
		 	sdcardBaseFolder = PathSettings.getStoragePath();
		 }
			
	}
	
	private static int getSDKVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
	 
	
	/**
	 * Checks once per process whether the media table has an is_sound column by scanning the
	 * column names of an unfiltered query. The flag is set to false before querying, so a null
	 * cursor or an SQLiteException leaves false cached for all later calls. The method is
	 * synchronized so concurrent first calls run the check once.
	 */
	private synchronized static boolean hasIsSoundColumn() {
		if (_hasIsSoundColumn == null) {
			_hasIsSoundColumn = new Boolean(false);
			ContentResolver cr = SwiftService.instance().getContentResolver();
			Cursor c = null;

			try {
				c = cr.query(MEDIA_URI, null, null, null, null);
				if ( c != null ) {
					for ( int i=0; i < c.getColumnCount(); i++ ) {
						if ( c.getColumnName(i).equals(IS_SOUND_FIELD) ) {
							_hasIsSoundColumn = new Boolean(true);
							break;
						}
					}
				} else {
					Log.w(LOGTAG, "hasIsSoundColumn query returned null cursor");
				}
			} catch ( SQLiteException sqle ) {
				Log.w(LOGTAG, "hasIsSoundColumn SQLiteException: " + sqle.getMessage());
			} finally {
				if (c != null) c.close();
				Log.v(LOGTAG, "hasIsSoundColumn: " + _hasIsSoundColumn.toString());
			}
		}
		return _hasIsSoundColumn.booleanValue();
	}

	
	
}
