/*
 * Java wrapper for a video record holding the same fields as Photo plus duration, height and
 * width, all stored in a native peer reached through a long handle. Each constructor increments
 * ContentPlugin.refCounter, and finalize destroys the peer and then decrements it.
 */
package com.samsung.swift.service.content;

public class Video {
    /**
     * Handle to the native video, adopted as given or created by create.
     */
    private long peer;

    /*
     * Called from the native interface
     */
    private Video(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public Video() {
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
    
    public native String videoId();
    public native void setVideoId(String videoId);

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

    /**
     * Duration, height and width are the fields that Photo lacks; Resolution holds a similar
     * height and width pair in plain Java fields.
     */
    public native long duration();
    public native void setDuration(long duration);
    public native int height();
    public native void setHeight(int height);
    public native int width();
    public native void setWidth(int width);
    
}
