/*
 * Watches the external audio media table of the media store. On each change, it invalidates both
 * the ContentPlugin and SoundPlugin caches, whereas the other content observers here clear only
 * the ContentPlugin cache.
 */
package com.samsung.swift.service.content;

import android.provider.MediaStore;
import android.util.Log;

import com.samsung.swift.contentobserver.SwiftCursorContentObserver;
import com.samsung.swift.service.sound.SoundPlugin;

public class SongContentObserver extends SwiftCursorContentObserver {
    
    public static final String LOGTAG = SongContentObserver.class.getSimpleName();
    
    public SongContentObserver() {
        super(MediaStore.Audio.Media.getContentUri("external"));
    }

    @Override
    protected void onChange() {
        ContentPlugin.invalidateCache();
        SoundPlugin.invalidateCache();
        Log.d(LOGTAG, "Something changed in the content plugin database");

    }
}
