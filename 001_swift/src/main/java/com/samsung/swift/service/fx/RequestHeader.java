package com.samsung.swift.service.fx;

/**
 * Plain holder for a transfer request. Its fields match the destFile, dataStart and dataSize
 * header keys in Common.
 */
public class RequestHeader {
	/* Start address of the data to be sent or to be received.
	 */
	private long dataStart;
	
	/* Length in bytes of the data to be transferred.
	 */
	private long dataSize;

	/* The name of the file to be sent or to be received.
	 */
	private String destFile;

	public void setDataStart(long dataStart) {
		this.dataStart = dataStart;
	}
	
	public long getDataStart() {
		return dataStart;
	}
	
	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}
	
	public long getDataSize() {
		return dataSize;
	}
	
	public void setDestFile(String destFile) {
		this.destFile = destFile;
	}
	
	public String getDestFile() {
		return destFile;
	}
}
