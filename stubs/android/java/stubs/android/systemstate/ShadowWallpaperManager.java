// Stand-in for the phone's wallpaper service (WallpaperManager's system side): keeps the wallpaper
// that the app sets, as a bitmap. Robolectric 4.18.1's own shadow names a class that SDK 35 lacks
// (android.app.wallpaper.WallpaperDescription) and can't load there.
package stubs.android.systemstate;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager
{
    private static Bitmap wallpaper;

    public static Bitmap wallpaper()
    {
        return wallpaper;
    }

    /**
     * Ignores crop, backup and which, and always answers ID 1.
     */
    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which)
    {
        wallpaper = bitmap;
        return 1;
    }

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which)
    {
        wallpaper = BitmapFactory.decodeStream(data);
        return 1;
    }

    @Resetter
    public static void reset()
    {
        wallpaper = null;
    }
}
