package com.samsung.swift.service.phonebook;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.samsung.swift.contentobserver.ContentObserverFactory;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.messaging.Message;
import com.samsung.swift.service.telephony.CallLogEntry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache for quick access to phone number to contact information resolution
 */
public class PhoneNumberCache
{
    // contact name and id cached for a phone number
    private class CacheItem { public String name; public int contactId;}

    private static final String LOGTAG =  PhoneNumberCache.class.getSimpleName();
    /**
     * Checked before lookups, so the map can exceed this by one batch before the next call clears
     * it.
     */
    private static final int MAX_CACHE_SIZE = 250;

    // Select PhoneNumber using PHONE_NUMBERS_EQUAL
    private static final String CALLER_ID_SELECTION =
      "PHONE_NUMBERS_EQUAL(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",?)" +
      " AND " + CommonDataKinds.Phone.MIMETYPE + "='" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" +
      " AND " + ContactsContract.Data.RAW_CONTACT_ID + " IN "
      + "(SELECT raw_contact_id "
      + " FROM phone_lookup"
      + " WHERE normalized_number GLOB('+*'))";

    // Select PhoneNumber in Ice Cream Sandwich
    private static final String CALLER_ID_SELECTION_ICS =
    		"replace(replace(replace(replace(data1,\"-\",\"\"),\")\",\"\"),\"(\",\"\"), \" \",\"\") LIKE '%?'" +
            " AND " + CommonDataKinds.Phone.MIMETYPE + "='" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
              ;
    
    private static final String PHONE_MIME_TYPE_WHERE_CLAUSE = CommonDataKinds.Phone.MIMETYPE + "='" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";

    /**
     * Weak reference, so instance() may build a new cache after garbage collection.
     */
    private static WeakReference<PhoneNumberCache> instance;

    private Map<PhoneNumber, CacheItem> cache; // map PhoneNumber -> CacheItem (displayName and id)

    private PhoneBookContentObserver pbCacheObserver;

    private PhoneNumberCache ()
    {
        // register to get notified on change
        pbCacheObserver = (PhoneBookContentObserver) ContentObserverFactory.instance().get(PhoneBookContentObserver.class);
    }

    private Map<PhoneNumber, CacheItem> getCache()
    {
        if (cache == null)
            cache = new HashMap<PhoneNumber, CacheItem>();
        return cache;
    }

    /**
     * Synchronized so concurrent callers do not each create a separate instance.
     */
    public static synchronized PhoneNumberCache instance()
    {
        PhoneNumberCache retVal;
        // get() is read twice; holding the result in retVal keeps the returned object strongly
        // reachable.
        if ((instance == null) ||
            (instance.get() == null))
        {
            retVal = new PhoneNumberCache();
            instance = new WeakReference<PhoneNumberCache>(retVal);
        }
        else
            retVal = instance.get();
        return retVal;
    }

    /**
     * Make sure that the passed in phone numbers are cached. And return the number of new entries been cached.
     * @param phoneNumberList the list of phone numbers
     * @return the number newly added entries
     */
    private int ensureCached(Map<PhoneNumber, ? > phoneNumberList)
    {
        int count = 0;
        Map<PhoneNumber, CacheItem> cache = getCache();

        // Clearing the whole map rather than evicting entries keeps this simple; the new map is
        // refetched after the reset.
        if (cache.size() > MAX_CACHE_SIZE)
        {
            Log.v(LOGTAG, "ensureCached: cache has grown past maximum size, clearing it...");
            invalidatePhoneNumberCache();
            cache = getCache();
        }

        for (PhoneNumber pn : phoneNumberList.keySet())
        {
            if (!cache.containsKey(pn))
            {
                // A failed lookup stores null, so numbers without a contact are cached too and not
                // queried again.
                cache.put(pn, lookup(pn.getPhoneNumber()));
                count++;
            }
        }
        return count;
    }

    private CacheItem lookup(String number)
    {
    	CacheItem result = null;
    	String stripped = PhoneNumberUtils.stripSeparators(number);

        // Look for the number in the database and get the contact Id.
        if ((stripped != null) && (stripped.length() == 0))
            return null; // don't look for empty numbers.

        // Uri.encode keeps characters such as '+' and '#' intact in the path segment.
        final Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(stripped));

        Cursor contactCursor = null;
        try
        {
            contactCursor = SwiftService.instance().getContentResolver().query(
                contactUri, new String[] {
                    CommonDataKinds.Phone.DISPLAY_NAME,
                    CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts._ID},
                    null,
                    null,
                    null );

            // A null cursor returns null before any CacheItem is created.
            if (contactCursor == null)
                return null;

            result = new CacheItem();
            final int personIdCol = contactCursor.getColumnIndex (ContactsContract.Contacts._ID);
            final int nameCol = contactCursor.getColumnIndex (CommonDataKinds.Phone.DISPLAY_NAME);

            // only the first match is used
            if (contactCursor.moveToFirst())
            {
                result.name = contactCursor.getString(nameCol);
                result.contactId = contactCursor.getInt(personIdCol);
            }
            else
                result = null;
        }
        finally
        {
            // Closed in finally so the cursor is released even if reading a column throws.
            if (contactCursor != null)
                contactCursor.close();
        }
        return result;

    }

    public Integer getContactId(PhoneNumber pn)
    {
        // returns null or valid contact id
        Map<PhoneNumber, Integer> pnMap = new HashMap<PhoneNumber, Integer>();
        // The value 0 is a placeholder; only the key is used by ensureCached.
        pnMap.put(pn, 0);
        ensureCached(pnMap);
        CacheItem ci = getCache().get(pn);
        return (ci == null ? null : new Integer(ci.contactId));
    }

    /**
     * populate the source and destination name and contact id in a message given a list of message that are related to a phone number
     * @param phoneNumberMessages the mapping of phone numbers to list of messages. (caller responsibility to set the source/dest phone numbers)
     */
    public int populateMessageList(Map<PhoneNumber, List<Message>> phoneNumberMessages)
    {
        Log.v(LOGTAG, "populateMessageList");
        int count = ensureCached(phoneNumberMessages);
        Map<PhoneNumber, CacheItem> cache = getCache();
        String intFolderId = "";
        // Numbers with no cached contact leave their messages unchanged.
        for (Map.Entry<PhoneNumber, List<Message>> e : phoneNumberMessages.entrySet()) {
            CacheItem c = cache.get(e.getKey());
            if (c != null)
            {
                List<Message> messages = e.getValue();
                for (Message m : messages)
                {
                	intFolderId = m.folderId();
                    // folder id 1 is the inbox
                    if (Integer.valueOf(intFolderId).intValue() == 1)
                    {
                        m.setSourceContactId(Integer.toString(c.contactId));
                        m.setSourceName(c.name);
                    }
                    else
                    {
                        m.setDestinationContactId(Integer.toString(c.contactId));
                        m.setDestinationName(c.name);
                    }
                }
            }
        }
        return count;
    }

    /**
     * @param phoneNumberCallLogs a map of phone number to a list of call log entry enities
     * @return Returns the number of phone numbers added to the cache
     */

    public int populateCallLogList(Map<PhoneNumber, List<CallLogEntry>> phoneNumberCallLogs)
    {
        Log.v(LOGTAG, "populateCallLogList");
        int count = ensureCached(phoneNumberCallLogs);
        Map<PhoneNumber, CacheItem> cache = getCache();
        for (Map.Entry<PhoneNumber, List<CallLogEntry>> e : phoneNumberCallLogs.entrySet())
        {
            CacheItem c = cache.get(e.getKey());
            List<CallLogEntry> callLogEntries = e.getValue();
            for (CallLogEntry entry : callLogEntries)
            {

                // Without a contact all four fields are cleared, including any set earlier.
                if (c == null)
                {
                    // no matching contact: clear the contact fields
                    entry.setSourceContactId(null);
                    entry.setSourceName(null);
                    entry.setDestinationContactId(null);
                    entry.setDestinationName(null);
                }
                else
                {
                    // Bits 2, 0x40 and 0x80 all clear selects the source side; otherwise the
                    // destination side is filled.
                    if (((entry.flags() & 2) == 0) &&
                        ((entry.flags() & 0x40) == 0) &&
                        ((entry.flags() & 0x80) == 0))
                    {
                        // if the call direction is inbound set the from field
                        // just repair any missing source fields
                        if ((entry.sourceContactId() == null) || (entry.sourceContactId().length() == 0))
                        {
                            Log.v(LOGTAG, "populateCallLogList filling in missing source contact id");
                            entry.setSourceContactId(Integer.toString(c.contactId));
                        }
                        // The name is also replaced when it differs from the contact name, not
                        // only when missing.
                        if ((entry.sourceName() == null) ||
                            (entry.sourceName().length() == 0) ||
                             (entry.sourceName().compareTo (c.name) != 0))
                        {
                            Log.v(LOGTAG, "populateCallLogList filling in missing source name");
                            entry.setSourceName(c.name);
                        }
                    }
                    else
                    {
                        // just repair any missing destination fields
                        if ((entry.destinationContactId() == null) || (entry.destinationContactId().length() == 0))
                        {
                            Log.v(LOGTAG, "populateCallLogList filling in missing destination contact id");
                            entry.setDestinationContactId(Integer.toString(c.contactId));
                        }
                        if ((entry.destinationName() == null) ||
                            (entry.destinationName().length() == 0) ||
                                (entry.destinationName().compareTo(c.name) != 0))
                        {
                            Log.v(LOGTAG, "populateCallLogList filling in missing destination name");
                            entry.setDestinationName(c.name);
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Synchronized on this instance; the next getCache call creates an empty map.
     */
    protected synchronized void invalidatePhoneNumberCache()
    {
        Log.v(LOGTAG, "Invalidating phone number cache ");
        cache = null;  // invalidate cache
    }

    private boolean useIcsMethod()
    {
    	return (Build.VERSION.SDK_INT >= 14);
    }
}
