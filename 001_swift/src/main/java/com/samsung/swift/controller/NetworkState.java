/*
 * Base state for a controller that may be managing one network interface, ni, which can be null.
 * The display shows the service manager's root URL and current network name. Restart reconnects ni
 * and waits in PostServerStartWaitingNetworkstate, while stop and shutdown timeout disconnect it
 * and drop to a NetworkState with no interface. A network change only refreshes the display and
 * keeps the state.
 */
package com.samsung.swift.controller;

import android.os.RemoteException;
import android.util.Log;

import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.service.network.NetworkInterface;

public class NetworkState extends State {
    private static final String LOGTAG = NetworkState.class.getSimpleName();

    /**
     * Final, so dropping the managed network means building a new NetworkState rather than
     * clearing this field.
     */
    protected final NetworkInterface ni; // network we're managing, may be null

    public NetworkState() throws RemoteException {
        this(null);
    }

    public NetworkState(NetworkInterface ni) throws RemoteException {
        super(false);
        this.ni = ni;
        Log.v(LOGTAG, "NetworkState constructor, no saved network name");
        guardedUpdateAppletDisplay();
    }

    @Override
    protected void onUpdateAppletDisplay(AppletActivity appletActivity) throws RemoteException {
        if (appletActivity != null) {
            appletActivity.updateUrl(getServiceManager().getRootUrl(), getServiceManager().getCurrentNetworkName());
        }
    }

    @Override
    protected State onUserClickButton(AppletActivity appletActivity) throws RemoteException {
        // The stop confirmation is offered only for a managed interface that is currently up. The
        // state is unchanged either way.
        if (ni != null && ni.isUpAndAssociated()) {
            if (appletActivity != null) {
                appletActivity.showStopNetworkDialog(ni.getDisplayName());
            }
        }
        return this;
    }

    @Override
    protected State onUserClickRestartNetwork(AppletActivity appletActivity) throws RemoteException {
        if (ni != null) {
            ni.connect();
        }
        // The waiting state is entered even when ni is null, so it then just waits for any
        // network.
        return new PostServerStartWaitingNetworkstate(ni);
    }

    @Override
    protected State onUserClickStopNetwork(AppletActivity appletActivity) throws RemoteException {
        if (ni != null) {
            ni.disconnect();
        }
        // The replacement has a null ni, so later stop or button clicks no longer touch any
        // interface.
        return new NetworkState();
    }

    @Override
    protected State onNetworkChange() throws RemoteException {
        if (this.ni != null) {
            if (!this.ni.isUpAndAssociated()) {
                for (NetworkInterface ni: NetworkInterface.getList()) {
                    if (ni.isUpAndAssociated()) {
                        Log.v(LOGTAG, "onNetworkChange: Network changed: giving up managing network");
                    }
                }
                
            }
        }
        // The display is refreshed on every change because the root URL and network name may
        // differ.
        guardedUpdateAppletDisplay();
        return this;
    }

    protected State onShutdownTimeout() throws RemoteException {
        // Without a managed interface there is nothing to disconnect, and the state is kept.
        if (ni != null) {
            ni.disconnect();
            return new NetworkState();
        }
        return this;
    }
}
