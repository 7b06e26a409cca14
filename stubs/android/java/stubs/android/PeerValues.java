// Stand-in for the storage of the native data peers (Contact, Song, CalendarEvent, ...). The
// plugins' native libraries, which held each peer's fields, are not in the repo and can't be
// had; a Robolectric shadow of a peer class extends this and keeps the fields here instead:
// setters store, getters return, add(...) appends to a list.
package stubs.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeerValues
{
    private final Map<String, Object> values = new HashMap<String, Object>();

    public void put(String key, Object value)
    {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T absent)
    {
        return values.containsKey(key) ? (T) values.get(key) : absent;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> list(String key)
    {
        List<T> list = (List<T>) values.get(key);
        if (list == null)
        {
            list = new ArrayList<T>();
            values.put(key, list);
        }
        return list;
    }
}
