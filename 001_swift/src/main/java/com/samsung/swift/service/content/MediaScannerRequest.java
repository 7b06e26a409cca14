/*
 * Asks the platform media scanner to scan one file path, then writes caller-supplied column values
 * to the media store row that the scan produced. A caller sets the path and optional
 * ContentValues, then calls dispatch to connect. The connection callback starts the scan, and
 * onScanCompleted reads the row's id and modification time, applies the update and records the
 * changed row count. It then disconnects and calls notify on this object, so a thread waiting on
 * it can read contentId and updatedRows. The accessors synchronize on the same monitor as the
 * completion step.
 */
package com.samsung.swift.service.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.swift.service.SwiftService;

public class MediaScannerRequest implements MediaScannerConnection.MediaScannerConnectionClient {

    private static final String TRACE_LOG = MediaScannerRequest.class.getSimpleName();
    /**
     * Created with this object as its client, so the connection and scan callbacks arrive here.
     */
    private final MediaScannerConnection cnx;
    private String contentId;
    private String path;
    private ContentValues contentValues;
    /**
     * Rows changed by the update in onScanCompleted; it is left unchanged when there are no values
     * to write or the scan yields no row.
     */
    private int updatedRows;

    public MediaScannerRequest() {
        Log.v(TRACE_LOG, "##### MediaScannerRequest");
        this.cnx = new MediaScannerConnection(SwiftService.instance(), this);
    }

    public synchronized void dispatch() {
        Log.v(TRACE_LOG, "##### dispatch");
        // This only connects; the scan starts in onMediaScannerConnected, so path must be set
        // before this call.
        cnx.connect();
    }

    public synchronized String getPath() {
        return path;
    }

    public synchronized void setPath(String path) {
        this.path = path;
    }

    public synchronized ContentValues getContentValues() {
        return contentValues;
    }

    public synchronized void setContentValues(ContentValues contentValues) {
        this.contentValues = contentValues;
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file.
        cnx.scanFile(path, null);
    }

    public synchronized int getUpdatedRows() {
        return updatedRows;
    }

    public synchronized void setUpdatedRows(int updatedRows) {
        this.updatedRows = updatedRows;
    }

    public synchronized String getContentId() {
        return contentId;
    }

    public synchronized void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        String[] proj = { MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns._ID };
        // A null uri means the scan produced no media store entry, so no query is made and the
        // failure branch below runs. The query runs before the lock is taken, so the accessors are
        // not blocked during the resolver call.
        Cursor c = uri == null ? null : SwiftService.instance().getContentResolver().query(uri, proj, null, null, null);
        synchronized (this) {
            try {
                // Every exit from this try block, including the returns, also runs the finally
                // block, which disconnects, closes the cursor and notifies.
                if (c == null) {
                    Log.v(TRACE_LOG, "onScanCompleted: DISCONNECT - (fail)");
                    cnx.disconnect();
                    this.notify();
                    return;
                }
                // An empty cursor leaves contentId and updatedRows untouched.
                if (!c.moveToFirst()) {
                    Log.v(TRACE_LOG, "onScanCompleted: FAILED - Unable to retrieve URI");
                    return;
                }

                /*
                 * A modification time in milliseconds instead of seconds is converted to seconds
                 */
                int modifiedCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
                long modified_time = c.getLong(modifiedCol);
                contentId = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                ContentValues values = this.contentValues;
                // The bound is the largest ten-digit value, so a time in seconds passes unchanged.
                // For example, 12345678901234 exceeds it and is written back as 12345678901.
                if (modified_time > 9999999999L) {
                    Log.w(TRACE_LOG, "ScanAndMakeRingtone retrieved incorrect file modification time: " + modified_time);
                    // With no caller values, a fresh ContentValues holds only the corrected time.
                    // When the caller did supply values, the caller's own object receives the
                    // corrected time.
                    if (values == null) {
                        values = new ContentValues();
                    }
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified_time / 1000);
                }
                int rows;
                // No update runs when the caller gave no values and the time was already in
                // seconds.
                if (values != null) {
                    rows = SwiftService.instance().getContentResolver().update(uri, values, null, null);
                    this.updatedRows = rows;
                }
            } finally {
                Log.v(TRACE_LOG, "onScanCompleted: DISCONNECT");
                cnx.disconnect();
                if (c != null) {
                    c.close();
                }
                // Wakes one thread waiting on this request after contentId and updatedRows are in
                // place.
                this.notify();
            }
        }
    }
}
