/*
 * Native-backed list of Playlist wrappers: add hands a playlist to the native peer, and
 * setEstimatedResultSize passes a size hint. Construction and finalization adjust
 * ContentPlugin.refCounter the same way as Playlist.
 */
package com.samsung.swift.service.content;

public class PlaylistList {

    private long peer;

    /*
     * Called from the native interface
     */
    private PlaylistList(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public PlaylistList() {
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
    
    public native void add(Playlist playlist);

    public native void setEstimatedResultSize(int estimatedResultSize);
}
