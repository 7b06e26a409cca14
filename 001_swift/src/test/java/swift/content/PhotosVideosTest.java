package swift.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static swift.content.MusicTest.field;
import static swift.content.MusicTest.value;

import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.samsung.swift.service.content.ContentPlugin;
import com.samsung.swift.util.SearchQueryFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubs.android.ShadowSearchQueryFilter;
import stubs.android.content.ContentPeers.*;
import stubs.android.content.MediaProvider;
import stubs.android.content.NativeHost;
import stubs.android.content.NativeHostRunner;

/** The PC browses and searches the phone's photos (also grouped by the day taken) and videos. */
@RunWith(NativeHostRunner.class)
@Config(shadows = { ShadowPhoto.class, ShadowVideo.class, ShadowItem.class, ShadowPhotoList.class,
    ShadowVideoList.class, ShadowItemList.class, ShadowSearchQueryFilter.class })
public class PhotosVideosTest
{
    // Times here are in milliseconds, but the plugin reports and filters dateTaken in seconds,
    // hence the divisions by 1000 below.
    private static final long DAY = 86400000L, JUNE_1 = 1496275200000L;

    @Test
    public void browseAndSearchPhotosByDateAndVideos() throws Exception
    {
        NativeHost.start();
        MediaProvider media = MediaProvider.register();
        String[] photos = { "beach", "dog", "cake" };
        // beach and dog are taken one and two hours into the same day and cake one hour into the
        // next, so grouping by day gives a group of 2 and a group of 1.
        long[] taken = { JUNE_1 + 3600000, JUNE_1 + 7200000, JUNE_1 + DAY + 3600000 };
        for (int i = 0; i < photos.length; i++)
        {
            // datetaken is stored in milliseconds and date_added and date_modified in seconds;
            // sizes run 1000, 2000, 3000.
            media.add(Images.Media.EXTERNAL_CONTENT_URI, "title", photos[i], "_display_name", photos[i] + ".jpg", "datetaken", taken[i],
                    "date_added", taken[i] / 1000, "date_modified", taken[i] / 1000, "_size", 1000 * (i + 1), "mime_type", "image/jpeg",
                    "_data", "/sdcard/DCIM/" + photos[i] + ".jpg");
        }
        media.add(Video.Media.EXTERNAL_CONTENT_URI, "title", "party", "_display_name", "party.mp4", "datetaken", JUNE_1, "_size", 9000,
                "_data", "/sdcard/DCIM/party.mp4", "duration", 60000, "resolution", "640x480");
        media.add(Video.Media.EXTERNAL_CONTENT_URI, "title", "walk", "_display_name", "walk.mp4", "datetaken", JUNE_1, "_size", 5000,
                "_data", "/sdcard/DCIM/walk.mp4", "duration", 30000, "resolution", "1280x720");
        // Loaded once every row is in the provider; the totals below count all of them.
        NativeHost.call(ContentPlugin.class, "pluginLoading");

        // Two of the three photos come back; "of 3" is the total, not the page size.
        assertEquals("[dog, cake] of 3", field(NativeHost.call(ContentPlugin.class, "getPhotoList", 0, 2, 20), "title"));
        // The result gives dateTaken in seconds: (JUNE_1 + 3600000) / 1000.
        assertEquals("[" + (JUNE_1 + 3600000) / 1000 + "] of 1",
                field(NativeHost.call(ContentPlugin.class, "getPhotoListBySearch", 0, 10, 0, NativeHost.filter(SearchQueryFilter.Unqualified, "beach")), "dateTaken"));
        // A dateTaken filter given in seconds matches the whole day: beach and dog, but not cake,
        // which is a day later.
        assertEquals("[beach, dog] of 2", field(NativeHost.call(ContentPlugin.class, "getPhotoListBySearch", 0, 10, 0,
                NativeHost.filter(SearchQueryFilter.dateTaken, "" + JUNE_1 / 1000)), "title"));
        // One item per day taken, and each item's size is the number of photos that day.
        Object items = NativeHost.call(ContentPlugin.class, "getItemList", 0, NativeHost.filter(SearchQueryFilter.filter, "picture"));
        String perDay = field(items, "size");
        // The order of the day groups is not fixed, so both orders pass.
        assertTrue(perDay, perDay.equals("[2, 1] of 2") || perDay.equals("[1, 2] of 2"));
        // The path filter matches a photo by its _data column.
        assertEquals("dog", value(NativeHost.call(ContentPlugin.class, "getPhotoBySearchQuery", NativeHost.filter(SearchQueryFilter.path, "/sdcard/DCIM/dog.jpg")), "title"));

        // Both videos share the same datetaken; walk (5000 bytes, 30 s) is expected before party
        // (9000 bytes, 60 s).
        assertEquals("[walk, party] of 2", field(NativeHost.call(ContentPlugin.class, "getVideoList", 0, 10, 27), "title"));
        Object party = NativeHost.call(ContentPlugin.class, "getVideoBySearchQuery", NativeHost.filter(SearchQueryFilter.path, "/sdcard/DCIM/party.mp4"));
        // The stored resolution "640x480" comes back split into width and height.
        assertEquals("640x480", value(party, "width") + "x" + value(party, "height"));
        assertEquals("[walk] of 1", field(NativeHost.call(ContentPlugin.class, "getVideoListBySearch", 0, 10, 0, NativeHost.filter(SearchQueryFilter.fileName, "walk.mp4")), "title"));
        // artistId is not a video filter, so it yields an empty page rather than every video.
        assertEquals("no filter", "[] of 0", field(NativeHost.call(ContentPlugin.class, "getVideoListBySearch", 0, 10, 0, NativeHost.filter(SearchQueryFilter.artistId, "1")), "title"));
    }
}
