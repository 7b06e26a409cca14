package com.samsung.swift.service.phonebook;

import android.provider.ContactsContract;
import android.util.Log;

import com.samsung.swift.contentobserver.SwiftCursorContentObserver;
import com.samsung.swift.service.messaging.SMSPlugin;
import com.samsung.swift.service.telephony.TelephonyPlugin;

/**
 * Observes the contacts database and invalidates the caches that depend on it.
 */
public class PhoneBookContentObserver extends SwiftCursorContentObserver
{
    public static final String LOGTAG = PhoneBookContentObserver.class.getSimpleName();

    public PhoneBookContentObserver()
    {
        super(ContactsContract.Contacts.CONTENT_URI);
    }

    /**
     * Every contacts change clears this plugin's cache and the caches that hold contact names.
     */
    @Override
    public void onChange ()
    {
        PhonebookPlugin.invalidateCache ();
        Log.d(LOGTAG, "Something changed in the contact database");

        // Invalidate the Phone Number Cache
        PhoneNumberCache.instance().invalidatePhoneNumberCache();

        // Notify telephony plugin to refresh the call log cache
        TelephonyPlugin.invalidateCache();

        // Notify sms plugin to refresh the sms cache
        SMSPlugin.invalidateCache();
    }

}
