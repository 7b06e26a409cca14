// Stand-in for the native peer of one occurrence of an event in a searched range, which the
// calendar plugin's native library (not in the repo, can't be had) held: its fields are kept here;
// setters store, getters return; an unset string is "", as a native string field would be.
package stubs.android.calendar;

import com.samsung.swift.service.calendar.CalendarEventInstance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = CalendarEventInstance.class, isInAndroidSdk = false)
public class ShadowCalendarEventInstance extends PeerValues
{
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
    protected long begin()
    {
        return get("begin", 0L);
    }

    @Implementation
    protected void setBegin(long value)
    {
        put("begin", value);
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
}
