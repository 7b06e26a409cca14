/*
 * Holds a native handle. Subclasses either pass it in or build it in create(), and finalize()
 * passes it to destroy().
 */
package com.samsung.swift.util;

public abstract class Resource {
    
    private long peer;
    
    public Resource(long peer) {
        this.peer = peer;
    }
    
    public abstract String getPath();
    public abstract String getMimeType();
    
    protected abstract long create();  
    protected abstract void destroy(long peer);
    
    public Resource() {
        this.peer = create();
    }
    
    protected void finalize() throws Throwable {
        destroy(peer);
        super.finalize();
    }

}
