/*
 * Callback that LRUCache calls with each key and value it evicts.
 */
package com.samsung.swift.filetransfer.util;

public interface RemovalListener {
    void removedItem(Object key, Object value);
}
