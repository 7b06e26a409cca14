package com.samsung.swift.servicediscovery.network;

import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

/**
 * Holds a multicast group, its resolved address, the port and the socket of a multicast client.
 * init() resolves the group into the address, then lets the subclass open its socket.
 */
public abstract class Multicaster {

	private String group;
	private InetAddress address;
	private int port;
	private MulticastSocket socket;

	/**
	 * Call setGroup first: a null group makes address null without a lookup. initImpl runs in
	 * every case, even after a failed lookup.
	 */
	public void init() {
		try {
			// A failed lookup assigns nothing, so address keeps any value set earlier through
			// setAddress.
			address = group == null ? null : InetAddress.getByName(group);
		} catch (UnknownHostException e) {
			// Like a failed socket in initImpl, an unknown group leaves no address to send to.
			System.err.println(e.toString());
		}
		initImpl();
	}

	protected abstract void initImpl();

	public void setGroup(String group) {
		this.group = group;
	}

	public InetAddress getAddress() {
		return address;
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public MulticastSocket getSocket() {
		return socket;
	}

	public void setSocket(MulticastSocket socket) {
		this.socket = socket;
	}
}
