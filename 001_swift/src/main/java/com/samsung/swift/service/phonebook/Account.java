/*
 * Java handle for a native account object held in peer. Each constructor increments
 * PhonebookPlugin.refCounter, and finalize destroys the native peer and then decrements it, so the
 * counter follows live wrappers. Every getter and setter is a native call on that peer.
 */
package com.samsung.swift.service.phonebook;

public class Account
{
    private long peer;

    private Account (long p)
    {
        PhonebookPlugin.refCounter.inc();
        peer = p;
    }

    public Account ()
    {
        PhonebookPlugin.refCounter.inc();
        peer = create ();
    }

    @Override
    protected void finalize () throws Throwable
    {
        destroy (peer);
        PhonebookPlugin.refCounter.dec();
        super.finalize ();
    }

    private native long create ();
    private native void destroy (long peer);
    public native String name ();
    public native void setName (String name);
    public native String type ();
    public native void setType (String type);
    public native String displayName ();
    public native void setDisplayName (String name);
    public native void setReadOnly (boolean b);
    public native boolean readOnly ();
    public native String packageName ();
    public native void setPackageName (String name);
}
