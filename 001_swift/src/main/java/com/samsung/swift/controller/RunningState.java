/*
 * Controller state for while the web server is running on a network. It holds the interface in use
 * and the last known network name, and it turns controller events into the next state. A shutdown
 * timer, keyed on the state object itself, is armed on construction, re-armed on each authorised
 * access and on timeout-setting changes. When that timer fires, the server is stopped and the
 * interface disconnected, and a later web-server-stopped event yields a StoppedState that carries
 * the timeout flag. Network-change events first record the current network name in shared
 * preferences, then either stop the server, drop to RunningNetworkDownState when no interface is
 * up, or keep this state.
 */
package com.samsung.swift.controller;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.service.network.NetworkInterface;

/**
 * This state describes the blissful state where the network is up and the web server is running.
 *
 */
class RunningState extends State {
    /**
     * Shared-preferences key under which checkNetworkChanged stores the most recent non-empty
     * network name.
     */
    private static final String lastNetwork = "lastNetwork";
    /**
     * Timer token for the short timer started on every access; it differs from the shutdown
     * timer's token, which is the state instance itself, so the two are cancelled separately.
     */
    private static final String ICON_TIMER_ID = RunningState.class.getName() + "icon";
    private static final String LOGTAG = RunningState.class.getSimpleName();
    /**
     * The network interface whose network we are using.
     */
    protected NetworkInterface ni;
    /**
     * Last network name seen; while null, checkNetworkChanged fills it from preferences,
     * defaulting to an empty string.
     */
    protected String savedNetworkName;
    /**
     * Flag saying if the user, when on this state, was provided with any access challenge.
     */
    private boolean challangeActive;
    /**
     * Flag saying that we have timed out.
     */
    private boolean timeoutReached;
    /**
     * The length of time, in milliseconds, before this service automatically 
     * shuts itself down. 0 means don't time out. 
     */
    private int timeoutShutDown;

    /**
     * @param ni
     * @param stopNow
     * @throws RemoteException
     */
    protected RunningState(NetworkInterface ni, boolean stopNow) throws RemoteException {
        // Display updating is on, and savedNetworkName is left null so the first network change
        // reads it from preferences.
        this(true, ni, stopNow);
        savedNetworkName = null;
    }

    protected RunningState(NetworkInterface ni, boolean stopNow, String savedNetworkName)
            throws RemoteException {
        this(true, ni, stopNow);
        // A non-null name here lets checkNetworkChanged compare against it directly instead of
        // reading preferences.
        this.savedNetworkName = savedNetworkName;
    }

    private RunningState(boolean updateDisplay, NetworkInterface ni, boolean stopNow)
            throws RemoteException {
        // The base constructor refreshes the applet and preferences displays before ni is
        // assigned.
        super(updateDisplay);
        this.ni = ni;
        // When asked, the server is stopped at once; this state stays current until
        // onWebServerStopped replaces it with a StoppedState.
        if (stopNow) {
            Log.d("UNMOUNT", "STOPPING");
            getServiceManager().stop();
        }
        // The timeout value must be loaded before the timer is armed, since updateTimeoutShutDown
        // reads timeoutShutDown.
        setTimeoutShutDownValue();
        updateTimeoutShutDown();
    }

    /**
     * Reloads the shutdown timeout.
     */
    private void setTimeoutShutDownValue() {
        // Starts from the default in string resources, parsed as an integer; -1 marks an unset
        // preference, so any other stored value overrides it, e.g. a stored 0 replaces the default
        // and disables the shutdown timer.
        timeoutShutDown = Integer.parseInt((String) Swift
                .getString(R.string.serverShutdownTimeoutDefault));
        int timeoutShutDownNewValue = Swift.getSharedPrefs().getInt("timeoutShutDown", -1);
        if(timeoutShutDownNewValue != -1) {
            timeoutShutDown = timeoutShutDownNewValue;
        }
    }

    @Override
    protected State onPostConstruct() throws RemoteException {
        return this;
    }

    @Override
    protected State onUserClickButton(AppletActivity appletActivity) throws RemoteException {
        // The stop-network dialog is offered only when a managed interface is up and an activity
        // is present; the server is stopped in every case, and the state change comes later
        // through onWebServerStopped.
        if (ni != null) {
            if (ni.isUpAndAssociated() && appletActivity != null) {
                appletActivity.showStopNetworkDialog(ni.getDisplayName());
            }
        }
        getServiceManager().stop();
        return this;
    }

    @Override
    protected State onWebServerStopped() throws RemoteException {
        // Both timers are cancelled so neither fires into the StoppedState; timeoutReached tells
        // StoppedState whether to show the timeout message.
        cancelTimer(ICON_TIMER_ID);
        cancelTimer(this);
        return new StoppedState(timeoutReached, ni);
    }

    @Override
    protected void onUpdateAppletDisplay(AppletActivity appletActivity) throws RemoteException {
        if (appletActivity != null) {
            // Shows the service's current root URL and network name and switches the applet to its
            // running look.
            appletActivity.updateUrl(getServiceManager().getRootUrl(), getServiceManager()
                    .getCurrentNetworkName());
            appletActivity.setRunning();
        }
    }

    @Override
    protected State onNetworkChange() throws RemoteException {
        Log.v(LOGTAG, "onNetworkChange");
        // Name bookkeeping runs before the shutdown decision, so the stored name is current even
        // if the state then changes.
        checkNetworkChanged();
        return checkAndHandleNetworkChanges();
    }

    /**
     * @return True if there is an associated, up network. False otherwise.
     */
    private boolean anyNetworkUp() {
        // Every interface is scanned, not just ni, so any up network keeps the server in a running
        // state.
        for (NetworkInterface ni : NetworkInterface.getList()) {
            if (ni.isUpAndAssociated()) {
                return true;
            }
        }
        return false;
    }

    private void checkNetworkChanged() throws RemoteException {
        // The whole check is skipped in developer mode.
        if (!Swift.isUseDeveloperMode()) {
            String curnetname = getServiceManager().getCurrentNetworkName();
            if (savedNetworkName == null) {
                Log.v(LOGTAG, "checkNetworkChanged: retrieving network name from prefs");
                savedNetworkName = Swift.getSharedPrefs().getString(lastNetwork, "");
            }

            // Null or empty current names never overwrite the stored one. Example: stored "A" and
            // current "B" make both the field and the preference "B", while a current "" leaves
            // "A".
            if (curnetname != null && curnetname.length() > 0 && !curnetname.equals(savedNetworkName)) {
                savedNetworkName = curnetname;
                Swift.getSharedPrefs().edit().putString(lastNetwork, curnetname).commit();
            }
        }
    }

    @Override
    protected State onUserClickRestartNetwork(AppletActivity appletActivity) throws RemoteException {
        // Restart is not expected while running; the event is logged and ignored.
        Log.w(LOGTAG, "RunningState: onUserClickRestartNetwork: shouldn't happen");
        return this;
    }

    @Override
    protected State onUserClickStopNetwork(AppletActivity appletActivity) throws RemoteException {
        Log.v(LOGTAG, "RunningState: onUserClickStopNetwork: stopping network");
        // Disconnects the managed interface if there is one; the state is unchanged here.
        if (ni != null) {
            ni.disconnect();
        }
        return this;
    }

    @Override
    protected State onTimer(Object token) throws RemoteException {
        // The shutdown timer uses this instance as its token: firing stops the server, records the
        // timeout for the coming StoppedState, and disconnects the interface. The icon token is
        // accepted and does nothing here.
        if (token.equals(this)) {
            getServiceManager().stop();
            timeoutReached = true;
            if (ni != null) {
                ni.disconnect();
            }
        } else if (token.equals(ICON_TIMER_ID)) {
        }
        return this;
    }

    @Override
    protected State onAccess(boolean authorised) throws RemoteException {
        // Every access, authorised or not, restarts the 250 ms icon timer, but only authorised
        // access pushes the shutdown deadline back, so failed attempts do not extend the server's
        // life.
        createTimer(ICON_TIMER_ID, 250);
        if (authorised) {
            updateTimeoutShutDown();
        }
        return this;
    }

    /**
     * cancels and recreates the timeout.
     */
    private void updateTimeoutShutDown() {
        // The old deadline is cancelled before a new one is set; a value of 0 or less leaves no
        // timer, so the server does not time out.
        cancelTimer(this);
        if (timeoutShutDown > 0) {
            createTimer(this, timeoutShutDown);
        }
    }

    @Override
    protected State onTimeoutChange() throws RemoteException {
        // Re-reads the preference and restarts the countdown from now.
        setTimeoutShutDownValue();
        updateTimeoutShutDown();
        return this;
    }

    /**
     * Stop the webserver, show toast - SD card no longer present.
     */
    @Override
    protected State onSdcardUnmounted() throws RemoteException {
        // Stops the server and shows a toast to the user; the state itself is left unchanged here.
        getServiceManager().stop();
        Context appContext = Swift.getApplicationContext();
        Toast toast = Toast.makeText(appContext, Swift.getString("ka_unmounted_media_shutdown"),
                10);
        toast.show();
        return this;
    }

    @Override
    protected State checkAndHandleNetworkChanges() throws RemoteException {
        State state = this;
        boolean shutdown = false;
        // Without a managed interface, an empty root URL or the local-only URL means shutdown.
        // With an interface, shutdown needs it down and without a display name; a down interface
        // that still has a name falls through to the any-network check.
        if (ni == null) {
            final String url = getServiceManager().getRootUrl();
            if (url.length() == 0 || url.equals(AppletActivity.URL_LOCAL)) {
                Log.v(LOGTAG, "checkAndHandleNetworkChanges: ni not managed"
                        + " and network down");
                shutdown = true;
            }
        } else {
            if (!ni.isUpAndAssociated()) {
                if (ni.getDisplayName() == null) {
                    Log.v(LOGTAG, "checkAndHandleNetworkChanges: ni down and no display name");
                    shutdown = true;
                }
            }
        }
        Log.v(LOGTAG, "checkAndHandleNetworkChanges: shutdown: " + shutdown);
        // Developer mode suppresses shutdown. Otherwise the server is stopped, and transition
        // calls onPostConstruct on the new StoppedState until it returns itself, which
        // StoppedState does at once.
        if (shutdown && !Swift.isUseDeveloperMode()) {
            Context appContext = Swift.getApplicationContext();
            String serverShutDown = Swift.getString("ka_server_shut_down");
            Toast.makeText(appContext, serverShutDown, 10).show();
            getServiceManager().stop();
            state = transition(this, new StoppedState());
        } else if (!anyNetworkUp()) {
            Log.v(LOGTAG, "RunningState: no Networks Up");
            state = new RunningNetworkDownState(ni, false, savedNetworkName);
        }
        return state;
    }

    @Override
    protected void save() {
        // Besides the state class name saved by the base, records the interface's class and id;
        // with no interface, the type is the literal "null" and the name entry is left as it was.
        super.save();
        if (ni != null) {
            Log.v(LOGTAG, "savedNetworkInterfaceType: " + ni.getClass().getName());
            Swift.getSharedPrefs().edit().putString("savedNetworkInterfaceType", ni.getClass()
                    .getName()).commit();
            Log.v(LOGTAG, "savedNetworkInterfaceName: " + ni.getInterfaceId());
            Swift.getSharedPrefs().edit().putString("savedNetworkInterfaceName",
                    ni.getInterfaceId()).commit();
        } else {
            Swift.getSharedPrefs().edit().putString("savedNetworkInterfaceType", "null").commit();
        }
    }

}
