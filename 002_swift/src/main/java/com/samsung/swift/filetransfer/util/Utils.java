package com.samsung.swift.filetransfer.util;

import java.io.File;

/**
 * 
 * This class contains various utility functions used throughout the service.
 * 
 */
public class Utils {

    /**
     * <p>
     * Function to modify the double slashes caused by concatenating directory
     * and filename paths. preserves double slashes for http or ftp
     * </p>
     * @param url -String to fix.
     * @return String with modified paths.
     */
    public static String fixUrl(String url) {
        if(url == null) {
            return null;
        }
        int idx = url.indexOf("://");
        if(idx < 0)
        {
            // Without a scheme every run of slashes collapses, e.g. "a//b///c" becomes "a/b/c".
            return url.replaceAll("/+", "/");
        }

        return url.substring(0, idx + 3) + url.substring(idx + 3).replaceAll("/+", "/");
    }

    public static String QuoteJSONString(String value) {
        if(value != null)
        {
            // Backslashes are escaped before quotes so the backslashes added for quotes are not
            // doubled; control characters are left as is.
            return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        } else {
            return value;
        }
    }

    /**
     * Get the extension portion of a filename. If there is no extension in the
     * filename, returns null.
     * @param file instance.
     * @return Extension (excluding . delimiter) or null if no . exists in the
     *         filename
     */
    public static String getExtension(File file) {
        return getExtension(file != null ? file.getName() : null);
    }

    /**
     * Get the extension portion of a filename. If there is no extension in the
     * filename, returns null.
     * @param filename Filename to parse
     * @return Extension (excluding . delimiter) or null if no . exists in the
     *         filename
     */
    public static String getExtension(String filename) {
        String result = null;
        if(filename != null) {
            int index = filename.lastIndexOf('.');
            // A leading dot (".profile") or trailing dot ("a.") yields null rather than an
            // extension.
            if(index > 0 && index < filename.length() - 1) {
                result = filename.substring(index + 1).toLowerCase();
            }
        }
        return result;
    }

    /**
     * Parse an integer. Returns defaultVal if the value is null or an exception
     * occurred.
     * @param value to evaluate
     * @param defaultVal Default value to return
     * @return Parsed int or default value
     */
    public static int parseInt(String value, int defaultVal) {
        int result = defaultVal;
        try {
            if(value != null) {
                // Only NumberFormatException is caught; surrounding whitespace makes it fail and
                // return the default.
                result = Integer.parseInt(value);
            }
        } catch (NumberFormatException ne) {
            // ignore, too noisy to log
        }
        return result;
    }

}
