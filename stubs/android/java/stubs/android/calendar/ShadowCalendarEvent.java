// Stand-in for the native peer of an event, with its attendees and reminders, which the calendar
// plugin's native library (not in the repo, can't be had) held: its fields are kept here; setters
// store, getters return; an unset string is "", as a native string field would be.
package stubs.android.calendar;

import com.samsung.swift.service.calendar.CalendarAttendee;
import com.samsung.swift.service.calendar.CalendarEvent;
import com.samsung.swift.service.calendar.CalendarReminder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = CalendarEvent.class, isInAndroidSdk = false)
public class ShadowCalendarEvent extends PeerValues
{
    @Implementation
    protected String id()
    {
        return get("id", "");
    }

    @Implementation
    protected void setId(String value)
    {
        put("id", value);
    }

    @Implementation
    protected String calendarId()
    {
        return get("calendarId", "");
    }

    @Implementation
    protected void setCalendarId(String value)
    {
        put("calendarId", value);
    }

    @Implementation
    protected String title()
    {
        return get("title", "");
    }

    @Implementation
    protected void setTitle(String value)
    {
        put("title", value);
    }

    @Implementation
    protected String description()
    {
        return get("description", "");
    }

    @Implementation
    protected void setDescription(String value)
    {
        put("description", value);
    }

    @Implementation
    protected String location()
    {
        return get("location", "");
    }

    @Implementation
    protected void setLocation(String value)
    {
        put("location", value);
    }

    @Implementation
    protected long dtStart()
    {
        return get("dtStart", 0L);
    }

    @Implementation
    protected void setDtStart(long value)
    {
        put("dtStart", value);
    }

    @Implementation
    protected long dtEnd()
    {
        return get("dtEnd", 0L);
    }

    @Implementation
    protected void setDtEnd(long value)
    {
        put("dtEnd", value);
    }

    @Implementation
    protected String duration()
    {
        return get("duration", "");
    }

    @Implementation
    protected void setDuration(String value)
    {
        put("duration", value);
    }

    @Implementation
    protected boolean allday()
    {
        return get("allday", false);
    }

    @Implementation
    protected void setAllday(boolean value)
    {
        put("allday", value);
    }

    @Implementation
    protected int privacy()
    {
        return get("privacy", 0);
    }

    @Implementation
    protected void setPrivacy(int value)
    {
        put("privacy", value);
    }

    @Implementation
    protected int timeShownAs()
    {
        return get("timeShownAs", 0);
    }

    @Implementation
    protected void setTimeShownAs(int value)
    {
        put("timeShownAs", value);
    }

    @Implementation
    protected String timezone()
    {
        return get("timezone", "");
    }

    @Implementation
    protected void setTimezone(String value)
    {
        put("timezone", value);
    }

    @Implementation
    protected String rrule()
    {
        return get("rrule", "");
    }

    @Implementation
    protected void setRrule(String value)
    {
        put("rrule", value);
    }

    @Implementation
    protected CalendarAttendee attendee(int i)
    {
        return this.<CalendarAttendee>list("attendees").get(i);
    }

    @Implementation
    protected int numAttendees()
    {
        return list("attendees").size();
    }

    @Implementation
    protected void addAttendee(CalendarAttendee attendee)
    {
        list("attendees").add(attendee);
    }

    @Implementation
    protected CalendarReminder reminder(int i)
    {
        return this.<CalendarReminder>list("reminders").get(i);
    }

    @Implementation
    protected int numReminders()
    {
        return list("reminders").size();
    }

    @Implementation
    protected void addReminder(CalendarReminder reminder)
    {
        list("reminders").add(reminder);
    }
}
