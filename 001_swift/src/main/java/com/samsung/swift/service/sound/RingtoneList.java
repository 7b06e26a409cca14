/*
 * Java handle for a native ringtone list: create allocates the peer, add hands Ringtone objects to
 * it, and finalize destroys it.
 */
package com.samsung.swift.service.sound;

public class RingtoneList {

    private long peer;

    private RingtoneList(long id) {
        peer = id;
    }

    public RingtoneList() {
        peer = create();
    }

    private native long create();
    private native void destroy(long id);

    @Override
    protected void finalize() throws Throwable {
        destroy(peer);
        super.finalize();
    }

    public native void add(Ringtone ringtone);    
}
