/*
 * Carries the three request values: destination path, data start offset and data size. They match
 * the destFile, dataStart and dataSize header keys in Common.
 */
package com.samsung.swift.service.fx;

public class RequestHeader {
    private String destFile;
    private long   dataStart;
    private long   dataSize;

    public void setDataStart(long value) {
        dataStart = value;
    }

    public long getDataStart() {
        return dataStart;
    }

    public void setDataSize(long value) {
        dataSize = value;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDestFile(String value) {
        destFile = value;
    }

    public String getDestFile() {
        return destFile;
    }

}
