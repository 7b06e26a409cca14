package com.samsung.swift.service.livenotifications;

import android.os.Handler;
import android.util.Log;

import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.msgq.MessageNotifier;
import com.samsung.swift.service.msgq.MessageQueueingAPI;

import java.util.ArrayList;

public class LiveNotificationsManager {    
    private static LiveNotificationsManager instance;
    
    private static final String LOGTAG = LiveNotificationsManager.class.getSimpleName();    
    
    private ArrayList<LiveNotifier> liveNotifiers;    
    
    private Handler handler;
    private MessageNotifier notifier;
    
    /**
     * The first call builds the manager, which runs long maintenance and registers the notifier.
     * Later calls return the same object.
     */
    public static LiveNotificationsManager instance() {
        if (instance == null)
            instance = new LiveNotificationsManager();        
            
        return instance;
    }
    
    
    private LiveNotificationsManager() {
        Log.v(LOGTAG, "constructor. Performing long maintenance");
        
        //perform long maintenance first, before any queues are created
        MessageQueueingAPI.instance().longMaintenance();         
                
        liveNotifiers = new ArrayList<LiveNotifier>();
        
        Log.v(LOGTAG, "Creating notifier");
          
        SwiftService service = SwiftService.instance();
        handler = new Handler(service.getMainLooper());
          
        notifier = new MessageNotifier() {
            @Override
            public void notify(String senderId) { 
                // Polling is posted to the service's main looper, so every notifier's poll() runs
                // on that thread rather than on the thread that calls notify().
                handler.post(new Runnable() {
                    @Override
                    public void run() {                
                        for (LiveNotifier ln : liveNotifiers) 
                            ln.poll();
                    }
                });                
            }            
        };

        Log.v(LOGTAG, "Registering notifier");
        // The notifier is registered before any live notifier is added. A poll that runs before
        // the add below finds an empty list.
        MessageQueueingAPI.instance().registerNotifier(notifier);
        
        //plugin hook for all live notifiers
        liveNotifiers.add(SmsLiveNotifier.instance());
    }
    
}
