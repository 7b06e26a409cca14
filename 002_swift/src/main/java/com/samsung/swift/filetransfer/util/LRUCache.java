package com.samsung.swift.filetransfer.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements a simple LRU (Least Recently Used) cache based on
 * java.util.LinkedHashMap
 * 
 */
public class LRUCache<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<K, V> map;

    private int cacheSize;

    /**
     * Load factor of the backing java.util.LinkedHashMap
     */
    private static final float hashTableLoadFactor = 0.75F;

    private RemovalListener removalListener;

    /**
     * @param cacheSize The maximum number of items to put in the cache
     */
    public LRUCache(int cacheSize) {
        this.cacheSize = cacheSize;
        // Sized so the table never rehashes before reaching cacheSize; for 100 entries, ceil(100 /
        // 0.75) + 1 = 135.
        int hashTableCapacity = (int) Math.ceil(cacheSize / hashTableLoadFactor) + 1;
        // Access order is true, so get() moves an entry to the tail and the head is always the
        // least recently used entry.
        this.map = Collections.synchronizedMap(new LinkedHashMap<K, V>(hashTableCapacity, hashTableLoadFactor, true) {
            private static final long serialVersionUID = 1L;

            // (an anonymous inner class)
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // size() already includes the entry just inserted, so eviction happens once the
                // count reaches cacheSize; with cacheSize 3, the third put evicts the eldest
                // entry, leaving two.
                boolean remove = size() < LRUCache.this.cacheSize ? false : true;
                // notification that cache is reached maximum size and hence
                // removing the item
                if(remove) {
                    // The listener runs inside the synchronized map's lock, before the eldest
                    // entry is removed.
                    removalNotification(eldest.getKey(), eldest.getValue());
                }
                return remove;
            }
        });
    }

    private void removalNotification(Object key, Object value) {
        if(getRemovalListener() != null) {
            getRemovalListener().removedItem(key, value);
        }
    }
    
    /**
     * Returns the value of the specified key
     * @param key Key
     * @return Null if none exists
     */
    public V get(K key) {
        return (V) this.map.get(key);
    }

    /**
     * Adds the nominated key/value to the cache. If the cache is full (based on
     * the size specified in the constructor), the LRU item is removed.
     * @param key
     * @param value
     */
    public void put(K key, V value) {
        this.map.put(key, value);
    }

    /**
     * Erases the contents of the cache entirely
     */
    public void clear() {
        this.map.clear();
    }

    /**
     * @return the number of entries in the cache
     */
    public int usedEntries() {
        return this.map.size();
    }

    /**
     * Provides a snapshot of all the entries in the cache
     * @return thread-safe snapshot
     */
    public Collection<Map.Entry<K, V>> getAll() {
        // make copy for thread-safe
        return new ArrayList<Map.Entry<K, V>>(this.map.entrySet());
    }

    public void setRemovalListener(RemovalListener removalListener) {
        this.removalListener = removalListener;
    }

    public RemovalListener getRemovalListener() {
        return removalListener;
    }
}
