// Stand-in for a search filter of the phone's native web server (libwebserver.so, which can't be
// had): the native peer that carries the terms of the PC's query, per keyword id, to a plugin.
// A keyword id that the query lacks has no terms.
package stubs.android;

import com.samsung.swift.util.SearchQueryFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;


@Implements(value = SearchQueryFilter.class, isInAndroidSdk = false)
public class ShadowSearchQueryFilter extends PeerValues
{
    /** A filter as the native side makes it (through its private ctor), with the terms of one id. */
    public static SearchQueryFilter filter(int id, String... terms)
    {
        SearchQueryFilter filter = ReflectionHelpers.callConstructor(SearchQueryFilter.class,
                ClassParameter.from(long.class, 0L));
        Shadow.<ShadowSearchQueryFilter>extract(filter).put(String.valueOf(id), terms);
        return filter;
    }

    @Implementation
    protected String[] getFilterTerms(int index)
    {
        return get(String.valueOf(index), new String[0]);
    }
}
