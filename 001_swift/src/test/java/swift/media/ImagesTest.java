package swift.media;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.samsung.swift.service.media.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.android.content.NativeHost;
import stubs.android.media.MediaPeers;
import stubs.android.media.MediaPeers.*;

/** Image requests from the PC: the bytes sent back are an image of the asked size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ShadowRequest.class, ShadowThumbnailRequest.class, ShadowScaleRequest.class,
    ShadowCropRequest.class, ShadowRotateRequest.class, ShadowDetailsRequest.class, ShadowOstream.class })
public class ImagesTest
{
    /** Runs the request as the native server does; answers the size of the image sent, or the error. */
    private static String process(Request request, long peer) throws Exception
    {
        // process is not public; reflection calls it as the native server would.
        Method process = Request.class.getDeclaredMethod("process");
        process.setAccessible(true);
        process.invoke(request);
        // The output stream peer collects the bytes sent under "sent".
        byte[] sent = MediaPeers.values(peer).<ByteArrayOutputStream>get("sent", null).toByteArray();
        Bitmap image = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // When the bytes do not decode as an image, the error text is returned, or "nothing" if
        // none was set.
        return image == null ? MediaPeers.values(peer).get("error", "nothing") : image.getWidth() + "x" + image.getHeight();
    }

    @Test
    public void thumbnailScaleCropRotateAndReadDetailsOfAnImage() throws Exception
    {
        NativeHost.start();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // A plain red 200x100 source, written as lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String in = photo.getPath();

        long p = MediaPeers.peer("inputFilePath", in, "outputMimeType", "image/png", "width", 64, "height", 48, "withBorder", true);
        // The thumbnail is exactly 64x48, border included.
        assertEquals("64x48", process(new ThumbnailRequest(p), p));
        p = MediaPeers.peer("inputFilePath", in, "outputMimeType", "image/jpeg", "width", 50, "height", 50);
        // Scaling gives exactly 50x50 even though the source is 2:1.
        assertEquals("50x50", process(new ScaleRequest(p), p));
        p = MediaPeers.peer("inputFilePath", in, "outputMimeType", "image/png", "x", 10, "y", 20, "width", 30, "height", 40);
        // A 30x40 crop at (10, 20) lies within the 200x100 source.
        assertEquals("30x40", process(new CropRequest(p), p));
        p = MediaPeers.peer("inputFilePath", in, "outputMimeType", "image/png", "rotation", 90);
        // A 90-degree rotation swaps the sides: 200x100 becomes 100x200.
        assertEquals("100x200", process(new RotateRequest(p), p));
        // With no output type the details request sends no image, so "nothing" comes back.
        p = MediaPeers.peer("inputFilePath", in, "outputMimeType", "");
        assertEquals("nothing", process(new DetailsRequest(p), p));
        // Instead it writes the source's size into the peer's values.
        assertEquals("200x100", MediaPeers.values(p).get("width", 0) + "x" + MediaPeers.values(p).get("height", 0));

        // x 150 plus width 100 reaches 250, past the source's 200 columns, so the crop fails and
        // nothing is sent.
        p = MediaPeers.peer("inputFilePath", in, "outputMimeType", "image/png", "x", 150, "y", 0, "width", 100, "height", 50);
        assertEquals("Cannot crop. target size bigger than source image", process(new CropRequest(p), p));
    }
}
