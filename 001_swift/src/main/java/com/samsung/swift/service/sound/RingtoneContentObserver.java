/*
 * Watches the system default ringtone URI and, on each change, invalidates the caches of both the
 * sound and content plugins, then logs the change.
 */
package com.samsung.swift.service.sound;

import android.provider.Settings;
import android.util.Log;

import com.samsung.swift.contentobserver.SwiftCursorContentObserver;
import com.samsung.swift.service.content.ContentPlugin;

public class RingtoneContentObserver extends SwiftCursorContentObserver {
    public static final String LOGTAG = RingtoneContentObserver.class
            .getSimpleName();

    public RingtoneContentObserver() {
        super(Settings.System.DEFAULT_RINGTONE_URI);

    }

    @Override
    public void onChange() {
        SoundPlugin.invalidateCache();
        ContentPlugin.invalidateCache();
        Log.d(LOGTAG, "Something changed in the Ringtone database");
    }
}
