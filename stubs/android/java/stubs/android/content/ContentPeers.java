// Stand-ins for the native peers of the phone's content plugin (libcontentplugin.so, which can't
// be had): the music and media records (Album, Artist, Song, Playlist, Photo, Video, Item) and
// their lists, which the native side reads back to answer the PC. Each keeps its fields here:
// a setter stores under its member's name (setNumTracks: "numTracks"), add(...) appends to "items".
package stubs.android.content;

import com.samsung.swift.service.content.*;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

public class ContentPeers
{
    @Implements(value = Album.class, isInAndroidSdk = false)
    public static class ShadowAlbum extends PeerValues
    {
        @Implementation protected void setId(String v) { put("id", v); }
        @Implementation protected void setTitle(String v) { put("title", v); }
        @Implementation protected void setNumTracks(int v) { put("numTracks", v); }
        @Implementation protected void setReleaseDate(long v) { put("releaseDate", v); }
        @Implementation protected void setAlbumArt(String v) { put("albumArt", v); }
        @Implementation protected void setArtistName(String v) { put("artistName", v); }
    }

    @Implements(value = Artist.class, isInAndroidSdk = false)
    public static class ShadowArtist extends PeerValues
    {
        @Implementation protected void setId(String v) { put("id", v); }
        @Implementation protected void setName(String v) { put("name", v); }
        @Implementation protected void setNumAlbums(int v) { put("numAlbums", v); }
    }

    @Implements(value = Song.class, isInAndroidSdk = false)
    public static class ShadowSong extends PeerValues
    {
        @Implementation protected void setPath(String v) { put("path", v); }
        @Implementation protected void setTitle(String v) { put("title", v); }
        @Implementation protected void setTrackId(String v) { put("trackId", v); }
        @Implementation protected void setAlbumId(String v) { put("albumId", v); }
        @Implementation protected void setAlbumArt(String v) { put("albumArt", v); }
        @Implementation protected void setAlbumTitle(String v) { put("albumTitle", v); }
        @Implementation protected void setArtistName(String v) { put("artistName", v); }
        @Implementation protected void setGenre(String v) { put("genre", v); }
        @Implementation protected void setDuration(long v) { put("duration", v); }
        @Implementation protected void setSize(int v) { put("size", v); }
        @Implementation protected void setReleaseDate(long v) { put("releaseDate", v); }
        @Implementation protected void setSelectedRingtone(boolean v, String network) { put("selectedRingtone" + network, v); }
    }

    @Implements(value = Playlist.class, isInAndroidSdk = false)
    public static class ShadowPlaylist extends PeerValues
    {
        @Implementation protected void setId(String v) { put("id", v); }
        @Implementation protected void setName(String v) { put("name", v); }
        @Implementation protected void setNumTracks(int v) { put("numTracks", v); }
    }

    @Implements(value = Photo.class, isInAndroidSdk = false)
    public static class ShadowPhoto extends PeerValues
    {
        @Implementation protected void setPhotoId(String v) { put("photoId", v); }
        @Implementation protected void setTitle(String v) { put("title", v); }
        @Implementation protected void setDisplayName(String v) { put("displayName", v); }
        @Implementation protected void setDateTaken(long v) { put("dateTaken", v); }
        @Implementation protected void setDateAdded(long v) { put("dateAdded", v); }
        @Implementation protected void setDateModified(long v) { put("dateModified", v); }
        @Implementation protected void setPath(String v) { put("path", v); }
        @Implementation protected void setSize(int v) { put("size", v); }
    }

    @Implements(value = Video.class, isInAndroidSdk = false)
    public static class ShadowVideo extends PeerValues
    {
        @Implementation protected void setVideoId(String v) { put("videoId", v); }
        @Implementation protected void setHeight(int v) { put("height", v); }
        @Implementation protected void setWidth(int v) { put("width", v); }
        @Implementation protected void setTitle(String v) { put("title", v); }
        @Implementation protected void setDisplayName(String v) { put("displayName", v); }
        @Implementation protected void setDateTaken(long v) { put("dateTaken", v); }
        @Implementation protected void setDateAdded(long v) { put("dateAdded", v); }
        @Implementation protected void setDateModified(long v) { put("dateModified", v); }
        @Implementation protected void setPath(String v) { put("path", v); }
        @Implementation protected void setSize(int v) { put("size", v); }
        @Implementation protected void setDuration(long v) { put("duration", v); }
    }

    @Implements(value = Item.class, isInAndroidSdk = false)
    public static class ShadowItem extends PeerValues
    {
        @Implementation protected void setSize(int v) { put("size", v); }
        @Implementation protected void setDateTaken(long v) { put("dateTaken", v); }
    }

    @Implements(value = AlbumList.class, isInAndroidSdk = false)
    public static class ShadowAlbumList extends PeerValues
    {
        @Implementation protected void add(Album v) { list("items").add(v); }
        @Implementation protected void setEstimatedResultSize(int v) { put("estimatedResultSize", v); }
    }

    @Implements(value = ArtistList.class, isInAndroidSdk = false)
    public static class ShadowArtistList extends PeerValues
    {
        @Implementation protected void add(Artist v) { list("items").add(v); }
        @Implementation protected void setEstimatedResultSize(int v) { put("estimatedResultSize", v); }
    }

    @Implements(value = SongList.class, isInAndroidSdk = false)
    public static class ShadowSongList extends PeerValues
    {
        @Implementation protected void add(Song v) { list("items").add(v); }
        @Implementation protected void setEstimatedResultSize(int v) { put("estimatedResultSize", v); }
    }

    @Implements(value = PlaylistList.class, isInAndroidSdk = false)
    public static class ShadowPlaylistList extends PeerValues
    {
        @Implementation protected void add(Playlist v) { list("items").add(v); }
        @Implementation protected void setEstimatedResultSize(int v) { put("estimatedResultSize", v); }
    }

    @Implements(value = PhotoList.class, isInAndroidSdk = false)
    public static class ShadowPhotoList extends PeerValues
    {
        @Implementation protected void add(Photo v) { list("items").add(v); }
        @Implementation protected void setEstimatedResultSize(int v) { put("estimatedResultSize", v); }
    }

    @Implements(value = VideoList.class, isInAndroidSdk = false)
    public static class ShadowVideoList extends PeerValues
    {
        @Implementation protected void add(Video v) { list("items").add(v); }
        @Implementation protected void setEstimatedResultSize(int v) { put("estimatedResultSize", v); }
    }

    @Implements(value = ItemList.class, isInAndroidSdk = false)
    public static class ShadowItemList extends PeerValues
    {
        @Implementation protected void add(Item v) { list("items").add(v); }
        @Implementation protected void setEstimatedResultSize(int v) { put("estimatedResultSize", v); }
    }
}
