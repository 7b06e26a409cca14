// Stand-in for a contact photo of the phone's native phonebook plugin (libphonebookplugin.so,
// which can't be had): the native peer that describes a photo to the PC. Its fields are kept
// here: setters store, getters return.
package stubs.android.phonebook;

import com.samsung.swift.service.phonebook.LogoResource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = LogoResource.class, isInAndroidSdk = false)
public class ShadowLogoResource extends PeerValues
{
    @Implementation
    protected long getContactId()
    {
        return get("contactId", 0L);
    }

    @Implementation
    protected void setContactId(long contactId)
    {
        put("contactId", contactId);
    }

    @Implementation
    protected String getMimeType()
    {
        return get("mimeType", null);
    }

    @Implementation
    protected void setMimeType(String mime)
    {
        put("mimeType", mime);
    }

    @Implementation
    protected String getRevision()
    {
        return get("revision", null);
    }

    @Implementation
    protected void setRevision(String revision)
    {
        put("revision", revision);
    }
}
