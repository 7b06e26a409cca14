/*
 * Wraps a native list of bookmarks filled through add(). Like Bookmark, it raises
 * BrowserPlugin.refCounter when built and lowers it when finalized.
 */
package com.samsung.swift.service.browser;

public class BookmarkList {
    private native long create();
    private native void destroy(long peer);

	public native void add(Bookmark bookmark);
	public native void setEstimatedResultSize(int estimatedResultSize);

	private long peer;

    private BookmarkList(long peer) {
        BrowserPlugin.refCounter.inc();
        this.peer = peer;
    }

    public BookmarkList() {
        BrowserPlugin.refCounter.inc();
        peer = create();
    }

    /**
     * Frees the native list before dropping the count.
     */
    @Override
	protected void finalize() throws Throwable {
	    destroy(peer);
        BrowserPlugin.refCounter.dec();
	    super.finalize();
	}
}
