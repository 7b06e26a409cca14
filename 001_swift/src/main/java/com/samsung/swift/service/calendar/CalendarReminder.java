/*
 * Wraps a native event reminder: its id, the id of the event it belongs to, a minutes value held
 * as a long, and a method taken from the REMINDER_ constants.
 */
package com.samsung.swift.service.calendar;

public class CalendarReminder {
	// Method constants
    public static final int REMINDER_DEFAULT = 0;
    /**
     * Method values run from 0 to 3, with 0 as the default. setMethod() and method() carry them as
     * plain ints, so nothing here rejects other numbers.
     */
    public static final int REMINDER_ALERT = 1;
    public static final int REMINDER_EMAIL = 2;
    public static final int REMINDER_SMS = 3;

    private native long create();
    private native void destroy(long peer);

	public native String id();
    public native void setId(String id);

    public native String eventId();
    public native void setEventId(String eventId);

    public native long minutes();
    public native void setMinutes(long minutes);

    public native int method();
    public native void setMethod(int method);

    private long peer;

    private CalendarReminder(long peer) {
        CalendarPlugin.refCounter.inc();
        this.peer = peer;
    }

    public CalendarReminder() {
        CalendarPlugin.refCounter.inc();
        peer = create();
    }

    @Override
	protected void finalize() throws Throwable {
	    destroy(peer);
        CalendarPlugin.refCounter.dec();
	    super.finalize();
	}
}
