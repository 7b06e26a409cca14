// Stand-in for a call-log page of the phone's native telephony plugin (its native library can't
// be had): the native peer that carries a page of entries, and the size of the whole result, to
// the PC. The entries are kept in the order they are added ("entries"), the size under
// "estimatedResultSize".
package stubs.android.telephony;

import com.samsung.swift.service.telephony.CallLogEntry;
import com.samsung.swift.service.telephony.CallLogList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = CallLogList.class, isInAndroidSdk = false)
public class ShadowCallLogList extends PeerValues
{
    @Implementation
    protected void add(CallLogEntry item)
    {
        list("entries").add(item);
    }

    @Implementation
    protected void setEstimatedResultSize(int size)
    {
        put("estimatedResultSize", size);
    }
}
