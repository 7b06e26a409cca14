/*
 * Native-backed list of Item wrappers: add hands an item to the native peer, and
 * setEstimatedResultSize passes a size hint. Construction and finalization adjust
 * ContentPlugin.refCounter the same way as Item.
 */
package com.samsung.swift.service.content;

public class ItemList {

    private long peer;

    /*
     * Called from the native interface
     */
    private ItemList(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public ItemList() {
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
    
    public native void add(Item item);

    public native void setEstimatedResultSize(int estimatedResultSize);
}
