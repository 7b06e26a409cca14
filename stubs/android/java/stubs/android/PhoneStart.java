// The phone app's start, on Robolectric (the app's host here). It does what Android does when the
// user taps the app's icon: creates SwiftService and hands its binder to the bind call, then
// launches AppletActivity (the manifest's launcher); each activity the app starts is launched in
// turn and each one that finishes goes, uncovering the one below. The run walks the first launch
// (install), Start without Wi-Fi, Start, Stop and the idle shut-down, and leaves a screenshot of
// each screen in target/phone/. bin/phone runs it; the tests in swift.start use its steps.
package stubs.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.TextView;

import com.samsung.swift.R;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.network.Utils;
import com.samsung.swift.service.ISwiftService;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.network.WifiNetworkInterface;
import com.samsung.swift.service.webserver.WebServerJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.android.network.ShadowHotspotWifiManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart
{
    public static final File SCREENS = new File("target/phone");

    /** The activities on screen, the front one first. */
    private static final Deque<ActivityController<? extends Activity>> activities =
            new ArrayDeque<ActivityController<? extends Activity>>();
    public static ServiceController<SwiftService> service;

    @Test
    public void start() throws Exception
    {
        launch();
        screenshot("1-install");
        answerInstallQuestion();
        System.out.println("Installed: " + new File(front().getFilesDir(), "installed").exists()
                + ", " + new File(front().getFilesDir(), "swift.conf").exists());
        screenshot("2-stopped");
        front().findViewById(R.id.lighttpdButton).performClick();
        settle();
        screenshot("3-start-without-wifi");
        ShadowDialog.getLatestDialog().cancel();
        wifiUp();
        clickStartStop();
        System.out.println("Running: web server " + new WebServerJNI().isRunning() + ", address "
                + text(R.id.internetAddress) + ", notification " + notifications());
        Notification running = shadowOf(front().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        System.out.println("Notification: ticker \"" + running.tickerText + "\", "
                + running.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + running.extras.getCharSequence(Notification.EXTRA_TEXT));
        screenshot("4-running");
        clickStartStop();
        System.out.println("Stopped: web server " + new WebServerJNI().isRunning()
                + ", notification " + notifications() + ", button " + text(R.id.lighttpdButton));
        screenshot("5-stopped");
        clickStartStop();
        chooseShutDownTime("300000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        Utils.networkActivity(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        System.out.println("Shut-down time 5 min, a PC access after 4 min; after 8: web server "
                + new WebServerJNI().isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitForStopped();
        System.out.println("After 10 min: web server " + new WebServerJNI().isRunning());
        activities.peek().pause().resume(); // the user comes back to the app's screen
        settle();
        System.out.println("Back on the screen: "
                + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        screenshot("6-idle-shut-down");
    }

    /** The user taps the app's icon. */
    public static void launch()
    {
        service = Robolectric.buildService(SwiftService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SwiftService.class),
                service.get().onBind(new Intent(ISwiftService.class.getName())));
        show(Robolectric.buildActivity(AppletActivity.class));
    }

    /** First launch: the install screen asks whether the files may be world readable; "No". */
    public static void answerInstallQuestion() throws Exception
    {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        waitFor(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return front() instanceof AppletActivity;
            }
        });
    }

    /** First launch to the stopped screen, Wi-Fi up, Start. */
    public static void runServer() throws Exception
    {
        launch();
        answerInstallQuestion();
        wifiUp();
        clickStartStop();
    }

    /** First launch with Wi-Fi off, Start on Wi-Fi from the list of networks; Wi-Fi comes up. */
    public static void runServerOnChosenWifi() throws Exception
    {
        wifiDown();
        launch();
        answerInstallQuestion();
        startOnNetwork(WifiNetworkInterface.getWiFiDisplayName());
        wifiUp();
        networkChanged();
        waitForRunning();
    }

    /** Wi-Fi is up: connected to one configured network, with this machine's loopback address. */
    public static void wifiUp()
    {
        wifiUp(InetAddress.getLoopbackAddress());
    }

    /** Wi-Fi is up with an address that one of this machine's interfaces holds. */
    public static void wifiUp(InetAddress address)
    {
        WifiManager wifi = wifi();
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = "\"HomeNetwork\"";
        wifi.addNetwork(network);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(0);
        shadowOf(info).setSSID("HomeNetwork");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(address);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Wi-Fi is off: no network joined. */
    public static void wifiDown()
    {
        wifi().setWifiEnabled(false);
        shadowOf(wifi()).setConnectionInfo(ShadowWifiInfo.newInstance());
    }

    /** The phone has a Wi-Fi hotspot: its settings screen is there. Before launch(): the app lists its networks once. */
    public static void phoneWithHotspot()
    {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.TetherSettings";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("android.settings.WIFI_AP_SETTINGS"), settings);
    }

    /** The user turns the hotspot on (ShadowHotspotWifiManager; bin/netns holds its address, 192.168.43.1). */
    public static void hotspotOn()
    {
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "PhoneHotspot";
        wifi().setWifiApConfiguration(hotspot);
        ShadowHotspotWifiManager.setWifiApState(WifiManager.WIFI_AP_STATE_ENABLED);
    }

    /** The phone tells the apps that its network changed, as it does when Wi-Fi comes or goes. */
    public static void networkChanged()
    {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        settle();
    }

    public static WifiManager wifi()
    {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
    }

    /** Start with no network up: the app asks for one; the user picks the named one (OK if it is the only one). */
    public static void startOnNetwork(String name)
    {
        front().findViewById(R.id.lighttpdButton).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog.getListView() == null)
        {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        else
        {
            shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(name));
        }
        settle();
    }

    /** Taps Start (or Stop) and waits until the screen says the server is running (or stopped). */
    public static void clickStartStop() throws Exception
    {
        boolean running = new WebServerJNI().isRunning();
        front().findViewById(R.id.lighttpdButton).performClick();
        waitForText(running ? R.string.sw_stopped : R.string.sw_running);
    }

    public static void waitForStopped() throws Exception
    {
        waitForText(R.string.sw_stopped);
        // A stop that the app starts itself (a timeout) shows at once; the service stops on its own thread.
        waitFor(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return !new WebServerJNI().isRunning();
            }
        });
    }

    public static void waitForRunning() throws Exception
    {
        waitForText(R.string.sw_running);
    }

    private static void waitForText(int string) throws Exception
    {
        final String expected = front().getString(string);
        waitFor(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return text(R.id.lighttpdText).equals(expected);
            }
        });
        // The button comes back after the app's short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Menu, settings, the shut-down time (milliseconds, as the list's values), back. */
    public static void chooseShutDownTime(String milliseconds)
    {
        shadowOf(front()).clickMenuItem(2);
        settle();
        Preference list = ((PreferenceActivity) front()).findPreference("timeoutShutDownList");
        list.getOnPreferenceChangeListener().onPreferenceChange(list, milliseconds);
        front().onBackPressed();
        settle();
    }

    public static Activity front()
    {
        return activities.peek().get();
    }

    public static String text(int id)
    {
        return ((TextView) front().findViewById(id)).getText().toString();
    }

    public static int notifications()
    {
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size();
    }

    /** Puts an activity in front, the one before it paused. */
    public static void show(ActivityController<? extends Activity> activity)
    {
        if (!activities.isEmpty())
        {
            // The activity below is only paused here, unlike Android, which also stops an activity
            // that a full-screen one covers.
            activities.peek().pause();
        }
        activities.push(activity.setup().windowFocusChanged(true));
        settle();
    }

    /**
     * Runs the main thread's pending work, and Android's activity stack: an activity that the
     * app started comes in front; a finished one goes and the one below it resumes.
     */
    @SuppressWarnings("unchecked")
    public static void settle()
    {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent without a component starts nothing here, unlike Android, which resolves it to
        // a matching activity.
        if (started != null && started.getComponent() != null)
        {
            try
            {
                show(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                        started.getComponent().getClassName()), started));
            }
            catch (ClassNotFoundException e)
            {
                throw new AssertionError(e);
            }
        }
        else if (front().isFinishing() && activities.size() > 1)
        {
            // Only with an activity below: a finishing last activity stays here, unlike Android,
            // which destroys it.
            activities.pop().pause().stop().destroy();
            activities.peek().resume().windowFocusChanged(true);
            settle();
        }
    }

    /** Runs the main thread's work until the condition holds (the server's jobs run on threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;)
        {
            settle();
            if (condition.call())
            {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out: " + condition);
    }

    /** Draws the front activity, and the dialog over it if one shows, to target/phone/NAME.png. */
    public static File screenshot(String name) throws IOException
    {
        View screen = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            View box = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((screen.getWidth() - box.getWidth()) / 2, (screen.getHeight() - box.getHeight()) / 2);
            box.draw(canvas);
        }
        SCREENS.mkdirs();
        File file = new File(SCREENS, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        finally
        {
            out.close();
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        return file;
    }
}
