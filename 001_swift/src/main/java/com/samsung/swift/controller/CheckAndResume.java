/*
 * Restores the controller after a process restart by choosing the state that matches how the
 * previous run ended. onPostConstruct reads the state class name saved in shared preferences and
 * sends the controller to InstallState whenever the installer reports nothing installed. Otherwise
 * it rebuilds the previously managed network interface from the saved type and id, and passes it,
 * or null, into the resumed state. A running or server-waiting state resumes only if some
 * interface is up. save is empty, so this passing state records nothing of its own.
 */
package com.samsung.swift.controller;

import android.os.RemoteException;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.service.Installer;
import com.samsung.swift.service.network.NetworkInterface;

/**
 * This state is not an 'executable' state - it is just used to check for previous
 * shutdown and move to the appropriate state.
 */
class CheckAndResume extends State {

    private static final String LOGTAG = CheckAndResume.class.getSimpleName();

    protected CheckAndResume() throws RemoteException {
        
    }

    @Override
    protected void onUpdateAppletDisplay(AppletActivity appletActivity) {
        AppletActivity.instance().setInitializing();
    }
    
    @Override
    protected State onPostConstruct() throws RemoteException {
        State retval = null;
        // If no state was recorded, StoppedState's name is the default, so a first run falls
        // through to the final else branch.
        String stateAtProcessExit = Swift.getSharedPrefs()
            .getString("stateAtProcessExit", StoppedState.class.getName());
        Log.v(LOGTAG, "onPostConstruct: stateAtProcessExit: " + stateAtProcessExit);
        if (!Installer.isInstalled()) {
            Log.v(LOGTAG, "Not installed, going to InstallState");
            retval = new InstallState();
        } else {
            NetworkInterface[] interfaces = NetworkInterface.getList();
            // Null when nothing was saved, when no interface of the saved class exists, or when
            // its id differs.
            NetworkInterface savedNetwork = rebuildPreviousNetwork(interfaces);
            // Both states resume the same way: the server is restarted only if some interface is
            // currently up and associated.
            if (stateAtProcessExit.equals(RunningState.class.getName()) ||
                stateAtProcessExit.equals(WaitingServerState.class.getName())) {
                Log.v(LOGTAG, "Previous state was RunningState / WaitingServerState.");
                // The first up-and-associated interface decides. For example, if Wi-Fi was saved
                // but another interface is up, savedNetwork is cleared, so the new state keeps the
                // server but manages no network.
                for (NetworkInterface nif: interfaces) {
                    if (nif.isUpAndAssociated()) {
                        if (!nif.isEquals(savedNetwork)) {
                            Log.v(LOGTAG, "Different network up, stopping managing network");
                            savedNetwork = null;
                        }
                        Log.v(LOGTAG, "Network up, starting server and going to WaitingServerState");
                        // The server is started here, before WaitingServerState is built, so that
                        // state has a server to wait on.
                        getServiceManager().start();
                        retval = new WaitingServerState(savedNetwork);
                        return retval;
                    }
                }
                // no network up
                Log.v(LOGTAG, "but no network up. Going to StoppedState.");
                // With nothing up, the server is not started at all.
                retval = new StoppedState();
                return retval;
            } else if (stateAtProcessExit.equals(PreServerStartWaitingNetworkState.class.getName())) {
                Log.v(LOGTAG, "Going to PreServerStartWaitingNetworkState");
                retval = new PreServerStartWaitingNetworkState(savedNetwork);
            } else if (stateAtProcessExit.equals(RunningNetworkDownState.class.getName())) {
                Log.v(LOGTAG, "Going to  RunningNetworkDownState");
                // Resumes with stopNow false and no saved network name.
                retval = new RunningNetworkDownState(savedNetwork, false, null);
            } else {
                // StoppedState, but don't worry about previous network 
                retval = new StoppedState();
            }
        }
        return retval;
    }

    @Override
    protected void save() {
        // Do nothing
    }

    
    /**
     * Only the first interface whose class name equals the saved type is considered. If its id
     * does not match the saved name, null is returned even when another interface of the same
     * class would match.
     */
    private NetworkInterface rebuildPreviousNetwork(NetworkInterface[] interfaces) {
        String networkInterfaceType = Swift.getSharedPrefs()
                .getString("savedNetworkInterfaceType", null);
        Log.v(LOGTAG, "checkAndGetPreviousNetwork: savedNetworkInterfaceType: " + networkInterfaceType);
        if (networkInterfaceType != null) {
            for (NetworkInterface ni: interfaces) {
                if (ni.getClass().getName().equals(networkInterfaceType)) {
                    String interfaceId = Swift.getSharedPrefs()
                            .getString("savedNetworkInterfaceName", null);
                    if (!ni.getInterfaceId().equals(interfaceId)) {
                        Log.v(LOGTAG, "Up network's interface id different from previous network's interface id");
                        ni = null;
                    }
                    return ni;
                }
            }
            // couldn't find network
            return null;
        } else {
            return null;
        }
    }

}
