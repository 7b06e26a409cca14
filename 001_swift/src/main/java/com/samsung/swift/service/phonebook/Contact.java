/*
 * Java handle for a native contact record held in peer, with the same lifecycle as Account:
 * construction raises PhonebookPlugin.refCounter, and finalize destroys the native object and
 * lowers the count. All field access is native. Repeated values such as emails, numbers, addresses
 * and groups are read by index or ordinal.
 */
package com.samsung.swift.service.phonebook;

import com.samsung.swift.util.Resource;

/***
 * A java wrapper for a native contact object
 */
public class Contact
{
    private long peer;

    /**
     * Adopts an existing native handle, and because finalize destroys it, the wrapper owns it from
     * here on.
     */
    private Contact (long p)
    {
        PhonebookPlugin.refCounter.inc();
        peer = p;
    }

    public Contact ()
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

    public native long getId ();
    public native String getName ();
    public native String getFirstName ();
    public native String getLastName ();
    public native String getNickName ();
    public native String getTitle ();
    public native String getMiddleName ();
    public native String getSuffix ();
    public native Resource getLogo ();
    public native String getDisplayName ();
    public native String getJobTitle ();
    public native String getNotes ();
    public native boolean getFavourite ();
    public native Account getAccount ();
    public native String getOrganisation ();
    
    /**
     * Index arguments go straight to native code without any range check on the Java side, and
     * numEmails and numPhoneNumbers give the matching counts.
     */
    public native String getEmailLabel (int index);
    public native int getEmailType (int index);
    public native String getEmailAddress (int index);
    public native String getEmail (int index);
    public native String getPhoneNumberLabel (int index);
    public native int    getPhoneNumberType (int index);
    public native String getPhoneNumber (int index);
    public native String getNumber (int index);
    
    /**
     * Groups are read one by one by ordinal, while addContactGroup adds a group by name and there
     * is no indexed setter.
     */
    public native int numContactGroups ();
    public native String contactGroup (int ordinal);
    
    public native int    numPhoneNumbers ();
    public native int    numEmails ();
    
    public native String getDefaultNumber ();
    public native String getStreet (int index);
    
	public native String getState (int index);
	
	public native String getPostalAddress (int index);
    
    public native String getPostCode (int index);
	public native String getCity (int index);
	public native String getCountry (int index);

    public native void setId (long id);
    public native void setName (String name);
    public native void setFirstName (String firstName);
    public native void setLastName (String lastName);
    public native void setNickName (String nickName);
    public native void setTitle (String title);
    public native void setMiddleName (String middleName);
    public native void setSuffix (String nameSuffix);
    public native void setLogo (Resource logo);
    public native void setDisplayName (String displayName);
    public native void setJobTitle (String jobTitle);
    public native void setNotes (String notes);
    public native void setFavourite (boolean b);
    public native void setAccount (Account a);
    public native void setOrganisation (String organisation);
    
    /**
     * setEmail writes at an index, while setEmailAddressAndType takes no index and carries a type
     * and a label instead, and phone numbers follow the same pattern.
     */
    public native void setEmail (String emailAddress, int index);
    public native void setEmailAddressAndType (String address, int type, String label);
    public native void setNumber (String phoneNumber, int index);
    public native void setPhoneNumberAndType (String phoneNumber, int type, String label);
    public native void setDefaultNumber (String defaultNumber);

    /**
     * Writes a whole typed address in one call, while the getters read each part separately by
     * index.
     */
    public native void setPostalAddress (String street, String city, String country, String postCode, String state, int type);

    /** Add the contact to a contact group. The contact group is defined by name.
     *  
     * @param groupname Name of the contact group. */
    public native void addContactGroup(String groupname);
}
