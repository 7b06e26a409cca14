// Stand-ins for the native peers of the phone's media requests (libcontentplugin.so, which can't
// be had): the web server makes a request peer holding the PC's parameters (input file, output
// type, size, ...), hands it to a Request's (long peer) constructor, and streams the reply that
// the request writes through util.ostream. Here a peer is a value store in a table of peers:
// peer(...) makes one, the natives read and write its values, and the reply's bytes collect in
// the peer's "sent" stream.
package stubs.android.media;

import com.samsung.swift.service.media.*;
import com.samsung.swift.util.ostream;

import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import stubs.android.PeerValues;

public class MediaPeers
{

    private static final Map<Long, PeerValues> peers = new HashMap<Long, PeerValues>();

    /** A new peer with the given name/value pairs; returns its id. */
    public static long peer(Object... namesAndValues)
    {
        PeerValues values = new PeerValues();
        for (int i = 0; i < namesAndValues.length; i += 2)
        {
            values.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        values.put("sent", new ByteArrayOutputStream());
        long id = peers.size() + 1;
        peers.put(id, values);
        return id;
    }

    public static PeerValues values(long peer)
    {
        return peers.get(peer);
    }

    private static boolean isKind(String path, String kind)
    {
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null && type.startsWith(kind);
    }

    @Implements(value = Request.class, isInAndroidSdk = false)
    public static class ShadowRequest
    {
        @RealObject Object real;

        protected PeerValues peer()
        {
            return peers.get(ReflectionHelpers.<Long>getField(real, "peer"));
        }

        protected int value(String name)
        {
            return peer().get(name, 0);
        }

        @Implementation protected String inputFilePath() { return peer().get("inputFilePath", ""); }
        @Implementation protected String outputMimeType() { return peer().get("outputMimeType", ""); }
        @Implementation protected boolean isImageFile(String path) { return isKind(path, "image/"); }
        @Implementation protected boolean isVideoFile(String path) { return isKind(path, "video/"); }
        @Implementation protected void sendError(String error) { peer().put("error", error); }
        @Implementation protected ostream prapareRawSend() { return new ostream(ReflectionHelpers.<Long>getField(real, "peer")); }
    }

    @Implements(value = ThumbnailRequest.class, isInAndroidSdk = false)
    public static class ShadowThumbnailRequest extends ShadowRequest
    {
        @Implementation protected int width() { return value("width"); }
        @Implementation protected int height() { return value("height"); }
        @Implementation protected long bgcolor() { return peer().get("bgcolor", 0L); }
        @Implementation protected boolean withBorder() { return peer().get("withBorder", false); }
    }

    @Implements(value = ScaleRequest.class, isInAndroidSdk = false)
    public static class ShadowScaleRequest extends ShadowRequest
    {
        @Implementation protected int getWidth() { return value("width"); }
        @Implementation protected int getHeight() { return value("height"); }
    }

    @Implements(value = CropRequest.class, isInAndroidSdk = false)
    public static class ShadowCropRequest extends ShadowRequest
    {
        @Implementation protected int getWidth() { return value("width"); }
        @Implementation protected int getHeight() { return value("height"); }
        @Implementation protected int getX() { return value("x"); }
        @Implementation protected int getY() { return value("y"); }
    }

    @Implements(value = RotateRequest.class, isInAndroidSdk = false)
    public static class ShadowRotateRequest extends ShadowRequest
    {
        @Implementation protected int getRotation() { return value("rotation"); }
    }

    @Implements(value = DetailsRequest.class, isInAndroidSdk = false)
    public static class ShadowDetailsRequest extends ShadowRequest
    {
        @Implementation protected void setWidth(int v) { peer().put("width", v); }
        @Implementation protected void setHeight(int v) { peer().put("height", v); }
    }

    /** The reply stream of a request peer: what is written collects in the peer's "sent". */
    @Implements(value = ostream.class, isInAndroidSdk = false)
    public static class ShadowOstream
    {
        @RealObject Object real;

        private ByteArrayOutputStream sent()
        {
            return peers.get(ReflectionHelpers.<Long>getField(real, "peer")).get("sent", null);
        }

        @Implementation protected void write(int b) { sent().write(b); }
        @Implementation protected void write(byte[] b) { sent().write(b, 0, b.length); }
        @Implementation protected void write(byte[] b, int off, int len) { sent().write(b, off, len); }
    }
}
