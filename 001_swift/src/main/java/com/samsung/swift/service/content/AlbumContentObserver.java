/*
 * Watches the external-storage albums table of the media store. On every change reported by the
 * base observer, it calls ContentPlugin.invalidateCache and logs the event.
 */
package com.samsung.swift.service.content;

import android.provider.MediaStore;
import android.util.Log;

import com.samsung.swift.contentobserver.SwiftCursorContentObserver;

public class AlbumContentObserver extends SwiftCursorContentObserver {
    
    public static final String LOGTAG = AlbumContentObserver.class.getSimpleName();
    
    public AlbumContentObserver() {
        super(MediaStore.Audio.Albums.getContentUri("external"));
    }

    @Override
    protected void onChange() {
        ContentPlugin.invalidateCache();
        Log.d(LOGTAG, "Something changed in the content plugin database");

    }
}
