// Stand-in for the phone's contacts provider (com.android.contacts), which belongs to the phone,
// not to the app: TableProvider's tables (raw_contacts, contacts, data, groups), plus the parts
// of the real provider that the plugins read beyond plain tables: the data table's columns have
// the real types (raw_contact_id INTEGER, data1..data15 TEXT, which decide how values compare),
// each data row carries the mimetype_id of its mimetype in a "mimetypes" table (PhonebookPlugin's
// raw subqueries join them), and phone_lookup/<number> answers the contacts that have a phone
// row with that number.
package stubs.android.phonebook;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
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
        return super.insert(uri, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        List<String> path = uri.getPathSegments();
        if (path.size() != 2 || !path.get(0).equals(PhoneLookup.CONTENT_FILTER_URI.getLastPathSegment()))
        {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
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
