/*
 * Reacts to storage mount and unmount broadcasts by invalidating both the ContentPlugin and
 * SoundPlugin caches. Any other action that reaches the receiver is logged and ignored, without
 * touching either cache.
 */
package com.samsung.swift.service.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.swift.service.sound.SoundPlugin;

public class ContentConfirmationReceiver extends BroadcastReceiver {

    private static final String LOGTAG = ContentConfirmationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context ctx, Intent intent) {
        /*
         * Only the media unmounted and media mounted broadcasts are of interest here.
         */
        if (!intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
                && !intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            Log.v(LOGTAG, "Content ConfirmationReceiver Unexpected received, with action " + intent.getAction());
            // An early return here means an unrelated broadcast never clears the caches.
            return;
        }

        Log.v(LOGTAG, "Content ConfirmationReceiver received action " + intent.getAction());

        // Both caches are cleared because the media files that can be reached change with the
        // mount state.
        ContentPlugin.invalidateCache();
        SoundPlugin.invalidateCache();
    }
}
