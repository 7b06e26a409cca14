/*
 * Holds a native handle to a search filter, plus static int keys that name the fields a filter can
 * match. length and getFilterTerms are native and read the filter through that handle. The only
 * constructor is private, so ordinary Java code outside this class cannot build one.
 */
package com.samsung.swift.util;

public class SearchQueryFilter {
    /**
     * Each key is one more than the key before it, computed at class load in declaration order.
     * Unqualified is 0, sourceContactId is 1, and selected is 12, so reordering or inserting a
     * line renumbers every key after it.
     */
    public static int Unqualified = 0;
    public static int sourceContactId = Unqualified +1;
    public static int destinationContactId = sourceContactId +1;
    public static int folderId = destinationContactId +1;
    public static int flags = folderId +1;
    public static int source = flags +1;
    public static int threadId = source +1;
    public static int destination = threadId +1;
    public static int phoneNumber = destination +1;
    public static int email = phoneNumber +1;
    public static int favourite = email +1;
    public static int path = favourite +1;
    public static int selected = path +1;
    /**
     * KeywordIdSize is 13, the count of keys above it, Unqualified included.
     */
    public static int KeywordIdSize = selected +1;

    //////////////////////////////////////////////////////////////////////////////
    // Search by other fields
	public static int albumId = KeywordIdSize +1;
	/**
	 * These keys continue past KeywordIdSize. albumId is 14, artistId is 15, and so on up to
	 * taskGroupId at 35. The fields are not final, so any assignment to them would shift these
	 * numbers at runtime.
	 */
	public static int artistId = albumId +1;
	public static int playlistId = artistId +1;
	public static int filter = playlistId +1;
    public static int withPhoneNumber = filter +1;
    public static int maxDepth = withPhoneNumber +1;
    public static int dateTaken = maxDepth +1;
    public static int dateAdded = dateTaken +1;
    public static int dateModified = dateAdded +1;
    public static int title = dateModified +1;
    public static int fileName = title +1;
    public static int videoId = fileName +1;
    public static int status = videoId +1;
    public static int calendarId = status +1;
    public static int withEmails = calendarId +1;
    public static int before = withEmails +1;
    public static int after = before +1;
    public static int fullSearch = after +1;
    public static int url = fullSearch +1;
    public static int group = url +1;
    public static int type = group +1;
    public static int taskGroupId = type +1;


    private long peer;

    private SearchQueryFilter(long peer) {
        this.peer = peer;
    }

    
    public native int length();
    public native String[] getFilterTerms(int index);

}
