/*
 * Controller state while a network requested on its own, without starting the server, is coming
 * up. Each exit shown leads to a StoppedState: network up, timeout, a button click, or a resume
 * with the applet visible. When the interface is up at a network change, the applet is brought to
 * the front and the StoppedState is built with easy connect scheduled.
 */
package com.samsung.swift.controller;

import android.content.Intent;
import android.os.RemoteException;

import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.service.network.NetworkInterface;

/**
 * Describes the condition where the user has requested the network connection 
 * only and has not specified the server is meant to be running.
 * 
 */
public class WaitingNetworkOnlyState extends WaitingNetworkState {
    private static final String LOGTAG = WaitingNetworkOnlyState.class.getSimpleName();
 
    /**
     * @param ni
     * @throws RemoteException
     */
    public WaitingNetworkOnlyState(NetworkInterface ni) throws RemoteException {
        super(ni);
    }
    
    @Override
    protected State onResume(State oldState) {
    	State newState = this;
    	if (AppletActivity.instance() != null) {
    		try {
    			// On resume with the applet showing, any up interface ends the wait with easy
    			// connect; if none is up, ni is disconnected and a plain StoppedState follows. A
    			// RemoteException is printed and the state is kept.
    			for (NetworkInterface nif : NetworkInterface.getList()) {
    				if (nif.isUpAndAssociated()) {
    					return moveTostate(new StoppedState(true));	
    				}
    			}
    			ni.disconnect();
    			return moveTostate(new StoppedState());	
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}	
    	}
    	return newState;
    }
    
    @Override
    protected void onUpdateAppletDisplay(AppletActivity applectActivity){
        if (applectActivity != null){
            // While waiting, the applet is shown stopped with starting enabled.
            applectActivity.setStopped(true);
        }
    }
    
    @Override
    protected State onNetworkUp() throws RemoteException {
    	// postConnection is called on ni before moving to a plain StoppedState.
    	ni.postConnection();
        return moveTostate(new StoppedState());
    }
    
    @Override
    protected State onNetworkChange() throws RemoteException {
    	State nextState = this;
        // A null or still-down ni leaves the state unchanged.
        if(ni != null && ni.isUpAndAssociated()) {
            // Bring the applet to the front
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(Swift.getApplicationName(), AppletActivity.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Swift.getApplicationContext().startActivity(intent);
            nextState = moveTostate(new StoppedState(true));
        }
        return nextState;
    }

    @Override
    protected State onUserClickButton(AppletActivity appletActivity) 
    throws RemoteException {
        return moveTostate(new StoppedState());
    }
    
    @Override
    protected State onTimeout() throws RemoteException {
        return moveTostate(new StoppedState());
    }
     
}
