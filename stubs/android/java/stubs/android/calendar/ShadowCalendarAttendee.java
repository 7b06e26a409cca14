// Stand-in for the native peer of an event's attendee, which the calendar plugin's native library
// (not in the repo, can't be had) held: its fields are kept here; setters store, getters return;
// an unset string is "", as a native string field would be.
package stubs.android.calendar;

import com.samsung.swift.service.calendar.CalendarAttendee;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = CalendarAttendee.class, isInAndroidSdk = false)
public class ShadowCalendarAttendee extends PeerValues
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
    protected String eventId()
    {
        return get("eventId", "");
    }

    @Implementation
    protected void setEventId(String value)
    {
        put("eventId", value);
    }

    @Implementation
    protected String name()
    {
        return get("name", "");
    }

    @Implementation
    protected void setName(String value)
    {
        put("name", value);
    }

    @Implementation
    protected String email()
    {
        return get("email", "");
    }

    @Implementation
    protected void setEmail(String value)
    {
        put("email", value);
    }

    @Implementation
    protected int status()
    {
        return get("status", 0);
    }

    @Implementation
    protected void setStatus(int value)
    {
        put("status", value);
    }

    @Implementation
    protected int relationship()
    {
        return get("relationship", 0);
    }

    @Implementation
    protected void setRelationship(int value)
    {
        put("relationship", value);
    }

    @Implementation
    protected int type()
    {
        return get("type", 0);
    }

    @Implementation
    protected void setType(int value)
    {
        put("type", value);
    }
}
