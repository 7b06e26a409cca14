/*
 * Watches the external video table of the media store. On every change reported by the base
 * observer, it calls ContentPlugin.invalidateCache and logs a video-specific message.
 */
package com.samsung.swift.service.content;

import android.provider.MediaStore;
import android.util.Log;

import com.samsung.swift.contentobserver.SwiftCursorContentObserver;

public class VideoContentObserver extends SwiftCursorContentObserver {

    public static final String LOGTAG = VideoContentObserver.class.getSimpleName();
    
    public VideoContentObserver() {
        super(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    protected void onChange() {
        ContentPlugin.invalidateCache();
        Log.d(LOGTAG, "Something changed in the content plugin database (videos)");

    }

}
