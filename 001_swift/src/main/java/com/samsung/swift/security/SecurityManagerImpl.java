/*
 * Backs SecurityManager with native methods for reset, connection and network updates and removal,
 * listing, expiry cleanup and challenge submission. The constructor calls
 * NativeComponents.instance() before any of these is used.
 */
package com.samsung.swift.security;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.service.NativeComponents;

public class SecurityManagerImpl extends SecurityManager {
	private static final String TAGNAME = SecurityManagerImpl.class.getSimpleName() ; 

	public static native void start() ;
	
	public SecurityManagerImpl(){
		super() ; 
		Log.d(TAGNAME,"Creating SecurityManagerImpl") ;
		NativeComponents.instance() ; 
	}
	
	/**
	 * Reads the uid of the com.android.browser package. It throws NameNotFoundException when that
	 * package is not installed.
	 */
	private static int getBrowserUid() throws PackageManager.NameNotFoundException {
		ApplicationInfo info = Swift.getApplicationContext().getPackageManager().getApplicationInfo("com.android.browser", PackageManager.GET_META_DATA);
		return info.uid ; 
	}
	
	@Override
	public native void reset() ;
	@Override
	public native void remove(Connection connection);
	@Override
	public native void remove(Network network);
	@Override
	public native void update(Connection connection);
	
	@Override
	public native void update(Network network);
	@Override
	public native Connection[] getConnections();
	@Override
	public native Network[] getNetworks();
	@Override
	public native void cleanExpired(boolean force);
	@Override
	protected native void submitChallange(Connection connection); 
}
