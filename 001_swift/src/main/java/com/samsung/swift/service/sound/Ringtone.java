/*
 * Java handle for a ringtone held by native code through the peer value; all accessors are native.
 * Each instance increments SoundPlugin.refCounter when built and decrements it in finalize after
 * destroying its peer.
 */
package com.samsung.swift.service.sound;

public class Ringtone {

    private long peer;

    /**
     * Wraps an existing native id instead of creating one, but is still counted and destroyed.
     */
    private Ringtone(long id) {
        SoundPlugin.refCounter.inc();
        peer = id;
    }

    public Ringtone() {
        SoundPlugin.refCounter.inc();
        peer = create();
    }

    private native long create();
    private native void destroy(long id);

    @Override
    protected void finalize() throws Throwable {
        destroy(peer);
        SoundPlugin.refCounter.dec();
        super.finalize();
    }

    public native String id();
    public native void setId(String id);

    public native String name();
    public native void setName(String name);

    public native String path();
    public native void setPath(String path);

    public native void setMimeTypeFromFileName(String filename);
    public native String mimeType();

    public native boolean isSelected(String where);
    public native void setSelected(boolean isSelected, String where);

    public native void setDuration(long msecs);
    public native long duration();

    public native void setRevision(String rev);
    public native String revision();
}
