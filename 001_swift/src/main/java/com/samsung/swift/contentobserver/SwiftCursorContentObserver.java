/*
 * Base for observers that watch a content URI. The constructor registers an Android
 * ContentObserver for the URI and its descendants with the service's content resolver. Change
 * callbacks run on the service's main looper and are forwarded to the subclass's onChange.
 * Unregistration happens only in finalize, so the registration lasts until the garbage collector
 * finalizes this object.
 */
package com.samsung.swift.contentobserver;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.samsung.swift.service.SwiftService;

public abstract class SwiftCursorContentObserver extends SwiftContentObserver {

    public static final String LOGTAG = SwiftCursorContentObserver.class.getSimpleName();

    private final ContentObserver contentObserver;

    protected SwiftCursorContentObserver(Uri uri) {
		super();
        Log.d(LOGTAG, this.getClass().getName() + " is being created");

		SwiftService service = SwiftService.instance();
        // A handler on the main looper delivers change callbacks on that thread, whatever thread
        // runs this constructor.
        final Handler handler = new Handler(service.getMainLooper());
        
        final SwiftCursorContentObserver observer = this;

            contentObserver =
              new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // The subclass hook receives no selfChange flag and no URI, so it must
                    // re-query whatever it needs.
                    observer.onChange();
                }
              };
        
        SwiftService.instance().getContentResolver()
           .registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void finalize() throws Throwable {
    	Log.d(LOGTAG, this.getClass().getName() + " is being destroyed");

    	// A RuntimeException while unregistering is logged, so super.finalize still runs.
    	try {
	      SwiftService.instance().getContentResolver()
	        .unregisterContentObserver(contentObserver);
    	} catch (RuntimeException e) {
    		Log.e(LOGTAG, "Exception during finalize of " + this.getClass() + " while calling unregisterContentObserver", e);
    	}

	    super.finalize();
    }

    protected abstract void onChange();
}
