/*
 * State held until the web server reports that it has started, when it moves to a RunningState
 * carrying the same network interface. An sdcard unmount arriving in the meantime is only recorded
 * here and handed on to RunningState. save writes the interface's class name and id to shared
 * preferences in the same way as WaitingNetworkState.
 */
package com.samsung.swift.controller;

import android.os.RemoteException;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.service.network.NetworkInterface;

class WaitingServerState extends State {

	/**
	 * Null when built with the no-argument constructor; it is passed to RunningState as is.
	 */
	private final NetworkInterface ni;
	/**
	 * true if sdcard gets unmounted while in this state;
	 * passed on to the RunningState once the web server has started
	 */
	private boolean sdcardUnMounted;
	
	protected WaitingServerState(NetworkInterface ni) throws RemoteException {
		super();
		this.ni = ni;
	}
	
	protected WaitingServerState() throws RemoteException{
		this(null);
	}



	@Override
	protected State onWebServerStarted() throws RemoteException {
		return new RunningState(ni, sdcardUnMounted);
	}

	@Override
	protected void onUpdateAppletDisplay(AppletActivity applectActivity) {
		AppletActivity.instance().setWaitingServer();
	}
	
	@Override
	protected State onSdcardUnmounted() throws RemoteException{
		this.sdcardUnMounted = true;
		return this;
	}
	
	@Override
	protected void save() {
		super.save();
		// With a null interface only the type key is rewritten, so a previously saved interface
		// name is left in place.
		if (ni != null) {
			String packageName = ni.getClass().getName();
			Log.v(LOGTAG, "savedNetworkInterfaceType: " + packageName);						
			Swift.getSharedPrefs().edit().putString("savedNetworkInterfaceType", packageName).commit();
			
			String interfaceId = ni.getInterfaceId();
			Log.v(LOGTAG, "savedNetworkInterfaceName: " + interfaceId);	
			Swift.getSharedPrefs().edit().putString("savedNetworkInterfaceName", interfaceId).commit();
		}
		else {
			// No interface: the saved type is recorded as "null"
			Swift.getSharedPrefs().edit().putString("savedNetworkInterfaceType", "null").commit();
		}
	}
	
}
