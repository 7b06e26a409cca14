package swift.livenotifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.samsung.swift.Swift;
import com.samsung.swift.service.ISwiftService;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.msgq.Message;
import com.samsung.swift.service.msgq.MessageQueueingAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.android.TableProvider;
import stubs.android.content.NativeHost;

/** New incoming SMS while the server runs: a message for each goes to the PC's queue. */
@RunWith(RobolectricTestRunner.class)
public class LiveSmsTest
{
    private SwiftService service;

    /**
     * Idling the main looper after each insert lets content observers run before the next one.
     */
    private void sms(String folder, String text)
    {
        ContentValues row = new ContentValues();
        row.put("address", "+4470000001");
        row.put("body", text);
        service.getContentResolver().insert(Uri.parse("content://sms/" + folder), row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newSmsArePostedToTheSubscribedPc() throws Exception
    {
        NativeHost.start();
        service = SwiftService.instance();
        TableProvider.register("sms");
        // Inserted before the server starts, this first inbox row is never posted.
        sms("inbox", "read before the start");
        // Turned off before start, so the server starts without being discoverable.
        Swift.getSharedPrefs().edit().putBoolean("discoverable", false).commit();
        ISwiftService binder = ISwiftService.Stub.asInterface(service.onBind(new Intent(ISwiftService.class.getName())));
        binder.start();
        // The server comes up some time after start(); this polls every 20 ms for up to 15
        // seconds.
        for (long end = System.currentTimeMillis() + 15000; !binder.isServerRunning() && System.currentTimeMillis() < end;)
        {
            Thread.sleep(20);
        }
        MessageQueueingAPI queues = MessageQueueingAPI.instance();
        // PC-1 must subscribe to IncomingSMS before the new SMS arrive, or nothing is queued for
        // it.
        assertEquals(MessageQueueingAPI.OK, queues.subscribe("PC-1", "IncomingSMS", null));
        shadowOf(Looper.getMainLooper()).idle();

        sms("inbox", "first");
        // Only inbox rows count as incoming, so this row adds no message.
        sms("outbox", "sent from the PC"); // not an incoming SMS: nothing is posted
        sms("inbox", "second");

        // Exactly one unread message per inbox row added after the subscription.
        Message[] posted = queues.selectUnreadMessages("PC-1", 0, 255);
        assertEquals(2, posted.length);
        // Each message carries the row id of the two inbox rows added after the subscription.
        assertEquals("{\"id\":\"2\"}", posted[0].text());
        assertEquals("{\"id\":\"3\"}", posted[1].text());
    }
}
