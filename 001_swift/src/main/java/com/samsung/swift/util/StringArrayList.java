/*
 * Wraps a list of strings with its own totalSize counter. add bumps that counter, and setTotalSize
 * can also overwrite it, so totalSize may differ from size.
 */
package com.samsung.swift.util;

import java.util.ArrayList;

public class StringArrayList {

	private ArrayList<String> items;
	private int totalSize = 0;
	
	public StringArrayList() {

		items = new ArrayList<String>();
	}

	/**
	 * The argument is only the initial capacity, and the list starts empty.
	 */
	public StringArrayList(int size) {

		items = new ArrayList<String>(size);
	}
	
	
	/**
	 * An array of exactly the list's size lets toArray fill it in place.
	 */
	public String[] asArray() {
	    String[] result = new String[items.size()];
	    return items.toArray(result);
	}
	
	public boolean contains(String item) {
		return items.contains(item);
	}
	
	public int totalSize() {
	    return totalSize;
	}
	
	public int size() {
	    return items.size();
	}
	
	public void setTotalSize(int value) {
	    this.totalSize = value;
	}
	
	public void  incTotalSize() {
	    totalSize++;
	}

	public void add(String item) {
	    items.add(item);
	    incTotalSize();
	}

}
