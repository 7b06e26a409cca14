package com.samsung.swift.service.livenotifications;

import android.net.Uri;
import android.util.Log;

import com.samsung.swift.contentobserver.SwiftCursorContentObserver;
import com.samsung.swift.service.messaging.SMSPlugin;

public class SmsLiveNotifier extends LiveNotifier {
    private static SmsLiveNotifier instance;
    
    private static final String LOGTAG = SmsLiveNotifier.class.getSimpleName();
    
    private Observer contentObserver;
    
    private int latestIncomingSmsId;
    
    /**
     * The first call runs the LiveNotifier constructor, which sets up the queues, before this
     * class's constructor.
     */
    public static SmsLiveNotifier instance() {    
        if (instance == null)
            instance = new SmsLiveNotifier();        
            
        return instance;        
    }
    
    private SmsLiveNotifier() {
        Log.v(LOGTAG, "constructor");
        
        // This sets the baseline, so onChange reports only messages that arrive after
        // construction.
        latestIncomingSmsId = getLatestIncomingSmsId();
        
        contentObserver = new Observer();
    }
    
    @Override
    protected String queueName() {
        return "IncomingSMS";
    }
    
    private int getLatestIncomingSmsId() {
        return SMSPlugin.getLatestIncomingSmsId();
    }
    
    private class Observer extends SwiftCursorContentObserver {
        public Observer() {
            super(Uri.parse(SMSPlugin.getContentUri()));
            Log.v(LOGTAG, "SmsLiveNotifier using " + SMSPlugin.getContentUri());
        }
     
        @Override
        public void onChange() {
            Log.v(LOGTAG, "Something changed in the SMS database");
            
            int newIncomingSmsId = getLatestIncomingSmsId();
            
            // Any SMS change that leaves the latest incoming id unchanged is ignored.
            if (latestIncomingSmsId == newIncomingSmsId) {
                Log.v(LOGTAG, "... but no new incoming messages.");
                return;
            }
            
            // Any different id counts as new, not just a larger one. With latest 41 and new 42,
            // this posts {"id":"42"}.
            latestIncomingSmsId = newIncomingSmsId;  
            
            // The id is an int, so the JSON needs no escaping. The message is posted only while
            // the notifier is on.
            sendMessage("{\"id\":\"" + newIncomingSmsId + "\"}");
        }
    }
}
