package com.samsung.swift.service.auth;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.controller.Controller;
import com.samsung.swift.notification.SwiftNotification;
import com.samsung.swift.notification.SwiftNotificationManager;
import com.samsung.swift.service.SwiftService;

import java.util.Random;

/**
 * Singleton that shows at most one authorisation code notification and tracks when the user
 * dismisses it; native code drives it through the private static hooks.
 */
public class AuthPlugin {
    private static AuthPlugin instance = null;

    private static final String LOGTAG = AuthPlugin.class.getSimpleName();
    private static final String NOTI_CLEARED_ACTION = "com.samsung.swift.service.auth.NOTI_CLEARED";
    //////////////////////////////////////////////////////////////////////
    //
    // Static cover methods
    //

    private static Random random = new Random();
    /**
     * Non-null exactly while a code notification is shown; cleared on cancel or when the dismissal
     * broadcast arrives.
     */
    private static SwiftNotification currentNotification = null;

    // One-time creation of the plugin
    public static synchronized AuthPlugin getInstance()
    {
        // Created lazily; after destroy() the next call builds a fresh instance and registers
        // another receiver.
        if (instance == null) {
            Log.v(LOGTAG, "AuthPlugin getInstance, creating plugin instance");
            instance = new AuthPlugin();
        }
        return instance;
    }

    /**
     * Only drops the reference; the registered receiver is not unregistered here.
     */
    public static synchronized void destroy()
    {
        instance = null;
    }

    ////////////////////////////////////////////////////////////////
    //
    // Constructor/destructor/cleanup
    //

    private AuthPlugin()
    {
        Log.v(LOGTAG, "Java AuthPlugin constructor");

        // Register for notification deletion events.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            SwiftService.instance().registerReceiver(notiDeleteReceiver, new IntentFilter(NOTI_CLEARED_ACTION),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            SwiftService.instance().registerReceiver(notiDeleteReceiver, new IntentFilter(NOTI_CLEARED_ACTION),
                    Controller.INTERNAL_BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Also called from pluginUnloading before destroy().
     */
    private synchronized void stop()
    {
        Log.v(LOGTAG, "Java AuthPlugin stop");
        // Nothing to shut down at the minute
    }

    @Override
    public void finalize() throws Throwable
    {
        stop();
        super.finalize();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // App-specific platform force methods
    //


    /**
     * @return true if code is now displayed, false if active code is already present
     */
    private static boolean showAuthCode(String authCode) {
        Log.v(LOGTAG, "Java AuthPlugin: showAuthCode");
        boolean ret = true;
        // A second code is refused rather than replacing the one on screen, so the returned false
        // tells the caller nothing was shown.
        if (authCodeActive()) {
            ret = false;
        }
        else {
            // A random id keeps successive notifications distinct; two codes could collide only by
            // chance.
            currentNotification = showNotification(random.nextInt(),"Authorisation code: "+authCode);
        }
        return ret;
    }

    private static SwiftNotification showNotification(int id, String request)
    {
        // Create and show the notification
        SwiftNotification sn = new SwiftNotification();
        sn.icon     = R.drawable.ws_request;
        sn.tickerText = request;
        sn.vibrate = new long[]{0, 700};
        sn.setId(id);

        sn.setLatestEventInfo(Swift.getApplicationContext(),
                              Swift.getString("sw_swift"),
                              request,
                              SwiftNotification.getPendingIntent(AppletActivity.class));


        // Broadcast NOTI_CLEARED_ACTION when the user dismisses the notification
        Intent notiClearedIntent = new Intent(NOTI_CLEARED_ACTION);
        // FLAG_ONE_SHOT means the delete broadcast fires at most once per pending intent.
        sn.deleteIntent = PendingIntent.getBroadcast(SwiftService.instance(), 0, notiClearedIntent,
                                                     PendingIntent.FLAG_ONE_SHOT);

        // Ensures the instance, and so the dismissal receiver, exists before the notification can
        // be dismissed.
        getInstance();

        // Show the notification
        SwiftNotificationManager.instance().show(sn);
        return sn;
    }

    // Can only have one notification active at a time
    private static boolean authCodeActive()
    {
        // Only one code may be shown at a time; this is the single test used by showAuthCode.
        return currentNotification != null;
    }

    /** Dismisses any active code.
     * @return true if active code was dismissed, false if no code was present
     */
    private static boolean clearAuthCode()
    {
        Log.v(LOGTAG, "Java AuthPlugin: clearAuthCode");
        boolean ret = false;
        if (currentNotification != null) {
            // The field is cleared after cancelling so a later showAuthCode can display a new
            // code.
            SwiftNotificationManager.instance().cancel(currentNotification);
            currentNotification = null;
            ret = true;
        }
        return ret;
    }

    /**
     * Asks the running AppletActivity, if any, to check for pending clients.
     */
    public static void checkForPendingClients()
    {
        Log.v(LOGTAG, "java checkForPendingClients");

        final AppletActivity appletActivity = AppletActivity.instance();

        // Nothing is queued when the activity is not running; the request is only logged.
        if (appletActivity == null) {
            Log.v(LOGTAG, "checkForPendingClients: can't notify AppletActivity: not running");
        }
        else {
            appletActivity.checkForPendingClients();
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Private event handlers
    //

    // Called when user dismisses notification for request
    private final BroadcastReceiver notiDeleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // Any dismissal of this action clears the tracked code, so a new one can then be
                // shown.
                if(NOTI_CLEARED_ACTION.equals(action)) {
                    currentNotification = null;
                }
            }
    };

    /////////////////////////////////////////////////////////////////////
    //
    // Private C hooks
    //

    // Broadcast when the underlying C plugin is first loaded/unloaded.
    private static void pluginLoading()
    {
        // Safe to call repeatedly; the instance is created once.
        getInstance(); // has no effect if already called
    }

    private static void pluginUnloading()
    {
        // stop() must run on the live instance before destroy() clears it.
        getInstance().stop();
        destroy();
    }
}
