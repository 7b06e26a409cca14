package swift.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.Browser;

import com.samsung.swift.service.browser.Bookmark;
import com.samsung.swift.service.browser.BookmarkList;
import com.samsung.swift.service.browser.BrowserPlugin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import stubs.android.PeerValues;
import stubs.android.TableProvider;
import stubs.android.browser.BrowserPeers.ShadowBookmark;
import stubs.android.browser.BrowserPeers.ShadowBookmarkList;
import stubs.android.content.NativeHost;

/** Bookmarks of the phone's browser, as the PC lists, adds, edits and deletes them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowBookmark.class, ShadowBookmarkList.class })
public class BookmarksTest
{
    private static List<String> names(BookmarkList list)
    {
        List<String> names = new ArrayList<String>();
        for (Object b : Shadow.<PeerValues>extract(list).list("items"))
        {
            names.add(((Bookmark) b).name());
        }
        return names;
    }

    @Test
    public void listAddEditAndDeleteBookmarks() throws Exception
    {
        NativeHost.start();
        TableProvider browser = TableProvider.register("browser");
        // The third value is the BOOKMARK flag. "Visited" has 0, so it is a history row and is
        // never listed as a bookmark.
        String[][] rows = { { "News", "http://news.example", "1" }, { "Docs", "http://docs.example", "1" },
            { "Visited", "http://visited.example", "0" } };
        for (String[] row : rows)
        {
            ContentValues v = new ContentValues();
            v.put(Browser.BookmarkColumns.TITLE, row[0]);
            v.put(Browser.BookmarkColumns.URL, row[1]);
            v.put(Browser.BookmarkColumns.BOOKMARK, Integer.valueOf(row[2]));
            browser.insert(Browser.BOOKMARKS_URI, v);
        }
        NativeHost.call(BrowserPlugin.class, "pluginLoading");

        Bookmark wiki = new Bookmark();
        wiki.setName("Wiki");
        wiki.setUrl("http://wiki.example");
        assertTrue(NativeHost.<Boolean>call(BrowserPlugin.class, "add", wiki));
        // The new bookmark is row 4 because the three inserted rows took ids 1-3, including the
        // history row.
        assertEquals("4", wiki.id());
        // Only the three bookmarks are counted, ordered by name.
        BookmarkList list = NativeHost.call(BrowserPlugin.class, "getBookmarkList", 0, 10, 1);
        assertEquals("[Docs, News, Wiki]", names(list).toString());
        assertEquals(3, (int) Shadow.<PeerValues>extract(list).get("estimatedResultSize", 0));

        wiki.setName("Wikipedia");
        assertTrue(NativeHost.<Boolean>call(BrowserPlugin.class, "edit", wiki));
        // A bookmark id is "<row id>_<store>"; store 0 is the browser's own table.
        Bookmark read = NativeHost.call(BrowserPlugin.class, "get", "4_0");
        assertEquals("Wikipedia http://wiki.example", read.name() + " " + read.url());

        assertTrue(NativeHost.<Boolean>call(BrowserPlugin.class, "delete", "1_0"));
        // An id whose row part is not a number is refused with false, not an exception.
        assertFalse("not a bookmark id", NativeHost.<Boolean>call(BrowserPlugin.class, "delete", "news_0"));
        // Row 1 (News) is gone and row 4 keeps its new name.
        assertEquals("[Docs, Wikipedia]", names(NativeHost.<BookmarkList>call(BrowserPlugin.class, "getBookmarkList", 0, 10, 1)).toString());
    }
}
