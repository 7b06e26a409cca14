/*
 * Native-backed list of Video wrappers: add hands a video to the native peer, and
 * setEstimatedResultSize passes a size hint. Construction and finalization adjust
 * ContentPlugin.refCounter the same way as Video.
 */
package com.samsung.swift.service.content;

public class VideoList {

    private long peer;

    /*
     * Called from the native interface
     */
    private VideoList(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public VideoList() {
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
    
    public native void add(Video video);

    public native void setEstimatedResultSize(int estimatedResultSize);
}
