// Stand-in for the native peer of a task group, which the calendar plugin's native library (not in
// the repo, can't be had) held: its fields are kept here; setters store, getters return; an unset
// string is "", as a native string field would be.
package stubs.android.calendar;

import com.samsung.swift.service.calendar.TaskGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = TaskGroup.class, isInAndroidSdk = false)
public class ShadowTaskGroup extends PeerValues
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
    protected String accountId()
    {
        return get("accountId", "");
    }

    @Implementation
    protected void setAccountId(String value)
    {
        put("accountId", value);
    }

    @Implementation
    protected String groupName()
    {
        return get("groupName", "");
    }

    @Implementation
    protected void setGroupName(String value)
    {
        put("groupName", value);
    }

    @Implementation
    protected String groupOrder()
    {
        return get("groupOrder", "");
    }

    @Implementation
    protected void setGroupOrder(String value)
    {
        put("groupOrder", value);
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
}
