/*
 * Wraps a client record whose identity, address, PIN, machine name, long-term flag and
 * authorisation state are read and written through native methods. The AUTHSTATUS constants are
 * the int values passed to setAuthStatus and returned by authStatus. lookupMachineName resolves a
 * host name from ip() and stores the result back through setMachineName.
 */
package com.samsung.swift.auth;

import android.util.Log;

import com.samsung.swift.network.HostnameResponse;
import com.samsung.swift.network.Utils;

public class Client {
	/**
	 * Handle supplied at construction; none of the Java code shown reads it after that.
	 */
	private long peer = 0;
	private static final String LOGTAG = Client.class.getSimpleName();
	public static final int AUTHSTATUS_BLOCKED = -1;
	public static final int AUTHSTATUS_NONE = 0;
	public static final int AUTHSTATUS_INPROGRESS = 1;
	public static final int AUTHSTATUS_KEYGENERATED = 2;
	public static final int AUTHSTATUS_AUTHORISED = 3;

	private Client(long peer) {
		Log.v(Client.LOGTAG, "Creating peer : " + peer);
		this.peer = peer;
	}

	public void lookupMachineName() {
		lookupMachineName(null);
	}

	/**
	 * The response's run stores the resolved hostname and only then runs onCompleted, if one was
	 * given.
	 */
	public void lookupMachineName(final Runnable onCompleted) {
		final HostnameResponse response = new HostnameResponse() {
			@Override
			public void run() {
				Log.v(Client.LOGTAG, "Got MachineName: " + hostname);
				setMachineName(hostname);
				if (onCompleted != null) {
					onCompleted.run();
				}
			}
		};
		Utils.findHostName(this.ip(),response);
	}

	public native String clientId();

	public native String ip();

	public native void setMachineName(String hostName);

	public native String machineName();

	public native String displayName();

	public native String pin();

	public native boolean longTerm();

	public native void setAuthStatus(int authstatus);

	public native void setLongTerm(boolean longterm);

	public native int authStatus();

}
