package swift.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import com.samsung.swift.service.browser.BrowserPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.android.TableProvider;
import stubs.android.content.NativeHost;

/** With the phone's own browser installed, the PC deletes one of the operator's bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class SbrowserBookmarksTest
{
    private static final Uri USER = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");
    private static final Uri OPERATOR = Uri.parse("content://com.sec.android.app.sbrowser.operatorbookmarks/bookmarks");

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

    @Test
    public void deletingAnOperatorBookmarkKeepsTheUsersBookmarkOfTheSameId() throws Exception
    {
        PackageInfo sbrowser = new PackageInfo();
        sbrowser.packageName = "com.sec.android.app.sbrowser";
        // The sbrowser package is installed before the plugin loads, so the plugin works on the
        // sbrowser user and operator bookmark tables instead of "browser".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sbrowser);
        NativeHost.start();
        TableProvider user = TableProvider.register(USER.getAuthority());
        TableProvider operator = TableProvider.register(OPERATOR.getAuthority());
        ContentValues v = new ContentValues();
        v.put(Browser.BookmarkColumns.TITLE, "News");
        v.put(Browser.BookmarkColumns.URL, "http://news.example");
        // Both tables get the same row, so each holds a bookmark with id 1 and the row id alone
        // cannot tell them apart.
        user.insert(USER, v);
        operator.insert(OPERATOR, v);
        NativeHost.call(BrowserPlugin.class, "pluginLoading");

        // The suffix 1 selects the operator table: only its row 1 goes, and the user's row 1
        // stays.
        assertTrue(NativeHost.<Boolean>call(BrowserPlugin.class, "delete", "1_1"));
        assertEquals(1, count(user, USER));
        assertEquals(0, count(operator, OPERATOR));
    }
}
