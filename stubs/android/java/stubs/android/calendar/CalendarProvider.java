// Stand-in for the device's calendar provider (com.android.calendar, with the vendor's tasks
// tables), which belongs to the phone, not to the app: TableProvider's tables, declared here with
// the columns that CalendarPlugin reads and the types that the phone gives them. The phone
// computes the instances of each event; here a run adds an instance's times at instances/when,
// the Instances view joins them with their event, and instances/when/<begin>/<end> lists the
// instances that overlap that range (times in ms). The phone's cursors reach the app from another
// process, where a column is found whatever the case of its name; so are these.
package stubs.android.calendar;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

import stubs.android.TableProvider;

public class CalendarProvider extends TableProvider
{
    public static final String AUTHORITY = "com.android.calendar";

    private static final String[] SCHEMA = {
        "CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT,"
            + " account_name TEXT, account_type TEXT, ownerAccount TEXT, calendar_color INTEGER,"
            + " visible INTEGER, calendar_access_level INTEGER)",
        "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
            + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT,"
            + " eventTimezone TEXT, allDay INTEGER DEFAULT 0, rrule TEXT, accessLevel INTEGER DEFAULT 0,"
            + " availabilityStatus INTEGER DEFAULT 0, hasAlarm INTEGER DEFAULT 0,"
            + " hasAttendeeData INTEGER DEFAULT 0, _sync_id TEXT)",
        "CREATE TABLE instances_when (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
            + " \"begin\" INTEGER, \"end\" INTEGER)",
        "CREATE VIEW instances AS SELECT i.*, calendar_id, title, description, eventLocation,"
            + " eventTimezone, allDay, rrule, accessLevel, availabilityStatus, hasAlarm, hasAttendeeData"
            + " FROM instances_when i JOIN events e ON e._id = i.event_id",
        "CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
            + " minutes INTEGER, method INTEGER)",
        "CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
            + " attendeeName TEXT, attendeeEmail TEXT, attendeeType INTEGER,"
            + " attendeeRelationship INTEGER, attendeeStatus INTEGER)",
        "CREATE TABLE syncTasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, subject TEXT, body TEXT,"
            + " due_date INTEGER, importance INTEGER DEFAULT 0, accountKey INTEGER, groupId INTEGER,"
            + " reminder_set INTEGER DEFAULT 0, reminder_type INTEGER DEFAULT 0, reminder_time INTEGER,"
            + " complete INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
            + " clientId TEXT DEFAULT ('new_task_' || CAST(strftime('%s', 'now') AS INTEGER) * 1000))",
        "CREATE TABLE TasksAccounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, _sync_account_key INTEGER,"
            + " displayName TEXT, _sync_account TEXT, selected INTEGER DEFAULT 1)",
        "CREATE TABLE taskGroup (_id INTEGER PRIMARY KEY AUTOINCREMENT, _accountId INTEGER,"
            + " groupName TEXT, selected INTEGER DEFAULT 1, group_order INTEGER DEFAULT 0)",
    };

    public static CalendarProvider register()
    {
        return Robolectric.setupContentProvider(CalendarProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate()
    {
        super.onCreate();
        for (String statement : SCHEMA)
        {
            db.execSQL(statement);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        List<String> path = uri.getPathSegments();
        if (path.size() == 4 && path.get(0).equals("instances") && path.get(1).equals("when"))
        {
            List<String> args = new ArrayList<String>();
            if (selectionArgs != null)
            {
                args.addAll(Arrays.asList(selectionArgs));
            }
            args.add(path.get(3));
            args.add(path.get(2));
            String overlap = "\"begin\" <= ? AND \"end\" >= ?";
            uri = Uri.parse("content://" + AUTHORITY + "/instances");
            selection = selection == null ? overlap : "(" + selection + ") AND " + overlap;
            selectionArgs = args.toArray(new String[args.size()]);
        }
        return new CursorWrapper(super.query(uri, projection, selection, selectionArgs, sortOrder))
        {
            @Override
            public int getColumnIndex(String name)
            {
                String[] names = getColumnNames();
                for (int i = 0; i < names.length; i++)
                {
                    if (names[i].equalsIgnoreCase(name))
                    {
                        return i;
                    }
                }
                return -1;
            }
        };
    }
}
