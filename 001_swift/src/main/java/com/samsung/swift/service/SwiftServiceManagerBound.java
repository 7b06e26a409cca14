/*
 * Binds to SwiftService from inside the app and forwards each ISwiftService call to the remote
 * interface it receives, so callers can use it in place of the service. The constructor binds with
 * the ISwiftService action that onBind checks for. When the connection arrives, the proxy and raw
 * binder are stored and the optional ready intent is broadcast. disconnect unbinds, and finalize
 * calls it as a fallback.
 */
package com.samsung.swift.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.swift.Swift;

/**
 *
 * Emulates the service interface.
 */
public class SwiftServiceManagerBound implements ISwiftService {
	private static final String TAGNAME = SwiftServiceManagerBound.class
			.getSimpleName();

	/** The service for the connection */
	private ISwiftService swiftService;

	/** Default binder used for asBinder */
	private IBinder binder;

	/* Application context, set in the constructor */
	private final Context applicationContext;

	/** Intent to be sent to broadcast after getting ready */
	private Intent onReadyIntent;

	/* Binder creation */
	private ServiceConnection serviceConection = new ServiceConnection() {
		// The ready intent is cleared after sending, so it is broadcast only on the first
		// connection.
		public void onServiceConnected(ComponentName name, IBinder service) {
			/* Update values and broadcast the onReady intent */
			setSwiftService(ISwiftService.Stub.asInterface(service));
			binder = service;
			if (onReadyIntent != null) {
				applicationContext.sendBroadcast(onReadyIntent);
				onReadyIntent = null;
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			setSwiftService(swiftService);
			binder = null;
		}
	};

	/* Constructor */
	public SwiftServiceManagerBound(Intent onReadyIntent) {
		// May be null, in which case nothing is broadcast when the service connects.
		this.onReadyIntent = onReadyIntent;
		/* Default context of the app */
		this.applicationContext = Swift.getApplicationContext();
		// BIND_AUTO_CREATE creates the service if it is not running; a refused bind is reported as
		// an AssertionError rather than a return value.
		if (applicationContext.bindService(SwiftService.makeIntent().setAction(
				ISwiftService.class.getName()), serviceConection,
				Context.BIND_AUTO_CREATE) == false) {
			throw new AssertionError("Cant bind");
		}
	}

	public synchronized void disconnect() {
		// Nulling the connection makes later calls, including the one from finalize, do nothing.
		if (serviceConection != null) {
			Swift.getApplicationContext().unbindService(serviceConection);
			serviceConection = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		disconnect();
		super.finalize();
	}

	private synchronized ISwiftService getSwiftService() {
		return swiftService;
	}

	private synchronized void setSwiftService(ISwiftService swiftService) {
		this.swiftService = swiftService;
	}

	/* Binded service implementation */

	@Override
	public boolean start() throws RemoteException {
		return swiftService.start();
	}
	public boolean restart() throws RemoteException {
		return swiftService.restart();
	}
	@Override
	public boolean stop() throws RemoteException {
		return swiftService.stop();
	}

	@Override
	public String getRootUrl() throws RemoteException {
		return getSwiftService().getRootUrl();
	}

	@Override
	public String getCurrentNetworkName() throws RemoteException {
		return getSwiftService().getCurrentNetworkName();
	}

	@Override
	public IBinder asBinder() {
		// Null until the service connects and again after it disconnects.
		return binder;
	}

	@Override
	public boolean install() throws RemoteException {
		return getSwiftService().install();
	}

	@Override
	public int installProgress() throws RemoteException {
		return getSwiftService().installProgress();
	}

	@Override
	public String installedFile() throws RemoteException {
		return getSwiftService().installedFile();
	}

	@Override
	public void setInstallWorldReadable(boolean worldReadable)
			throws RemoteException {
		getSwiftService().setInstallWorldReadable(worldReadable);
	}

	@Override
	public boolean getInstallWorldReadable() throws RemoteException {
		return getSwiftService().getInstallWorldReadable();
	}

	@Override
	public int installState() throws RemoteException {
		return getSwiftService().installState();
	}

	@Override
	public boolean isServerRunning() throws RemoteException {
		return getSwiftService().isServerRunning();		
	}

}
