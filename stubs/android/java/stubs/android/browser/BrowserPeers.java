// Stand-ins for the native peers of the phone's browser plugin (libbrowserplugin.so, which can't
// be had): a bookmark record and the list the native side reads back. Setters store, getters
// return.
package stubs.android.browser;

import com.samsung.swift.service.browser.Bookmark;
import com.samsung.swift.service.browser.BookmarkList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

public class BrowserPeers
{
    @Implements(value = Bookmark.class, isInAndroidSdk = false)
    public static class ShadowBookmark extends PeerValues
    {
        @Implementation protected String id() { return get("id", null); }
        @Implementation protected void setId(String v) { put("id", v); }
        @Implementation protected String name() { return get("name", null); }
        @Implementation protected void setName(String v) { put("name", v); }
        @Implementation protected String url() { return get("url", null); }
        @Implementation protected void setUrl(String v) { put("url", v); }
        @Implementation protected String location() { return get("location", null); }
        @Implementation protected void setLocation(String v) { put("location", v); }
    }

    @Implements(value = BookmarkList.class, isInAndroidSdk = false)
    public static class ShadowBookmarkList extends PeerValues
    {
        @Implementation protected void add(Bookmark v) { list("items").add(v); }
        @Implementation protected void setEstimatedResultSize(int v) { put("estimatedResultSize", v); }
    }
}
