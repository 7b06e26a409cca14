/*
 * Wraps a native set of calendar feature flags. The Java side can only write them, since every
 * exposed method is a boolean setter and none reads a value back.
 */
package com.samsung.swift.service.calendar;

public class CalendarCapabilities {
    private native long create();
    private native void destroy(long peer);

    public native void setTaskSupported(boolean isSupported);
    public native void setTaskGroupSupported(boolean isSupported);
    public native void setTaskAccountSupported(boolean isSupported);
    public native void setTaskReminderSupported(boolean isSupported);
    public native void setMultiCalendarSupported(boolean isSupported);
    public native void setMultiTaskReminderSupported(boolean isSupported);
    public native void setMultiEventReminderSupported(boolean isSupported);
    /**
     * The two recurrence flags are named ...Support rather than ...Supported, but take the same
     * boolean.
     */
    public native void setRecurrenceSingleEditSupport(boolean isSupported);
    public native void setRecurrenceSingleDeleteSupport(boolean isSupported);
    public native void setTextSearchSupported(boolean isSupported);
    public native void setForYearsSupported(boolean isSupported);
    public native void setEventReminderSupported(boolean isSupported);

    private long peer;

    /**
     * Wraps an existing native handle. Both constructors raise CalendarPlugin.refCounter once,
     * matching the single decrement in finalize.
     */
    private CalendarCapabilities(long peer) {
        CalendarPlugin.refCounter.inc();
        this.peer = peer;
    }

    public CalendarCapabilities() {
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
