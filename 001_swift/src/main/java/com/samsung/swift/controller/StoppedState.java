/*
 * Controller state for a stopped web server that still reacts to user requests to start it or to
 * bring up a network. A start request either starts the server and moves to WaitingServerState,
 * connects a chosen interface and moves to PreServerStartWaitingNetworkState, or shows a
 * network-picking dialog. The network-only path connects an interface and moves to
 * WaitingNetworkOnlyState, while the static doScanning flag makes the next network change open the
 * easy-connect dialog. The two static flags are shared by every instance, so their values carry
 * over from one StoppedState to the next. Display updates disable starting while external storage
 * is shared, and they try to show the timeout message.
 */
package com.samsung.swift.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.install.InstallActivity;
import com.samsung.swift.preferences.DefaultPreferencesActivity;
import com.samsung.swift.preferences.PreferencesActivity;
import com.samsung.swift.service.network.NetworkInterface;

/**
 * This state describes the server stopped.
 * 
 */
class StoppedState extends State {
    
    /**
     * Set from the running state's timeout flag; cleared once the applet has shown the timeout
     * dialog.
     */
    private boolean showTimeoutMessage;
    /**
     * Interface carried over from the running state; null after the no-argument constructor.
     */
    protected NetworkInterface ni;
    /**
     * While set, onStartNetworkOnly will not open a second dialog; picking a network or dismissing
     * the dialog clears it.
     */
    private static boolean isShowingStartNetwork = false;
    /**
     * Set when the user picks a network-only connection; the next network change consumes it.
     */
    private static boolean doScanning = false;
    
    /**
     * Do the basic construction. Clear UI.
     * 
     * @throws RemoteException
     */
    protected StoppedState() throws RemoteException {
        // Every constructor runs this one, so any visible applet has its dialogs 12 and 14 cleared
        // whenever a StoppedState is created.
        ni = null;
        AppletActivity appletActivity = AppletActivity.instance();
        if (appletActivity != null) {
            appletActivity.clearDialog(12);
            appletActivity.clearDialog(14);
        }
    }

    /**
     * 
     * @param outsideTimeout If true, the user should see an onscreen message saying
     *          the server timed out.
     * @throws RemoteException
     */
    protected StoppedState(boolean outsideTimeout, NetworkInterface ni) throws RemoteException {
        this();
        // Assigned after the base constructor has already refreshed the displays, so the timeout
        // dialog appears on a later display update, not during construction.
        showTimeoutMessage = outsideTimeout;
        this.ni = ni;
    }
    
    /**
     * 
     * @param launchEasyConnection If true, launch easy connection after 300 milliseconds.
     * @throws RemoteException
     */
    protected StoppedState(boolean launchEasyConnection) throws RemoteException {
        // Easy connect is scheduled only after the base display update has run.
        this();
        if (launchEasyConnection) {
            launchEasyConnection();
        }
    }

    @Override
    protected State onUserClickButton(AppletActivity appletActivity) throws RemoteException {
        State returnState = this;
        Log.v(LOGTAG, "StoppedState: onUserClickButton");
        if (appletActivity == null) {
            Log.v(LOGTAG, "Applet Activity is NULL... Returning StoppedState");
        } else {
            // With no interfaces at all, the server starts directly.
            if( NetworkInterface.getList().length == 0 ) {
                getServiceManager().start();
            	returnState = new WaitingServerState();
            } else {
                // A connectivity_mode system setting equal to 1 blocks starting: a toast is shown
                // and the applet stays stopped.
                if (Settings.System.getInt(appletActivity.getContentResolver(),
                        "connectivity_mode", 0) == 1) {
                    Context appContext = appletActivity;
                    Toast.makeText(appContext, R.string.sw_hardware_data_key_off,
                            Toast.LENGTH_SHORT).show();
                    appletActivity.setStopped(true);
                } else {
                    // Any interface already up starts the server at once; otherwise the
                    // start-network dialog is shown and the state is unchanged.
                    for (NetworkInterface nif : NetworkInterface.getList()) {
                        if (nif.isUpAndAssociated()) {
                            //User may have pressed "Cancel" the previous time, yet
                            //there is a network. 
                            Log.v(LOGTAG, "Network already up, starting server");
                            getServiceManager().start();
                            return new WaitingServerState();
                        }
                    }
                    //If we reach this point, no network is up.
                    isShowingStartNetwork = true;
                    appletActivity.showStartNetworkDialog();
                }
            }
        }
        return returnState;
    }
    
    private void launchEasyConnection(){
        // Posted 300 ms ahead on a Handler bound to the calling thread's looper; the applet is
        // looked up again when the Runnable runs, since it may be gone by then.
        new Handler().postAtTime(new Runnable() {
            public void run() {
                if (AppletActivity.instance() != null) {
                    AppletActivity.instance().showEasyConnectDialog();
                }
            }
        }, SystemClock.uptimeMillis() + 300);     
    }
    
    @Override
    protected State onNetworkChange() throws RemoteException {
        // The flag is consumed once, and easy connect is scheduled for each up interface, so two
        // up interfaces schedule it twice.
        if (doScanning) {
            doScanning = false;
            for (NetworkInterface nif : NetworkInterface.getList()) {
                if (nif.isUpAndAssociated()) {
                    launchEasyConnection();
                }
            }
        }
        return this;
    }
    
    
    @Override
    protected State onStartNetworkOnly(AppletActivity activity) throws RemoteException {
        // The network-only dialog is shown once; repeat requests while it is marked open are
        // ignored.
        if ((activity != null) && !isShowingStartNetwork) {
            isShowingStartNetwork = true;
            activity.showStartNetworkOnlyDialog();
        }
        return this;
    }
    


    @Override
    protected State onUserSelectNetworkOnly(AppletActivity activity, String displayName)
        throws RemoteException {
        State newState = this;
        // Arms easy connect for the next network change, unless a matching interface is already
        // up; in that case scanning is cleared and easy connect is scheduled now.
        doScanning = true;
        isShowingStartNetwork = false;
        // A null name leaves the state unchanged with scanning still armed.
        if ( displayName != null) {
            NetworkInterface ni = null;
            for (NetworkInterface nif : NetworkInterface.getList()) {
                // A match needs the interface to be up and its display name to equal the chosen
                // name exactly.
                if( nif.isUpAndAssociated() &&
                        nif.getDisplayName().equals( displayName ) ) {
                    //Already up: no need to connect
                    doScanning = false;
                    launchEasyConnection();
                    return newState;
                }
            }
            // Do the connection now
            ni = NetworkInterface.selectByName(displayName);
            if (ni != null) {
                Controller.instance().setAllowResumeEvent(false);
                ni.connect();
            }
            newState = new WaitingNetworkOnlyState(ni);
        }
        return newState;
    }

    @Override
    protected void onUpdateAppletDisplay(AppletActivity appletActivity) {
        boolean enableStart = true;

        // While external storage is in the MEDIA_SHARED state, starting is disabled.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
            enableStart = false;

            /*
             * Avoid showing the toast on every display update, which would
             * repeat it over and over. The flag suppresses it the first
             * time and allows it from then on.
             */
            if (appletActivity.isToastAllowed) {
                Context appContext = appletActivity;
                Toast toast = Toast.makeText(appContext, Swift.getString(R.string.ka_applet_cant_start_when_unmounted), 10);
                toast.show();
            } else {
                appletActivity.isToastAllowed = true;
            }
        }
        // enableStart decides whether the applet allows starting; the timeout message is tried
        // afterwards.
        appletActivity.setStopped(enableStart);
        showTimeoutMessage(appletActivity);
    }
    

    @Override
    protected void onUpdatePreferencesDisplay(PreferenceActivity pa) throws RemoteException {
        // The preferences screen can also trigger the timeout message.
        showTimeoutMessage(pa);
    }
    
    protected void showTimeoutMessage(Activity act) {
        // With the applet open, the dialog is shown and the flag cleared. Otherwise, if the
        // matching preferences activity is open, the applet is started from act with
        // FLAG_ACTIVITY_CLEAR_TOP, and the flag stays set for a later update.
        if (showTimeoutMessage) {
            AppletActivity appletActivity = AppletActivity.instance();
			if (appletActivity != null) {
                appletActivity.showShutDownTimeoutDialog();
                showTimeoutMessage = false;
            } else {
            	if (Swift.isUsingCustomDialog()) {
            		PreferencesActivity pa = PreferencesActivity.instance();
            		if (pa != null) {
            			Intent intent = new Intent(Swift.getApplicationContext(), AppletActivity.class);
            	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	        act.startActivity(intent);
            		}
					
            	} else {
            		DefaultPreferencesActivity dpa = DefaultPreferencesActivity.instance();
            		if (dpa != null) {
            			Intent intent = new Intent(Swift.getApplicationContext(), AppletActivity.class);
            			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            			act.startActivity(intent);
            		}
					
            	}
            }
        }
    }

    @Override
    protected void onUpdateInstallerDisplay(InstallActivity installActivity) {
        final InstallActivity internalInstallActivity = installActivity;
        // finish is posted to the activity's main looper so it runs on the UI thread, whichever
        // thread delivered the update.
        Handler h = new Handler(installActivity.getMainLooper());
        h.post(new Runnable() {

            @Override
            public void run() {
                internalInstallActivity.finish();
            }
        });

    }
    
    @Override
    protected State onUserClickNetwork(AppletActivity appletActivity, String ssid) throws RemoteException {
        // A null ssid starts the server without choosing a network.
        isShowingStartNetwork = false;
        if (ssid != null) {
            //See if there's an interface that is already up with this name.
            for(NetworkInterface nif:NetworkInterface.getList()) {
                // An up interface with that display name starts the server now.
                if( nif.isUpAndAssociated() &&
                    nif.getDisplayName().equals( ssid ) ) {
                    getServiceManager().start();
                    return new WaitingServerState();
                }
            }
            //Okay, wasn't found. Check if the network exists.
            NetworkInterface ni = NetworkInterface.selectByName(ssid);
            if (ni != null) {
                Controller.instance().setAllowResumeEvent(false);
                ni.connect();
            }
            return new PreServerStartWaitingNetworkState(ni);
        } else {
            getServiceManager().start();
            return new WaitingServerState();
        }
    }

    @Override
    protected State onUserDismissStartNetwork(AppletActivity appletActivity) throws RemoteException {
        isShowingStartNetwork = false;
        return this;
    }

    @Override
    protected State onUserClickStopNetwork(AppletActivity appletActivity) throws RemoteException {
        // Disconnects the carried-over interface if there is one; the state does not change.
        if (ni != null) {
            ni.disconnect();
        }
        return this;
    }

    /**
     * External storage has been remounted.
     */
    @Override
    protected State onSdcardMounted() throws RemoteException {
        // Both storage events only refresh the displays, so the start control's enabled state
        // follows the storage state.
        Log.v( LOGTAG, "*****onSdcardMounted");
        updateDisplays();
        return this;
    }
    
    @Override
    protected State onSdcardUnmounted() throws RemoteException {
        Log.v( LOGTAG, "*****onSdcardUnmounted");
        updateDisplays();
        return this;
    }
    
    @Override
    protected void save(){
        // Stores ni's class and id, or the literal "null" type when there is no interface.
        super.save();
        if (ni != null) {
            Log.v(LOGTAG, "savedNetworkInterfaceType: " + ni.getClass().getName());
            Swift.getSharedPrefs().edit().
                putString("savedNetworkInterfaceType", ni.getClass().getName()).commit();
            Log.v(LOGTAG, "savedNetworkInterfaceName: " + ni.getInterfaceId());
            Swift.getSharedPrefs().edit().
                putString("savedNetworkInterfaceName", ni.getInterfaceId()).commit();
        } else {
            Swift.getSharedPrefs().edit().putString("savedNetworkInterfaceType",
            "null").commit();
        }
    }

}
