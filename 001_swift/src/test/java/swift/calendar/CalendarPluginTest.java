package swift.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.android.ShadowSearchQueryFilter.filter;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.swift.Swift;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.calendar.Calendar;
import com.samsung.swift.service.calendar.CalendarAttendee;
import com.samsung.swift.service.calendar.CalendarEvent;
import com.samsung.swift.service.calendar.CalendarEventInstance;
import com.samsung.swift.service.calendar.CalendarPlugin;
import com.samsung.swift.service.calendar.CalendarReminder;
import com.samsung.swift.service.calendar.Task;
import com.samsung.swift.service.calendar.TaskAccount;
import com.samsung.swift.service.calendar.TaskGroup;
import com.samsung.swift.util.SearchQueryFilter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;

import stubs.android.PeerValues;
import stubs.android.calendar.CalendarPeers;
import stubs.android.calendar.CalendarProvider;
import stubs.android.ShadowSearchQueryFilter;

/** The PC's calendar and tasks jobs: the native host's calls into CalendarPlugin's hooks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CalendarPeers.ShadowCalendar.class, CalendarPeers.ShadowCalendarEvent.class,
        CalendarPeers.ShadowCalendarAttendee.class, CalendarPeers.ShadowCalendarReminder.class,
        CalendarPeers.ShadowCalendarEventInstance.class, CalendarPeers.ShadowTask.class,
        CalendarPeers.ShadowTaskAccount.class, CalendarPeers.ShadowTaskGroup.class,
        CalendarPeers.ShadowCalendarCapabilities.class, ShadowSearchQueryFilter.class})
public class CalendarPluginTest
{
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    /** 15 June 2021, 00:00 UTC, in ms. */
    private static final long JUNE15 = 1623715200000L;

    private CalendarProvider provider;

    @Before
    public void startPlugin() throws Exception
    {
        // Swift keeps its context in a static field that outlives a test. Clearing it makes the
        // service created below set the context of this test's application.
        Field context = Swift.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        context.set(null, null);
        Robolectric.buildService(SwiftService.class).create();
        provider = CalendarProvider.register();
        call("pluginLoading");
    }

    /** Calls a hook of the plugin as the native host does. */
    @SuppressWarnings("unchecked")
    private static <T> T call(String hook, Object... args) throws Exception
    {
        // This takes the first declared method with that name and argument count, so overloads of
        // equal arity are not told apart. The null receiver of invoke() means every hook must be
        // static.
        for (Method m : CalendarPlugin.class.getDeclaredMethods())
        {
            if (m.getName().equals(hook) && m.getParameterTypes().length == args.length)
            {
                m.setAccessible(true);
                return (T) m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(hook);
    }

    /** A row of the phone's calendar data: column, value, ... */
    private long row(String path, Object... columns)
    {
        ContentValues values = new ContentValues();
        // Columns come in name/value pairs, so an odd count throws.
        for (int i = 0; i < columns.length; i += 2)
        {
            values.putObject((String) columns[i], columns[i + 1]);
        }
        // The new row's id is the last path segment of the URI the provider returns.
        return Long.parseLong(provider.insert(uri(path), values).getLastPathSegment());
    }

    private String read(String path, String column)
    {
        // This reads only the first row, so give a path with an id, such as "events/5", to pick
        // one.
        Cursor c = provider.query(uri(path), null, null, null, null);
        c.moveToFirst();
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static Uri uri(String path)
    {
        return Uri.parse("content://" + CalendarProvider.AUTHORITY + "/" + path);
    }

    private long calendar(String name, int visible)
    {
        // Access level 700 is the owner's level in CalendarContract, so this calendar is writable.
        return row("calendars", "calendar_displayName", name, "account_name", "me@home.org", "account_type",
                "com.google", "ownerAccount", "me@home.org", "calendar_color", 0xFF0000FF, "visible", visible,
                "calendar_access_level", 700);
    }

    @Test
    public void listAddEditDeleteCalendars() throws Exception
    {
        long work = calendar("Work", 1);
        row("calendars", "calendar_displayName", "Holidays", "account_name", "me@home.org", "account_type",
                "com.google", "ownerAccount", "holidays@group", "calendar_color", 0xFFFF8000, "visible", 0,
                "calendar_access_level", 200);
        // Colours read back without alpha (0xFF0000FF gives "0000FF"), and visible gives selected.
        // Level 200 (read-only access) gives readOnly 1.
        Calendar[] calendars = call("calendars");
        assertEquals(2, calendars.length);
        assertEquals("Work 0000FF 1 0", calendars[0].name() + " " + calendars[0].colour() + " "
                + calendars[0].selected() + " " + calendars[0].readOnly());
        assertEquals("Holidays FF8000 0 1", calendars[1].name() + " " + calendars[1].colour() + " "
                + calendars[1].selected() + " " + calendars[1].readOnly());

        Calendar team = new Calendar();
        team.setAccountName("someone@else.org");
        team.setAccountType("com.google");
        team.setName("Team");
        team.setColour("00FF00");
        // Refused because no calendar on the phone has this account.
        assertFalse((Boolean) call("addCalendar", team));
        team.setAccountName("me@home.org");
        assertTrue((Boolean) call("addCalendar", team));
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The insert URI names the account, as the calendar provider requires when a calendar is
        // inserted.
        assertEquals("me@home.org", resolver.getInsertStatements().get(0).getUri().getQueryParameter("account_name"));

        calendars[0].setName("Office");
        assertTrue((Boolean) call("editCalendar", calendars[0]));
        // Edits are not made as the sync adapter.
        assertEquals("false", resolver.getUpdateStatements().get(0).getUri().getQueryParameter("caller_is_syncadapter"));
        assertTrue((Boolean) call("deleteCalendar", work));
        calendars = call("calendars");
        assertEquals("Holidays Team 00FF00", calendars[0].name() + " " + calendars[1].name() + " " + calendars[1].colour());
    }

    @Test
    public void eventInstancesInADateRange() throws Exception
    {
        long shown = calendar("Work", 1), hidden = calendar("Private", 0);
        long meeting = row("events", "calendar_id", shown, "title", "Meeting", "dtstart", JUNE15 + 10 * HOUR);
        long holiday = row("events", "calendar_id", shown, "title", "Holiday", "dtstart", JUNE15, "allDay", 1);
        long secret = row("events", "calendar_id", hidden, "title", "Secret", "dtstart", JUNE15 + 12 * HOUR);
        row("instances/when", "event_id", meeting, "begin", JUNE15 + 10 * HOUR, "end", JUNE15 + 11 * HOUR);
        row("instances/when", "event_id", meeting, "begin", JUNE15 + 3 * DAY + 10 * HOUR, "end", JUNE15 + 3 * DAY + 11 * HOUR);
        row("instances/when", "event_id", holiday, "begin", JUNE15, "end", JUNE15 + DAY);
        row("instances/when", "event_id", secret, "begin", JUNE15 + 12 * HOUR, "end", JUNE15 + 13 * HOUR);

        // A calendar id that is not a number is passed over: the shown calendars are searched
        CalendarPlugin.SearchResult found = call("searchInstances", filter(SearchQueryFilter.calendarId, "work"),
                (JUNE15 + 8 * HOUR) / 1000, (JUNE15 + 20 * HOUR) / 1000, 0, 0L, 0L);
        // The range 08:00-20:00 on 15 June is given in seconds. Secret is passed over because its
        // calendar is hidden, and Meeting's second instance falls three days later.
        assertEquals(2, found.estimatedResultSize);
        // Timed instances come before all-day ones, even though Holiday begins earlier.
        CalendarEventInstance timed = found.resultArray[0], allDay = found.resultArray[1];
        assertEquals("Meeting false " + (JUNE15 + 10 * HOUR) / 1000, timed.title() + " " + timed.allday() + " " + timed.begin());
        assertEquals("Holiday true " + JUNE15 / 1000, allDay.title() + " " + allDay.allday() + " " + allDay.begin());
    }

    private static CalendarAttendee attendee(String name)
    {
        CalendarAttendee attendee = new CalendarAttendee();
        attendee.setName(name);
        attendee.setEmail(name.toLowerCase() + "@home.org");
        attendee.setType(CalendarAttendee.ATTENDEE_REQUIRED);
        return attendee;
    }

    private static CalendarReminder reminder(long minutes)
    {
        CalendarReminder reminder = new CalendarReminder();
        reminder.setMinutes(minutes);
        reminder.setMethod(CalendarReminder.REMINDER_ALERT);
        return reminder;
    }

    @Test
    public void addReadEditDeleteAnEventWithRemindersAndAttendees() throws Exception
    {
        CalendarEvent event = new CalendarEvent();
        assertFalse((Boolean) call("add", event)); // no calendar
        event.setCalendarId("1");
        event.setTitle("Review");
        // The plugin takes and returns times in seconds, while the provider holds milliseconds.
        event.setDtStart(JUNE15 / 1000);
        event.setDtEnd((JUNE15 + HOUR) / 1000);
        event.setTimezone("UTC");
        event.setTimeShownAs(CalendarEvent.TIME_AVAILABLE);
        event.addAttendee(attendee("Ann"));
        event.addAttendee(attendee("Bob"));
        event.addReminder(reminder(15));
        assertTrue((Boolean) call("add", event));

        long id = Long.parseLong(event.id());
        CalendarEvent read = call("get", id);
        assertEquals("Review " + JUNE15 / 1000 + " 1", read.title() + " " + read.dtStart() + " " + read.timeShownAs());
        assertEquals("Ann bob@home.org 15", read.attendee(0).name() + " " + read.attendee(1).email() + " "
                + read.reminder(0).minutes());

        read.setTitle("Review 2");
        // Bob is dropped straight from the peer's list, so edit has to remove the attendee the
        // event no longer holds.
        Shadow.<PeerValues>extract(read).list("attendees").remove(1);
        read.addReminder(reminder(60));
        assertTrue((Boolean) call("edit", read));
        CalendarEvent edited = call("get", id);
        assertEquals("Review 2 Ann 1 2 60", edited.title() + " " + edited.attendee(0).name() + " "
                + edited.numAttendees() + " " + edited.numReminders() + " " + edited.reminder(1).minutes());

        assertTrue((Boolean) call("delete", id));
        // get answers null for an id with no event.
        assertNull(call("get", id));
    }

    @Test
    public void deleteOneInstanceOfARepeatingEvent() throws Exception
    {
        // The _sync_id "s1" is what a cancelled exception refers back to through original_sync_id.
        long standup = row("events", "calendar_id", 1, "title", "Standup", "dtstart", JUNE15, "duration", "PT1H",
                "rrule", "FREQ=DAILY;COUNT=3", "_sync_id", "s1");
        long first = row("instances/when", "event_id", standup, "begin", JUNE15, "end", JUNE15 + HOUR);
        long second = row("instances/when", "event_id", standup, "begin", JUNE15 + DAY, "end", JUNE15 + DAY + HOUR);

        assertFalse("no such instance", (Boolean) call("deleteInstance", 99L, JUNE15 / 1000, (JUNE15 + HOUR) / 1000));

        // A later instance: the series stays, a cancelled exception stands for that day
        assertTrue((Boolean) call("deleteInstance", second, (JUNE15 + DAY) / 1000, (JUNE15 + DAY + HOUR) / 1000));
        // The exception row records the skipped day's begin in milliseconds. eventStatus 2 is
        // CalendarContract's STATUS_CANCELED.
        Cursor exception = provider.query(uri("events"), null, "original_sync_id = ?", new String[] {"s1"}, null);
        exception.moveToFirst();
        assertEquals(JUNE15 + DAY, exception.getLong(exception.getColumnIndex("originalInstanceTime")));
        assertEquals(2, exception.getInt(exception.getColumnIndex("eventStatus")));

        // The first instance: the series starts at its second instance
        assertTrue((Boolean) call("deleteInstance", first, JUNE15 / 1000, (JUNE15 + HOUR) / 1000));
        // Deleting the first instance moves dtstart to the second instance, one day later, instead
        // of adding an exception.
        assertEquals(String.valueOf(JUNE15 + DAY), read("events/" + standup, "dtstart"));
    }

    /** Two task accounts, their groups (one not shown) and tasks, as the phone's task app keeps them. */
    private void tasks()
    {
        // Accounts are keyed by _sync_account_key, which tasks and groups refer to as accountKey
        // and _accountId.
        row("TasksAccounts", "_sync_account_key", 1, "displayName", "Personal", "_sync_account", "local");
        row("TasksAccounts", "_sync_account_key", 2, "displayName", "Work tasks", "_sync_account", "me@home.org");
        row("taskGroup", "_id", 3, "_accountId", 1, "groupName", "Home");
        row("taskGroup", "_id", 7, "_accountId", 2, "groupName", "Office");
        // Archive is not selected, so tasks in it are not listed.
        row("taskGroup", "_id", 8, "_accountId", 2, "groupName", "Archive", "selected", 0, "group_order", 1);
        row("syncTasks", "subject", "Buy milk", "accountKey", 1, "groupId", 3, "due_date", JUNE15 + DAY);
        row("syncTasks", "subject", "Write report", "accountKey", 2, "groupId", 7, "due_date", JUNE15);
        row("syncTasks", "subject", "Old report", "accountKey", 2, "groupId", 8, "due_date", JUNE15);
        row("syncTasks", "subject", "Deleted", "accountKey", 2, "groupId", 7, "deleted", 1);
    }

    @Test
    public void listAddEditDeleteTasks() throws Exception
    {
        tasks();
        // A bound that is not a number is passed over
        CalendarPlugin.TaskSearchResult found = call("searchTasks", filter(SearchQueryFilter.before, "soon"), 0L, 0L, 1);
        // Only two tasks are listed: Old report is in the unselected group and "Deleted" is
        // flagged deleted. They are ordered by due date, 15 June before 16 June.
        assertEquals(2, found.estimatedResultSize);
        assertEquals("Write report Buy milk", found.resultArray[0].title() + " " + found.resultArray[1].title());

        Task task = new Task();
        task.setTitle("Call Ann");
        task.setAccount("2");
        task.setGroupId("7");
        task.setDueDate((JUNE15 + 2 * DAY) / 1000);
        task.setPriority(Task.PRIORITY_HIGH);
        assertTrue((Boolean) call("addTask", task));
        // The task stores the display name of account 2, not its key.
        assertEquals("Work tasks", read("syncTasks/" + task.id(), "accountName"));

        task.setComplete(true);
        assertTrue((Boolean) call("editTask", task));
        Task read = call("getTask", Long.parseLong(task.id()));
        // PRIORITY_HIGH reads back as 2.
        assertEquals("Call Ann 7 2 true", read.title() + " " + read.groupId() + " " + read.priority() + " " + read.complete());
        assertTrue((Boolean) call("deleteTask", Long.parseLong(task.id())));
        assertNull(call("getTask", Long.parseLong(task.id())));
    }

    @Test
    public void taskAccountsAndGroups() throws Exception
    {
        tasks();
        TaskAccount[] accounts = call("taskAccounts");
        // The account's id is its _sync_account_key.
        assertEquals("Personal Work tasks 2 9B81BA", accounts[0].name() + " " + accounts[1].name() + " "
                + accounts[1].id() + " " + accounts[1].colour());
        assertEquals("Office", ((TaskGroup) call("getTaskGroup", 7L)).groupName());

        TaskGroup travel = new TaskGroup();
        travel.setAccountId("5");
        travel.setGroupName("Travel");
        assertFalse((Boolean) call("addTaskGroup", travel)); // no such account
        travel.setAccountId("2");
        assertTrue((Boolean) call("addTaskGroup", travel));
        TaskGroup office = call("getTaskGroup", 7L);
        office.setGroupName("Office 2");
        office.setSelected("0");
        assertTrue((Boolean) call("editTaskGroup", office));
        // Deleting Archive (group 8) leaves Home, Office and Travel.
        assertTrue((Boolean) call("deleteTaskGroup", 8L));

        CalendarPlugin.TaskGroupsResult groups = call("getTaskGroups");
        // Travel was given order 2 when added, after Archive's 1.
        assertEquals(3, groups.estimatedResultSize);
        assertEquals("Home Office 2/0 Travel/2", groups.resultArray[0].groupName() + " " + groups.resultArray[1].groupName()
                + "/" + groups.resultArray[1].selected() + " " + groups.resultArray[2].groupName() + "/"
                + groups.resultArray[2].groupOrder());
    }

    @Test
    public void timeZonesAndDaylightSaving() throws Exception
    {
        // This is a page of 3 zones from index 2. The estimated size counts every Java zone ID,
        // and each index is the zone's place in getAvailableIDs().
        CalendarPlugin.CalendarTimezoneResult page = call("timezones", 2L, 3L);
        assertEquals(TimeZone.getAvailableIDs().length, page.estimatedResultSize);
        assertEquals(3, page.resultArray.length);
        assertEquals(TimeZone.getAvailableIDs()[2] + " 2", page.resultArray[0].name + " " + page.resultArray[0].index);
        CalendarPlugin.CalendarTimezone tokyo = call("timezoneByID", "Asia/Tokyo");
        // Offsets are in seconds.
        assertEquals(9 * 3600, tokyo.offset);
        assertNull(call("timezoneByID", "Mars/Olympus"));

        // 1 July 2021 in Berlin: summer time, from 28 March 01:00 UTC to 31 October 01:00 UTC
        CalendarPlugin.CalendarDstinfo dst = call("getDstInfo", 1625140800L, "Europe/Berlin");
        // 1625140800 is noon UTC on 1 July. Each transition is reported as the last second before
        // the change, hence the -1 in the values below.
        assertTrue(dst.dstActive);
        assertEquals(3600, dst.dstOffset);
        assertEquals(1616893200L - 1, dst.previousTransition);
        assertEquals(1635642000L - 1, dst.nextTransition);
    }

    @Test
    public void dateFormatClockAndCapabilities() throws Exception
    {
        // These are the defaults when the phone's settings hold no date format or clock setting.
        assertEquals("mm/dd/yy", call("dateFormat"));
        assertFalse((Boolean) call("is24Hour"));
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        assertTrue((Boolean) call("is24Hour"));

        // The task rows are present before the capabilities are read.
        tasks();
        PeerValues capabilities = Shadow.extract(call("getCalendarCapabilities"));
        assertTrue(capabilities.get("taskSupported", false));
        assertTrue(capabilities.get("taskAccountSupported", false));
        assertTrue(capabilities.get("taskGroupSupported", false));
    }
}
