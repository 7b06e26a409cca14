package com.samsung.swift.controller;

import android.os.RemoteException;

import com.samsung.swift.applet.AppletActivity;

/**
 * This state corresponds to the initial connection to the service.
 * 
 */
class WaitingForServiceConnection extends State {
    
    /**
     * @throws RemoteException
     * 
     */
    protected WaitingForServiceConnection() throws RemoteException {
        super();
    }

    @Override
    protected void onUpdateAppletDisplay(AppletActivity appletActivity) {
        // Uses the static instance rather than the parameter. The guarded caller calls this only
        // when that instance is non-null.
        AppletActivity.instance().setInitializing();
    }
    
    @Override
    protected State onServiceReady() throws RemoteException {
        // Once the service is bound, control passes to CheckAndResume.
        return new CheckAndResume();
    }
    
    /*
     * Nothing is saved while waiting for the service connection.
     */
    @Override
    protected void save() {
               
    }

}
