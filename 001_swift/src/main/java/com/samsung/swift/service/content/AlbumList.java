/*
 * Native-backed list of Album wrappers: add hands an album to the native peer, and
 * setEstimatedResultSize passes a size hint. Construction and finalization adjust
 * ContentPlugin.refCounter exactly as the element wrappers do.
 */
package com.samsung.swift.service.content;

public class AlbumList {

    private long peer;

    /*
     * Called from the native interface
     */
    private AlbumList(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public AlbumList() {
        ContentPlugin.refCounter.inc();
        this.peer = create();
    }

    @Override
    protected void finalize() throws Throwable {
        // Destroying the peer comes before the decrement, matching the order used by every wrapper
        // in this package.
        destroy(this.peer);
        ContentPlugin.refCounter.dec();
        super.finalize();
    }

    private native long create();
    private native void destroy(long peerRef);
    
    public native void add(Album album);
    
    public native void setEstimatedResultSize(int estimatedResultSize);
}
