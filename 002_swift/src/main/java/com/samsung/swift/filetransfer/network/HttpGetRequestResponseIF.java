/*
 * View of a GET result: status code, byte range, body stream and entity, plus a settable abortable
 * request whose abort() can stop the transfer.
 */
package com.samsung.swift.filetransfer.network;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.AbortableHttpRequest;

public interface HttpGetRequestResponseIF {
	int getHttpCode();
	long getStartOffset();
	long getEndOffset();
	long getTotalBytes();
	InputStream getInputStream();
	boolean isRange();
	HttpEntity getHttpEntity();
	AbortableHttpRequest getAbortableHttpRequest();
	void setAbortableHttpRequest(AbortableHttpRequest request);	
}
