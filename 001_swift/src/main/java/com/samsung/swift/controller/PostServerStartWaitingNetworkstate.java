/*
 * Waits for a network after the server has already started: network up moves to RunningState with
 * the same interface, and a timeout stops the server before going to StoppedState.
 */
package com.samsung.swift.controller;

import android.os.RemoteException;

import com.samsung.swift.service.network.NetworkInterface;

public class PostServerStartWaitingNetworkstate extends WaitingNetworkState {

    public PostServerStartWaitingNetworkstate(NetworkInterface ni) throws RemoteException {
        super(ni);
    }

    @Override
    protected State onNetworkUp() throws RemoteException {
        return moveTostate(new RunningState(ni, false));
    }

    @Override
    protected State onTimeout() throws RemoteException {
        getServiceManager().stop();
        return moveTostate(new StoppedState());
    }

}
