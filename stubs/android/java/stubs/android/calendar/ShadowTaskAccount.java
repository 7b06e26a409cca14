// Stand-in for the native peer of a task account, which the calendar plugin's native library (not
// in the repo, can't be had) held: its fields are kept here; setters store, getters return; an
// unset string is "", as a native string field would be.
package stubs.android.calendar;

import com.samsung.swift.service.calendar.TaskAccount;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = TaskAccount.class, isInAndroidSdk = false)
public class ShadowTaskAccount extends PeerValues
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
    protected boolean selected()
    {
        return get("selected", false);
    }

    @Implementation
    protected void setSelected(boolean value)
    {
        put("selected", value);
    }
}
