/*
 * Java wrapper for an album record whose fields are read and written through native getters and
 * setters on a peer object identified by a long handle. Every construction increments
 * ContentPlugin.refCounter, and finalization destroys the peer and then decrements the counter.
 * The counter therefore tracks Album wrappers that have not yet been finalized.
 */
package com.samsung.swift.service.content;

public class Album {

    /**
     * Native handle that finalize passes to destroy; it is set once in a constructor and never
     * reassigned from Java.
     */
    private long peer;
    

    /*
     * Called from the native interface
     */
    private Album(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public Album() {
        ContentPlugin.refCounter.inc();
        this.peer = create();
    }
    
    @Override
    public void finalize() throws Throwable {
        // The peer is destroyed before the counter is decremented, so the count drops only after
        // native cleanup has run.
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

    public native String title();
    public native void setTitle(String title);

    public native long releaseDate();
    public native void setReleaseDate(long releaseDate);

    public native String albumArt();
    public native void setAlbumArt(String albumArt);

    public native String artistName();
    public native void setArtistName(String artistName);
}
