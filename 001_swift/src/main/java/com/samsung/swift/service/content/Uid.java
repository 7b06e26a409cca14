/*
 * Looks up the user id assigned to the package com.android.content, using the package manager of
 * the running SwiftService instance, and logs the result.
 */
package com.samsung.swift.service.content;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.swift.service.SwiftService;

public class Uid {
    
    private static final String LOGTAG = ContentPlugin.class.getSimpleName();
    
    public static int get() {
        // Stays -1 when the package is not found; the exception is only printed, so callers must
        // treat -1 as absent.
        int ContentUid = -1;
        PackageManager packageManager = SwiftService.instance().getPackageManager();
        ApplicationInfo appInfo;

        try {
            appInfo = packageManager.getApplicationInfo("com.android.content",
                    PackageManager.GET_META_DATA);
            ContentUid = appInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The id is logged whether the lookup succeeded or returned -1.
        Log.v(LOGTAG, "Content UID is " + ContentUid);
        
        return ContentUid;
    }
}
