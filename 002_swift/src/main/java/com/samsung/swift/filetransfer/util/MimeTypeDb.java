package com.samsung.swift.filetransfer.util;

import com.samsung.swift.filetransfer.network.NetworkHelper;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Singleton class that provides an interface to a MimeType database.
 * 
 */
public class MimeTypeDb {

    public static final String MIMETYPE_DB_FILE = "mimetypes.txt";

    private static MimeTypeDb instance = null;

    // extension->mime type map
    private Map<String, String> mimeDb = null;

    protected Log log = LogFactory.getLog(getClass());

    /**
     * Gets the singleton instance
     * @return instance object
     */
    public static MimeTypeDb getInstance() {
        // Unsynchronized lazy init; concurrent first calls can each build an instance and each
        // fetch the database.
        if(instance == null) {
            instance = new MimeTypeDb();
        
        }
        return instance;
    }

    private MimeTypeDb() {
        // A null HTTP_SERVER property gives the URL prefix "null"; the map is fetched once over
        // the network per instance.
        this.mimeDb = NetworkHelper.getInstance().getMimeTypeDb(System.getProperty("HTTP_SERVER") + "ws/content/mimetypes");
    }

    /**
     * Returns the MIME type that matches the specified file name extension
     * @param extension
     * @return MIME type or null if not found
     */
    public String getMimeTypeByExtension(String extension) {
        // Lookup is exact-match; pass a lowercase extension like Utils.getExtension returns.
        return this.mimeDb.get(extension);
    }

    /**
     * Checks if the extension maps to a valid MIME type
     * @param extension
     * @return true if the extension is known
     */
    public boolean isSupportedTypeByExtension(String extension) {
        return this.mimeDb.containsKey(extension);
    }
}
