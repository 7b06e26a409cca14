package com.samsung.swift.controller;

import android.os.RemoteException;
import android.util.Log;

import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.service.network.NetworkInterface;

/**
 * <p><b>Events:</b></p>
 * <ul>
 *  <li>network change: other network up:
 *  <ul>
 *    <li>{@link RunningState} with NetworkInterface = null</li>
 *  </ul>
 *  </li>
 *  <li>network change: previous network up:
 *  <ul>
 *    <li>{@link RunningState} with previous NetworkInterface (so can later stop just the managed
 *    network)</li>
 *  </ul>
 *  </li>
 *  <li>user clicks 'restart network':
 *  <ul>
 *    <li>{@link PostServerStartWaitingNetworkstate}</li>
 *  </ul>
 *  </li>
 *  <li>user clicks 'stop network': ignored</li>
 * </ul>
 */
class RunningNetworkDownState extends RunningState {
    private static final String LOGTAG = RunningNetworkDownState.class.getSimpleName();

    /**
     * ni, stopNow and savedNetworkName go unchanged to RunningState.
     */
    protected RunningNetworkDownState(NetworkInterface ni, boolean stopNow, String savedNetworkName)
        throws RemoteException {
        super(ni, stopNow, savedNetworkName);
        guardedUpdateAppletDisplay(); // the base constructor drew this state before ni was set
		AppletActivity appletActivity = AppletActivity.instance();
        // Pending clients are cleared every time this state is entered.
        com.samsung.swift.auth.SecurityManager.instance().clearPendingClients();
        if (appletActivity != null) {
        	appletActivity.clearDialog(12);
        }
    }

    @Override
    protected void onUpdateAppletDisplay(AppletActivity appletActivity) throws RemoteException {
        Log.v(LOGTAG, "RunningNetworkDownState: onUpdateAppletDisplay");
        if (appletActivity != null) {
            appletActivity.setRunningWithRestartNetworkPopup(ni);
        }
    }

    @Override
    protected State onNetworkChange() throws RemoteException {
        Log.v(LOGTAG, "RunningNetworkDownState: onNetworkChange");
        return checkAndHandleNetworkChanges();
    }

    @Override
    protected State checkAndHandleNetworkChanges() throws RemoteException {
        // Only the first up and associated interface decides. With none up, the state is kept.
        State retval = this;
        Log.v(LOGTAG, "RunningNetworkDownState: checkAndHandleNetworkChanges");
        for (NetworkInterface nif: NetworkInterface.getList()) {
            if (nif.isUpAndAssociated()) {
                AppletActivity appletActivity = AppletActivity.instance();
                if (appletActivity != null) {
                    appletActivity.clearDialog(14);
                }
                // Matching the managed network keeps ni. Any other network drops it.
                // savedNetworkName is carried over in both cases.
                if (nif.isEquals(ni)) {
                    Log.v(LOGTAG, "RunningNetworkDownState: network back up");
                    retval = new RunningState(ni, false, savedNetworkName);
                } else {
                    Log.v(LOGTAG, "RunningNetworkDownState: new network up");
                    retval = new RunningState(null, false, savedNetworkName);
                }
                break;
            }
        }
        return retval;
    }

    @Override
    protected State onUserClickRestartNetwork(AppletActivity appletActivity) throws RemoteException {
        // With no managed network nothing is reconnected, but the state still moves to waiting.
        if (ni != null) {
            ni.connect();
        }
        return new PostServerStartWaitingNetworkstate(ni);
    }

    @Override
    protected State onUserClickStopNetwork(AppletActivity appletActivity) throws RemoteException {
        Log.w(LOGTAG, "RunningNetworkDownState: onUserClickStopNetwork: shouldn't happen, " +
            "network already down");
        // Shouldn't happen, since network is already down
        return this;
    }
}
