/*
 * OutputStream that sends every write, single byte or array, to native code bound to the handle
 * given to the constructor.
 */
package com.samsung.swift.util;

import java.io.IOException;
import java.io.OutputStream;

public class ostream extends OutputStream {
	
	private long peer;
	public ostream(long peer) {
		this.peer =  peer;
	}
	
	
	public native void write(int oneByte) throws IOException;
	public native void 	write(byte[] buffer) throws IOException;
	public native void write(byte[] buffer, int offset, int count) throws IOException;

}
