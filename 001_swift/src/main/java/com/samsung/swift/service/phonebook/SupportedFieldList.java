/*
 * Collects supported field names in insertion order alongside a separate total counter. add stores
 * a name and bumps the counter, while setTotalSize and incTotalSize change only the counter, so
 * totalSize can differ from size.
 */
package com.samsung.swift.service.phonebook;

import java.util.ArrayList;

public class SupportedFieldList {
    public static final String HOME_EMAIL = "homeEmail";

    public static final String MOBILE_NUMBER = "mobilePhoneNumber";

    public static final String FULLNAME = "fullname";

    private ArrayList<String> fields;

    /**
     * Starts at zero and is not reset by either constructor; it can exceed size() or, after
     * setTotalSize, fall below it.
     */
    private int totalSize = 0;

    public SupportedFieldList() {
        fields = new ArrayList<String>();
    }

    public SupportedFieldList(int size) {
        fields = new ArrayList<String>(size);
    }

    public String[] asArray() {
        String[] toArray = new String[fields.size()];
        fields.toArray(toArray);
        return toArray;
    }

    public boolean contains(String object) {
        return fields.contains(object);
    }

    public int totalSize() {
        return totalSize;
    }

    public int size() {
        return fields.size();
    }

    public void setTotalSize(int size) {
        totalSize = size;
    }

    public void incTotalSize() {
        totalSize++;
    }

    public void add(String field) {
        fields.add(field);
        incTotalSize();
    }
}
