// Stand-ins for the native peers of the phone's sound plugin (libsoundplugin.so, which can't be
// had): a ringtone record and the list the native side reads back. Setters store, getters
// return; a selection is kept per network ("", "gsm", "cdma", "wcdma").
package stubs.android.sound;

import com.samsung.swift.service.sound.Ringtone;
import com.samsung.swift.service.sound.RingtoneList;

import java.net.URLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

public class SoundPeers
{
    @Implements(value = Ringtone.class, isInAndroidSdk = false)
    public static class ShadowRingtone extends PeerValues
    {
        @Implementation protected String id() { return get("id", null); }
        @Implementation protected void setId(String v) { put("id", v); }
        @Implementation protected String name() { return get("name", null); }
        @Implementation protected void setName(String v) { put("name", v); }
        @Implementation protected String path() { return get("path", null); }
        @Implementation protected void setPath(String v) { put("path", v); }
        @Implementation protected void setDuration(long v) { put("duration", v); }
        @Implementation protected boolean isSelected(String where) { return get("selected" + where, false); }
        @Implementation protected void setSelected(boolean v, String where) { put("selected" + where, v); }

        @Implementation
        protected void setMimeTypeFromFileName(String name)
        {
            put("mimeType", name == null ? null : URLConnection.guessContentTypeFromName(name));
        }
    }

    @Implements(value = RingtoneList.class, isInAndroidSdk = false)
    public static class ShadowRingtoneList extends PeerValues
    {
        @Implementation protected void add(Ringtone v) { list("items").add(v); }
    }
}
