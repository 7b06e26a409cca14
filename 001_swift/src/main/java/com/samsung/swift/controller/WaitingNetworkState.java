/*
 * Base state for waiting until a network interface comes up. The constructor arms a timer: a
 * hotspot interface is polled every POLLDELAY ms until it is up and associated or the deadline in
 * waitUntil has passed, while any other interface gets a single TIMEOUT_LENGTH timer. onTimer and
 * onNetworkChange route to the subclass hooks onNetworkUp or onTimeout. moveTostate cancels the
 * pending timer when leaving for another state, and save stores the interface's class name and id
 * in shared preferences.
 */
package com.samsung.swift.controller;

import android.os.RemoteException;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.service.network.NetworkInterface;

abstract class WaitingNetworkState extends NetworkState {
	private static final long POLLDELAY = 1000;
	private static final long TIMEOUT_LENGTH = 60000;

	private static final String LOGTAG = WaitingNetworkState.class
			.getSimpleName();

	// The deadline for waiting
	private final long waitUntil = System.currentTimeMillis()
			+ TIMEOUT_LENGTH;

	/**
	 * true if this network is polled for rather than waited on with a single
	 * timeout. a true value means this interface is a hotspot.
	 */
	protected final boolean isPolling;

	public WaitingNetworkState(final NetworkInterface ni) throws RemoteException {
		super(ni);
		// With a null interface no timer is armed here, and onNetworkChange never leaves the state
		// while ni is null.
		if (ni == null) {
			Log.e(LOGTAG,
					"ERROR: WaitingNetworkState waiting for a null network. This is not good. Investigate it.");
			isPolling = false;
		} else {
			if (ni.isHotspot()) {
				// poll every second for network up
				isPolling = true;
				requestPoll();
			} else {
				// timeout if no connection after some time
				isPolling = false;
				requestTimeout();
			}
		}
	}

	protected abstract State onNetworkUp() throws RemoteException;

	protected abstract State onTimeout() throws RemoteException;

	@Override
	protected State onNetworkChange() throws RemoteException {
		State nextState = this;
		if (ni != null && ni.isUpAndAssociated()) {
			ni.postConnection();
			guardedUpdateAppletDisplay();
			nextState = onNetworkUp();
		}
		return nextState;

	}

	@Override
	protected State onWebServerStopped() throws RemoteException {
		return moveTostate(new StoppedState());
	}

	@Override
	protected State onTimer(final Object context) throws RemoteException {
		State nextState = this;
		// Polling: an up interface is handed to onNetworkChange, a poll after the deadline gives
		// up, and anything else arms another one-second poll. E.g. created at t=0, a poll at
		// exactly t=60000 still re-arms because the test is strictly greater, and the next poll
		// times out if the network is still down.
		if (isPolling) {
			if (ni.isUpAndAssociated()) {
				nextState = onNetworkChange();
			} else if (System.currentTimeMillis() > waitUntil) {
				nextState = onTimeout();
			} else {
				requestPoll();
			}
		} else {
			// A non-polling state only arms the single long timer, so any timer firing here means
			// the wait ran out.
			nextState = onTimeout();
		}
		return nextState;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	protected void onUpdateAppletDisplay(final AppletActivity applectActivity) {
		if (ni != null) {
			applectActivity.setWaitingNetwork(ni.isHotspot());
		}
	}

	protected void requestPoll() {
		createTimer(this, POLLDELAY);
	}

	protected void requestTimeout() {
		createTimer(this, TIMEOUT_LENGTH);
	}

	protected void stopPolling() {
		cancelTimer(this);
	}

	/**
	 * Cancels the poll or timeout timer armed for this state, then returns newState unchanged.
	 */
	protected State moveTostate(State newState) {
		cancelTimer(this);
		return newState;
	}
	
	@Override
	protected void save(){
		super.save();
		// Each key is written and committed separately; with a null interface only the type key
		// changes, and any name saved earlier stays in place.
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
