package swift.systemstate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.samsung.swift.Swift;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.systemstate.SystemStatePlugin;
import com.samsung.swift.service.systemstate.SystemStatePlugin.MobileNetwork;
import com.samsung.swift.util.StringArrayList;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiManager;

import stubs.android.PhoneStart;
import stubs.android.content.NativeHost;
import stubs.android.systemstate.ShadowWallpaperManager;

/** The phone's status as the PC's dashboard reads it through the system state plugin's hooks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperManager.class)
public class SystemStateTest
{
    private SwiftService service;

    @Before
    public void setUp() throws Exception
    {
        NativeHost.start();
        service = SwiftService.instance();
    }

    private static Object hook(String name, Object... args) throws Exception
    {
        return NativeHost.call(SystemStatePlugin.class, name, args);
    }

    /**
     * Only the GSM part carries a value. The third argument, Integer.MAX_VALUE, marks the timing
     * advance as unavailable.
     */
    private static SignalStrength gsm(int dbm)
    {
        return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(dbm, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
                new CellSignalStrengthNr());
    }

    @Test
    public void dashboardShowsBatterySignalStorageAndDevice() throws Exception
    {
        SystemStatePlugin.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        // A level of 45 on a scale of 50 reads back as 90 percent.
        service.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        TelephonyManager telephony = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // RSSI -73 dBm is (-73 + 113) / 2 = 20 ASU, which gives about 64.5 percent of 31.
        shadowOf(telephony).setSignalStrength(gsm(-73));
        // The counts are 1000 blocks in all, 400 free and 300 available. getFreeBlocks reports the
        // available 300, and getAvailableBlocks the total 1000.
        ShadowStatFs.registerStats("/sdcard", 1000, 400, 300);
        PhoneStart.wifiUp();
        // A Wi-Fi level of 0.5 reads back as 5.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        Settings.System.putString(service.getContentResolver(), "device_name", "Kitchen phone");
        // commit writes the preferences at once, so the content lock list reads them back in this
        // order.
        Swift.getSharedPrefs().edit().putBoolean("photosPortlet", true).putBoolean("contactsPortlet", true).commit();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(90f, (Float) hook("getBatStatus"), 0);
        assertTrue((Boolean) hook("isCharging"));
        assertEquals(20 * 100f / 31, (Float) hook("accessNetworkStrength"), 0.01); // -73 dBm is 20 of 31 ASU
        assertEquals(5f, (Float) hook("wifiSignalStrength"), 0);
        assertEquals(300L, hook("getFreeBlocks", false));
        assertEquals(1000L, hook("getAvailableBlocks", false));
        assertEquals((long) ShadowStatFs.BLOCK_SIZE, hook("getBlockSize", false));
        // Robolectric reports "robolectric" as the device model.
        assertEquals("robolectric", hook("getModelName"));
        assertEquals("Kitchen phone", SystemStatePlugin.getDeviceName());
        ShadowSystemProperties.override("ril.CardSlotStatus", "2"); // two card slots, no second SIM service
        MobileNetwork[] networks = (MobileNetwork[]) hook("getMobileNetworks");
        // With one card slot served, only the GSM network is listed.
        assertEquals("gsm", networks[0].id);
        assertEquals(1, networks.length);
        assertTrue(networks[0].ready);
        assertArrayEquals(new String[] { "photosPortlet", "contactsPortlet" },
                ((StringArrayList) hook("getContentLockList")).asArray());
        // The screen is 320 by 470, the size a wallpaper is scaled to.
        assertEquals(320, hook("getScreenWidth"));
        assertEquals(470, hook("getScreenHeight"));

        // With the SIM absent, the same signal reads as 0.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT); // the SIM card is taken out
        shadowOf(telephony).setSignalStrength(gsm(-73));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, (Float) hook("accessNetworkStrength"), 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoBecomesTheWallpaper() throws Exception
    {
        File photo = new File(service.getFilesDir(), "photo.png");
        // A 640 by 480 red image, scaled down to the 320 by 470 screen; its centre pixel 160,235
        // must stay red.
        Bitmap red = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File text = new File(service.getFilesDir(), "notes.txt");
        new FileOutputStream(text).close();

        hook("setAsWallpaper", photo.getPath());
        Bitmap wallpaper = ShadowWallpaperManager.wallpaper();
        assertEquals(320, wallpaper.getWidth());
        assertEquals(470, wallpaper.getHeight());
        assertEquals(Color.RED, wallpaper.getPixel(160, 235));
        // A file that is not an image throws, and the wallpaper set before it stays the same
        // object.
        try
        {
            hook("setWallpaper", text.getPath());
            fail();
        }
        catch (IllegalArgumentException e)
        {
            assertEquals("file is not compatible", e.getMessage());
        }
        assertSame(wallpaper, ShadowWallpaperManager.wallpaper());
    }

    @Test
    public void speakerphoneTurnsOnAndOff() throws Exception
    {
        hook("setSpeaker", true);
        assertTrue((Boolean) hook("getSpeaker"));
        hook("setSpeaker", false);
        assertFalse((Boolean) hook("getSpeaker"));
    }
}
