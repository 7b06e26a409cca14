// Stand-in for the native peer of the calendar's capabilities (write-only flags; a run reads them
// with get("taskSupported", ...)), which the calendar plugin's native library (not in the repo,
// can't be had) held: its fields are kept here; setters store, getters return; an unset string is
// "", as a native string field would be.
package stubs.android.calendar;

import com.samsung.swift.service.calendar.CalendarCapabilities;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = CalendarCapabilities.class, isInAndroidSdk = false)
public class ShadowCalendarCapabilities extends PeerValues
{
    @Implementation
    protected void setTaskSupported(boolean value)
    {
        put("taskSupported", value);
    }

    @Implementation
    protected void setTaskGroupSupported(boolean value)
    {
        put("taskGroupSupported", value);
    }

    @Implementation
    protected void setTaskAccountSupported(boolean value)
    {
        put("taskAccountSupported", value);
    }
}
