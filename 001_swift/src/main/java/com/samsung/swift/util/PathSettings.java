/*
 * Hands out storage and system directory paths and logs each call at error level. Three of them
 * are fixed strings held in static fields. The user SD path and the system path are read from
 * Android's Environment on every call.
 */
package com.samsung.swift.util;

import android.os.Environment;
import android.util.Log;

public class PathSettings {

	private static String SDCARD_PATH = "/sdcard";
	private static String MNT_PATH = "/mnt";
	private static String STORAGE_PATH = "/storage";
			
	public static String getSdcardPath()
	{
        Log.e("PathSettings", "called getSdcardPath() : " + SDCARD_PATH);
		return SDCARD_PATH;
	}

	public static String getMntPath()
	{
        Log.e("PathSettings", "called getMntPath() : " + MNT_PATH);
		return MNT_PATH;
	}
	public static String getStoragePath()
	{
        Log.e("PathSettings", "called getStoragePath() : " + STORAGE_PATH);
		return STORAGE_PATH;
	}

    /**
     * The path comes from Environment.getExternalStorageDirectory each time, so it follows the
     * device rather than the fixed SDCARD_PATH string.
     */
    public static String getUserSdPath()
    {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        Log.e("PathSettings", "called getUserSdPath() : " + path);
        return path;
    }

    /**
     * ShellScript appends "/bin/sh" to this system root path to find the shell it runs.
     */
    public static String getSystemPath(){
        String path = Environment.getRootDirectory().getAbsolutePath();
        Log.e("PathSettings", "called getSystemPath() : " + path);
        return path;
    }
}
