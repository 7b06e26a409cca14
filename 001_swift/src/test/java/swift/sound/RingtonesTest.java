package swift.sound;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.provider.MediaStore.Audio;
import android.provider.Settings;

import com.samsung.swift.service.sound.Ringtone;
import com.samsung.swift.service.sound.SoundPlugin;
import com.samsung.swift.util.SearchQueryFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import stubs.android.PeerValues;
import stubs.android.ShadowSearchQueryFilter;
import stubs.android.content.MediaProvider;
import stubs.android.content.NativeHost;
import stubs.android.sound.SoundPeers.*;

/** The PC lists the phone's ringtones, makes a song the default ringtone, unmarks it again, and makes a new song file one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowRingtone.class, ShadowRingtoneList.class, ShadowSearchQueryFilter.class })
public class RingtonesTest
{
    /** The ids of the list's ringtones, a '*' after the one selected. */
    private static String ids(Object list)
    {
        List<String> ids = new ArrayList<String>();
        for (Ringtone r : Shadow.<PeerValues>extract(list).<Ringtone>list("items"))
        {
            ids.add(r.id() + (r.isSelected("gsm") ? "*" : ""));
        }
        return ids.toString();
    }

    // Every ringtone the plugin reports, through the path filter; ids end in '*' for the selected
    // one.
    private static String list() throws Exception
    {
        return ids(NativeHost.call(SoundPlugin.class, "getList", NativeHost.filter(SearchQueryFilter.path)));
    }

    @Test
    public void listRingtonesMakeASongTheDefaultAndUnmarkIt() throws Exception
    {
        NativeHost.start();
        MediaProvider media = MediaProvider.register();
        // Beat is internal media row 1 and marked as a ringtone, so it is listed as I1.
        media.add(Audio.Media.INTERNAL_CONTENT_URI, "title", "Beat", "title_key", Audio.keyFor("Beat"), "is_ringtone", 1, "duration", 3000,
                "_data", "/system/media/audio/ringtones/Beat.ogg");
        for (String song : new String[] { "Air", "Blue" })
        {
            // Only Blue is marked as a ringtone, so the list holds E2 but not E1 until Air is
            // added below.
            media.add(Audio.Media.EXTERNAL_CONTENT_URI, "title", song, "title_key", Audio.keyFor(song), "is_ringtone", song.equals("Blue") ? 1 : 0,
                    "duration", 180000, "_data", "/sdcard/Music/" + song + ".mp3");
        }
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        // The system ringtone setting points at internal row 1, so Beat is the selected one.
        Settings.System.putString(settings, Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        NativeHost.call(SoundPlugin.class, "pluginLoading");

        // Air is absent because its is_ringtone is 0.
        assertEquals("[I-1, I1*, E2]", list());
        Object selected = NativeHost.call(SoundPlugin.class, "getList", NativeHost.filter(SearchQueryFilter.selected, "true"));
        assertEquals("[I1*]", ids(selected));
        assertEquals("[I-1, E2]", ids(NativeHost.call(SoundPlugin.class, "getList", NativeHost.filter(SearchQueryFilter.selected, "false"))));
        Ringtone beat = Shadow.<PeerValues>extract(selected).<Ringtone>list("items").get(0);
        assertEquals("Beat /system/media/audio/ringtones/Beat.ogg 3000", beat.name() + " " + beat.path() + " "
                + Shadow.<PeerValues>extract(beat).get("duration", 0L));

        Ringtone air = new Ringtone();
        air.setPath("/sdcard/Music/Air.mp3");
        // Adding a ringtone marked selected also makes it the system ringtone: Air gets id E1 and
        // the setting moves to external row 1.
        air.setSelected(true, "");
        NativeHost.call(SoundPlugin.class, "add", air);
        assertEquals("E1", air.id());
        assertEquals("content://media/external/audio/media/1", Settings.System.getString(settings, Settings.System.RINGTONE));
        assertEquals("[I-1, E1*, I1, E2]", list());
        // Deleting the selected ringtone fails; after I-1 is selected below, the same delete
        // succeeds.
        assertEquals(false, NativeHost.call(SoundPlugin.class, "delete", "E1"));

        Ringtone silent = new Ringtone();
        silent.setId("I-1");
        assertEquals(true, NativeHost.call(SoundPlugin.class, "update", silent));
        assertEquals("[I-1*, E1, I1, E2]", list());
        assertEquals(true, NativeHost.call(SoundPlugin.class, "delete", "E1"));
        assertEquals("[I-1*, I1, E2]", list());

        File tune = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Tune.mp3");
        tune.createNewFile();
        Ringtone scanned = new Ringtone();
        scanned.setPath(tune.getPath());
        // A file with no media row gets the next external id, E3.
        NativeHost.call(SoundPlugin.class, "add", scanned);
        assertEquals("[I-1*, I1, E2, E3]", list());
    }
}
