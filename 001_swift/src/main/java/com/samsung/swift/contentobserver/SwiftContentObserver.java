/*
 * Common base type for the content observers, holding only a log tag.
 */
package com.samsung.swift.contentobserver;

public abstract class SwiftContentObserver {

    public static final String LOGTAG = SwiftContentObserver.class.getSimpleName();

}
