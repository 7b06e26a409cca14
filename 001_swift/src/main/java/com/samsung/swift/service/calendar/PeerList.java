/*
 * Generic native-backed list filled through add(). Unlike the other wrappers here, it never
 * touches CalendarPlugin.refCounter, so its instances are not counted.
 */
package com.samsung.swift.service.calendar;

public class PeerList<T> {
	public native void add(T event);
	public native void setEstimatedResultSize(int estimatedResultSize);

	private native long create();
    private native void destroy(long peer);

	private long peer;

    public PeerList() {
        peer = create();
    }


    private PeerList(long peer) {
        this.peer = peer;
    }


    @Override
	protected void finalize() throws Throwable {
	    destroy(peer);
	    super.finalize();
	}
}
