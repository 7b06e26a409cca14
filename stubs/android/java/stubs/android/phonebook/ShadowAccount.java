// Stand-in for an account of the phone's native phonebook plugin (libphonebookplugin.so, which
// can't be had): the native peer that names a contact's account. Its fields are kept here:
// setters store, getters return.
package stubs.android.phonebook;

import com.samsung.swift.service.phonebook.Account;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = Account.class, isInAndroidSdk = false)
public class ShadowAccount extends PeerValues
{
    @Implementation
    protected String name()
    {
        return get("name", null);
    }

    @Implementation
    protected void setName(String name)
    {
        put("name", name);
    }

    @Implementation
    protected String type()
    {
        return get("type", null);
    }

    @Implementation
    protected void setType(String type)
    {
        put("type", type);
    }

    @Implementation
    protected String displayName()
    {
        return get("displayName", null);
    }

    @Implementation
    protected void setDisplayName(String name)
    {
        put("displayName", name);
    }

    @Implementation
    protected boolean readOnly()
    {
        return get("readOnly", false);
    }

    @Implementation
    protected void setReadOnly(boolean b)
    {
        put("readOnly", b);
    }

    @Implementation
    protected String packageName()
    {
        return get("packageName", null);
    }

    @Implementation
    protected void setPackageName(String name)
    {
        put("packageName", name);
    }
}
