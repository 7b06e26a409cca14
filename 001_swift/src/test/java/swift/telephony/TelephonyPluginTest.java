package swift.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.android.ShadowSearchQueryFilter.filter;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;

import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.telephony.CallLogEntry;
import com.samsung.swift.service.telephony.TelephonyPlugin;
import com.samsung.swift.util.SearchQueryFilter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import stubs.android.PeerValues;
import stubs.android.TableProvider;
import stubs.android.content.NativeHost;
import stubs.android.ShadowSearchQueryFilter;
import stubs.android.telephony.ShadowCallLogEntry;
import stubs.android.telephony.ShadowCallLogList;
import stubs.android.telephony.ShadowHangUpTelecomManager;
import swift.phonebook.Device;

/** TelephonyPlugin's jobs, each run from its native hook, on the phone of Device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCallLogEntry.class, ShadowCallLogList.class, ShadowSearchQueryFilter.class,
    ShadowHangUpTelecomManager.class})
public class TelephonyPluginTest
{
    /** The call log of the phone's vendor provider, which the plugin reads from SDK 16 on. */
    private static final Uri LOG = Uri.parse("content://logs/call");

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception
    {
        Device.start();
        // A new missed call from Alice, a call from Bob, then a call to a number of no contact.
        TableProvider log = TableProvider.register(LOG.getAuthority());
        call(log, 1, "5551234", Calls.MISSED_TYPE, 1);
        call(log, 2, "5559876", Calls.INCOMING_TYPE, 0);
        call(log, 3, "5550000", Calls.OUTGOING_TYPE, 0);
        // The phone-state permission is granted before the plugin loads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        hook("pluginLoading");
    }

    /** A call of the log, one minute after the one before it. */
    private static void call(TableProvider log, int id, String number, int type, int isNew)
    {
        // Dates are id minutes in milliseconds, so call 3 is the newest and the log lists it
        // first.
        log.insert(LOG, Device.values(Calls._ID, id, Calls.NUMBER, number, Calls.CACHED_NAME, null, Calls.TYPE, type,
                "logtype", 100, Calls.NEW, isNew, Calls.DURATION, 30, Calls.DATE, id * 60000, "messageid", null));
    }

    private static <T> T hook(String name, Object... args) throws Exception
    {
        return NativeHost.call(TelephonyPlugin.class, name, args);
    }

    private static PeerValues page(int start, int count) throws Exception
    {
        return Shadow.extract(hook("getCallLogSearch", filter(SearchQueryFilter.Unqualified), start, count, 0));
    }

    @Test
    public void readsTheLogWithCallerNamesAPageAtATimeDeletesAndMarksSeen() throws Exception
    {
        PeerValues first = page(0, 2);
        // The estimated size counts all 3 calls, though the page holds 2.
        assertEquals(3, (int) first.get("estimatedResultSize", 0));
        List<CallLogEntry> calls = first.list("entries");
        assertEquals("3", calls.get(0).id());
        // Call 3 went to a number of no contact, so it has no destination name.
        assertNull(calls.get(0).destinationName());
        assertEquals("Bob Jones", calls.get(1).sourceName());
        assertEquals(CallLogEntry.FLAGS_INCOMING, calls.get(1).flags());
        // The third call, on the second page, is the missed one, still marked new.
        CallLogEntry missed = page(2, 2).<CallLogEntry>list("entries").get(0);
        assertEquals("Alice Smith", missed.sourceName());
        assertEquals(CallLogEntry.FLAGS_MISSED | CallLogEntry.FLAGS_NEW, missed.flags());

        // Updating entry 1 clears its new flag, leaving only the missed flag.
        assertTrue((Boolean) hook("updateCallLogEntry", 1));
        assertTrue((Boolean) hook("removeCallLogEntry", 3));
        calls = page(0, 10).list("entries");
        assertEquals(2, calls.size());
        assertEquals(CallLogEntry.FLAGS_MISSED, calls.get(1).flags());
        // Removing an entry that is already gone returns false.
        assertFalse((Boolean) hook("removeCallLogEntry", 3));
    }

    @Test
    public void dialsAContactOrANumberHangsUpAndPollsTheCall() throws Exception
    {
        // Dialling contact 1 opens that contact. Dialling a number with contact -1 opens a tel:
        // URI, and an unknown contact such as 99 throws.
        int call = (Integer) hook("dial", null, 1);
        assertEquals(Uri.parse("content://contacts/people/1"), shadowOf(app).getNextStartedActivity().getData());
        TelephonyManager phone = (TelephonyManager) SwiftService.instance().getSystemService(Context.TELEPHONY_SERVICE);
        // An off-hook phone reads as an active call; after terminate, the call reads as inactive.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(TelephonyPlugin.CALL_STATE_ACTIVE, (int) hook("checkStatus", call, 0, TelephonyPlugin.CALL_STATE_UNKNOWN));
        assertTrue((Boolean) hook("terminate", call));
        assertEquals(TelephonyPlugin.CALL_STATE_INACTIVE, (int) hook("checkStatus", call, 0, TelephonyPlugin.CALL_STATE_ACTIVE));

        hook("dial", "5551234", -1);
        assertEquals(Uri.parse("tel:5551234"), shadowOf(app).getNextStartedActivity().getData());
        assertThrows(IllegalArgumentException.class, () -> hook("dial", null, 99));
    }
}
