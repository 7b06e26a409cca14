// Stand-in for the device's media provider and media scanner (the phone's, not the app's): the
// TableProvider's tables, plus the rows under a record (a playlist's members, kept with their
// playlist_id; a song's genres, kept with their audio_id), the delete of a photo's or a video's
// row, which deletes its file (_data) too, and the scanner's "scan_file" call, which files the
// path in the table of its kind (audio, images or video, by extension), a song with its title
// key, and answers the row's uri.
package stubs.android.content;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import java.io.File;
import java.util.List;
import org.robolectric.Robolectric;

import stubs.android.TableProvider;

public class MediaProvider extends TableProvider
{
    public static MediaProvider register()
    {
        return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds a row of the phone's data: column names and values in turn. */
    public Uri add(Uri uri, Object... namesAndValues)
    {
        ContentValues values = new ContentValues();
        for (int i = 0; i < namesAndValues.length; i += 2)
        {
            values.putObject((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return insert(uri, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        List<String> path = uri.getPathSegments();
        int n = path.size();
        if (n > 2 && path.get(n - 2).matches("\\d+") && path.get(n - 3).matches("playlists|media"))
        {
            String owner = path.get(n - 3).equals("playlists") ? "playlist_id" : "audio_id";
            selection = owner + " = " + path.get(n - 2) + (selection == null ? "" : " AND (" + selection + ")");
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras)
    {
        if (!MediaStore.SCAN_FILE_CALL.equals(method))
        {
            return null;
        }
        File file = new File(arg);
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        // Any extension outside the audio and image lists is filed in the video table here,
        // whereas Android's scanner puts files it doesn't treat as media in its files table.
        Uri table = ext.matches("mp3|ogg|m4a|wav") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : ext.matches("jpe?g|png|gif|bmp") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri row = null;
        Cursor c = query(table, new String[] { "_id" }, "_data = ?", new String[] { arg }, null);
        if (c.moveToFirst())
        {
            row = Uri.withAppendedPath(table, c.getString(0));
        }
        c.close();
        if (row == null && file.exists())
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, arg);
            values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            if (table.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI))
            {
                values.put(MediaStore.Audio.AudioColumns.TITLE_KEY,
                        MediaStore.Audio.keyFor(values.getAsString(MediaStore.MediaColumns.TITLE)));
            }
            row = insert(table, values);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, row);
        return out;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        Cursor c = query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
        while (table(uri).matches(".*_(images|video)_.*") && c.moveToNext())
        {
            if (c.getString(0) != null)
            {
                new File(c.getString(0)).delete();
            }
        }
        c.close();
        return super.delete(uri, selection, selectionArgs);
    }
}
