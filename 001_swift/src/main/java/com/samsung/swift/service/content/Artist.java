/*
 * Java wrapper for an artist record with an id, a name and an album count, all stored in a native
 * peer reached through a long handle. Each constructor increments ContentPlugin.refCounter, and
 * finalize destroys the peer before decrementing it.
 */
package com.samsung.swift.service.content;

public class Artist {

    /**
     * Handle to the native artist; it is adopted as given by the private constructor or created by
     * create in the public one.
     */
    private long peer;
    
    /*
     * Called from the native interface
     */
    private Artist(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public Artist() {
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

    public native String name();
    public native void setName(String name);

    public native int numAlbums();
    public native void setNumAlbums(int numAlbums);
    
}
