// Stand-in for the native peer of a calendar (the device calendar's row as the PC sees it), which
// the calendar plugin's native library (not in the repo, can't be had) held: its fields are kept
// here; setters store, getters return; an unset string is "", as a native string field would be.
package stubs.android.calendar;

import com.samsung.swift.service.calendar.Calendar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = Calendar.class, isInAndroidSdk = false)
public class ShadowCalendar extends PeerValues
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
    protected String colour()
    {
        return get("colour", "");
    }

    @Implementation
    protected void setColour(String value)
    {
        put("colour", value);
    }

    @Implementation
    protected String accountName()
    {
        return get("accountName", "");
    }

    @Implementation
    protected void setAccountName(String value)
    {
        put("accountName", value);
    }

    @Implementation
    protected String accountType()
    {
        return get("accountType", "");
    }

    @Implementation
    protected void setAccountType(String value)
    {
        put("accountType", value);
    }

    @Implementation
    protected String selected()
    {
        return get("selected", "");
    }

    @Implementation
    protected void setSelected(String value)
    {
        put("selected", value);
    }

    @Implementation
    protected String readOnly()
    {
        return get("readOnly", "");
    }

    @Implementation
    protected void setReadOnly(String value)
    {
        put("readOnly", value);
    }
}
