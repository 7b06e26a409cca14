/*
 * Java wrapper for a song record: path, title, track, album and artist fields, genre, duration,
 * release date and size, all stored in a native peer reached through a long handle. It also
 * carries ringtone selection calls that take a path argument. Each constructor increments
 * ContentPlugin.refCounter, and finalize destroys the peer and then decrements it.
 */
package com.samsung.swift.service.content;

public class Song {
    /**
     * Handle to the native song, adopted by the private constructor or made by create in the
     * public one.
     */
    private long peer;

    /*
     * Called from the native interface
     */
    private Song(long peer) {
        ContentPlugin.refCounter.inc();
        this.peer = peer;
    }

    public Song() {
        ContentPlugin.refCounter.inc();
        this.peer = create();
    }

    @Override
    protected void finalize() throws Throwable {
        destroy(this.peer);
        ContentPlugin.refCounter.dec();
        super.finalize();
    }

    private native long create();
    private native void destroy(long peerRef);
    
    public native String path();
    public native void setPath(String path);

    public native String title();
    public native void setTitle(String title);

    public native String trackId();
    public native void setTrackId(String trackId);

    public native String albumId();
    public native void setAlbumId(String albumId);

    public native String albumArt();
    public native void setAlbumArt(String albumArt);

    public native String albumTitle();
    public native void setAlbumTitle(String albumTitle);

    public native String artistName();
    public native void setArtistName(String artistName);

    public native String genre();
    public native void setGenre(String genre);

    public native long duration();
    public native void setDuration(long duration);

    public native long releaseDate();

    /**
     * Whether this song is the selected ringtone is decided in native code from the path it is
     * given.
     */
    public native boolean isSelectedRingtone(String ringtonePath);
    /**
     * Both the selection flag and the path go to the native peer in a single call.
     */
    public native void setSelectedRingtone(boolean selectAsRingtone, String path);
    
    public native int size();
    public native void setSize(int size);
    public native void setReleaseDate(long releaseDate);
}
