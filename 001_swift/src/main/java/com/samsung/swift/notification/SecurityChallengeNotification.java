/*
 * Keeps one shared notification that warns the user of a security challenge: an ongoing entry that
 * cannot be cleared, with a ticker, a short vibration and, on real devices, the default sound,
 * whose tap opens the applet screen. The single instance is built lazily. Its constructor
 * registers a locale receiver on the running service so the ticker text follows the language.
 * showChallenge hands that instance to the notification manager.
 */
package com.samsung.swift.notification;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.service.SwiftService;

public class SecurityChallengeNotification extends SwiftNotification{
	private   static final String TAGNAME = SecurityChallengeNotification.class.getSimpleName();
    public  final static int REQUEST_STATE = 3;
    
    private final static int RUNNING_STATE = 0;
    private final static int ACCESS_STATE = 1;
    private final static int REQUEST_ACCESS_STATE = 2;
    
    private static SecurityChallengeNotification instance;
    /**
     * Synchronized so that concurrent first calls build only one instance. The constructor needs
     * SwiftService.instance() to be usable, since the locale receiver is registered there.
     */
    public synchronized static SecurityChallengeNotification instance(){
    	if (instance==null) {
    		instance = new SecurityChallengeNotification();
    	}
    	
    	return instance;
    }
    
    private SecurityChallengeNotification(){
    	Log.v(TAGNAME, "SecurityChallengeNotification()");
    	IntentFilter localeChange = new IntentFilter();
    	localeChange.addAction(Intent.ACTION_LOCALE_CHANGED);
    	SwiftService.instance().registerReceiver(localeChangeReciever, localeChange);
    	
    	icon = R.drawable.ws_request;
    	iconLevel = REQUEST_STATE;
    	tickerText = Swift.getString("securityManagerChallange_notification");
    	// The pattern starts vibrating at once (zero delay) and vibrates for 700 ms.
    	vibrate=new long[] { 0, 700 };
        // Ongoing plus no-clear keep the entry from being removed by the user's clear-all action.
        flags=Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR ;
        
        // The detail text is left empty; only the title and the tap target are set here.
        setLatestEventInfo(Swift.getApplicationContext(), Swift.getString("appName"), "", getPendingIntent(AppletActivity.class));
        // Sound is added only off the emulator, while the vibration applies in both cases.
        if (!Swift.isEmulator()) {
	        	//enable sound
	        	defaults |= Notification.DEFAULT_SOUND;
        	}
    }
    

    /**
     * Posts the singleton through the manager and then cancels the same instance straight away,
     * both under this object's lock.
     */
    public synchronized void showChallenge() { 
    	SwiftNotificationManager.instance().show(SecurityChallengeNotification.instance());
    	SwiftNotificationManager.instance().cancel(SecurityChallengeNotification.instance());
    }
    
    private final BroadcastReceiver localeChangeReciever =new  BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAGNAME, "localeChangeReciever");
			// Reloads the ticker in the new language so the next show uses it.
			tickerText = Swift.getString("securityManagerChallange_notification");
		};
	};
    
}
