/*
 * Checked exception; each constructor passes its message and cause straight to Exception.
 */
package com.samsung.swift.filetransfer.network;

public class ConnectionFailureException extends Exception {

	/**
	 * Explicit version so serialized instances don't rely on a computed default.
	 */
	private static final long serialVersionUID = 1L;

	public ConnectionFailureException() {
		super();
	}

	public ConnectionFailureException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectionFailureException(String message) {
		super(message);
	}

	public ConnectionFailureException(Throwable cause) {
		super(cause);
	}

}
