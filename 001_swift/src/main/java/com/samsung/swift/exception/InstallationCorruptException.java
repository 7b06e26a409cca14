/*
 * Checked exception with a fixed message telling the user to reinstall, optionally wrapping the
 * underlying cause.
 */
package com.samsung.swift.exception;

public class InstallationCorruptException extends SwiftException{
	
	private static final long serialVersionUID = 1028180400427755501L;

	public InstallationCorruptException() {
		super("The installation is corrupt. Please uninstall and reinstall!");
	}
	
	public InstallationCorruptException(Throwable parent) {
		super("The installation is corrupt. Please uninstall and reinstall!", parent);
	}
}
