package swift.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.samsung.swift.service.SwiftService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.android.TableProvider;
import stubs.android.content.NativeHost;

/** The radio's reports on SMS that the PC sent mark them in the SMS provider. */
@RunWith(RobolectricTestRunner.class)
public class SentSmsTest
{
    private static final Uri OUTBOX = Uri.parse("content://sms/outbox");
    private SwiftService service;

    /**
     * Inserts a row of type "4" into the outbox and returns its new row id.
     */
    private String outbox(String text)
    {
        ContentValues row = new ContentValues();
        row.put("body", text);
        row.put("type", "4");
        return service.getContentResolver().insert(OUTBOX, row).getLastPathSegment();
    }

    /** The radio sends the report that the sender asked for, with its result. */
    private void report(String action, String id, int result) throws Exception
    {
        // The intent carries the row id, and the row id is also the request code, so each message
        // gets its own report.
        Intent intent = new Intent(action).setPackage(service.getPackageName()).putExtra("id", id);
        // Sending with a result code is how the radio's report reaches the app's receiver.
        PendingIntent.getBroadcast(service, Integer.parseInt(id), intent, 0).send(service, result, null);
        // Idling lets the receiver update the row before its type is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String type(String id)
    {
        // Reads the type column of that one row.
        Cursor c = service.getContentResolver().query(OUTBOX, new String[] { "type" }, "_id = ?", new String[] { id }, null);
        c.moveToFirst();
        String type = c.getString(0);
        c.close();
        return type;
    }

    @Test
    public void sentThenDeliveredAndAFailedSendGoesToDrafts() throws Exception
    {
        NativeHost.start();
        service = SwiftService.instance();
        TableProvider.register("sms");
        String sent = outbox("Hello from the PC");
        String refused = outbox("No signal");

        report("com.samsung.swift.service.messaging.SMS_SENT", sent, Activity.RESULT_OK);
        // A successful send sets the row's type to 2.
        assertEquals("2", type(sent));
        report("com.samsung.swift.service.messaging.SMS_DELIVERED", sent, Activity.RESULT_OK);
        // A delivery report leaves the type at 2.
        assertEquals("2", type(sent));
        report("com.samsung.swift.service.messaging.SMS_SENT", refused, SmsManager.RESULT_ERROR_NO_SERVICE);
        // A failed send moves the row to type 3, the drafts of the test's name.
        assertEquals("3", type(refused));
    }
}
