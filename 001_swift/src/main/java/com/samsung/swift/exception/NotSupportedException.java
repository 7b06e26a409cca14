/*
 * Checked exception with no message or cause; only the implicit constructor exists.
 */
package com.samsung.swift.exception;

public class NotSupportedException extends SwiftException {

	private static final long serialVersionUID = 702295727114539890L;


}
