/*
 * Shows a yes/no prompt about restarting the network and reports the answer by broadcasting
 * AppletActivity's event actions. The layout and views are found by resource name at run time, so
 * a missing resource leaves the screen or button out instead of failing. The message comes from
 * the static restartNetworkMsg, read once in onCreate. While its window has focus the activity is
 * the registered instance, and it finishes once an interface is up and associated.
 */
package com.samsung.swift.applet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.swift.Swift;
import com.samsung.swift.service.network.NetworkInterface;

public class PopupResetNetworkActivity extends Activity {
	private final String TAGNAME = this.getClass().getSimpleName();

	private Button yesButton, noButton;
	private TextView messageText;

	public final static String RESUMED_EVENT = PopupResetNetworkActivity.class.getName() + "/Resumed";

	public static String networkDisplayName;
	public static String restartNetworkMsg;
	private static PopupResetNetworkActivity instance;
	
	public static synchronized PopupResetNetworkActivity instance() {
		return instance;
	}
	
	public static synchronized PopupResetNetworkActivity setInstance(PopupResetNetworkActivity v) {
		instance = v;
		return instance;
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = Swift.getApplicationContext();
		if (context == null) {
			Swift.setApplicationContext(this.getApplicationContext());
		}

		String packageName = Swift.getApplicationContext().getPackageName();
		// getIdentifier returns 0 when no such layout exists; setContentView is then skipped.
		int layoutId = this.getResources().getIdentifier("popup_reset_network",
				"layout", packageName);
		if (layoutId != 0) {
			this.setContentView(layoutId);
		}

		messageText = (TextView) this.findViewIfExists("message");
		if (messageText != null) {
			messageText.setText(restartNetworkMsg);
		}
		
	    yesButton = (Button)findViewIfExists("yesButton");
	    if(yesButton != null) {
	        yesButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
					// Yes only broadcasts the restart request and keeps the prompt open.
					sendBroadcast(new Intent(AppletActivity.RESTARTNETWORK_EVENT));
	        	}
	        });
	    }
	    
	    noButton = (Button)findViewIfExists("noButton");
        if(noButton != null) {
        	noButton.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
					// No broadcasts the stop event and then the button-click event before closing.
					sendBroadcast(new Intent(AppletActivity.STOPNETWORK_EVENT));
					sendBroadcast(new Intent(
							AppletActivity.BUTTONCLICK_EVENT));
        			finish();
        		}	
        	});
        }
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		// Back sends the task to the background instead of finishing, so the prompt still
    		// exists when the user returns.
    		moveTaskToBack(true);
    		result = true;
    	} else {
    		result = super.onKeyDown(keyCode, event);
    	}
    	return result;
    }
    
    public void clearDialog() {
    	sendBroadcast(new Intent(AppletActivity.STOPNETWORK_EVENT));
    	this.finish();
    }
    
    public void onWindowFocusChanged(boolean hasFocus) {
    	if(hasFocus) {
    		// Every interface that is up and associated calls finish, and setInstance(this) still
    		// runs afterwards.
    		for(NetworkInterface nif : NetworkInterface.getList()) {
    			if(nif.isUpAndAssociated()) {
    				Log.v(TAGNAME, "Network already up, finish this activity");
    				this.finish();
    			}
    		}
    		setInstance(this);
    		
    	} else {    		
    		setInstance(null);
    	}
    	super.onWindowFocusChanged(hasFocus);
    }    

    private View findViewIfExists(String id) {
    	// The lookup uses the application context's package name; an id of 0 means no view of that
    	// name exists.
    	int viewId = this.getResources().getIdentifier(id, "id", Swift.getApplicationContext().getPackageName());
    	if(viewId != 0) {
    		return this.findViewById(viewId);
    	}
    	return null;
    }
    
    private String findStringIfExists(String id) {
    	// Resolves a string resource by name and returns null when none exists.
    	int viewId = findIdIfExist(id);
    	if(viewId != 0) {
    		return this.getResources().getString(viewId);
    	}
    	return null;
    }
    
    private int findIdIfExist(String id, String type) {
    	int viewId = this.getResources().getIdentifier(id, type, Swift.getApplicationContext().getPackageName());
    	if(viewId != 0) {
    		return viewId;
    	}
    	return 0;
    }
    
    private int findIdIfExist(String id) {
    	return findIdIfExist(id, "string");
    }
	
}
