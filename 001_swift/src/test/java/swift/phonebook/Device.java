package swift.phonebook;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.android.TableProvider;
import stubs.android.content.NativeHost;
import stubs.android.phonebook.ContactsProvider;

/** The phone of the contacts and telephony runs, with the app installed and its service created. */
public final class Device
{
    /**
     * Used as both the account type and the account name of every group and raw contact inserted
     * here.
     */
    private static final String PHONE_ACCOUNT = "vnd.sec.contact.phone";

    /** Photo of contact 1: the app's own placeholder PNG. */
    public static byte[] photo() throws IOException
    {
        // The path is relative to the working directory, so tests must run from the module
        // directory. The insert and the comparison both read this file, so the photo round-trip
        // compares the same bytes.
        return Files.readAllBytes(Paths.get("src/main/res/raw/google.png"));
    }

    /** Column, value, column, value, ... as provider values. */
    public static ContentValues values(Object... columnsAndValues)
    {
        ContentValues values = new ContentValues();
        // Entries are read in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last column.
        for (int i = 0; i < columnsAndValues.length; i += 2)
        {
            String column = (String) columnsAndValues[i];
            Object value = columnsAndValues[i + 1];
            if (value instanceof Integer)
            {
                values.put(column, (Integer) value);
            }
            else if (value instanceof byte[])
            {
                values.put(column, (byte[]) value);
            }
            else
            {
                // Any value that is not an Integer or byte[] must be a String or null. Null is
                // stored as a null column, as with Groups.SYSTEM_ID below; any other type throws
                // ClassCastException.
                values.put(column, (String) value);
            }
        }
        return values;
    }

    /**
     * Starts the app's service and fills the phone's contacts: group 7 "Friends"; 1 Alice Smith,
     * favourite, in Friends, with a default mobile number, an e-mail, a home address and a photo;
     * 2 Bob Jones, in Friends, with a home number; 3 Carol White.
     */
    public static ContactsProvider start() throws Exception
    {
        NativeHost.start();
        ContactsProvider contacts = ContactsProvider.register();
        // Group id 7 is fixed so that tests can search for "7". A null SYSTEM_ID makes it a plain
        // user group.
        contacts.insert(Groups.CONTENT_URI, values(Groups._ID, 7, Groups.TITLE, "Friends", Groups.SYSTEM_ID, null,
                Groups.ACCOUNT_TYPE, PHONE_ACCOUNT, Groups.ACCOUNT_NAME, PHONE_ACCOUNT));
        // Alice and Bob share this membership row, so Friends counts 2 contacts.
        Object[] friend = {Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, 7};
        // Alice alone is starred, making her the only favourite. IS_SUPER_PRIMARY makes 555-1234
        // her default number.
        person(contacts, 1, "Alice Smith", 1, friend,
                name("Alice", "Smith"),
                new Object[] {Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-1234", Phone.TYPE, Phone.TYPE_MOBILE,
                    Phone.IS_SUPER_PRIMARY, 1},
                new Object[] {Data.MIMETYPE, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "alice@example.com", Email.TYPE, Email.TYPE_HOME},
                new Object[] {Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.TYPE, StructuredPostal.TYPE_HOME,
                    StructuredPostal.STREET, "1 Main St", StructuredPostal.CITY, "Springfield", StructuredPostal.POSTCODE, "12345",
                    StructuredPostal.REGION, "IL", StructuredPostal.COUNTRY, "USA"},
                new Object[] {Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, photo(), Data.DATA_VERSION, 1});
        person(contacts, 2, "Bob Jones", 0, friend, name("Bob", "Jones"),
                new Object[] {Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-9876", Phone.TYPE, Phone.TYPE_HOME});
        // Carol has no number and no group, making her the one contact not assigned to any group.
        person(contacts, 3, "Carol White", 0, name("Carol", "White"));
        return contacts;
    }

    private static Object[] name(String given, String family)
    {
        return new Object[] {Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, given,
            StructuredName.FAMILY_NAME, family};
    }

    /** A raw contact of the phone account, its aggregate contact and its data rows. */
    private static void person(TableProvider contacts, int id, String name, int starred, Object[]... rows)
    {
        // The raw contact and its aggregate share the id, so ids 1 to 3 are taken and the next
        // added contact gets 4.
        contacts.insert(RawContacts.CONTENT_URI, values(RawContacts._ID, id, RawContacts.CONTACT_ID, id,
                RawContacts.DISPLAY_NAME_PRIMARY, name, RawContacts.STARRED, starred, RawContacts.DELETED, 0,
                RawContacts.ACCOUNT_TYPE, PHONE_ACCOUNT, RawContacts.ACCOUNT_NAME, PHONE_ACCOUNT));
        contacts.insert(Contacts.CONTENT_URI, values(Contacts._ID, id, Contacts.NAME_RAW_CONTACT_ID, id,
                Contacts.DISPLAY_NAME, name));
        for (Object[] row : rows)
        {
            ContentValues values = values(row);
            // Every data row is tied to its raw contact and carries the contact's display name.
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.DISPLAY_NAME, name);
            contacts.insert(Data.CONTENT_URI, values);
        }
    }
}
