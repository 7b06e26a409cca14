// Stand-in for the native peer of an event's reminder, which the calendar plugin's native library
// (not in the repo, can't be had) held: its fields are kept here; setters store, getters return;
// an unset string is "", as a native string field would be.
package stubs.android.calendar;

import com.samsung.swift.service.calendar.CalendarReminder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = CalendarReminder.class, isInAndroidSdk = false)
public class ShadowCalendarReminder extends PeerValues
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
    protected long minutes()
    {
        return get("minutes", 0L);
    }

    @Implementation
    protected void setMinutes(long value)
    {
        put("minutes", value);
    }

    @Implementation
    protected int method()
    {
        return get("method", 0);
    }

    @Implementation
    protected void setMethod(int value)
    {
        put("method", value);
    }
}
