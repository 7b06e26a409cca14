/*
 * Java handle for a native object that receives limits and flags through native setters only:
 * image width and height, a thumbnail flag, email, number and name lengths, and default-number and
 * favourites support. It follows the same refCounter and finalize lifecycle as the other phonebook
 * wrappers.
 */
package com.samsung.swift.service.phonebook;

public class ContactCapabilities
{
    private long peer;

    private ContactCapabilities (long p)
    {
        PhonebookPlugin.refCounter.inc();
        peer = p;
    }

    public ContactCapabilities ()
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

    public native void setWidth (int val);
    public native void setHeight (int val);
    public native void setThumnailRequired (boolean b);
    
    public native void setEmailLen (int val);
    public native void setDefaultNoSupported (boolean b);
    public native void setFavouritesSupported (boolean b);
    
    public native void setNumberLen (int val);
    public native void setNameLen (int len);
}
