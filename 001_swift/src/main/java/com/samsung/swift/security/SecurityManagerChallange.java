/*
 * Presents the connection challenge that SecurityManager holds, turns the user's answer into a
 * numeric security profile on that Connection, then tells SecurityManager the challenge is
 * finished. onCreate builds one of two screens. One is an AlertDialog with Allow and Deny buttons.
 * In developer mode it is instead a screen with three radio buttons and a confirm button. Either
 * screen then shows the device name, network name and security rating. The device name may start
 * as an IP address and be replaced later by a NetBIOS name, which a background thread looks up and
 * posts back to the UI thread. Unconfirmed choices are saved to this activity's preferences on
 * stop, restored on create, and removed once a choice is committed.
 */
package com.samsung.swift.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;

import java.net.UnknownHostException;

import jcifs.UniAddress;

/**
 * Shows the pending connection challenge from SecurityManager and records the user's answer as a
 * security profile on that connection. Two layouts exist: an AlertDialog normally, or a
 * radio-button screen when Swift.isUseDeveloperMode() is true.
 */
public class SecurityManagerChallange extends Activity implements
		DialogInterface.OnKeyListener {
	
	private static final String LOGTAG = SecurityManagerChallange.class.getSimpleName() ; 

	/**
	 * Keys in this activity's private preferences. They carry the unconfirmed choices across a
	 * stop and a later recreate, and all four are removed by resetPersistentState.
	 */
	private static final String REMEMBER = "SMC_remember";
	private static final String PRIVATE_SETTING = "privet_connection_allowed";
	private static final String PUBLIC_SETTING = "network_ask";
	private static final String DENY_ACCESS_SETTING = "deny_access";
	
	//RadioButtons for developer mode:
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;
	private CheckBox checkRemember;
	private AlertDialog dialog;
	private TextView textReplace;
	private TextView textDeviceName;
	private TextView textNetwork;
	private TextView textConnection;
	private TextView securityRating;
	private ImageView secureIcon;
	private Button okButton;
	private String connectionName;
	
	/**
	 * Set when the window gains focus and cleared in onDestroy, so instance() returns null before
	 * the first focus and after destruction. Access is synchronized on the class.
	 */
	private static SecurityManagerChallange instance = null ; 
	private static synchronized void setInstance(SecurityManagerChallange instance) { 
		SecurityManagerChallange.instance = instance ; 
	}

	public static synchronized SecurityManagerChallange instance() { 
		return instance ; 
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            setInstance(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

	
	public SecurityManagerChallange() {
		Log.d(LOGTAG,"SecurityManagerChallange created") ; 
	}

	/**
	 * Read from SecurityManager on each call rather than cached. The null checks in onCreate,
	 * commitAndFinish and savePersistentState cover the case where no challenge is pending.
	 */
	private Connection currentChallange() {
		return SecurityManager.instance().getCurrentChallange() ; 
	}
	
	/**
	 * Targets this activity by explicit class name inside the package that
	 * Swift.getApplicationName() returns.
	 */
	public static Intent makeIntent() {
		return new Intent().setClassName(Swift.getApplicationName(),
				SecurityManagerChallange.class.getName());
	}

	/**
	 * Dialog mode: allow gives profile 1, or 0 when the "accessRequest" preference is false,
	 * raised to 4 or 3 when remember is ticked; deny gives 2 and shows the denial notice.
	 * Developer mode: rb1 gives 0 or 3, rb2 gives 1 or 4, anything else gives 2. Example: allow
	 * with remember ticked and accessRequest unset (default true) yields 4.
	 */
	private void commitAndFinish(boolean allow) {
		Log.d(LOGTAG,"notifying launchAskUser that we are done") ; 
		Connection currentConnection = currentChallange() ; 
		if(currentConnection == null) {
				Log.w(LOGTAG,"current challange is null - shutting down 1 ") ; 
				finish() ; 
				return  ; 
		} else if(! Swift.isUseDeveloperMode()) { 
			if(allow) {
				SecurityManager.instance().reset();
				if (checkRemember.isChecked()){
					if(Swift.getSharedPrefs().getBoolean("accessRequest", true) == false)
						currentConnection.setSecurityProfile(3);
					else
						currentConnection.setSecurityProfile(4);
				}
				else{
					if(Swift.getSharedPrefs().getBoolean("accessRequest", true) == false)
						currentConnection.setSecurityProfile(0);
					else
						currentConnection.setSecurityProfile(1);
				}
			} else { 
				currentConnection.setSecurityProfile(2);
				AppletActivity.showAccessDenialInfoDialog(connectionName);
			}
		} else { 
			// The confirm button stays disabled until a radio button is picked, but any path that
			// arrives with none checked falls to the final else and records profile 2.
			if (rb1.isChecked()){
				if (checkRemember.isChecked())
					currentConnection.setSecurityProfile(3);
				else
					currentConnection.setSecurityProfile(0);
			}
			else if (rb2.isChecked()){
				if (checkRemember.isChecked())
					currentConnection.setSecurityProfile(4);
				else
					currentConnection.setSecurityProfile(1);
			}
			else
				currentConnection.setSecurityProfile(2);
			
		}
		// The name is whatever setConnectionName last produced: the stored name, the looked-up
		// host name, the IP address or the local-application label.
		currentConnection.setName(connectionName) ; 
		SecurityManager.instance().finishCurrentChallange() ; 
		// Cleared after the challenge is finished so the next challenge opens with no restored
		// selection.
		resetPersistentState() ; 
		finish() ;
	}
	
	private void setConnectionName() {
		if(connectionName == null || connectionName.length() == 0) {
				connectionName = currentChallange().getIpAddress() ; 
				if("127.0.0.1".equals(connectionName)) {
					connectionName = getResources().getString(R.string.securityManagerChallange_localApplication) ; 
				} else{ 
		    		findHostName() ; 
				}
		}
		// textConnection is assigned only in the developer layout and textDeviceName only in the
		// dialog layout, hence both null checks.
		if(textConnection != null) {
			textConnection.setText(String.format(getResources().getString(R.string.securityManagerChallange_device), connectionName));
		}
		if(textDeviceName != null)
			textDeviceName.setText(connectionName);
	}
	
	private void setNetworkName() {
		// Requires the challenge to carry a network. textNetwork is found in both layouts.
		String networkName = currentChallange().getNetwork().getSsid();
		textNetwork.setText(String.format(getResources().getString(R.string.trustNetwork), networkName));
	}
	

	
	/**
	 * Marks a lookup in flight. The worker thread writes it, so it is read and written only
	 * through the synchronized accessors below.
	 */
	private boolean hostNameThreadRunning ; 
	
	private synchronized boolean isHostNameThreadRunning() { 
		return hostNameThreadRunning ; 
	}
	
	private synchronized void setHostNameThreadRunning(boolean hostNameThreadRunning) { 
		this.hostNameThreadRunning = hostNameThreadRunning ; 
	}
    
    private void findHostName() {
    	final String ipAddress = currentChallange().getIpAddress() ;
    	
    	// A running lookup will post its result through setConnectionName itself, so no second
    	// thread is started.
    	if(isHostNameThreadRunning()) { 
    		Log.d(LOGTAG,"hostNameThreadRunning is true") ; 
    	} else { 
    		// Created on the calling UI thread, so the posted result runs on that thread's looper,
    		// where the views may be changed.
    		final Handler handler = new Handler() ; 
    		Thread thread = new Thread(new Runnable() {
    	        public void run() {
    		       	try {
    					Log.v(LOGTAG,"Starting NetBIOS hostname lookup") ;
    		       		setHostNameThreadRunning(true) ; 
    		       		// jCIFS resolves the address; firstCalledName gives the first NetBIOS name
    		       		// to call it by.
    		       		final UniAddress addr = UniAddress.getByName(ipAddress);
    		       		String name = addr.firstCalledName() ; 
    		       		// A null name leaves connectionName at the IP address; the finally block
    		       		// still clears the running flag.
    		       		if(null == name) { 
    		       			Log.v(LOGTAG,"hostName check failed we have null") ;  
    		       			return ; 
    		       		}
    		       		name = name.trim() ; 
    		       		
    		       		// *SMBSERVER is a generic called name, not the host's own, so the next
    		       		// candidate name is used instead.
    		       		if("*SMBSERVER".equals(name)) {
    		       			name = addr.nextCalledName() ; 
    		       		}
    		       		
    		       		if(null == name) { 
    		       			Log.v(LOGTAG,"hostName check failed we have null") ;  
    		       			return ; 
    		       		}
    		       		final String hostName = name ; 
    		       		handler.post(new Runnable() { 
           		       		@Override
							public void run() {
    		       				connectionName = hostName ; 
    		       				setConnectionName() ; 
    		       			}
    		       		}) ; 
    		       	} catch (UnknownHostException e) {
    					// On a failed lookup the IP address stays as the shown name.
    					Log.e(LOGTAG,"getHostName failed UnknownHostException") ;
    				} finally { 
    		       		setHostNameThreadRunning(false) ; 
    		       	}
    		    }
    	    });
    	    thread.start();
    	}
    }
    
	   
    /**
     * The theme is set before any view is created. With no pending challenge the activity closes
     * at once. Otherwise it builds a layout, applies the security level, then the names, and
     * restores saved choices last, since restorePersistentState needs checkRemember and, in
     * developer mode, the radio buttons to exist.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Swift.isHoloLightThemeNeeded())
        	setTheme(android.R.style.Theme_Holo_Light_Dialog);
        else if(AppletActivity.sdkVersion >= 14)
        	setTheme(android.R.style.Theme_DeviceDefault_Dialog);
        else if(AppletActivity.sdkVersion >= 11)
        	setTheme(android.R.style.Theme_Holo_Light_Dialog);
        else 
        	setTheme(android.R.style.Theme_Translucent_NoTitleBar) ;
        
        // Swift's application context is used below for package-name lookups, so it is filled in
        // here if nothing has set it yet.
        Context appContext = Swift.getApplicationContext() ; 
        if(appContext == null) 
        	Swift.setApplicationContext(getApplicationContext()) ; 
        
		if(currentChallange() == null) {
			Log.w(LOGTAG,"current challange is null - shutting down") ; 
			finish() ; 
			return ; 
		}
		connectionName = currentChallange().getName() ; 
		//Check if application not in developer mode:
		if(! Swift.isUseDeveloperMode()) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View	mView;
			AlertDialog.Builder builder;
			if(Swift.isHoloLightThemeNeeded()){
				mView = mInflater.inflate(R.layout.access_request_theme_holo_light, null);
				builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			}
			else{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				else
					builder = new AlertDialog.Builder(this);
				mView = mInflater.inflate(R.layout.access_request, null);
			}
			builder.setView(mView);
			textDeviceName = (TextView) mView.findViewById(R.id.device_name);
			textNetwork = (TextView) mView.findViewById(R.id.network_name);
			textReplace = (TextView) mView.findViewById(R.id.current_connection_will_be_denied);
			checkRemember = (CheckBox) mView.findViewById(R.id.checkboxRemember);
			checkRemember.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					checkRemember.playSoundEffect(SoundEffectConstants.CLICK);
				}
			});
						
			// The notice that the current connection will be denied is shown only when at least
			// one connection is already authorised.
			Connection[] connections = SecurityManager.instance().getAuthorisedConnections();
			if(connections.length == 0)
				textReplace.setVisibility(View.GONE);
			else
				textReplace.setVisibility(View.VISIBLE);
			builder.setTitle(R.string.access_request);
			builder.setPositiveButton(R.string.allow, new  DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					commitAndFinish(true) ;
				}
			}) ; 
			builder.setNegativeButton(R.string.deny, new  DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					commitAndFinish(false) ;
				}
			}) ; 
			builder.setOnKeyListener(this) ; 
			// Back cannot dismiss the dialog without an answer; the key goes to onKey instead.
			builder.setCancelable(false) ; 
			dialog = builder.create();
			dialog.show();
		} else { 
			int layoutId = R.layout.accept_connection ; 
			
			//A layout name configured in the "challange.layoutId" string overrides the default layout:
			int confLayoutIdResId = getResources().getIdentifier("challange.layoutId", "string", Swift.getApplicationContext().getPackageName()) ;
	        // getIdentifier returns 0 when no string of that name exists, which keeps the default
	        // layout.
	        if (confLayoutIdResId != 0)  {
	        	String layoutName = (String) getResources().getString(confLayoutIdResId) ;
	        	layoutId =getResources().getIdentifier(layoutName, "layout", Swift.getApplicationContext().getPackageName()) ;
	        }
	        setContentView(layoutId) ; 

			textNetwork = (TextView) findViewById(R.id.network_name) ; 
			textConnection = (TextView) findViewById(R.id.conn_name) ;
			checkRemember = (CheckBox) findViewById(R.id.checkboxRemember) ; 
			securityRating = (TextView) findViewById(R.id.security_rating); 
			secureIcon = (ImageView) findViewById(R.id.networksafe_icon) ; 
			okButton= (Button) findViewById(R.id.confirmbutton);
			// Neither confirm nor remember can be used until a radio button is clicked; the
			// handlers below enable them.
			checkRemember.setEnabled(false);
			okButton.setEnabled(false);
			
			okButton.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					commitAndFinish(true) ;
				}
			});
			
			rb1 = (RadioButton) findViewById(R.id.radiobutton1);
			// The buttons are unchecked by hand, so each handler clears the other two. rb3, the
			// deny choice, also disables and clears remember, because remembering applies only to
			// rb1 and rb2.
			rb1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					rb2.setChecked(false);
					rb3.setChecked(false);
					checkRemember.setEnabled(true);
					okButton.setEnabled(true);
				}
			});	
			rb2 = (RadioButton) findViewById(R.id.radiobutton2);
			rb2.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					rb1.setChecked(false);
					rb3.setChecked(false);
					checkRemember.setEnabled(true);
					okButton.setEnabled(true);					
				}
			});
			rb3 = (RadioButton) findViewById(R.id.radiobutton3);
			rb3.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					rb1.setChecked(false);
					rb2.setChecked(false);
					checkRemember.setEnabled(false);
					checkRemember.setChecked(false);
					okButton.setEnabled(true);
				}
			});
			
		}
		
    	// Levels 0, 1 and 2 select the low, medium and high icon and rating text; any other value
    	// leaves both unchanged. Both views exist only in the developer layout.
    	switch(currentChallange().getSecurityLevel()) {
        
    		case 0: 
				if(secureIcon != null)
					secureIcon.setImageResource(R.drawable.network_insecure) ; 
				if(securityRating != null)
					securityRating.setText(String.format(getResources().getString(R.string.security_manager_challange_security_rating), getResources().getString(R.string.security_manager_challange_security_low))) ;
			break ; 
			
        	case 1: 
				if(secureIcon != null)
					secureIcon.setImageResource(R.drawable.network_partialsecure) ; 
				if(securityRating != null)
					securityRating.setText(String.format(getResources().getString(R.string.security_manager_challange_security_rating), getResources().getString(R.string.security_manager_challange_security_medium))) ;
			break ; 
			
        	case 2: 
				if(secureIcon != null)
					secureIcon.setImageResource(R.drawable.network_secure) ; 
				if(securityRating != null)
					securityRating.setText(String.format(getResources().getString(R.string.security_manager_challange_security_rating), getResources().getString(R.string.security_manager_challange_security_high))) ;
			break ; 
        	
    	}
		setConnectionName() ;
		setNetworkName();
		restorePersistentState() ; 
    }
    
    /**
     * Back sends the whole task to the background, leaving the challenge pending and the screen in
     * place, and returns true to mark the key as handled. Other keys go to Activity.onKeyDown.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    	boolean exit = true ; 
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		//the user pressed back key, move the task to the background instead of finishing
    		moveTaskToBack(true) ;
    	} else { 
    		exit = super.onKeyDown(keyCode, event) ; 
    	}
		return exit ;
	}
    
    /**
     * commit() writes synchronously and returns false on failure, which is only logged.
     */
    private void resetPersistentState() {
    	if(! getPreferences(Context.MODE_PRIVATE).edit()
	    	.remove(PRIVATE_SETTING)
	    	.remove(PUBLIC_SETTING)
	    	.remove(DENY_ACCESS_SETTING)
	    	.remove(REMEMBER)
	    .commit()) {
	    	Log.e(LOGTAG,"can't reset persistent state") ;
	    }
    }

    private void restorePersistentState() {
    	// Each stored value defaults to the widget's current state, so a missing key changes
    	// nothing.
    	checkRemember.setChecked(
    			getPreferences(Context.MODE_PRIVATE).getBoolean(REMEMBER,checkRemember.isChecked())) ; 
    	if(Swift.isUseDeveloperMode()){
    		rb1.setChecked(getPreferences(Context.MODE_PRIVATE).getBoolean(PRIVATE_SETTING,rb1.isChecked())) ; 
    		rb2.setChecked(getPreferences(Context.MODE_PRIVATE).getBoolean(PUBLIC_SETTING,rb2.isChecked())) ; 
    		rb3.setChecked(getPreferences(Context.MODE_PRIVATE).getBoolean(DENY_ACCESS_SETTING,rb3.isChecked())) ; 
    		// Repeats the click handlers' rules: any selection enables confirm, and only rb1 or
    		// rb2 enables remember.
    		if(rb1.isChecked() || rb2.isChecked() || rb3.isChecked())
    			okButton.setEnabled(true);
    		if(rb1.isChecked() || rb2.isChecked())
    			checkRemember.setEnabled(true);
    	}
    }
    
    @Override
    protected void onStop() {
    	// Saving on stop lets a task that back sent to the background get its selections back when
    	// the activity is recreated.
    	savePersistentState() ; 
        super.onStop();
    }
    
    @Override 
    protected void onDestroy() { 
    	setInstance(null) ; 
    	super.onDestroy() ; 
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		savePersistentState() ; 
		super.onSaveInstanceState(outState);
	}

	private void savePersistentState() { 
		// With no pending challenge the stored choices are wiped instead of saved.
		if(currentChallange() == null) {
			resetPersistentState() ; 
		} else { 
			if(Swift.isUseDeveloperMode()) { 
				if(! getPreferences(Context.MODE_PRIVATE).edit()
			    	.putBoolean(PRIVATE_SETTING, rb1.isChecked())
			    	.putBoolean(PUBLIC_SETTING, rb2.isChecked())
			    	.putBoolean(DENY_ACCESS_SETTING, rb3.isChecked())
			    	.putBoolean(REMEMBER, checkRemember.isChecked())
			    .commit()) { 
			    	Log.e(LOGTAG,"can't save persistent state") ; 
			    }
			} else { 
				// The dialog layout has no radio buttons, so only the remember box is stored.
				if(! getPreferences(Context.MODE_PRIVATE).edit()
			    	.putBoolean(REMEMBER, checkRemember.isChecked())
			    .commit()) { 
			    	Log.e(LOGTAG,"can't save persistent state") ; 
			    }
			}
		}
	}
	
	/**
	 * Looks up a string resource by name in Swift's package and returns its text, or null when
	 * getIdentifier reports 0.
	 */
	private String findStringIfExists(String str) {
		int id = findIdIfExist(str) ;
		return id != 0 ? getResources().getString(id) : null ; 
	}
	
	private int findIdIfExist(String str,String type) {
		int id = getResources().getIdentifier(str, type, Swift.getApplicationContext().getPackageName()) ;
		if(id == 0) { 
			id = 0 ; 
		}
		return id ; 
	}
	
	private int findIdIfExist(String str) {
		return findIdIfExist(str,"string") ; 
	}
}
