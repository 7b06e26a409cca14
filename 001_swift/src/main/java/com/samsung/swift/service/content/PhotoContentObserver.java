/*
 * Watches the external images table of the media store. On every change reported by the base
 * observer, it calls ContentPlugin.invalidateCache and logs a photo-specific message.
 */
package com.samsung.swift.service.content;

import android.provider.MediaStore;
import android.util.Log;

import com.samsung.swift.contentobserver.SwiftCursorContentObserver;

public class PhotoContentObserver extends SwiftCursorContentObserver {
    
    public static final String LOGTAG = PhotoContentObserver.class.getSimpleName();
    
    public PhotoContentObserver() {
        super(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    protected void onChange() {
        ContentPlugin.invalidateCache();
        Log.d(LOGTAG, "Something changed in the content plugin database (photos)");

    }
}
