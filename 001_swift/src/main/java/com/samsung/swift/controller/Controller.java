/*
 * Routes the app's broadcasts into one current State object and replaces that object with whatever
 * the state's handler returns. A single instance is created lazily. Its constructor registers one
 * receiver under two filters, starts the service, and binds a service manager whose ready intent
 * comes back through that same receiver. Each event calls a method on the current state, passes
 * the old and new state to State.transition, and saves the result. Timer events posted through
 * postPoll also go through State.transition on the main looper. Static flags record whether the
 * applet was paused, whether a user switch happened, and whether resume events may act on waiting
 * states.
 */
package com.samsung.swift.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.install.InstallActivity;
import com.samsung.swift.network.Utils;
import com.samsung.swift.preferences.PreferencesActivity;
import com.samsung.swift.service.Installer;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.SwiftServiceManagerBound;

/**
 * This is the central hub of Swift. All events from the various parts of Swift come in thru
 * here, and are processed.
 */
public class Controller {
    private static final String LOGTAG = Controller.class.getSimpleName();

    /**
     * Created on the first call to instance() and never cleared in this class.
     */
    private static Controller controller;

    /**
     * Current state of the machine; every receiver branch and timer callback reads it, and most
     * replace it through State.transition.
     */
    private State state;
    /**
     * Bound to the main looper, so timer runnables run on the main thread, the same thread that
     * delivers broadcasts to a receiver registered without its own handler.
     */
    private Handler handler = new Handler(Swift.getApplicationContext().getMainLooper());

    /**
     * Action of the intent handed to SwiftServiceManagerBound; when it arrives the receiver calls
     * onServiceReady. Building it from the class name keeps it distinct from other apps' actions.
     */
    private static final String ONSERVICEREADYACTION_EVENT = Controller.class.getName() + "/SERVICE_READY";
    protected SwiftServiceManagerBound serviceManager;

    /**
     * Action that makes the receiver call onPostConstruct on the current state.
     */
    public static final String POSTCONSTRUCT_EVENT = Controller.class.getName() + "/Pump";

    /** Signature permission that only this app holds; below API 33 the app's receivers take broadcasts only from holders. */
    public static final String INTERNAL_BROADCAST_PERMISSION = "com.samsung.swift.permission.INTERNAL_BROADCAST";

    /**
     * When false, RESUMED_EVENT leaves WaitingNetworkOnlyState and
     * PreServerStartWaitingNetworkState unchanged instead of calling onResume. It is set through
     * setAllowResumeEvent.
     */
    private static boolean allowResumeEvent = true;
    
    /**
     * Set when the user goes to the background, and cleared once the applet has been reopened on
     * return to the foreground.
     */
    private static boolean user_switch = false ;
    
    /**
     * True from the applet's PAUSED_EVENT until its next RESUMED_EVENT; together with user_switch
     * it decides whether the applet is reopened.
     */
    private static boolean paused_event = false ;
    
    /**
     * A single receiver serves both filters and dispatches on the action string. Branches that
     * only refresh a display or set a flag return early, which skips the transition and the save.
     * A RemoteException from a state is rethrown as AssertionError.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                State newstate;
                if (intent.getAction().equals(SwiftService.STOP_EVENT)) {
                    newstate = state.onWebServerStopped();
                } else if (intent.getAction().equals(SwiftService.START_EVENT)) {
                    newstate = state.onWebServerStarted();
                } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
                           intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ||
                           intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    
                    // All three Wi-Fi actions are handled alike as a network change.
                    newstate = state.onNetworkChange();
                } else if (intent.getAction().equals(AppletActivity.BUTTONCLICK_EVENT)) {
                    // Applet events pass AppletActivity.instance() so the state can act on the
                    // activity.
                    newstate = state.onUserClickButton(AppletActivity.instance());
                } else if (intent.getAction().equals(AppletActivity.RESTARTNETWORK_EVENT)) {
                    newstate = state.onUserClickRestartNetwork(AppletActivity.instance());
                } else if (intent.getAction().equals(POSTCONSTRUCT_EVENT)) {
                    newstate = state.onPostConstruct();
                } else if (intent.getAction().equals(AppletActivity.NETWORK_CHOSEN_EVENT)) {
                    // The chosen network arrives in the "name" extra; it is null if the sender
                    // omitted it.
                    newstate = state.onUserClickNetwork(AppletActivity.instance(), intent.getStringExtra("name"));
                } else if (intent.getAction().equals(AppletActivity.STOPNETWORK_EVENT)) {
                    newstate = state.onUserClickStopNetwork(AppletActivity.instance());
                } else if (intent.getAction().equals(AppletActivity.LEAVENETWORK_EVENT)) {
                    newstate = state.onUserClickLeaveNetwork(AppletActivity.instance());
                } else if (intent.getAction().equals(AppletActivity.RESUMED_EVENT)) {
                	// By default the state is kept. Only the two waiting states consult
                	// allowResumeEvent; any other state re-checks the network and refreshes the
                	// applet.
                	newstate = state;
                	paused_event = false ;
                	if (state instanceof WaitingNetworkOnlyState) {
                		if (allowResumeEvent == true)
                			newstate = state.onResume(state);
                	}
                	else if ( state instanceof PreServerStartWaitingNetworkState) {
                		if (allowResumeEvent == true)
                			newstate = state.onResume(state);
                		
                	} else {                		
                		newstate = state.checkAndHandleNetworkChanges();
                		// The refresh runs on the state returned by the check, before the
                		// transition below.
                		newstate.guardedUpdateAppletDisplay();
                	}
                	
                } else if (intent.getAction().equals(AppletActivity.PAUSED_EVENT)) {
                	// A pause only records the flag; the return skips the transition and the save.
                	paused_event = true ;
                	return;
                } else if (intent.getAction().equals(AppletActivity.START_NETWORK_ONLY_EVENT)) {
                    newstate = state.onStartNetworkOnly(AppletActivity.instance());
                } else if (intent.getAction().equals(AppletActivity.NETWORK_ONLY_SELECTED_EVENT)) {
                    newstate = state.onUserSelectNetworkOnly(AppletActivity.instance(), intent.getStringExtra("name"));
                } else if (intent.getAction().equals(AppletActivity.DISMISS_START_NETWORK_EVENT)) {
                    newstate = state.onUserDismissStartNetwork(AppletActivity.instance());
                } else if (intent.getAction().equals(InstallActivity.RESUMED_EVENT)) {
                    // This only refreshes the installer display, with no state change.
                    state.guardedUpdateInstallerDisplay();
                    return;
                } else if (intent.getAction().equals(InstallActivity.SETWORLDREASABLE)) {
                    // A missing extra counts as not world readable.
                    boolean worldReadable = intent.getBooleanExtra("worldReadable", false);
                    state.onInstallerSetWorldReadable(InstallActivity.instance(), worldReadable);
                    return;
                } else if (intent.getAction().equals(ONSERVICEREADYACTION_EVENT)) {
                    newstate = state.onServiceReady();
                } else if (intent.getAction().equals(Installer.STATE_EVENT)) {
                    // The defaults are -1 for state and 0 for progress when the extras are absent.
                    int _state = intent.getIntExtra("state", -1);
                    String file = intent.getStringExtra("file");
                    short progress = intent.getShortExtra("progress", (short) 0);
                    newstate = state.onInstallerState(_state, file, progress);
                } else if (intent.getAction().equals(InstallActivity.EXPLICIT_INSTALL_EVENT)) {
                    newstate = state.onUserClickExplicitInstall(InstallActivity.instance());
                } else if (intent.getAction().equals(PreferencesActivity.FOCUS_EVENT)) { 
                    state.guardedUpdatePreferencesDisplay();
                    return;
                } else if (intent.getAction().equals(PreferencesActivity.TIMEOUT_CHANGE_EVENT)) {
                    newstate = state.onTimeoutChange();
                } else if (intent.getAction().equals(Utils.ACCESS_EVENT)) {
                    // A missing response counts as authorised.
                    boolean authorised = intent.getBooleanExtra("response", true);
                    newstate = state.onAccess(authorised);
                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    Log.d("CHECK - MOUNT","we have MOUNT event");
                    newstate = state.onSdcardMounted();
                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_SHARED)) {
                    Log.d("CHECK - SHARED","we have SHARED event");
                    // Sharing the card with a host makes it unavailable here, so it is handled as
                    // an unmount.
                    newstate = state.onSdcardUnmounted();
                 } else if (intent.getAction().equals(Intent.ACTION_USER_BACKGROUND)) {
                // Going to the background is handled like a button click on the applet, and the
                // switch is recorded.
                user_switch = true ;
                	newstate = state.onUserClickButton(AppletActivity.instance());
                 } else if (intent.getAction().equals(Intent.ACTION_USER_FOREGROUND)) {
                	 // The applet is reopened only after a user switch while it was paused.
                	 // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                	 // non-activity context.
                	 if (user_switch == true && paused_event) {
	             		 Intent i = new Intent(context, AppletActivity.class);
	                     i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                     Swift.getApplicationContext().startActivity(i);
	                     user_switch = false ;
                	 }
                	 return;
                    
                        } else {
                    // Reached only by an action that is in a filter but has no branch above.
                    throw new AssertionError("Got unsupported intent " + intent);
                }
                // The transition receives both the old and the new state, and the result is saved
                // after every event that reaches this point.
                state = State.transition(state, newstate);
                state.save();
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        }
    };

    /**
     * Waits for milliseconds msecs and then sends onTimer(token). Posted timer events can be
     * cancelled by calling cancelPoll(token).
     * 
     * @param token
     * @param milliseconds
     */
    protected void postPoll(final Object token, long milliseconds) {
        // postAtTime uses the uptime clock, so the delay is made absolute. For example, uptime
        // 10000 plus 500 ms runs the callback at 10500. Uptime does not advance in deep sleep.
        final long absoluteTime = SystemClock.uptimeMillis() + milliseconds;
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token that was posted is the one handed back to onTimer, so the state
                    // can tell which poll fired.
                    state = State.transition(state, state.onTimer(token));
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        }, token, absoluteTime);
    }

    /**
     * Revokes all timer events that match token
     * 
     * @param token
     */
    protected void cancelPoll(Object token) {
        // Removes every runnable and message posted with this token. A null token would remove
        // everything on the handler.
        handler.removeCallbacksAndMessages(token);
    }

    private Controller() {
        try {
            // The state is set before the receiver is registered, so the first delivered event
            // finds a state; the transition starts from null.
            state = State.transition(null, new WaitingForServiceConnection());
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SwiftService.STOP_EVENT);
        intentFilter.addAction(SwiftService.START_EVENT);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(AppletActivity.BUTTONCLICK_EVENT);
        intentFilter.addAction(AppletActivity.RESTARTNETWORK_EVENT);
        intentFilter.addAction(POSTCONSTRUCT_EVENT);
        intentFilter.addAction(AppletActivity.NETWORK_CHOSEN_EVENT);
        intentFilter.addAction(AppletActivity.STOPNETWORK_EVENT);
        intentFilter.addAction(AppletActivity.LEAVENETWORK_EVENT);
        intentFilter.addAction(AppletActivity.RESUMED_EVENT);
        intentFilter.addAction(AppletActivity.START_NETWORK_ONLY_EVENT);
        intentFilter.addAction(AppletActivity.NETWORK_ONLY_SELECTED_EVENT);
        intentFilter.addAction(AppletActivity.DISMISS_START_NETWORK_EVENT);
        intentFilter.addAction(ONSERVICEREADYACTION_EVENT);
        intentFilter.addAction(Installer.STATE_EVENT);
        intentFilter.addAction(InstallActivity.RESUMED_EVENT);
        intentFilter.addAction(InstallActivity.SETWORLDREASABLE);
        intentFilter.addAction(InstallActivity.EXPLICIT_INSTALL_EVENT);
        intentFilter.addAction(Utils.ACCESS_EVENT);
        intentFilter.addAction(PreferencesActivity.FOCUS_EVENT);
        intentFilter.addAction(PreferencesActivity.TIMEOUT_CHANGE_EVENT);
        intentFilter.addAction(Intent.ACTION_USER_BACKGROUND);
        intentFilter.addAction(Intent.ACTION_USER_FOREGROUND);
        // From API 33 the receiver is marked not exported. Below that, senders must hold the
        // internal permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Swift.getApplicationContext().registerReceiver(receiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            Swift.getApplicationContext().registerReceiver(receiver, intentFilter,
                    INTERNAL_BROADCAST_PERMISSION, null);
        }
        
        // Media intents carry a file URI, so this filter needs the "file" data scheme to match
        // them.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addDataScheme("file");
        Swift.getApplicationContext().registerReceiver(receiver, intentFilter);

        // Start the Swift service
        Swift.getApplicationContext().startService(SwiftService.makeIntent());

        // This is created after the service start is requested; its ready intent returns to the
        // receiver as ONSERVICEREADYACTION_EVENT.
        serviceManager = new SwiftServiceManagerBound(new Intent(ONSERVICEREADYACTION_EVENT));
    }

    /**
     * The first call builds the controller, which registers the receivers and starts the service.
     */
    public static Controller instance() {
        if (controller == null) {
            controller = new Controller();
        }

        return controller;
    }
    
    /**
     * This writes a static flag that governs every later applet resume event.
     */
    public void setAllowResumeEvent(boolean allow) {
        allowResumeEvent = allow;
    }
}
