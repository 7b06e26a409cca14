/*
 * Checks that, with a package named like the phone's browser installed, the browser plugin's edit
 * and delete hooks change the operator bookmarks table and leave the user table alone. Both tables
 * get the same "News" row, so each holds an entry that the plugin could match by the same id. The
 * install and both provider registrations come before the pluginLoading hook, so they are already
 * in place when the plugin loads.
 */
package swift.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import com.samsung.swift.service.browser.Bookmark;
import com.samsung.swift.service.browser.BrowserPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.android.TableProvider;
import stubs.android.browser.BrowserPeers.ShadowBookmark;
import stubs.android.content.NativeHost;

/** With the phone's own browser installed, the PC edits and deletes one of the operator's bookmarks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowBookmark.class })
public class SbrowserBookmarksTest
{
    private static final Uri USER = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");
    private static final Uri OPERATOR = Uri.parse("content://com.sec.android.app.sbrowser.operatorbookmarks/bookmarks");

    // Counts every row at the given uri; the finally block closes the cursor even when getCount
    // throws.
    private static int count(TableProvider provider, Uri uri)
    {
        Cursor rows = provider.query(uri, null, null, null, null);
        try
        {
            return rows.getCount();
        }
        finally
        {
            rows.close();
        }
    }

    // Returns the title of the first row, or null when the table is empty, so an unexpected delete
    // shows up as a null mismatch rather than an exception.
    private static String title(TableProvider provider, Uri uri)
    {
        Cursor rows = provider.query(uri, new String[] {Browser.BookmarkColumns.TITLE}, null, null, null);
        try
        {
            return rows.moveToFirst() ? rows.getString(0) : null;
        }
        finally
        {
            rows.close();
        }
    }

    @Test
    public void editingOrDeletingAnOperatorBookmarkKeepsTheUsersBookmarkOfTheSameId() throws Exception
    {
        // Only the package name is set; the test needs no other package metadata.
        PackageInfo sbrowser = new PackageInfo();
        sbrowser.packageName = "com.sec.android.app.sbrowser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sbrowser);
        NativeHost.start();
        TableProvider user = TableProvider.register(USER.getAuthority());
        TableProvider operator = TableProvider.register(OPERATOR.getAuthority());
        ContentValues v = new ContentValues();
        v.put(Browser.BookmarkColumns.TITLE, "News");
        v.put(Browser.BookmarkColumns.URL, "http://news.example");
        user.insert(USER, v);
        operator.insert(OPERATOR, v);
        NativeHost.call(BrowserPlugin.class, "pluginLoading");

        // The edit targets id "1" with location "1", and the assertions below expect only the
        // operator's row to change.
        Bookmark weather = new Bookmark();
        weather.setId("1");
        weather.setLocation("1");
        weather.setName("Weather");
        weather.setUrl("http://weather.example");
        // The hook must report success, rename the operator row to "Weather" and leave the user
        // row at "News".
        assertTrue(NativeHost.<Boolean>call(BrowserPlugin.class, "edit", weather));
        assertEquals("Weather", title(operator, OPERATOR));
        assertEquals("News", title(user, USER));

        // The delete key "1_1" is expected to remove the operator row alone, taking that table
        // from 1 row to 0 while the user table keeps its 1.
        assertTrue(NativeHost.<Boolean>call(BrowserPlugin.class, "delete", "1_1"));
        assertEquals(1, count(user, USER));
        assertEquals(0, count(operator, OPERATOR));
    }
}
