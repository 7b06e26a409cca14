/*
 * Wraps a native task account entry. It holds an id, name, colour, selection flag, and the id and
 * name of its owning account, all read and written through native methods on peer.
 */
package com.samsung.swift.service.calendar;

public class TaskAccount {
    private native long create();
    private native void destroy(long peer);

	public native String id();
    public native void setId(String id);

    public native String name();
    public native void setName(String name);

    public native String colour();
    public native void setColour(String colour);

    /**
     * selected is a boolean here, while Calendar and TaskGroup keep their selected flags as
     * strings.
     */
    public native boolean selected();
    public native void setSelected(boolean selected);

    public native String accountId();
    public native void setAccountId(String accountId);

    public native String accountName();
    public native void setAccountName(String accountName);

    private long peer;

    private TaskAccount(long peer) {
        CalendarPlugin.refCounter.inc();
        this.peer = peer;
    }

    public TaskAccount() {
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
