// Stand-in for the phone's contacts provider (com.android.contacts), which belongs to the phone,
// not to the app: TableProvider's tables (raw_contacts, contacts, data, groups), plus the parts
// of the real provider that the plugins read beyond plain tables: the data table's columns have
// the real types (raw_contact_id INTEGER, data1..data15 TEXT, which decide how values compare),
// each data row carries the mimetype_id of its mimetype in a "mimetypes" table (PhonebookPlugin's
// raw subqueries join them), phone_lookup/<number> answers the contacts that have a phone row
// with that number, a raw contact inserted without a contact gets one (its contact_id, the
// contact's name_raw_contact_id) and deleted 0, and each insert or change of a data row sets
// display_name anew on the raw contacts, contacts and data rows of each structured name: its
// given, middle and family names.
package stubs.android.phonebook;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;

import java.util.List;

import org.robolectric.Robolectric;

import stubs.android.TableProvider;

public class ContactsProvider extends TableProvider
{
    public static ContactsProvider register()
    {
        return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate()
    {
        super.onCreate();
        db.execSQL("CREATE TABLE mimetypes (_id INTEGER PRIMARY KEY AUTOINCREMENT, mimetype TEXT UNIQUE)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, mimetype_id INTEGER");
        for (int i = 1; i <= 15; i++)
        {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(")").toString());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        String mimetype = values.getAsString(Data.MIMETYPE);
        if (mimetype != null && table(uri).equals("data"))
        {
            db.execSQL("INSERT OR IGNORE INTO mimetypes (mimetype) VALUES (?)", new Object[] {mimetype});
            values.put("mimetype_id", DatabaseUtils.longForQuery(db, "SELECT _id FROM mimetypes WHERE mimetype = ?",
                    new String[] {mimetype}));
        }
        Uri row = super.insert(uri, values);
        if (table(uri).equals("raw_contacts") && !values.containsKey(RawContacts.CONTACT_ID))
        {
            ContentValues contact = new ContentValues();
            contact.put(Contacts.NAME_RAW_CONTACT_ID, ContentUris.parseId(row));
            ContentValues raw = new ContentValues();
            raw.put(RawContacts.CONTACT_ID, ContentUris.parseId(super.insert(Contacts.CONTENT_URI, contact)));
            raw.put(RawContacts.DELETED, 0);
            super.update(row, raw, null, null);
        }
        else if (table(uri).equals("data"))
        {
            names();
        }
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int n = super.update(uri, values, selection, selectionArgs);
        if (table(uri).equals("data"))
        {
            names();
        }
        return n;
    }

    /** Sets the display name of each structured name (given, middle, family) on its raw contact, contact and data rows. */
    private void names()
    {
        // Only given, middle and family names, joined by single spaces; the phone's provider also
        // adds prefix and suffix, and without a structured name falls back to nickname,
        // organisation, phone or e-mail.
        Cursor names = db.rawQuery("SELECT raw_contact_id, ifnull(data2, '') || ' ' || ifnull(data5, '') || ' ' || ifnull(data3, '')"
                + " FROM data JOIN mimetypes ON mimetypes._id = mimetype_id WHERE mimetypes.mimetype = ?",
                new String[] {StructuredName.CONTENT_ITEM_TYPE});
        while (names.moveToNext())
        {
            ContentValues values = new ContentValues();
            values.put(Contacts.DISPLAY_NAME, names.getString(1).trim().replaceAll(" +", " "));
            String[] id = {names.getString(0)};
            super.update(RawContacts.CONTENT_URI, values, RawContacts._ID + " = ?", id);
            super.update(Contacts.CONTENT_URI, values, Contacts.NAME_RAW_CONTACT_ID + " = ?", id);
            super.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", id);
        }
        names.close();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        List<String> path = uri.getPathSegments();
        if (path.size() != 2 || !path.get(0).equals(PhoneLookup.CONTENT_FILTER_URI.getLastPathSegment()))
        {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        // Always these three columns, whatever the projection, and the selection and sort order
        // are ignored; the phone's provider honours them.
        MatrixCursor found = new MatrixCursor(new String[] {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER});
        Cursor phones = db.rawQuery("SELECT contacts._id, data.display_name, data.data1 FROM data"
                + " JOIN contacts ON contacts.name_raw_contact_id = data.raw_contact_id WHERE data.mimetype = ?",
                new String[] {Phone.CONTENT_ITEM_TYPE});
        while (phones.moveToNext())
        {
            if (PhoneNumberUtils.compare(phones.getString(2), path.get(1)))
            {
                found.addRow(new Object[] {phones.getLong(0), phones.getString(1), phones.getString(2)});
            }
        }
        phones.close();
        return found;
    }
}
