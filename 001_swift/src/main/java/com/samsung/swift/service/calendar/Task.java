/*
 * Wraps a native task record. It holds strings for id, group, title, body and account, longs for
 * timestamp, reminder time and due date, plus priority, reminder type and completion state, all
 * accessed through native methods on peer.
 */
package com.samsung.swift.service.calendar;

public class Task {
    // Priority constants
    public static final int PRIORITY_LOW = 0;
    /**
     * Priority values run from 0 for low to 2 for high, so a larger int means a higher priority.
     */
    public static final int PRIORITY_MEDIUM = 1;
    public static final int PRIORITY_HIGH = 2;


    private native long create();
    private native void destroy(long peer);

    public native String id();
    public native void setId(String id);

    public native String groupId();
    public native void setGroupId(String group);

    public native String title();
    public native void setTitle(String title);

    public native String body();
    public native void setBody(String body);

    public native long timestamp();
    public native void setTimestamp(long retrieved);

    public native int priority();
    public native void setPriority(int priority);

    public native long reminderTime();
    public native void setReminderTime(long reminder);

    /**
     * reminderType is a bare int with no constants defined in this class.
     */
    public native int reminderType();
    public native void setReminderType(int reminderType);

    public native long dueDate();
    public native void setDueDate(long due);

    public native boolean complete();
    public native void setComplete(boolean complete);

    public native String account();
    public native void setAccount(String accountName);

    private long peer;

    /**
     * Adopts an existing native handle, and still counts toward CalendarPlugin.refCounter.
     */
    private Task(long peer) {
        CalendarPlugin.refCounter.inc();
        this.peer = peer;
    }

    public Task() {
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
