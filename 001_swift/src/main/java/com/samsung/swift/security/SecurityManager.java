/*
 * Defines the access-control API over networks and connections, backed by one SecurityManagerImpl
 * that instance() creates lazily. A user challenge runs in order: askUser records the connection
 * and broadcasts CHALLANGE_BEGIN_EVENT. Then either finishCurrentChallange broadcasts
 * CHALLANGE_END_EVENT, passes the connection to submitChallange and clears it, or
 * forgetCurrentChallange drops it without submitting. fireAccessEvent broadcasts a decision by its
 * Response name.
 */
package com.samsung.swift.security;

import android.content.Context;
import android.content.Intent;

import com.samsung.swift.Swift;

import java.util.ArrayList;

public abstract class SecurityManager {
	private static SecurityManager instance = null;
	public static SecurityManager instance() {
		if (instance == null) {
			instance = new SecurityManagerImpl();
		}
		return instance;
	}
	public abstract Network[] getNetworks();
	public abstract Connection[] getConnections();
	/**
	 * Filters the connections of instance() rather than this object, keeping only whitelisted
	 * ones; if none qualify, the array is empty.
	 */
	public Connection[] getAuthorisedConnections() {
		Connection[] connections = instance().getConnections();
		ArrayList<Connection> authorisedConnections = new ArrayList<Connection>();
		for (Connection c : connections) if (c.isWhiteListed()) authorisedConnections.add(c);
		return authorisedConnections.toArray(new Connection[authorisedConnections.size()]);
	}
	public abstract void remove(Network network);
	public abstract void remove(Connection connection);
	public abstract void update(Network network);
    public abstract void cleanExpired(boolean withSoapServer);
	public abstract void update(Connection connection);
	public abstract void reset();
	/**
	 * Connection awaiting the user's answer, or null when no challenge is open; it is read and
	 * written under the instance lock.
	 */
	private Connection currentChallange;
	public synchronized Connection getCurrentChallange() {
		return currentChallange;
	}
	private synchronized void doAskUser(Connection connection) {
		currentChallange = connection;
		Intent intent = new Intent(CHALLANGE_BEGIN_EVENT);
		Context context = Swift.getApplicationContext();
		context.sendBroadcast(intent);
	}
	protected static void askUser(Connection connection) {
		instance().doAskUser(connection);
	}
	protected abstract void submitChallange(Connection connection);
	public synchronized void finishCurrentChallange() {
		Intent intent = new Intent(CHALLANGE_END_EVENT);
		Context context = Swift.getApplicationContext();
		context.sendBroadcast(intent);
		// If no challenge is open, submitChallange receives null.
		submitChallange(currentChallange);
		currentChallange = null;
	}
	public synchronized void forgetCurrentChallange() {
		currentChallange = null;
	}
	public static final String CHALLANGE_BEGIN_EVENT = SecurityManager.class.getName() + "/challangeBegin";
	public static final String CHALLANGE_END_EVENT = SecurityManager.class.getName() + "/challangeEnd";
	public static final String ACCESS_EVENT = SecurityManager.class.getName() + "/Access";
	public static final String RESPONSE_EXTRA = "response";
	public enum Response {
		AUTHORIZED,
		UNAUTHORISED,
		DONT_KNOW;
		/**
		 * Maps an int by ordinal: 0 is AUTHORIZED, 1 is UNAUTHORISED and 2 is DONT_KNOW, and any
		 * other value throws AssertionError. Reordering the constants therefore changes what
		 * callers' ints mean.
		 */
		public static Response convert(int response) {
			Response res;
			if (response == AUTHORIZED.ordinal())
				res = AUTHORIZED;
			else if (response == UNAUTHORISED.ordinal())
				res = UNAUTHORISED;
			else if (response == DONT_KNOW.ordinal())
				res = DONT_KNOW;
			else
				throw new AssertionError();
			return res;
		}
	}
	public static void fireAccessEvent(int response) {
		Intent intent = new Intent(ACCESS_EVENT);
		// The extra carries the constant's name, so 1 is sent as "UNAUTHORISED".
		intent.putExtra(RESPONSE_EXTRA, Response.convert(response).name());
		Context context = Swift.getApplicationContext();
		context.sendBroadcast(intent);
	}
}
