package com.samsung.swift.filetransfer.network;

import java.net.URI;

import org.apache.http.annotation.NotThreadSafe;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Turns out it is not too complicated to implement new, non - standard method in apache HttpClient.
 *
 */
@NotThreadSafe
public class DavMove extends HttpRequestBase {

    /**
     * WebDAV MOVE; the target goes in the Destination header and Overwrite sets replace behaviour,
     * both set by the caller.
     */
    public final static String METHOD_NAME = "MOVE";
    public final static String DESTINATION_HEADER = "Destination";
    public final static String OVERWRITE_HEADER = "Overwrite";

    public DavMove() {
        super();
    }

    public DavMove(final URI uri) {
        super();
        setURI(uri);
    }

    /**
     * @throws IllegalArgumentException if the uri is invalid.
     */
    public DavMove(final String uri) {
        super();
        // URI.create throws IllegalArgumentException rather than a checked exception on a
        // malformed string.
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }

}
