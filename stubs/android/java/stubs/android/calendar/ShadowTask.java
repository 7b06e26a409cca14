// Stand-in for the native peer of a task, which the calendar plugin's native library (not in the
// repo, can't be had) held: its fields are kept here; setters store, getters return; an unset
// string is "", as a native string field would be.
package stubs.android.calendar;

import com.samsung.swift.service.calendar.Task;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = Task.class, isInAndroidSdk = false)
public class ShadowTask extends PeerValues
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
    protected String groupId()
    {
        return get("groupId", "");
    }

    @Implementation
    protected void setGroupId(String value)
    {
        put("groupId", value);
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
    protected String body()
    {
        return get("body", "");
    }

    @Implementation
    protected void setBody(String value)
    {
        put("body", value);
    }

    @Implementation
    protected long timestamp()
    {
        return get("timestamp", 0L);
    }

    @Implementation
    protected void setTimestamp(long value)
    {
        put("timestamp", value);
    }

    @Implementation
    protected int priority()
    {
        return get("priority", 0);
    }

    @Implementation
    protected void setPriority(int value)
    {
        put("priority", value);
    }

    @Implementation
    protected long reminderTime()
    {
        return get("reminderTime", 0L);
    }

    @Implementation
    protected void setReminderTime(long value)
    {
        put("reminderTime", value);
    }

    @Implementation
    protected int reminderType()
    {
        return get("reminderType", 0);
    }

    @Implementation
    protected void setReminderType(int value)
    {
        put("reminderType", value);
    }

    @Implementation
    protected long dueDate()
    {
        return get("dueDate", 0L);
    }

    @Implementation
    protected void setDueDate(long value)
    {
        put("dueDate", value);
    }

    @Implementation
    protected boolean complete()
    {
        return get("complete", false);
    }

    @Implementation
    protected void setComplete(boolean value)
    {
        put("complete", value);
    }

    @Implementation
    protected String account()
    {
        return get("account", "");
    }

    @Implementation
    protected void setAccount(String value)
    {
        put("account", value);
    }
}
