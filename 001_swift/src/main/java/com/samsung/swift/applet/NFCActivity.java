/*
 * Handles an NFC tag that describes a Wi-Fi access point: it joins that network, waits until the
 * hotspot reports a correct connection, then opens the host's address in the browser and closes.
 * onResume parses the launching intent into an APByNFC object. For an NDEF discovery intent,
 * checkWifiConnection polls Wi-Fi readiness on a background thread. startHandler then calls
 * showAlertDialog on the main thread, which may ask for a password before newStart runs the
 * connect-and-wait thread. Background threads report failure only through
 * nfcConnectionStatusHandler, and the flags isRunningActivity, isFailed and isShowingDialog are
 * saved and restored so a recreated instance resumes where it stopped.
 */
package com.samsung.swift.applet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.nfc.APByNFC;
import com.samsung.swift.util.KiesAirCustomDialog;
import com.samsung.swift.util.ThemeInterface;

public class NFCActivity extends Activity{
    private static final String TAG = "NFCACtivity";      
    private boolean mShowLog = true;
    /**
     * Message code that startHandler acts on to run showAlertDialog on the main thread.
     */
    private static final int HANDLE_CHECK_ALERTDIALOG = 10001;

    /**
     * The only code nfcConnectionStatusHandler handles; every wait that runs out and a cancelled
     * password dialog send it.
     */
    private static final int WIFI_CONNECTION_FAIL = 1001;
    private static final int WIFI_FIND_FAIL = 1003;
    
    /**
     * Stage markers; newStart stores IMAGE_WIFI in mSelectedAnimation while scanning and
     * IMAGE_FINDROOM once the connection is confirmed.
     */
    public static final int IMAGE_NFC = 0;
    public static final int IMAGE_WIFI = 1;
    public static final int IMAGE_FINDROOM = 2;
    public static final int IMAGE_ENTER = 3;
    
    private Thread mConnectionThread;
    private Activity mActivity;
    /**
     * Static, so the hotspot and the password flag outlive a recreated instance; onResume only
     * builds a new one while isRunningActivity is false or no hotspot exists.
     */
    private static APByNFC mHotspot;
    /**
     * Whether the user must type a Wi-Fi password; taken from the parsed tag, cleared once the
     * hotspot reports a working connection, and read by both the dialog and its OK button.
     */
    private static boolean mRequirePassword;    
    private boolean mCheckWifiConnect;
    private EditText mWifiPassword;       
    private int mSelectedAnimation;      
    protected int mIndex = 1;
    
    protected final float sideTextSize = 30f, centerTextSize = 50f;
    /**
     * Guards onResume so the tag is parsed and the connection started once per run, not on every
     * resume.
     */
    private boolean isRunningActivity = false;
    /**
     * Set when the failure layout is shown; onResume then leaves that layout in place instead of
     * switching back.
     */
    private boolean isFailed = false;
    /**
     * True while the password dialog is up; if mInputDialog is null after recreation, onResume
     * shows the dialog again.
     */
    private boolean isShowingDialog = false;
    private KiesAirCustomDialog mInputDialog;
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each flag falls back to false when the bundle lacks it.
        isRunningActivity = savedInstanceState.getBoolean("isRunningActivity", false);
        isFailed = savedInstanceState.getBoolean("isFailed",false);
        isShowingDialog = savedInstanceState.getBoolean("isShowingDialog",false);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isRunningActivity", isRunningActivity);
        outState.putBoolean("isFailed",isFailed);
        outState.putBoolean("isShowingDialog",isShowingDialog);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Swift.setApplicationContext(getApplicationContext());
        // Devices without NFC support close the activity at once and never get a layout.
        if (Swift.isNFCSupported()) {
            showLog("onCreate");
            // Window features must be requested before setContentView, hence this order.
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            setTheme(Swift.themeStyle());
            setContentView(R.layout.connecting_by_nfc);
        } else {            
            finish();
        }
    }
    
    private void setNFCConnectionSuccessLayout(){
    	// View IDs are resolved by resource name at runtime through findViewIfExists.
    	findViewIfExists("connected_by_nfc_success").setVisibility(View.VISIBLE);
    	findViewIfExists("connected_by_nfc_fail").setVisibility(View.GONE);
    }
    private void setNFCConnectionFailLayout(){
    	// Set here so it is written out with the instance state and the failure view survives
    	// recreation.
    	isFailed = true;
    	findViewIfExists("connected_by_nfc_success").setVisibility(View.GONE);
    	findViewIfExists("connected_by_nfc_fail").setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }
        
    private void showAlertDialog() {
        // A hotspot that already reports a correct connection needs no password, so the dialog is
        // skipped and newStart runs directly.
        if (mHotspot.isCorrectConnect()) {
            mRequirePassword = false;
        }
        if (mRequirePassword) {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);                        
            KiesAirCustomDialog inputDialog;
            if (Swift.isHoloLightThemeNeeded()) {
                inputDialog = new KiesAirCustomDialog(NFCActivity.this, ThemeInterface.KIESAIR_DIALOG_LIGHT_THEME);
            } else {
                inputDialog = new KiesAirCustomDialog(NFCActivity.this, ThemeInterface.KIESAIR_DIALOG_DARK_THEME);
            }
            inputDialog.setTitle(getString(R.string.ka_connect_to_wi_fi));
            View view = mInflater.inflate(findIdIfExist("dialog_input_wifi", "layout") , null);
            inputDialog.setContentView(view);
            TextView textNetworkName = (TextView) view.findViewById(findIdIfExist("text_nfc_input_title", "id"));                       
            String ssid = null;
            // The SSID, with its double quotes removed, is wrapped in a font tag whose colour
            // comes from a theme-specific colour resource and is rendered through Html.fromHtml.
            if (Swift.isHoloLightThemeNeeded()) {                
                ssid = "<font color=" + getString(findIdIfExist("popup_access_requst_name_text_color_light", "color")) +  ">" + APByNFC.removeDoubleQuotes(mHotspot.getHostSSID()) + "</font>";
                
            } else {
                ssid = "<font color=" + getString(findIdIfExist("popup_access_requst_name_text_color_dark", "color")) +  ">" + APByNFC.removeDoubleQuotes(mHotspot.getHostSSID()) + "</font>";
            }
            textNetworkName.setText(Html.fromHtml(getString(R.string.ka_network)+" : "+ssid));
            inputDialog.setPositiveButton(getResources().getString(R.string.ka_ok_button), new KiesAirCustomDialog.DialogInterface.OnClickListener() {                
                public void onClick(KiesAirCustomDialog dialog, int which) {
                    // An empty password makes OK do nothing and the dialog stays open; otherwise
                    // the typed text goes to the hotspot before connecting.
                    if (mRequirePassword) {                                        
                        if (TextUtils.isEmpty(mWifiPassword.getText().toString())) {                            
                            return;
                        }                        
                        mHotspot.setWifiPassword(mWifiPassword.getText().toString());
                    }
                    // Cleared before newStart so a later resume does not bring the dialog back.
                    isShowingDialog = false;
                    dialog.dismiss();                    
                    newStart();
                }
            });
            inputDialog.setNegativeButton(getResources().getString(R.string.ka_cancel), new KiesAirCustomDialog.DialogInterface.OnClickListener() {                
                public void onClick(KiesAirCustomDialog dialog, int which) {
                    dialog.dismiss();
                    isShowingDialog = false;
                    // Cancelling counts as a connection failure and shows the failure layout.
                    nfcConnectionStatusHandler.sendEmptyMessage(WIFI_CONNECTION_FAIL);
                }
            });                
            mWifiPassword = (EditText) view.findViewById(findIdIfExist("edit_password", "id"));
            if (Swift.isHoloLightThemeNeeded()) {
                mWifiPassword.setBackgroundResource(R.drawable.single_line_textfield_selector_light);    
            } else {
                mWifiPassword.setBackgroundResource(R.drawable.single_line_textfield_selector_dark);
            }
                        
            if (!mRequirePassword) {
                ((LinearLayout)view.findViewById(findIdIfExist("contain_wifi", "id"))).setVisibility(View.GONE);                
            }
            inputDialog.show();
            // Kept so onResume can tell a live dialog from one lost to recreation.
            mInputDialog = inputDialog;
            isShowingDialog = true;
        } else {
            newStart();
        }
    }
    
    /**
     * Runs on its own thread because it sleeps while polling. It switches Wi-Fi on when it is
     * disabled or disabling, or checks the current connection when it is enabled. It then waits
     * for the hotspot to clear the connection-check flag that was set at the start.
     */
    public void checkWifiConnection() {
        Thread checkThread = new Thread(new Runnable() {
            public void run() {
                try {
                    mHotspot.setConnectionCheck(true);
                    
                    int wifiState = mHotspot.getWifiState();
                    switch (wifiState){
                        case WifiManager.WIFI_STATE_DISABLING:
                            mHotspot.turnOnWifi(true);
                            break;                                                    
                        case WifiManager.WIFI_STATE_DISABLED:
                            mHotspot.turnOnWifi(true);
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            mCheckWifiConnect = mHotspot.checkWifiConnection();                        
                            break;                                   
                    } 
                    
                    int countCheckConnect = 0;
                    // Polls every 500 ms; the count is tested before it is incremented, so failure
                    // comes after the 22nd sleep, about 11 seconds.
                    while (mHotspot.getConnectionCheck()) {
                        Thread.sleep(500);
                        if(countCheckConnect > 20){                            
                            Log.e("Minjun","fail turn on wifi");
                            nfcConnectionStatusHandler.sendEmptyMessage(WIFI_CONNECTION_FAIL);
                            return;
                        }
                        countCheckConnect++;
                    }
                    
                    // A successful Wi-Fi result means no password is needed, which showAlertDialog
                    // then reads.
                    if (mHotspot.getWifiResult()) {
                        mRequirePassword = false;
                    } 
                    // Posted to startHandler so showAlertDialog runs on the main thread, 500 ms
                    // later.
                    startHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ALERTDIALOG, 500);
                    
                } catch (Exception e) {
                    NFCActivity.this.showLog("thread catch");
                }
            }
        });
        checkThread.start();        
    }    

    @Override
    protected void onResume() {
        super.onResume();
        showLog("onResume");
        
        if(!isFailed){
        	setNFCConnectionSuccessLayout();
        }
        
        // Runs on the first resume of this run, or when no hotspot exists; later resumes keep the
        // current hotspot and its threads.
        if (!isRunningActivity || mHotspot == null) {
            isRunningActivity = true;
            isShowingDialog = false;
            mHotspot = new APByNFC(getApplicationContext());
            mHotspot.setNFCAdpater(this);        
            mHotspot.parseString(getIntent());
            mRequirePassword = mHotspot.requireWifiPassword();
            // Only an NDEF discovery intent starts the connection check; any other launch parses
            // the intent and stops there.
            if (getIntent().getAction() != null) {
                if (getIntent().getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {                
                    checkWifiConnection();
                }        
            }
        }
        if (isShowingDialog && mInputDialog == null) {
            showAlertDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        showLog("onNewIntent");
    }
    
    @Override
    public void onDestroy() {
        showLog("nfcActivity onDestroy()");
        // The hotspot is released only when the activity is really finishing, so a configuration
        // change keeps the static hotspot for the new instance.
        if (mHotspot != null && isFinishing()) {
            mHotspot.destroy();
        }
        super.onDestroy();
    }
    
    /**
     * Created during construction on the main thread, so its messages run there; background
     * threads use it to switch to the failure layout.
     */
    Handler nfcConnectionStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {  
                case WIFI_CONNECTION_FAIL:
                	setNFCConnectionFailLayout();
                	break;
            }
        }
    };
    
    Handler startHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {            
                case HANDLE_CHECK_ALERTDIALOG:                    
                    // A delayed message can arrive after finish, and the dialog is skipped then.
                    if (!isFinishing()) {
                        showAlertDialog();
                    }
                    break;                
            }
        }
    };
    
    /**
     * Runs the connect sequence on its own thread: start connecting, wait for the scan, wait for a
     * correct connection, pause, then open the host in the browser and finish. Each wait that runs
     * out sends WIFI_CONNECTION_FAIL and ends the thread without finishing the activity.
     */
    private void newStart() {        
        mConnectionThread = new Thread(new Runnable() {
            public void run() {                                 
                try {                                                                                             
                    mHotspot.wifiConnect();    
                    int countFindRoom = 0;
                    //FIND A ROOM                   
                    mSelectedAnimation = IMAGE_WIFI;
                    // Polls once a second; at the tenth pass wifiConnect is retried, and if the
                    // scan is still unfinished when the count reaches 21, about 21 seconds in, the
                    // thread fails.
                    while (!mHotspot.getFinishScan()) {                        
                        if (countFindRoom == 10) {
                            mHotspot.wifiConnect();
                        }
                        if (countFindRoom > 20) {
                            nfcConnectionStatusHandler.sendEmptyMessage(WIFI_CONNECTION_FAIL);
                            return;
                        }
                        Thread.sleep(1000);
                        countFindRoom++;
                    }                                        
                    
                    int countCheckConnect = 0;
                    Thread.sleep(2500); 
                    
                    // After a 2.5 s pause it polls every 2 s; the count passes 50 after 51 polls,
                    // so failure comes about 104.5 s after the scan ends.
                    while (!mHotspot.isCorrectConnect()) {                        
                        
                        if(countCheckConnect > 50){
                            nfcConnectionStatusHandler.sendEmptyMessage(WIFI_CONNECTION_FAIL);
                            return;
                        }   
                                                                        
                        Thread.sleep(2000);
                        countCheckConnect++;
                    }
                    
                    
                    mSelectedAnimation = IMAGE_FINDROOM;                    
                    
                    Thread.sleep(4000);
                    Thread.sleep(1500); 
                    
                    // With no host IP nothing is opened and the activity just finishes. With a
                    // GUID, the browser loads the host's autologin page with the GUID after the
                    // '#'.
                    if (!TextUtils.isEmpty(mHotspot.getHostIp())) {                    
                        String address;                        
                        if (!TextUtils.isEmpty(mHotspot.getGUID())) {
                            address = mHotspot.getHostIp() + "/www/autologin.html#" + mHotspot.getGUID();                            
                        } else {
                            address = mHotspot.getHostIp();                        	
                        }  
                        Intent intent = new Intent(Intent.ACTION_VIEW);                 
                        intent.setData(Uri.parse(address));                
                        // Tags the request with this package's name, which the browser uses to
                        // reuse the same window for this app.
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                        if(!isFinishing()){
                            startActivity(intent);
                        }
                    } 
                    // Finishing makes isFinishing true, so onDestroy then destroys the hotspot.
                    finish();
                    Log.e("Minjun","finish");
                } catch (Exception e) {
                    NFCActivity.this.showLog("thread catch");
                }                    
            }
        });
        mConnectionThread.start();                    
    }
    
    private void showLog(final String log) {
        if (mShowLog) {
            Log.e(TAG, log);
        }
    }
    
    /**
     * Looks up a view ID by resource name in this package; an unknown name yields ID 0 and a null
     * view.
     */
    private View findViewIfExists(String name) {
        int id = Swift.getApplicationContext().getResources().getIdentifier(name, "id", this.getPackageName());
        return (id != 0)? findViewById(id) : null;
    }

    /**
     * Returns the resource ID for a name and type, or 0 when no such resource exists.
     */
    private int findIdIfExist(String name, String type) {
        int id = Swift.getApplicationContext().getResources().getIdentifier(name, type, this.getPackageName());
        return (id != 0)? id : 0;
    }

}
