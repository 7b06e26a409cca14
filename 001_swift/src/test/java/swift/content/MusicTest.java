package swift.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.MediaStore.Audio;

import com.samsung.swift.service.content.ContentPlugin;
import com.samsung.swift.util.SearchQueryFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import stubs.android.PeerValues;
import stubs.android.content.ContentPeers.*;
import stubs.android.content.MediaProvider;
import stubs.android.content.NativeHost;
import stubs.android.content.NativeHostRunner;
import stubs.android.ShadowSearchQueryFilter;

/** The PC browses the phone's music: artists, albums, songs, playlists, and searches songs. */
@RunWith(NativeHostRunner.class)
@Config(shadows = { ShadowAlbum.class, ShadowArtist.class, ShadowSong.class, ShadowPlaylist.class,
    ShadowAlbumList.class, ShadowArtistList.class, ShadowSongList.class, ShadowPlaylistList.class,
    ShadowSearchQueryFilter.class })
public class MusicTest
{
    /** The values of one field of a list's records, with the list's estimated size last. */
    static String field(Object list, String name)
    {
        List<Object> values = new ArrayList<Object>();
        PeerValues peers = Shadow.extract(list);
        for (Object record : peers.list("items"))
        {
            values.add(Shadow.<PeerValues>extract(record).get(name, null));
        }
        // The size shows as -1 when the list has none.
        return values + " of " + peers.get("estimatedResultSize", -1);
    }

    static Object value(Object record, String name)
    {
        return Shadow.<PeerValues>extract(record).get(name, null);
    }

    @Test
    public void browseArtistsAlbumsSongsAndPlaylistsAndSearchSongs() throws Exception
    {
        NativeHost.start();
        MediaProvider media = MediaProvider.register();
        // Artists get ids in insertion order: Quartet 1, Band 2.
        media.add(Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "Quartet", "number_of_albums", 1);
        media.add(Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "Band", "number_of_albums", 1);
        // Albums Songs and Airs get ids 1 and 2, which the songs' album_id refers to. Songs get
        // ids 1-3: Blue, Air, Cold.
        media.add(Audio.Albums.EXTERNAL_CONTENT_URI, "album", "Songs", "artist", "Band", "numsongs", 2, "maxyear", 1999, "album_art", "/art/1.jpg");
        media.add(Audio.Albums.EXTERNAL_CONTENT_URI, "album", "Airs", "artist", "Quartet", "numsongs", 1, "maxyear", 2005, "album_art", null);
        Object[][] songs = { { "Blue", "Band", "Songs", 1 }, { "Air", "Quartet", "Airs", 2 }, { "Cold", "Band", "Songs", 1 } };
        for (Object[] s : songs)
        {
            media.add(Audio.Media.EXTERNAL_CONTENT_URI, "title", s[0], "artist", s[1], "album", s[2], "album_id", s[3], "track", 1,
                    "year", 1999, "duration", 180000, "_size", 3000000, "_data", "/sdcard/Music/" + s[0] + ".mp3", "is_ringtone", 0);
        }
        // Genres hang on audio ids: Blue (1) is Pop and Cold (3) is Jazz.
        media.add(Audio.Genres.getContentUriForAudioId("external", 1), "audio_id", 1, "name", "Pop");
        media.add(Audio.Genres.getContentUriForAudioId("external", 3), "audio_id", 3, "name", "Jazz");
        media.add(Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Road");
        media.add(Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Home");
        // Playlist Road (1) holds songs 1 and 3, and Home (2) holds song 2.
        media.add(Audio.Playlists.Members.getContentUri("external", 1), "playlist_id", 1, "audio_id", 1, "is_music", 1);
        media.add(Audio.Playlists.Members.getContentUri("external", 1), "playlist_id", 1, "audio_id", 3, "is_music", 1);
        media.add(Audio.Playlists.Members.getContentUri("external", 2), "playlist_id", 2, "audio_id", 2, "is_music", 1);
        NativeHost.call(ContentPlugin.class, "pluginLoading");

        assertEquals("[Band, Quartet] of 2", field(NativeHost.call(ContentPlugin.class, "getArtistList", 0, 10, 1), "name"));
        // Artist 2 is Band.
        assertEquals(1, value(NativeHost.call(ContentPlugin.class, "getArtist", "2"), "numAlbums"));
        // This lists from index 1, so Airs, first by title, is skipped, while the size still
        // counts both albums.
        assertEquals("[Songs] of 2", field(NativeHost.call(ContentPlugin.class, "getAlbumList", 1, 10, 3), "title"));
        Object album = NativeHost.call(ContentPlugin.class, "getAlbum", "1");
        assertEquals("Songs Band 2 1999 /art/1.jpg", value(album, "title") + " " + value(album, "artistName") + " "
                + value(album, "numTracks") + " " + value(album, "releaseDate") + " " + value(album, "albumArt"));
        // Only two songs are returned, but the estimated size counts all three.
        assertEquals("[Air, Blue] of 3", field(NativeHost.call(ContentPlugin.class, "getSongList", 0, 2, 7), "title"));
        Object song = NativeHost.call(ContentPlugin.class, "getSong", "3");
        // A song takes its album art from its album row and its genre from the genre table for its
        // audio id.
        assertEquals("Cold Band Songs /art/1.jpg /sdcard/Music/Cold.mp3 Jazz", value(song, "title") + " " + value(song, "artistName")
                + " " + value(song, "albumTitle") + " " + value(song, "albumArt") + " " + value(song, "path") + " " + value(song, "genre"));
        assertEquals("Pop", value(NativeHost.call(ContentPlugin.class, "getSong", "1"), "genre"));
        // Track counts come from the members table: Home has 1 and Road has 2.
        assertEquals("[Home, Road] of 2", field(NativeHost.call(ContentPlugin.class, "getPlaylistList", 0, 10, 13), "name"));
        assertEquals("[1, 2] of 2", field(NativeHost.call(ContentPlugin.class, "getPlaylistList", 0, 10, 13), "numTracks"));

        SearchQueryFilter byArtist = NativeHost.filter(SearchQueryFilter.Unqualified, "band");
        // The unqualified term matches the artist regardless of case. The third argument sets the
        // order: 8 here gives Cold before Blue, and 7 below gives Blue before Cold.
        assertEquals("[Cold, Blue] of 2", field(NativeHost.call(ContentPlugin.class, "getSongListBySearch", 0, 10, 8, byArtist), "title"));
        assertEquals("[Blue, Cold] of 2", field(NativeHost.call(ContentPlugin.class, "getSongListBySearch", 0, 10, 7,
                NativeHost.filter(SearchQueryFilter.albumId, "1")), "title"));
        SearchQueryFilter byPath = NativeHost.filter(SearchQueryFilter.path, "/sdcard/Music/Air.mp3");
        // A path filter finds the song whose _data equals it.
        assertEquals("Air", value(NativeHost.call(ContentPlugin.class, "getSongBySearchQuery", byPath), "title"));
        // An id that is not a number gives null rather than an exception.
        assertNull("not an id", NativeHost.call(ContentPlugin.class, "getAlbum", "Songs"));
    }
}
