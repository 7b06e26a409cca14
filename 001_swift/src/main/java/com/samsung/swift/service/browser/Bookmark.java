/*
 * Wraps a native bookmark record. Every field is read and written through native methods that act
 * on the handle kept in peer.
 */
package com.samsung.swift.service.browser;

public class Bookmark {
    private native long create();
    private native void destroy(long peer);

	public native String id();
    public native void setId(String id);

    public native String name();
    public native void setName(String name);

    public native String url();
    public native void setUrl(String url);

    public native String location();
    public native void setLocation(String location);

	private long peer;

    /**
     * Adopts an existing native handle instead of calling create(), but still counts toward
     * BrowserPlugin.refCounter so the decrement in finalize stays balanced.
     */
    private Bookmark(long peer) {
        BrowserPlugin.refCounter.inc();
        this.peer = peer;
    }

    public Bookmark() {
        BrowserPlugin.refCounter.inc();
        peer = create();
    }

    @Override
	protected void finalize() throws Throwable {
	    destroy(peer);
        BrowserPlugin.refCounter.dec();
	    super.finalize();
	}
}
