/*
 * Thread-safe count of live peers, where inc, dec and get lock the instance.
 */
package com.samsung.swift.util;

/**
 * Support class for deleting peers when refcount becomes zero
 */
public class PeerRefCounter{
    private int counter;

    public PeerRefCounter(){
        this.counter = 0;
    }

    public synchronized void inc(){
        this.counter++;
    }

    /**
     * The counter is already decremented before the AssertionError, so a call with no matching inc
     * leaves it at -1.
     */
    public synchronized void dec(){
        this.counter--;
        if (this.counter<0)
            throw new AssertionError();
    }

    public synchronized int get(){
        return this.counter;
    }

    /**
     * Runs without the lock, so other threads can dec while this thread sleeps. It asks for GC
     * every 500 ms and returns only once the count reaches zero.
     */
    public void garbageCollectPeers() throws InterruptedException {
        while (this.get()!=0) {
            System.gc();
            Thread.sleep(500);
        }
    }
}
