/*
 * Resource subclass for a contact logo that adds native accessors and counts each instance in
 * PhonebookPlugin.refCounter.
 */
package com.samsung.swift.service.phonebook;

import com.samsung.swift.util.Resource;

public class LogoResource extends Resource
{

    private LogoResource (long p)
    {
        // Java requires super(p) to run first, so the count goes up only after the superclass has
        // taken the handle.
        super (p);
        PhonebookPlugin.refCounter.inc();
    }
    public LogoResource ()
    {
        PhonebookPlugin.refCounter.inc();
    }

    protected void finalize () throws Throwable
    {
        // The decrement sits in finally, so the counter still drops if the superclass finalize
        // throws.
        try
        {
            super.finalize ();
        }
        finally
        {
            PhonebookPlugin.refCounter.dec();
        }
    }

    protected native long create ();
    protected native void destroy (long peer);


    public native long getContactId ();
    public native String getMimeType ();
    public native String getPath ();
    public native String getRevision ();

    public native void setContactId (long contactId);
    public native void setMimeType (String mime);
    public native void setRevision (String revision);
}
