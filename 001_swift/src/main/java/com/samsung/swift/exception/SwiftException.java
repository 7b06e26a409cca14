/*
 * Checked base class that the other exceptions extend; each constructor passes its message and
 * cause straight to Exception.
 */
package com.samsung.swift.exception;

public class SwiftException extends Exception{

	private static final long serialVersionUID = 3807493872878807821L;

	public SwiftException() {
		super();
	}

	public SwiftException(String detailMessage) {
		super(detailMessage);
	}

	public SwiftException(Throwable throwable) {
		super(throwable);
	}

	public SwiftException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
