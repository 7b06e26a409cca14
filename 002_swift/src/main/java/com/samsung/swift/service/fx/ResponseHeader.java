/*
 * Carries the parsed reply: destination path, bytes written, file size and error code.
 * UploadClient.readResponse fills these from the destFile, written, fileSize and errorcode keys.
 */
package com.samsung.swift.service.fx;

public class ResponseHeader {
    private String destFile;
    private long   bytesWritten;
    private long   fileSize;
    private int    error;

    public void setDestFile(String value) {
        destFile = value;
    }

    public String getDestFile() {
        return destFile;
    }

    public void setBytesWritten(long value) {
        bytesWritten = value;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public void setFileSize(long value) {
        fileSize = value;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setError(int value) {
        error = value;
    }

    public int getError() {
        return error;
    }

}
