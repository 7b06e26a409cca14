/*
 * Wraps a native calendar record whose account, name, colour and flag fields are held behind the
 * peer handle and reached only through native getters and setters.
 */
package com.samsung.swift.service.calendar;

public class Calendar {
    private native long create();
    private native void destroy(long peer);

	public native String id();
    public native void setId(String id);

    public native String accountName();
    public native void setAccountName(String accountName);

    public native String accountType();
    public native void setAccountType(String accountType);

    public native String name();
    public native void setName(String name);

    public native String colour();
    public native void setColour(String colour);

    /**
     * Both the selected and read-only flags are strings rather than booleans, unlike
     * TaskAccount.selected.
     */
    public native String selected();
    public native void setSelected(String selected);

    public native String readOnly();
    public native void setReadOnly(String readOnly);

    private long peer;

    private Calendar(long peer) {
        CalendarPlugin.refCounter.inc();
        this.peer = peer;
    }

    public Calendar() {
        CalendarPlugin.refCounter.inc();
        peer = create();
    }

    /**
     * Each instance, whichever constructor made it, raises CalendarPlugin.refCounter once, and
     * finalize lowers it once.
     */
    @Override
	protected void finalize() throws Throwable {
	    destroy(peer);
        CalendarPlugin.refCounter.dec();
	    super.finalize();
	}
}
