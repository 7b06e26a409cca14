/*
 * Watches the external-storage playlists table of the media store. On every change reported by the
 * base observer, it calls ContentPlugin.invalidateCache and logs the event.
 */
package com.samsung.swift.service.content;

import android.provider.MediaStore;
import android.util.Log;

import com.samsung.swift.contentobserver.SwiftCursorContentObserver;

public class PlaylistContentObserver extends SwiftCursorContentObserver {
    
    public static final String LOGTAG = PlaylistContentObserver.class.getSimpleName();
    
    public PlaylistContentObserver() {
        super(MediaStore.Audio.Playlists.getContentUri("external"));
    }

    @Override
    protected void onChange() {
        ContentPlugin.invalidateCache();
        Log.d(LOGTAG, "Something changed in the content plugin database");
    }
}
