/*
 * Plain data holder for the fields a transfer response carries: destination file, bytes written,
 * file size and an error code.
 */
package com.samsung.swift.service.fx;

public class ResponseHeader {
	private String destFile;
	private long bytesWritten;
	private long fileSize;
	/* Error code reported by the receiver side, one of the HDR_ERROR_ values in Common.
	 */
	private int error;
	
	public void setDestFile(String destFile) {
		this.destFile = destFile;
	}
	
	public String getDestFile() {
		return destFile;
	}
	
	/**
	 * No validation; any long value, including a negative one, is stored as given.
	 */
	public void setBytesWritten(long bytesWritten) {
		this.bytesWritten = bytesWritten;
	}
	
	public long getBytesWritten() {
		return bytesWritten;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public long getFileSize() {
		return fileSize;
	}
	
	public void setError(int error) {
		this.error = error;
	}
	
	public int getError() {
		return error;
	}
	
}
