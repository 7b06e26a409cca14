package com.samsung.swift.filetransfer.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runnable thread for use with any operation that can timeout -- such as file
 * operations.
 */
public class TimeoutMonitor implements Runnable {

    /**
     * Volatile so the flag set by the timer thread is visible to threads polling isExpired().
     */
    private volatile boolean expired = false;

    private long timeout;

    protected final Log log = LogFactory.getLog(getClass());

    /**
     * @param timeout timeout in milliseconds
     */
    public TimeoutMonitor(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Starts the timer thread. Call this method to start the expiration
     * countdown.
     */
    public void start() {
        if(!this.expired) {
            // Each call spawns a new thread; starting twice before expiry runs two timers.
            new Thread(this, "TimeoutMonitor_" + System.currentTimeMillis()).start();
        }
    }

    /**
     * Once {@link #start()}'ed, this method indicates whether the timer has
     * timed out. Once <code>true</code>, this never resets to
     * <code>false</code>.
     */
    public boolean isExpired() {
        return expired;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        if(log.isInfoEnabled()) {
            log.info("run(): " + Thread.currentThread().getName() + " started...");
        }
        try {
            if(!this.expired) {
                // An interrupt ends the wait early, yet still marks the monitor expired below.
                Thread.sleep(this.timeout);
            }
        } catch (Exception e) {
            // ignore
        }
        // Set unconditionally, so an interrupted sleep counts as an expiry too.
        this.expired = true;

        if(log.isInfoEnabled()) {
            log.info("run(): " + Thread.currentThread().getName() + " ...expired");
        }
    }
}
