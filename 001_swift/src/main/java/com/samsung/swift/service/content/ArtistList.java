/*
 * Native-backed list of Artist wrappers: add hands an artist to the native peer, and
 * setEstimatedResultSize passes a size hint. Construction and finalization adjust
 * ContentPlugin.refCounter exactly as the element wrappers do.
 */
package com.samsung.swift.service.content;

public class ArtistList {

    private long peer;

    /*
     * Called from the native interface
     */
    private ArtistList(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public ArtistList() {
        ContentPlugin.refCounter.inc();
        this.peer = create();
        
    }

    @Override
    protected void finalize() throws Throwable {
        // The peer is destroyed first, and then the counter is decremented.
        destroy(this.peer);
        ContentPlugin.refCounter.dec();
        super.finalize();
    }

    private native long create();
    private native void destroy(long peerRef);
    
    public native void add(Artist artist);
    
    public native void setEstimatedResultSize(int estimatedResultSize);
}
