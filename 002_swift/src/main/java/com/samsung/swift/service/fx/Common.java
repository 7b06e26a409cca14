/*
 * Holds the constants that the upload client and server share on the wire: buffer sizes, the
 * packet magic, the header keys and the error codes, plus a parser for key=value header text. The
 * four error codes are distinct powers of two, so they can be OR-ed into one int value.
 */
package com.samsung.swift.service.fx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URLDecoder;
import java.util.Properties;

/**
 * A place for commonly used constants and helpers of the file transfer
 * classes.
 * 
 */
public class Common {
    /**
     * NETB is the default socket send buffer size and also the largest header length readResponse
     * accepts; IOB is the default chunk size for both file reads and socket reads.
     */
    public static final int           NETB                    = 65536;
    public static final int           IOB                     = 4096;
    /**
     * These eight ASCII bytes start every request and response packet, and a four-byte big-endian
     * header length follows them.
     */
    public static final String        PACKET_MAGIC            = "SWIFTFTP";
    public static final String        PART_FILE_EXT           = "ext";
    public static final String        HDR_DEST_FILE           = "destFile";
    public static final String        HDR_DATA_START          = "dataStart";
    public static final String        HDR_DATA_SIZE           = "dataSize";
    public static final String        HDR_BYTE_WRITTEN        = "written";
    public static final String        HDR_FILE_SIZE           = "fileSize";
    public static final String        HDR_ERROR_CODE          = "errorcode";
    public static final int           HDR_ERROR_NO_DEST       = 0x01;
    public static final int           HDR_ERROR_NO_TMPDEST    = 0x02;
    public static final int           HDR_ERROR_DISKSPACE     = 0x04;
    public static final int           HDR_ERROR_IO            = 0x08;

    // Default port.
    public static final int DEFAULT_PORT = 6790;

    /**
     * Reads the bytes as lines of key=value, splits each line at its first '=' and trims both
     * sides, so "dataSize = 10" gives dataSize → "10" and a value may itself contain '='. Lines
     * without '=' are skipped, a later duplicate key overwrites an earlier one, and the bytes are
     * decoded with the platform default charset.
     */
    public static Properties load(byte[] data) throws IOException {
        LineNumberReader lnr = new LineNumberReader(new InputStreamReader(
                new ByteArrayInputStream(data)));
        Properties props = new Properties();
        while (true) {
            String line = lnr.readLine();
            if (line == null)
                break;
            int i = line.indexOf("=");
            if (i != -1) {
                props.put(line.substring(0, i).trim(), line.substring(i + 1)
                        .trim());
            }
        }
        lnr.close();
        return props;
    }

    /**
     * Decodes a UTF-8 URL-encoded string; returns null on failure.
     */
    public static String decodeUri(String uri) {
        String decodedUri = null;
        try {
            // A plus sign decodes to a space and %XX escapes decode as UTF-8, so "a%20b+c" becomes
            // "a b c".
            decodedUri = URLDecoder.decode(uri, "UTF-8");
        } catch (Exception e) {
        }
        return decodedUri;
    }

    /**
     * Log line of the phone's UploadServer.
     */
    static void Log(String who, String msg) {
        // Prints to standard output in the form "who :: msg", so Log("Server", "ready") prints
        // "Server :: ready".
        System.out.println(who + " :: " + msg);
    }

}
