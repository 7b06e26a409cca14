// Stand-ins for the native peers of the calendar plugin (its native library, like the other
// plugins', is not in the repo and can't be had): a calendar, an event with its attendees and
// reminders, an event's instance in a searched range, a task, a task account and group, and the
// calendar's capabilities (write-only flags; a run reads them with get). Setters store, getters
// return; an unset string is "", as a native string field would be.
package stubs.android.calendar;

import com.samsung.swift.service.calendar.Calendar;
import com.samsung.swift.service.calendar.CalendarAttendee;
import com.samsung.swift.service.calendar.CalendarCapabilities;
import com.samsung.swift.service.calendar.CalendarEvent;
import com.samsung.swift.service.calendar.CalendarEventInstance;
import com.samsung.swift.service.calendar.CalendarReminder;
import com.samsung.swift.service.calendar.Task;
import com.samsung.swift.service.calendar.TaskAccount;
import com.samsung.swift.service.calendar.TaskGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

public class CalendarPeers
{
    @Implements(value = Calendar.class, isInAndroidSdk = false)
    public static class ShadowCalendar extends PeerValues
    {
        @Implementation protected String id() { return get("id", ""); }
        @Implementation protected void setId(String v) { put("id", v); }
        @Implementation protected String name() { return get("name", ""); }
        @Implementation protected void setName(String v) { put("name", v); }
        @Implementation protected String colour() { return get("colour", ""); }
        @Implementation protected void setColour(String v) { put("colour", v); }
        @Implementation protected String accountName() { return get("accountName", ""); }
        @Implementation protected void setAccountName(String v) { put("accountName", v); }
        @Implementation protected String accountType() { return get("accountType", ""); }
        @Implementation protected void setAccountType(String v) { put("accountType", v); }
        @Implementation protected String selected() { return get("selected", ""); }
        @Implementation protected void setSelected(String v) { put("selected", v); }
        @Implementation protected String readOnly() { return get("readOnly", ""); }
        @Implementation protected void setReadOnly(String v) { put("readOnly", v); }
    }

    @Implements(value = CalendarEvent.class, isInAndroidSdk = false)
    public static class ShadowCalendarEvent extends PeerValues
    {
        @Implementation protected String id() { return get("id", ""); }
        @Implementation protected void setId(String v) { put("id", v); }
        @Implementation protected String calendarId() { return get("calendarId", ""); }
        @Implementation protected void setCalendarId(String v) { put("calendarId", v); }
        @Implementation protected String title() { return get("title", ""); }
        @Implementation protected void setTitle(String v) { put("title", v); }
        @Implementation protected String description() { return get("description", ""); }
        @Implementation protected void setDescription(String v) { put("description", v); }
        @Implementation protected String location() { return get("location", ""); }
        @Implementation protected void setLocation(String v) { put("location", v); }
        @Implementation protected long dtStart() { return get("dtStart", 0L); }
        @Implementation protected void setDtStart(long v) { put("dtStart", v); }
        @Implementation protected long dtEnd() { return get("dtEnd", 0L); }
        @Implementation protected void setDtEnd(long v) { put("dtEnd", v); }
        @Implementation protected String duration() { return get("duration", ""); }
        @Implementation protected void setDuration(String v) { put("duration", v); }
        @Implementation protected boolean allday() { return get("allday", false); }
        @Implementation protected void setAllday(boolean v) { put("allday", v); }
        @Implementation protected int privacy() { return get("privacy", 0); }
        @Implementation protected void setPrivacy(int v) { put("privacy", v); }
        @Implementation protected int timeShownAs() { return get("timeShownAs", 0); }
        @Implementation protected void setTimeShownAs(int v) { put("timeShownAs", v); }
        @Implementation protected String timezone() { return get("timezone", ""); }
        @Implementation protected void setTimezone(String v) { put("timezone", v); }
        @Implementation protected String rrule() { return get("rrule", ""); }
        @Implementation protected void setRrule(String v) { put("rrule", v); }
        @Implementation protected CalendarAttendee attendee(int i) { return (CalendarAttendee) list("attendees").get(i); }
        @Implementation protected int numAttendees() { return list("attendees").size(); }
        @Implementation protected void addAttendee(CalendarAttendee v) { list("attendees").add(v); }
        @Implementation protected CalendarReminder reminder(int i) { return (CalendarReminder) list("reminders").get(i); }
        @Implementation protected int numReminders() { return list("reminders").size(); }
        @Implementation protected void addReminder(CalendarReminder v) { list("reminders").add(v); }
    }

    @Implements(value = CalendarAttendee.class, isInAndroidSdk = false)
    public static class ShadowCalendarAttendee extends PeerValues
    {
        @Implementation protected String id() { return get("id", ""); }
        @Implementation protected void setId(String v) { put("id", v); }
        @Implementation protected String eventId() { return get("eventId", ""); }
        @Implementation protected void setEventId(String v) { put("eventId", v); }
        @Implementation protected String name() { return get("name", ""); }
        @Implementation protected void setName(String v) { put("name", v); }
        @Implementation protected String email() { return get("email", ""); }
        @Implementation protected void setEmail(String v) { put("email", v); }
        @Implementation protected int status() { return get("status", 0); }
        @Implementation protected void setStatus(int v) { put("status", v); }
        @Implementation protected int relationship() { return get("relationship", 0); }
        @Implementation protected void setRelationship(int v) { put("relationship", v); }
        @Implementation protected int type() { return get("type", 0); }
        @Implementation protected void setType(int v) { put("type", v); }
    }

    @Implements(value = CalendarReminder.class, isInAndroidSdk = false)
    public static class ShadowCalendarReminder extends PeerValues
    {
        @Implementation protected String id() { return get("id", ""); }
        @Implementation protected void setId(String v) { put("id", v); }
        @Implementation protected String eventId() { return get("eventId", ""); }
        @Implementation protected void setEventId(String v) { put("eventId", v); }
        @Implementation protected long minutes() { return get("minutes", 0L); }
        @Implementation protected void setMinutes(long v) { put("minutes", v); }
        @Implementation protected int method() { return get("method", 0); }
        @Implementation protected void setMethod(int v) { put("method", v); }
    }

    @Implements(value = CalendarEventInstance.class, isInAndroidSdk = false)
    public static class ShadowCalendarEventInstance extends PeerValues
    {
        @Implementation protected String title() { return get("title", ""); }
        @Implementation protected void setTitle(String v) { put("title", v); }
        @Implementation protected long begin() { return get("begin", 0L); }
        @Implementation protected void setBegin(long v) { put("begin", v); }
        @Implementation protected boolean allday() { return get("allday", false); }
        @Implementation protected void setAllday(boolean v) { put("allday", v); }
    }

    @Implements(value = Task.class, isInAndroidSdk = false)
    public static class ShadowTask extends PeerValues
    {
        @Implementation protected String id() { return get("id", ""); }
        @Implementation protected void setId(String v) { put("id", v); }
        @Implementation protected String groupId() { return get("groupId", ""); }
        @Implementation protected void setGroupId(String v) { put("groupId", v); }
        @Implementation protected String title() { return get("title", ""); }
        @Implementation protected void setTitle(String v) { put("title", v); }
        @Implementation protected String body() { return get("body", ""); }
        @Implementation protected void setBody(String v) { put("body", v); }
        @Implementation protected long timestamp() { return get("timestamp", 0L); }
        @Implementation protected void setTimestamp(long v) { put("timestamp", v); }
        @Implementation protected int priority() { return get("priority", 0); }
        @Implementation protected void setPriority(int v) { put("priority", v); }
        @Implementation protected long reminderTime() { return get("reminderTime", 0L); }
        @Implementation protected void setReminderTime(long v) { put("reminderTime", v); }
        @Implementation protected int reminderType() { return get("reminderType", 0); }
        @Implementation protected void setReminderType(int v) { put("reminderType", v); }
        @Implementation protected long dueDate() { return get("dueDate", 0L); }
        @Implementation protected void setDueDate(long v) { put("dueDate", v); }
        @Implementation protected boolean complete() { return get("complete", false); }
        @Implementation protected void setComplete(boolean v) { put("complete", v); }
        @Implementation protected String account() { return get("account", ""); }
        @Implementation protected void setAccount(String v) { put("account", v); }
    }

    @Implements(value = TaskAccount.class, isInAndroidSdk = false)
    public static class ShadowTaskAccount extends PeerValues
    {
        @Implementation protected String id() { return get("id", ""); }
        @Implementation protected void setId(String v) { put("id", v); }
        @Implementation protected String name() { return get("name", ""); }
        @Implementation protected void setName(String v) { put("name", v); }
        @Implementation protected String colour() { return get("colour", ""); }
        @Implementation protected void setColour(String v) { put("colour", v); }
        @Implementation protected boolean selected() { return get("selected", false); }
        @Implementation protected void setSelected(boolean v) { put("selected", v); }
    }

    @Implements(value = TaskGroup.class, isInAndroidSdk = false)
    public static class ShadowTaskGroup extends PeerValues
    {
        @Implementation protected String id() { return get("id", ""); }
        @Implementation protected void setId(String v) { put("id", v); }
        @Implementation protected String accountId() { return get("accountId", ""); }
        @Implementation protected void setAccountId(String v) { put("accountId", v); }
        @Implementation protected String groupName() { return get("groupName", ""); }
        @Implementation protected void setGroupName(String v) { put("groupName", v); }
        @Implementation protected String groupOrder() { return get("groupOrder", ""); }
        @Implementation protected void setGroupOrder(String v) { put("groupOrder", v); }
        @Implementation protected String selected() { return get("selected", ""); }
        @Implementation protected void setSelected(String v) { put("selected", v); }
    }

    @Implements(value = CalendarCapabilities.class, isInAndroidSdk = false)
    public static class ShadowCalendarCapabilities extends PeerValues
    {
        @Implementation protected void setTaskSupported(boolean v) { put("taskSupported", v); }
        @Implementation protected void setTaskGroupSupported(boolean v) { put("taskGroupSupported", v); }
        @Implementation protected void setTaskAccountSupported(boolean v) { put("taskAccountSupported", v); }
    }
}
