package com.samsung.swift.security;

/**
 * A client connection held by the native security manager, which creates it (getConnections) and
 * stores it (update, remove, submitChallange). Every accessor reads or writes the native record
 * through peer.
 */
public class Connection {
	/**
	 * This is the handle of the native record, set once by the private constructor. The setters
	 * change that record; the manager's update stores it.
	 */
	private long peer = 0;

	private Connection(long peer) {
		this.peer = peer;
	}

	public native String getName();
	public native void setName(String name);
	/**
	 * Dotted address of the client, such as "127.0.0.1" for a local application.
	 */
	public native String getIpAddress();
	public native Network getNetwork();
	public native boolean isWhiteListed();
	public native void setWhiteListed(boolean whiteListed);
	public native boolean isBlackListed();
	public native void setBlackListed(boolean blackListed);
	public native long getExpirationTimestamp();
	public native long getLastAccessTime();
	public native void setShortExpiration();
	public native void setInfiniteExpiration();
	/**
	 * 0 low, 1 medium, 2 high: the rating that the challenge screen shows.
	 */
	public native int getSecurityLevel();
	/**
	 * The answer to a challenge: 0 and 3 allow with access requests off, 1 and 4 allow with them
	 * on (3 and 4 are remembered), 2 denies.
	 */
	public native void setSecurityProfile(int profile);
	/**
	 * open is true when access requests are off (SecurityPreferencesActivity).
	 */
	public native void setConnectionProfile(boolean open);
}
