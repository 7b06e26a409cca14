/*
 * Native-backed list of Song wrappers: add hands a song to the native peer, and
 * setEstimatedResultSize passes a size hint. Construction and finalization adjust
 * ContentPlugin.refCounter the same way as Song.
 */
package com.samsung.swift.service.content;

public class SongList {
    
    private long peer;

    /*
     * Called from the native interface
     */
    private SongList(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public SongList() {
        ContentPlugin.refCounter.inc();
        this.peer = create();
    }

    @Override
    protected void finalize() throws Throwable {
        destroy(this.peer);
        ContentPlugin.refCounter.dec();
        super.finalize();
    }

    private native long create();
    private native void destroy(long peerRef);

    public native void add(Song song);
    public native void setEstimatedResultSize(int estimatedResultSize);

}
