package swift.changes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore.Images;

import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.content.ContentPlugin;
import com.samsung.swift.service.phonebook.PhonebookPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.android.TableProvider;
import stubs.android.content.NativeHost;
import stubs.android.content.NativeHostRunner;

/** A change in the phone's data makes the plugin that shows it hand the PC a new revision. */
@RunWith(NativeHostRunner.class)
public class ChangeTrackingTest
{
    /** A change a moment later: a revision holds the time, and the clock stands still under Robolectric. */
    private static void change(Uri uri, String column, String value)
    {
        // sleep() advances Robolectric's clock by 1 ms, so the next revision's time differs from
        // the last.
        SystemClock.sleep(1);
        ContentValues row = new ContentValues();
        row.put(column, value);
        SwiftService.instance().getContentResolver().insert(uri, row);
        // Observers of the content change run on the main looper, so they must run before a
        // revision is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactChangesPhonebookRevisionAndPhotoChangesContentRevision() throws Exception
    {
        NativeHost.start();
        // One provider answers both contacts and media, so each change reaches only the plugin
        // that watches its URI.
        TableProvider.register("com.android.contacts", "media");
        NativeHost.call(PhonebookPlugin.class, "pluginLoading");
        NativeHost.call(ContentPlugin.class, "pluginLoading");
        String phonebook = NativeHost.call(PhonebookPlugin.class, "revision");
        String content = NativeHost.call(ContentPlugin.class, "revision");

        change(Contacts.CONTENT_URI, Contacts.DISPLAY_NAME, "Ann");
        assertFalse(phonebook.equals(NativeHost.call(PhonebookPlugin.class, "revision")));
        // A contact change leaves the content revision as it was.
        assertEquals(content, NativeHost.call(ContentPlugin.class, "revision"));

        // The phonebook revision is read again after its own change, so the next check compares
        // against the current value.
        phonebook = NativeHost.call(PhonebookPlugin.class, "revision");
        change(Images.Media.EXTERNAL_CONTENT_URI, Images.Media.DATA, "/sdcard/DCIM/1.jpg");
        assertFalse(content.equals(NativeHost.call(ContentPlugin.class, "revision")));
        assertEquals(phonebook, NativeHost.call(PhonebookPlugin.class, "revision"));
    }
}
