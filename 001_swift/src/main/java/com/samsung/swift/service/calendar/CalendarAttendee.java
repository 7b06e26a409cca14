/*
 * Wraps a native calendar attendee. The id, name, email and owning event id are strings, while
 * status, relationship and type are ints chosen from the constant sets declared at the top.
 */
package com.samsung.swift.service.calendar;

public class CalendarAttendee {
	// Type constants
    public static final int ATTENDEE_NONE = 0;
    /**
     * Each of the three sets starts at 0 for its NONE value, so a zero from status(),
     * relationship() or type() reads as that set's NONE constant.
     */
    public static final int ATTENDEE_REQUIRED = 1;
    public static final int ATTENDEE_OPTIONAL = 2;

    // Status constants
    public static final int STATUS_NONE = 0;
    public static final int STATUS_ACCEPTED = 1;
    public static final int STATUS_DECLINED = 2;
    public static final int STATUS_INVITED = 3;
    public static final int STATUS_TENTATIVE = 4;

    // Relationship  constants
    public static final int RELATIONSHIP_NONE = 0;
    public static final int RELATIONSHIP_ATTENDEE = 1;
    public static final int RELATIONSHIP_ORGANIZER = 2;
    public static final int RELATIONSHIP_PERFORMER = 3;
    public static final int RELATIONSHIP_SPEAKER = 4;

    private native long create();
    private native void destroy(long peer);

	public native String id();
    public native void setId(String id);

    public native String name();
    public native void setName(String name);

    public native String email();
    public native void setEmail(String email);

    public native int status();
    public native void setStatus(int status);

    public native int relationship();
    public native void setRelationship(int relationship);

    public native int type();
    public native void setType(int type);

    /**
     * eventId links this attendee to an event by that event's string id.
     */
    public native String eventId();
    public native void setEventId(String eventId);

    private long peer;

    /**
     * Adopts a given native handle rather than creating one, and still counts toward
     * CalendarPlugin.refCounter.
     */
    private CalendarAttendee(long peer) {
        CalendarPlugin.refCounter.inc();
        this.peer = peer;
    }

    public CalendarAttendee() {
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
