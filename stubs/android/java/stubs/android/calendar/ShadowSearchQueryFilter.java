// Stand-in for the native peer of a search's filter (the PC's query, parsed by the plugins' native
// library, which is not in the repo and can't be had): the terms of each field are kept here; a
// field without terms gives none. A run sets them as the native side would, with setTerms.
package stubs.android.calendar;

import com.samsung.swift.util.SearchQueryFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = SearchQueryFilter.class, isInAndroidSdk = false)
public class ShadowSearchQueryFilter extends PeerValues
{
    public void setTerms(int field, String... terms)
    {
        put("terms" + field, terms);
    }

    @Implementation
    protected String[] getFilterTerms(int field)
    {
        return get("terms" + field, new String[0]);
    }
}
