/*
 * Java wrapper for a playlist record with an id, a track count and a name, all held in a native
 * peer reached through a long handle. Each constructor increments ContentPlugin.refCounter, and
 * finalize destroys the peer and then decrements it.
 */
package com.samsung.swift.service.content;

public class Playlist {
    
    /**
     * Handle to the native playlist, either adopted as given or created by create.
     */
    private long peer;
    
    /*
     * Called from the native interface
     */
    private Playlist(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public Playlist() {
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
    
    public native String id();
    public native void setId(String id);

    public native int numTracks();
    public native void setNumTracks(int numTracks);

    public native String name();
    public native void setName(String name);
}
