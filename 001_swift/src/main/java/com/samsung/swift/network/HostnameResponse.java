package com.samsung.swift.network;

/**
 * Callback of Utils.findHostName: run() is called once the NetBIOS lookup has set hostname.
 */
public abstract class HostnameResponse implements Runnable {
	/**
	 * The lookup sets this before run() is called; read it inside run().
	 */
	public String hostname;
}
