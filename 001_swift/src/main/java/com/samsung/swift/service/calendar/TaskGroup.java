/*
 * Wraps a native task group: an id, the id of the account it belongs to, a name, an order value
 * and a selected flag, all kept as strings behind the peer handle.
 */
package com.samsung.swift.service.calendar;

public class TaskGroup {
    private native long create();
    private native void destroy(long peer);

	public native String id();
    public native void setId(String id);

    public native String accountId();
    public native void setAccountId(String accountName);

    public native String groupName();
    public native void setGroupName(String groupName);

    public native String groupOrder();
    public native void setGroupOrder(String groupOrder);

    public native String selected();
    public native void setSelected(String selected);

    private long peer;

    /**
     * Adopts an existing handle and still counts toward CalendarPlugin.refCounter, keeping the
     * decrement in finalize balanced.
     */
    private TaskGroup(long peer) {
        CalendarPlugin.refCounter.inc();
        this.peer = peer;
    }

    public TaskGroup() {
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
