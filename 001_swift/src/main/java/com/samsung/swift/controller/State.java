package com.samsung.swift.controller;

import android.os.RemoteException;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.install.InstallActivity;
import com.samsung.swift.preferences.DefaultPreferencesActivity;
import com.samsung.swift.preferences.PreferencesActivity;
import com.samsung.swift.service.SwiftServiceManagerBound;

/**
 * Describes the state of controllerState finite state machine.
 * 
 */
abstract class State {
    
    /**
     * Holds the concrete subclass name, so each state logs under its own tag.
     */
    protected final String LOGTAG = getClass().getSimpleName();

    /**
     * Create a new controllerState, and update display.
     * 
     * @throws RemoteException
     */
    protected State() throws RemoteException {
        this(true);
    }

    /**
     * Create a new controllerState, no postConstruct, display updated only if asked.
     * 
     * @throws RemoteException
     */
    protected State(boolean updateDisplay) throws RemoteException {
        Log.v(LOGTAG, getClass().getSimpleName()+" constructor");
        if (updateDisplay) {
            updateDisplays();
        }
    }

    /**
     * The applet is updated before the preferences screen. Each update is skipped when its
     * activity is not on screen.
     */
    protected void updateDisplays() throws RemoteException {
        guardedUpdateAppletDisplay();
        guardedUpdatePreferencesDisplay();
    }

    /**
     * Used to ask the state to update the Applet display. Do nothing if there's
     * no activity: there's no point changing the display if no onscreen display
     * is visible.
     * 
     * @throws RemoteException
     */
    protected void guardedUpdateAppletDisplay() throws RemoteException {
        AppletActivity applet = AppletActivity.instance();
        if (applet != null) {
            Log.v(LOGTAG, "Updating applet display for state  " + getClass().getSimpleName());
            onUpdateAppletDisplay(applet);
        }
    }

    /**
     * Used to ask the state to update the Installer display. Do nothing if
     * there's no activity: there's no point changing the display if no onscreen
     * display is visible.
     * 
     * @throws RemoteException
     */
    protected void guardedUpdateInstallerDisplay() throws RemoteException {
        InstallActivity installActivity = InstallActivity.instance();
        if (installActivity != null) {
            Log.v(LOGTAG, "Updating installer display for state  ");
            onUpdateInstallerDisplay(installActivity);
        }
    }

    /**
     * update display if activity exists
     * 
     * @throws RemoteException
     */
    protected void guardedUpdatePreferencesDisplay() throws RemoteException {
    	// Which preferences activity is live depends on the custom-dialog setting, so only that
    	// one is looked up.
    	if (Swift.isUsingCustomDialog()) {
            PreferencesActivity securityPreferencesActivity = PreferencesActivity.instance();
            if (securityPreferencesActivity != null) {
                Log.v(LOGTAG, "Updating preferences display for state  " + getClass().getSimpleName());
                onUpdatePreferencesDisplay(securityPreferencesActivity);
            }
		} else {
            DefaultPreferencesActivity securityPreferencesActivity = DefaultPreferencesActivity.instance();
            if (securityPreferencesActivity != null) {
                Log.v(LOGTAG, "Updating preferences display for state  " + getClass().getSimpleName());
                onUpdatePreferencesDisplay(securityPreferencesActivity);
            }
		}   	
    }

    protected void onUpdatePreferencesDisplay(PreferenceActivity pa)  throws RemoteException {
        // null implementation
    }

    /**
     * All default event handlers return this, meaning "stay in the current state".
     */
    protected State onServiceReady() throws RemoteException {
        return this;
    }

    protected State onWebServerStopped() throws RemoteException{
        return this;
    }

    protected State onWebServerStarted() throws RemoteException {
        return this;
    }

    protected State onNetworkChange() throws RemoteException {
        return this;
    }
    
    protected State checkAndHandleNetworkChanges() throws RemoteException {
        return this;
    }

    protected State onUserClickRestartNetwork(AppletActivity applectActivity) throws RemoteException {
        return this;
    }

    protected State onUserClickButton(AppletActivity applectActivity) throws RemoteException {
        return this;
    }

    protected State onUserClickNetwork(AppletActivity applectActivity, String ssid)
            throws RemoteException {
        return this;
    }

    protected State onPostConstruct() throws RemoteException {
        return this;
    }

    protected State onUserClickStopNetwork(AppletActivity applectActivity) throws RemoteException {
        return this;
    }

    protected State onUserClickLeaveNetwork(AppletActivity appletActivity)
            throws RemoteException {
        return this;
    }

    protected State onStartNetworkOnly(AppletActivity activity) throws RemoteException {
        return this;
    }

    protected State onUserSelectNetworkOnly(AppletActivity activity, String displayName)
            throws RemoteException {
        return this;
    }

    protected State onUserDismissStartNetwork(AppletActivity activity) throws RemoteException {
        return this;
    }

    protected void onUpdateAppletDisplay(AppletActivity appletActivity) throws RemoteException {
        return;
    }

    protected void onUpdateInstallerDisplay(InstallActivity installActivity) {
        return;
    }

    protected State onTimer(Object token) throws RemoteException {
        return this;
    }

    protected State onInstallerState(int status, String id, short progress)
            throws RemoteException {
        return this;
    }

    protected State onInstallerSetWorldReadable(InstallActivity instance, boolean isWorldReadable)
            throws RemoteException {
        return this;
    }

    protected State onUserClickExplicitInstall(InstallActivity instance) throws RemoteException {
        return this;
    }

    protected State onSecurityManagerChallangeBegin() throws RemoteException {
        return this;
    }

    protected State onSecurityManagerChallangeEnd() throws RemoteException {
        return this;
    }

    /**
     * Called whenever a user tries to access their web server.
     * 
     * @param authorised
     *            True if the user was allowed to access the server, false
     *            otherwise.
     * @return The next controllerState.
     */
    protected State onAccess(boolean authorised) throws RemoteException {
        return this;
    }

    protected State onTimeoutChange() throws RemoteException {
        return this;
    }

    /**
     * All states share the single service manager owned by the Controller singleton.
     */
    protected SwiftServiceManagerBound getServiceManager() {

        return Controller.instance().serviceManager;
    }

    /**
     * The token identifies the timer for a later cancelTimer and is handed back to onTimer.
     * Handlers compare tokens with equals.
     */
    protected void createTimer(Object token, long millis) {
        Controller.instance().postPoll(token, millis);
    }

    protected void cancelTimer(Object token) {
        Controller.instance().cancelPoll(token);
    }
    
    // Called on resume
    protected State onResume(State oldState) {
    	return this;
    }
    
    /**
     * External storage has been removed.
     * @return the next state of the controller.
     * @throws RemoteException
     */
    protected State onSdcardUnmounted() throws RemoteException {
        return this;
    }
    
    /**
     * External storage has been mounted again.
     * @return the next state of the controller.
     * @throws RemoteException
     */
    protected State onSdcardMounted() throws RemoteException {
        return this;
    }

    /**
     * Calls onPostConstruct repeatedly until a state returns itself. Example: B.onPostConstruct
     * returns C and C returns C, so the result is C. A null next ends the loop and null is
     * returned. States that hand back to each other would loop forever.
     */
    protected static State transition(State previous, State next) throws RemoteException {
        while (previous != next) {
            previous = next;
            if (next != null) {
                next = next.onPostConstruct();
            }
        }
        return next;
    }
    
    /**
     * Records the concrete class name so the state can be identified when the process restarts.
     */
    protected void save() {
        Log.v(LOGTAG, "Saving, classname: "+getClass().getName());
        Swift.getSharedPrefs().edit().putString("stateAtProcessExit", getClass().getName()).commit();
    }
}
