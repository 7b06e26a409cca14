package swift.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.samsung.swift.exception.SwiftException;
import com.samsung.swift.service.content.ContentPlugin;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.android.content.MediaProvider;
import stubs.android.content.NativeHost;
import stubs.android.content.NativeHostRunner;

/** The PC deletes, renames and rescans media files on the phone. */
@RunWith(NativeHostRunner.class)
public class MediaFilesTest
{
    private static String paths(MediaProvider media, Uri uri)
    {
        // Rows are sorted by _id so the order of paths is stable.
        Cursor c = media.query(uri, new String[] { "_data" }, null, null, "_id");
        StringBuilder paths = new StringBuilder();
        while (c.moveToNext())
        {
            paths.append(c.getString(0)).append(' ');
        }
        c.close();
        // The trim drops the space after the last path.
        return paths.toString().trim();
    }

    @Test
    public void deleteRenameAndRescanMediaFiles() throws Exception
    {
        NativeHost.start();
        MediaProvider media = MediaProvider.register();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File song = new File(dir, "song.mp3"), clip = new File(dir, "clip.mp4"), photo = new File(dir, "photo.jpg");
        // The files must exist on disk for remove and rename to act on them.
        for (File f : new File[] { song, clip, photo })
        {
            assertTrue(f.createNewFile());
        }
        media.add(Audio.Media.EXTERNAL_CONTENT_URI, "_data", song.getPath(), "title", "song");
        // This row has no file behind it. It must survive when only the song is removed.
        media.add(Audio.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/Music/other.mp3", "title", "other");
        media.add(Video.Media.EXTERNAL_CONTENT_URI, "_data", clip.getPath(), "title", "clip");
        NativeHost.call(ContentPlugin.class, "pluginLoading");

        // The last argument follows the file's kind as used here: 0 for audio, 2 for video, 1 for
        // an image.
        NativeHost.call(ContentPlugin.class, "removeFile", song.getPath(), 0);
        assertFalse(song.exists());
        assertEquals("/sdcard/Music/other.mp3", paths(media, Audio.Media.EXTERNAL_CONTENT_URI));

        File moved = new File(dir, "holiday.mp4");
        NativeHost.call(ContentPlugin.class, "renameFile", clip.getPath(), moved.getPath(), 2);
        assertTrue(moved.exists() && !clip.exists());
        assertEquals(moved.getPath(), paths(media, Video.Media.EXTERNAL_CONTENT_URI));

        // The photo has no row until it is consumed with true, which adds it to the images table.
        NativeHost.call(ContentPlugin.class, "consumeFile", photo.getPath(), true);
        assertEquals(photo.getPath(), paths(media, Images.Media.EXTERNAL_CONTENT_URI));
        NativeHost.call(ContentPlugin.class, "removeFile", photo.getPath(), 1);
        assertFalse(photo.exists());

        try
        {
            // The source is gone by now, so the rename throws and leaves the earlier target in
            // place.
            NativeHost.call(ContentPlugin.class, "renameFile", clip.getPath(), moved.getPath(), 2);
            fail("renamed a file that is gone");
        }
        catch (SwiftException e)
        {
            assertTrue(moved.exists());
        }
    }
}
