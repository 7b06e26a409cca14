/*
 * Loads the native libraries installed in the app's files directory and calls native init once,
 * sharing a single instance. The constructor loads five core libraries, passes the class loader to
 * native init, then loads the remaining libraries. A library that fails to load is logged and
 * skipped. getInstance locks on the class, while instance() uses a separate monitor and a loading
 * flag.
 */
package com.samsung.swift.service;

import android.util.Log;

import com.samsung.swift.Swift;

/*
 * 本地各组件加载类
 * 此类为单例模式，同步加载
 */
public class NativeComponents {

	private static NativeComponents instance;
	private static final String TAGNAME = NativeComponents.class.getSimpleName();

	// Mutex lock specifically for instance()
	private static boolean loading = false;
	/**
	 * loading and monitor guard only instance(); getInstance uses the class lock, so the two
	 * accessors do not exclude each other.
	 */
	private static Object monitor = new Object();
	/**
	 * Singleton pattern
	 */
	public static synchronized NativeComponents getInstance() {
		if (instance == null) {
			try {
				Log.v(TAGNAME, "NativeComponents getInstance, creating plugin instance");
				instance = new NativeComponents();
			} catch (Exception e) {
				instance = null;
				Log.e(TAGNAME, "NativeComponents instance failed. Exception " + e.toString());
			}
		}
		return instance;
	}

	private void LoadLibrary(String library) {
		try {
			// Loads by absolute path from the files directory, where Installer places the
			// extracted package.
			System.load(Swift.getApplicationContext().getFileStreamPath(library).getAbsolutePath());
		} catch (Exception e) {
			if (Swift.getApplicationContext() == null) {
				Log.e(TAGNAME, "Swift.getApplicationContext() is null ");
			} else if (Swift.getApplicationContext().getFileStreamPath(library) == null) {
				Log.e(TAGNAME, "Cannot find " + library);
			}

			Log.e(TAGNAME, "Exception :::: " + e.getMessage());
		} catch (Error ex) {
			ex.printStackTrace();
		}
	}

	private NativeComponents() {
		// Load core libraries, then hand the class loader to native code
		LoadLibrary("libswiftstlport.so");
		LoadLibrary("libcontainer.so");
		LoadLibrary("libbridge.so");
		LoadLibrary("libcsrp.so");
		LoadLibrary("libwebserver.so");
		// init is native, so it must resolve from a library loaded before this call.
		init(getClass().getClassLoader());

		// Load Others
		LoadLibrary("libnetwork.so");
		LoadLibrary("libsecuritymgr.so");
		LoadLibrary("libswiftsqlite.so");
		LoadLibrary("libwscommon.so");

		LoadLibrary("libauthplugin.so");
		LoadLibrary("libbrowserplugin.so");
		LoadLibrary("libswiftsqlite.so");
		LoadLibrary("libphonebookplugin.so");
		LoadLibrary("libphonebookplugin.so");
		LoadLibrary("libcontentplugin.so");
		LoadLibrary("libdiscoveryserver.so");
		LoadLibrary("libmessagingplugin.so");
		LoadLibrary("libsystemstateplugin.so");
		LoadLibrary("libmsgqcore.so");
	}

	public static NativeComponents instance() {
		if (instance == null) {
			Log.d(TAGNAME, "Initializing native components...");
			synchronized (monitor) {
				// The monitor is reentrant, so a call to instance() made on the constructing
				// thread during construction sees loading set and gets null.
				if (loading) {
					// Prevents recursion while the instance is being constructed
					Log.d(TAGNAME, "Recursive call to NativeComponents::instance returning null");

					return null;
				}

				loading = true;
				try {
					instance = new NativeComponents();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					loading = false;
				}

				// release is done after instance is init'ed.
				monitor.notifyAll();
				Log.d(TAGNAME, "Native components online");
			}
		}
		return instance;
	}

	private native void init(ClassLoader classLoader);
}
