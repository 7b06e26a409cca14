/*
 * Contract for a web server that is started, joined, stopped and polled, and that reports log
 * indexes per component.
 */
package com.samsung.swift.service.webserver;

import com.samsung.swift.exception.InstallationCorruptException;

public interface WebServer {
    void start() throws InstallationCorruptException;
    void join();
    void stop();
    boolean isRunning();
    int getMainLogIndex();
    int getLighttpdLogIndex();
    int getFastcgiLogIndex();
}
