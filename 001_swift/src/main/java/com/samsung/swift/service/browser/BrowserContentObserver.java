/*
 * Listens for changes to the browser bookmarks content URI and, on each change, invalidates the
 * browser plugin's cache and logs the event.
 */
package com.samsung.swift.service.browser;

import android.provider.Browser;
import android.util.Log;

import com.samsung.swift.contentobserver.SwiftCursorContentObserver;

public class BrowserContentObserver extends SwiftCursorContentObserver {

    public static final String LOGTAG = BrowserContentObserver.class.getSimpleName();

    public BrowserContentObserver()
    {
        // Passes the bookmarks URI to the base observer, which reports changes there through
        // onChange().
        super(Browser.BOOKMARKS_URI);
    }

    // Gets called when anything requested to the registered URIs is changed/added/deleted
    @Override
    protected void onChange()
    {
        BrowserPlugin.invalidateCache();
        Log.d(LOGTAG, "Something changed in the browser plugin database");
    }
}
