// Stand-in for the device's content providers (contacts, call log, calendar, media, browser, SMS),
// which belong to the phone, not to the app: one SQLite table per path, made on first use, with
// the columns that rows and queries name; a column that an insert makes takes the type of its value
// (whole number, real, text), as the device's declared columns have one, so that a number stored
// matches a search with a text argument. content://<authority>/a/b/7 is table "a_b", row _id 7.
// A run registers it for the authorities it needs and fills it as the phone's data.
package stubs.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;

public class TableProvider extends ContentProvider
{
    private static final Pattern MISSING = Pattern.compile("(no such table|no such column|has no column named):? (?:\\w+\\.)?(\\w+)");

    protected SQLiteDatabase db;

    /** Registers a new provider for each authority; returns the last one. */
    public static TableProvider register(String... authorities)
    {
        TableProvider provider = null;
        for (String authority : authorities)
        {
            provider = Robolectric.setupContentProvider(TableProvider.class, authority);
        }
        return provider;
    }

    @Override
    public boolean onCreate()
    {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /** The table of a path: its segments that are not row ids, joined by '_'. */
    protected String table(Uri uri)
    {
        StringBuilder table = new StringBuilder();
        for (String segment : uri.getPathSegments())
        {
            if (!segment.matches("\\d+"))
            {
                table.append(table.length() == 0 ? "" : "_").append(segment.replaceAll("\\W", "_"));
            }
        }
        return table.length() == 0 ? "root" : table.toString();
    }

    private static String where(Uri uri, String selection)
    {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+"))
        {
            return selection;
        }
        return (selection == null || selection.length() == 0 ? "" : "(" + selection + ") AND ") + "_id = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs)
    {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+"))
        {
            return selectionArgs;
        }
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null)
        {
            for (String arg : selectionArgs)
            {
                args.add(arg);
            }
        }
        args.add(last);
        return args.toArray(new String[args.size()]);
    }

    private interface Statement<T>
    {
        T run();
    }

    /** Runs a statement, making the table and any column that it names but lacks, typed as its value. */
    private <T> T withTable(String table, ContentValues values, Statement<T> statement)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        while (true)
        {
            try
            {
                return statement.run();
            }
            catch (SQLiteException e)
            {
                Matcher m = MISSING.matcher(String.valueOf(e.getMessage()));
                if (!m.find() || m.group(1).endsWith("table"))
                {
                    throw e;
                }
                Object value = values == null ? null : values.get(m.group(2));
                String type = value instanceof Double || value instanceof Float ? " REAL" : value instanceof Number ? " INTEGER"
                        : value instanceof String ? " TEXT" : "";
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + m.group(2) + "\"" + type);
            }
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder)
    {
        final String table = table(uri);
        Cursor c = withTable(table, null, new Statement<Cursor>() {
            public Cursor run()
            {
                Cursor c = db.query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
                c.getCount();
                return c;
            }
        });
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values)
    {
        final String table = table(uri);
        long id = withTable(table, values, new Statement<Long>() {
            public Long run()
            {
                return db.insertOrThrow(table, "_id", values);
            }
        });
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
    {
        int n = withTable(table(uri), null, new Statement<Integer>() {
            public Integer run()
            {
                return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
            }
        });
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs)
    {
        int n = withTable(table(uri), null, new Statement<Integer>() {
            public Integer run()
            {
                return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
            }
        });
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri)
    {
        // Always null in this stub, whereas the device's providers return a MIME type for each
        // path they serve.
        return null;
    }
}
