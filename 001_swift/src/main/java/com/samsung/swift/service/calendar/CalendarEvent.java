/*
 * Wraps a native calendar event. Scalar fields such as title, start and end times, privacy and
 * recurrence rule are read and written through native accessors on peer. Attendees and reminders
 * are indexed children whose counts come from numAttendees() and numReminders().
 */
package com.samsung.swift.service.calendar;

public class CalendarEvent {
    // Privacy constants
	public static final int PRIVACY_DEFAULT = 0;
    /**
     * Privacy values skip 1: default is 0, private is 2 and public is 3.
     */
    public static final int PRIVACY_PRIVATE = 2;
    public static final int PRIVACY_PUBLIC = 3;

    // Time shown as constants
    public static final int TIME_BUSY = 0;
    public static final int TIME_AVAILABLE = 1;

    private native long create();
    private native void destroy(long peer);

	public native String id();
    public native void setId(String id);

    public native String calendarId();
    public native void setCalendarId(String calendarId);

    public native String title();
    public native void setTitle(String title);

    public native String description();
    public native void setDescription(String description);

    public native String location();
    public native void setLocation(String location);

    public native long dtStart();
    public native void setDtStart(long dtStart);

    public native long dtEnd();
    public native void setDtEnd(long dtEnd);

    public native String duration();
    public native void setDuration(String duration);

    public native boolean allday();
    public native void setAllday(boolean allday);

    /**
     * privacy() and setPrivacy() take the PRIVACY_ constants, and timeShownAs() takes the TIME_
     * constants declared above.
     */
    public native int privacy();
    public native void setPrivacy(int privacy);

    public native int timeShownAs();
    public native void setTimeShownAs(int timeShownAs);

    public native String timezone();
    public native void setTimezone(String timezone);

    public native int timezoneOffset();
    public native void setTimezoneOffset(int timezoneOffset);

    public native String rrule();
    public native void setRrule(String rrule);

    /**
     * Attendees are read by index together with numAttendees(). Reminders below follow the same
     * pattern with numReminders().
     */
    public native CalendarAttendee attendee(final int i);
    public native int numAttendees();

    public native CalendarReminder reminder(final int i);
    public native int numReminders();

	// callbacks only follow
    public native void addAttendee(CalendarAttendee attendee);
    public native void addReminder(CalendarReminder reminder);

    private long peer;

    /**
     * Wraps a native handle supplied by the caller rather than creating one. It still counts
     * toward CalendarPlugin.refCounter, and finalize destroys that handle.
     */
    private CalendarEvent(long peer) {
        CalendarPlugin.refCounter.inc();
        this.peer = peer;
    }

    public CalendarEvent() {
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
