/*
 * Waits for a network before the server is started. When one comes up, the server is started and
 * the controller moves to WaitingServerState, unless external storage is currently shared. In that
 * case the controller goes to StoppedState without starting the server. The button and a timeout
 * both abandon the wait. onResume decides what to do when the applet returns.
 */
package com.samsung.swift.controller;

import android.os.Environment;
import android.os.RemoteException;

import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.service.network.NetworkInterface;

public class PreServerStartWaitingNetworkState extends WaitingNetworkState {

    public PreServerStartWaitingNetworkState(NetworkInterface ni) throws RemoteException {
        super(ni);
    }

    @Override
    protected State onNetworkUp() throws RemoteException {
        State nextstate;

        // MEDIA_SHARED means external storage is exported to a host, so the server is not started
        // while it is unavailable.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
        	getServiceManager().start();
        	nextstate = moveTostate(new WaitingServerState(ni));
        } else {
        	nextstate = moveTostate(new StoppedState());
        }
        
        return nextstate;
    }

    @Override
    protected State onUserClickButton(AppletActivity applectActivity) throws RemoteException {
        return moveTostate(new StoppedState());
    }

    @Override
    protected State onTimeout() throws RemoteException {
        return moveTostate(new StoppedState());
    }
    
    @Override
    protected State onResume(State oldstate) {
        // Acts only when the applet activity exists. If any interface is up, it moves to
        // StoppedState(true). Otherwise it disconnects the managed interface and moves to a plain
        // StoppedState.
        if(AppletActivity.instance() != null) {
            try {
                NetworkInterface[] interfaces = NetworkInterface.getList();
                for (NetworkInterface nif: interfaces) {
                    if (nif.isUpAndAssociated()) {
                        return moveTostate(new StoppedState(true));
                    }
                }
                if (ni != null) {
                    ni.disconnect();
                }
                return moveTostate(new StoppedState());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
        // Reached when there is no activity instance or a RemoteException occurred; the state is
        // kept.
        return this ;
    }

}
