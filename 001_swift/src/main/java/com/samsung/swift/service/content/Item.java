/*
 * Java wrapper for a generic media item holding only a size and a date taken, both kept in a
 * native peer. Construction increments ContentPlugin.refCounter, and finalize destroys the peer
 * and then decrements it.
 */
package com.samsung.swift.service.content;

public class Item {
    /**
     * Handle to the native item, either adopted from the caller or made by create.
     */
    private long peer;

    /*
     * Called from the native interface
     */
    private Item(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public Item() {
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

    public native int size();
    public native void setSize(int size);

    public native long dateTaken();
    public native void setDateTaken(long dateTaken);
}
