package com.samsung.swift.filetransfer.util;

/**
 * This class holds values of common parameters whose value are used by both the
 * service and other utility classes too.
 * 
 */
public final class ApplicationDefs {

    public static final long RESUME_THRESHOLD = 256 * 1024;// 256Kb
    /**
     * Number of milliseconds to wait each time around the write byte loop
     * before querying the socket to see if anything has arrived
     */
    public static final long THREAD_SLEEP_TIME = 20L;
    /**
     * Socket read timeout in milliseconds
     */
    public static final int SOCKET_TIMEOUT = 15 * 1000;

    public static final int CONNECTION_TIMEOUT = 300;

    /**
     * Same as SOCKET_TIMEOUT but expressed in the number of
     * {@link ApplicationDefs#THREAD_SLEEP_TIME} cycles
     */
    public static final int SO_COUNTER_DEFAULT_VALUE = 750;
    /**
     * Falls back to 4 when the system property is absent or not a valid integer.
     */
    public static final int RETRY_COUNTER_DEFAULT_VALUE = Utils.parseInt(System.getProperty("RETRY_COUNTER_DEFAULT_VALUE"), 4);
    /**
     * Configured value is divided by three, so the default of 15000 yields 5000 ms.
     */
    public static final int RETRY_TIMEOUT_VALUE = Utils.parseInt(System.getProperty("RETRY_TIMEOUT_VALUE"), 15000) / 3;

    /**
     * Cause the current thread to sleep for THREAD_SLEEP_TIME milliseconds,
     * unless it is interrupted sooner.
     */
    public static void threadSleep() {
        threadSleep(THREAD_SLEEP_TIME);
    }

    /**
     * Cause the current thread to sleep for `x' number of milliseconds, unless
     * it is interrupted sooner.
     */
    public static void threadSleep(long x) {
        try {
            // Any exception, including an interrupt, is swallowed, so the interrupt flag is
            // cleared and callers cannot see it.
            Thread.sleep(x);
        } catch (Exception e) {
            // ignore
        }

    }
}
