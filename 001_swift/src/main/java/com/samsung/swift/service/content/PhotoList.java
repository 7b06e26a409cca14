/*
 * Native-backed list of Photo wrappers: add hands a photo to the native peer, and
 * setEstimatedResultSize passes a size hint. Construction and finalization adjust
 * ContentPlugin.refCounter the same way as Photo.
 */
package com.samsung.swift.service.content;

public class PhotoList {

    private long peer;

    /*
     * Called from the native interface
     */
    private PhotoList(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public PhotoList() {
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
    
    public native void add(Photo photo);

    public native void setEstimatedResultSize(int estimatedResultSize);
}
