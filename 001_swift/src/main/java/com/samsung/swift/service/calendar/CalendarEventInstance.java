/*
 * Wraps a native record for one occurrence of an event. It holds begin and end times, the event
 * and calendar ids, and flags for attendees, reminders and repetition, all reached through native
 * accessors on peer.
 */
package com.samsung.swift.service.calendar;

public class CalendarEventInstance {
    private native long create();
    private native void destroy(long peer);

	public native String id();
    public native void setId(String id);

    public native String calendarId();
    public native void setCalendarId(String calendarId);

    /**
     * eventId ties this occurrence back to its event. Unlike CalendarEvent, it holds only
     * hasAttendees and hasReminder flags, not the attendee and reminder lists.
     */
    public native String eventId();
    public native void setEventId(String eventId);

    public native long begin();
    public native void setBegin(long begin);

    public native long end();
    public native void setEnd(long end);

    public native boolean allday();
    public native void setAllday(boolean allday);

    public native String title();
    public native void setTitle(String title);

    public native String description();
    public native void setDescription(String description);

    public native String location();
    public native void setLocation(String location);

    public native int privacy();
    public native void setPrivacy(int privacy);

    public native boolean hasAttendees();
    public native void setHasAttendees(boolean hasAttendees);

    public native boolean hasReminder();
    public native void setHasReminder(boolean hasReminder);

    public native String timezone();
    public native void setTimezone(String timezone);

    public native int timezoneOffset();
    public native void setTimezoneOffset(int timezoneOffset);

    public native int timeShownAs();
    public native void setTimeShownAs(int timeShownAs);

    /**
     * repeating is a flag only; the recurrence rule itself is held in CalendarEvent's rrule.
     */
    public native boolean repeating();
    public native void setRepeating(boolean repeating);

    private long peer;

    /**
     * Adopts an existing native handle. Both constructors add one to CalendarPlugin.refCounter,
     * and finalize removes it after destroying the handle.
     */
    private CalendarEventInstance(long peer) {
        CalendarPlugin.refCounter.inc();
        this.peer = peer;
    }

    public CalendarEventInstance() {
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
