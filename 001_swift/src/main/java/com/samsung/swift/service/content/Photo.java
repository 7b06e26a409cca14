/*
 * Java wrapper for a photo record whose id, display name, path, size, title and three timestamps
 * live in a native peer reached through a long handle. Each constructor increments
 * ContentPlugin.refCounter, and finalize destroys the peer before decrementing it, so the counter
 * follows live wrappers.
 */
package com.samsung.swift.service.content;

public class Photo {

    /**
     * Handle to the native photo, adopted from the caller by the private constructor or created by
     * create in the public one.
     */
    private long peer;

    /*
     * Called from the native interface
     */
    private Photo(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public Photo() {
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
    
    public native String photoId();
    public native void setPhotoId(String photoId);

    public native String displayName();
    public native void setDisplayName(String displayName);

    public native String path();
    public native void setPath(String path);

    public native int size();
    public native void setSize(int size);

    public native String title();
    public native void setTitle(String title);

    public native long dateTaken();
    public native void setDateTaken(long dateTaken);
    
    public native long dateAdded();
    public native void setDateAdded(long dateAdded);

    public native long dateModified();
    public native void setDateModified(long dateModified);
}
