/*
 * Runs the app's main screen. It builds a layout with stopped, running and authorised panes, or a
 * simpler developer-mode layout. It shows the dialogs that start, stop or restart a network,
 * approve or deny a waiting client, and scan for servers, and it turns button, menu and shake
 * input into broadcast intents. The public set*, updateUrl and updateAuthorisedDevice methods post
 * their view changes to the activity's Handler, so callers on any thread end up touching views
 * only on the handler's thread. A static instance, set on resume or focus and cleared in onPause,
 * is exposed through instance(). Dialogs use the platform's showDialog / onCreateDialog /
 * onPrepareDialog cycle, with one builder path for AlertDialog and one for KiesAirCustomDialog
 * chosen by Swift.isUsingCustomDialog(), and a background scan task is handed across configuration
 * changes.
 */
package com.samsung.swift.applet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.auth.Client;
import com.samsung.swift.auth.SecurityManager;
import com.samsung.swift.controller.Controller;
import com.samsung.swift.install.InstallActivity;
import com.samsung.swift.nfc.APByNFC;
import com.samsung.swift.notification.AuthNotification;
import com.samsung.swift.preferences.DefaultPreferencesActivity;
import com.samsung.swift.preferences.PreferencesActivity;
import com.samsung.swift.sensor.MotionShakeListener;
import com.samsung.swift.sensor.MotionShakeManager;
import com.samsung.swift.service.Installer;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.fx.UploadServer;
import com.samsung.swift.service.network.NetworkInterface;
import com.samsung.swift.service.network.WifiNetworkInterface;
import com.samsung.swift.service.systemstate.SystemStatePlugin;
import com.samsung.swift.service.webserver.WebServer;
import com.samsung.swift.service.webserver.WebServerJNI;
import com.samsung.swift.util.KiesAirCustomDialog;
import com.samsung.swift.util.MarketSpecificModifier;
import com.samsung.swift.util.SwiftConfig;
import com.samsung.swift.util.ThemeInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Implements the view click listener and the shake callback, so this one object receives every
 * button click wired in onCreate (routed through onClick) and every shake reported by
 * MotionShakeManager (routed through onShake, which starts a server scan).
 */
public class AppletActivity extends Activity implements OnClickListener, MotionShakeListener.OnShakeListener {
    /**
     * Broadcast actions this activity sends. Each one is the fully qualified class name plus a
     * suffix, for example "<class name>/BUTTONCLICK", so none can clash with actions from other
     * classes. Only the action string matters; apart from the network name extras, these intents
     * carry no data.
     */
    public static final String BUTTONCLICK_EVENT = AppletActivity.class.getName() + "/BUTTONCLICK";
    public static final String RESTARTNETWORK_EVENT = AppletActivity.class.getName() + "/RESTARTNETWORK";
    public static final String RESUMED_EVENT = AppletActivity.class.getName() + "/Resumed";
    public static final String PAUSED_EVENT = AppletActivity.class.getName() + "/Paused";
    public static final String LEAVENETWORK_EVENT = AppletActivity.class.getName() + "/LEAVENETWORK_NOTIFICATION";
    public static final String STOPNETWORK_EVENT = AppletActivity.class.getName() + "/STOPNETWORK";
    public static final String NETWORK_CHOSEN_EVENT = AppletActivity.class.getName() + "/NETWORKCHOSEN";

    /**
     * These three actions belong to the network-only flow. scanDevices sends
     * START_NETWORK_ONLY_EVENT when no interface is up. The START_NETWORK_ONLY_DIALOG answers with
     * NETWORK_ONLY_SELECTED_EVENT plus the chosen name. Cancelling the CHOOSE_NETWORK_DIALOG sends
     * DISMISS_START_NETWORK_EVENT.
     */
    public static final String START_NETWORK_ONLY_EVENT = AppletActivity.class.getName() + "/START_NETWORK_ONLY";
    public static final String NETWORK_ONLY_SELECTED_EVENT = AppletActivity.class.getName() + "/NETWORK_ONLY_SELECTED";
    public static final String DISMISS_START_NETWORK_EVENT = AppletActivity.class.getName() + "/DISMISS_START_NETWORK";

    /**
     * Static flag, so it lives for the whole process rather than one activity instance.
     * onWindowFocusChanged clears it the first time an installed, non-developer build gains focus
     * and then offers the intro. Nothing in this class sets it back to true.
     */
    public static boolean easyConnectIntroHasNotBeenShown=true;
    /**
     * Set true in onPrepareDialog when the auth request dialog is prepared. Cleared when the user
     * acknowledges a denial or stop-device info dialog, and in onDestroy. While it is true,
     * gaining window focus does not call showAuthRequestIfNeeded again.
     */
    public static boolean isAccessRequestInProgress=false;
    /**
     * API level read once at class load. Below 11 the window has no title bar and the menu
     * inflater factory does nothing. Below 14 the options menu uses stock platform icons instead
     * of looked-up drawables.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Address most recently shown by updateUrl. Every stop, wait and initialise path resets it to
     * "" at the same time it clears the address views, so the two stay in step.
     * onSaveInstanceState saves it under "ipAddress", and onRestoreInstanceState passes it back to
     * updateUrl.
     */
    public static String SwiftIP="127.0.0.1";
    /**
     * Extra key for the chosen network name on NETWORK_CHOSEN_EVENT and
     * NETWORK_ONLY_SELECTED_EVENT. The default dialog's network-only branch writes the literal
     * "name", which is the same value.
     */
    public static final String EXTRA_NAME = "name";

    private static final String TAGNAME = AppletActivity.class.getSimpleName();
    /**
     * Token object passed to postAtTime in delayedEnableButton. setStopped passes the same token
     * to removeCallbacksAndMessages, which cancels only the pending delayed re-enable and leaves
     * other posted runnables in place.
     */
    private static final String DELAYED_ENABLE_TIMER_ID = AppletActivity.class.getName() + ".delayedEnable";

    /**
     * Activity currently registered as the foreground one. It is read and written only through the
     * two synchronized static methods below, so both use the class lock.
     */
    private static AppletActivity instance;

    /**
     * Ids for the managed dialogs. showDialog, dismissDialog, onCreateDialog and onPrepareDialog
     * all switch on these values, so every id must be handled the same way in the default and
     * custom builder paths. No id here has the value 7.
     */
    public static final int START_NETWORK_DIALOG = 0;
    public static final int STOP_NETWORK_DIALOG = 1;
    public static final int CHOOSE_NETWORK_DIALOG = 2;
    public static final int FORGET_DEVICE_DIALOG = 3;
    public static final int SHUTDOWN_TIMEOUT_DIALOG = 4;
    public static final int ACCESS_DENIAL_INFO_DIALOG = 5;
    public static final int STOP_DEVICE_INFO_DIALOG = 6;
    public static final int ABOUT_EASY_CONNECTION_BY_MOTION_AND_ANDROID_BEAM_DIALOG = 8;
    public static final int ABOUT_EASY_CONNECTION_BY_ONLY_ANDROID_BEAM_DIALOG = 9;
    public static final int ABOUT_EASY_CONNECTION_BY_ONLY_MOTION_DIALOG = 10;
    public static final int START_NETWORK_ONLY_DIALOG = 11;
    public static final int AUTH_REQUEST_DIALOG = 12;
    public static final int EASY_CONNECTION_SCAN_DIALOG = 13;
    public static final int RESTART_NETWORK_DIALOG = 14;

    /**
     * Created in onCreate, and nulled in onDestroy after all pending work is removed. getHandler
     * recreates it on demand. checkForPendingClients and the machine-name lookup callbacks read
     * the field directly instead and skip their work when it is null.
     */
    private Handler handler;

    /**
     * Returns null between onPause and the next onResume, focus gain or scanDevices call. Code
     * holding the result must not assume it stays the foreground activity.
     */
    public static synchronized AppletActivity instance() {
        return instance;
    }

    /**
     * Uses the same class lock as instance(). onWindowFocusChanged, onResume and scanDevices
     * register this activity, and onPause clears the reference.
     */
    private static synchronized void setInstance(AppletActivity appletActivity) {
        instance = appletActivity;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.v(TAGNAME, "onWindowFocusChanged");
        if (hasFocus) {
            // Gate for non-developer builds. If InstallActivity.isSamsungHandset is still false,
            // the flag is set and this activity finishes at once. Otherwise the activity registers
            // itself and broadcasts RESUMED_EVENT, which onResume may already have sent.
            if (!Swift.isUseDeveloperMode() && !InstallActivity.isSamsungHandset){
                InstallActivity.isSamsungHandset = true;
                finish();
            }else{
                setInstance(this);
                sendBroadcast(new Intent(RESUMED_EVENT));
            }
            // Skipped while a request is being handled, so refocusing after the auth dialog closes
            // does not immediately show it again. The denial dialog's OK button clears the flag
            // and runs the same check itself.
            if (!AppletActivity.isAccessRequestInProgress) {
                showAuthRequestIfNeeded();
            }

            // showAccessDenialInfoDialog only records a device name, because it is static and may
            // run while no window has focus. The notice is shown here on the next focus gain, and
            // its OK button clears the name.
            if (accessDenialInfoDialogDeviceName != null) {
                showDialog(ACCESS_DENIAL_INFO_DIALOG);
            }

            // The intro is offered only after installation and at most once per process, because
            // the static flag is cleared before the dialog is requested.
            if (!Swift.isUseDeveloperMode() && Installer.isInstalled()) {
                if (easyConnectIntroHasNotBeenShown) {
                    easyConnectIntroHasNotBeenShown = false;
                    showEasyConnectIntro();
                }
            }
        }
        // The superclass is called after the focus-gain work, whichever branch ran above.
        super.onWindowFocusChanged(hasFocus);
    }

    @SuppressWarnings("unused")
    private void logMemoryInfo(String where) {
        Debug.MemoryInfo meminfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(meminfo);
        Log.v(TAGNAME, where + " Memory: dalvik " + meminfo.dalvikPss + " native " + meminfo.nativePss + " other " + meminfo.otherPss + " total " + meminfo.getTotalPss());
    }

    /**
     * Values for showStatus. STATUS_STOPPED means there is no address. STATUS_RUNNING means an
     * address is shown and no client is authorised. STATUS_AUTHORISED means SecurityManager
     * reports at least one authorised client.
     */
    private static final int STATUS_STOPPED = 0;
    private static final int STATUS_RUNNING = 1;
    private static final int STATUS_AUTHORISED = 2;

    @Override
    public Object onRetainNonConfigurationInstance() {
        if (scanTask != null) {
            scanTask.detach();
        }
        return scanTask;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first: findViewIfExists, findIdIfExist and most Swift helpers resolve
        // resources through this stored application context.
        Swift.setApplicationContext(getApplicationContext());

        // The returned controller is not kept here. Later code reaches it again through
        // Controller.instance(), for example in onResume.
        Controller.instance();

        // Both results are discarded here. The same checks are made again later wherever their
        // answers are needed.
        Swift.isMobileDevice();
        Swift.isGalaxyTab();

        // The absolute path of the internal files directory is written, with no trailing newline,
        // to settings.txt in the external cache directory, or in the internal cache directory when
        // external storage is unavailable. The file is overwritten on every onCreate.
        String path = Swift.getApplicationContext().getFilesDir().getAbsolutePath();
        File cacheDirectory = Swift.getApplicationContext().getExternalCacheDir();
        if (cacheDirectory == null) {
            // External cache directory not available so use internal cache directory
            cacheDirectory = Swift.getApplicationContext().getCacheDir();
        }

        // record the files directory path in settings.txt of the cache directory
        if (cacheDirectory != null) {
        	String settingsFile = cacheDirectory.getAbsolutePath() + "/settings.txt";
        	BufferedWriter out = null;
	        try {
	        	// If mkdirs fails, the FileWriter below throws an IOException, which is only
	        	// printed. Activity start-up carries on either way.
	        	if (!cacheDirectory.exists()) {
	        		cacheDirectory.mkdirs();
	        	}
	        	out = new BufferedWriter(new FileWriter(settingsFile));
	        	out.write(path);
	        } catch (IOException e) {
	        	System.err.println(e);
	        } finally {
	        	// The writer is closed in finally, so the file handle is released even when the
	        	// write throws. A failure to close is only logged.
	        	if (out != null) {
	        		try {
	        			out.close();
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		}
	        	}
	        }
        }

        // Screen density is logged at error level under the "DEVLOG" tag. Nothing else in this
        // method uses the metrics.
        DisplayMetrics metrics = Swift.getApplicationContext().getResources().getDisplayMetrics();
        Log.e("DEVLOG", "densityDpi = " + metrics.densityDpi);

        // Picks up the scan task returned by onRetainNonConfigurationInstance before a
        // configuration change. attach points it at this instance before any scan dialog can be
        // recreated and shown.
        scanTask = (ScanKiesAirTask) getLastNonConfigurationInstance();
        if (scanTask != null) {
            scanTask.attach(this);
        }

        // Per-instance flags start in a known state. onRestoreInstanceState may later overwrite
        // isOptionsMenuOpened with the saved value.
        isOptionsMenuOpened=false;
        isToastAllowed=true;
        handler = new Handler();

        // when developer mode on : Don't enable motion settings
        if(!Swift.isUseDeveloperMode()){
            // Only non-developer builds listen for motion setting changes. onDestroy unregisters
            // under the same condition, so registration and removal stay paired.
            registerMotionEngineChangeListener();

            // Window features must be requested before setContentView further down, otherwise the
            // platform throws. Below API 11 the title bar is removed; from 11 an action bar is
            // requested.
            if(sdkVersion < 11){
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }else{
                requestWindowFeature(Window.FEATURE_ACTION_BAR);
            }
        }

        // The theme is applied before the content view is inflated, so the inflated views pick up
        // its attributes.
        setTheme(Swift.themeStyle());
        // Layout choice: the holo-light layout when Swift.isHoloLightThemeNeeded() is true;
        // otherwise R.layout.main for custom-dialog or developer builds; otherwise "main_default",
        // found by name. Every later findViewIfExists call depends on which layout was chosen
        // here.
        if(Swift.isHoloLightThemeNeeded()){
            setContentView(findIdIfExist("main_holo_light", "layout"));
        }else{
            if(Swift.isUsingCustomDialog() || Swift.isUseDeveloperMode())
                setContentView(R.layout.main);
            else
                setContentView(findIdIfExist("main_default", "layout"));
        }

        // Installs the menu-item inflater factory while the inflater is still fresh. A
        // LayoutInflater accepts only one factory, and a second setFactory call throws.
        addOptionsMenuHackerInflaterFactory();

        // Both dimension results are discarded. Layout sizing is left to the inflated XML.
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        d.getWidth();
        d.getHeight();
        // Developer layout. Views are looked up by resource name and may be absent, so click
        // listeners are attached only to buttons that were actually found. Both buttons end up in
        // onClick.
        if (Swift.isUseDeveloperMode()) {
            lighttpdText=(TextView) findViewIfExists("lighttpdText");
            passwordText = (TextView) findViewIfExists("password");
            ipAddress=(TextView) findViewById(R.id.internetAddress);
            lighttpdButton=(Button) findViewIfExists("lighttpdButton");
            if (lighttpdButton != null) lighttpdButton.setOnClickListener(this);

            restartNetworkText=(TextView) findViewIfExists("restartNetworkText");
            restartNetworkButton=(Button) findViewIfExists("restartNetworkButton");
            if (restartNetworkButton != null) restartNetworkButton.setOnClickListener(this);

        } else {
            // Before installation finishes, the main screen layout keeps its XML visibility.
            // onResume forces it visible again once Installer reports the app installed.
            if (Installer.isInstalled()) {
                findViewIfExists("screen_layout").setVisibility(View.VISIBLE);
            }

            TextView tv = (TextView)findViewById(findIdIfExist("main_stopped_copyright", "id"));
            tv.setText(String.format(getString(R.string.ka_copyright), 2010));

            // The running pane hosts a three-page pager. Each page is inflated from a
            // theme-specific layout and gets its step labels from setStepString before it is
            // added.
            RelativeLayout view_running		= (RelativeLayout) findViewIfExists("main_running");

            // When the layout has no pager, the page setup below is skipped and the page text
            // fields stay null.
            viewPager = (ViewPager) view_running.findViewById(findIdIfExist("main_view_pager", "id"));
            if(viewPager != null){
                LayoutInflater mLI = LayoutInflater.from(this);

                View running_page1, running_page2, running_page3;
                if(Swift.isHoloLightThemeNeeded()){
                    running_page1 = mLI.inflate(findIdIfExist("main_running_page1_holo_light", "layout"), null);
                    setStepString(running_page1);
                    running_page2 = mLI.inflate(findIdIfExist("main_running_page2_holo_light", "layout"), null);
                    setStepString(running_page2);
                    running_page3 = mLI.inflate(findIdIfExist("main_running_page3_holo_light", "layout"), null);
                    setStepString(running_page3);
                }else{
                    running_page1 = mLI.inflate(findIdIfExist("main_running_page1", "layout"), null);
                    setStepString(running_page1);
                    running_page2 = mLI.inflate(findIdIfExist("main_running_page2", "layout"), null);
                    setStepString(running_page2);
                    running_page3 = mLI.inflate(findIdIfExist("main_running_page3", "layout"), null);
                    setStepString(running_page3);
                }


                // The list order is the page order. Indexes 0 to 2 are shared by the pager
                // adapter, the dot indicator and the setCurrentItem calls.
                ArrayList<View> layoutArray = new ArrayList<View>();
                layoutArray.add(running_page1);
                layoutArray.add(running_page2);
                layoutArray.add(running_page3);

                // Only pages 1 and 3 carry an address view. All three pages carry a network name
                // view. updateUrl and the stop paths update exactly these five fields.
                ipAddressPage1 = (TextView) running_page1.findViewById(findIdIfExist("text_ip_address", "id"));
                ipAddressPage3 = (TextView) running_page3.findViewById(findIdIfExist("text_ip_address", "id"));
                networkNameTextPage1 = (TextView) running_page1.findViewById(findIdIfExist("text_network_name", "id"));
                networkNameTextPage2 = (TextView) running_page2.findViewById(findIdIfExist("text_network_name", "id"));
                networkNameTextPage3 = (TextView) running_page3.findViewById(findIdIfExist("text_network_name", "id"));

                ViewPagerAdapter vpa = new ViewPagerAdapter(layoutArray);

                viewPager.setAdapter(vpa);
                viewPager.setCurrentItem(0);
                // Selecting a page by swipe moves the dot indicator to the same index. Scroll
                // progress and scroll state are ignored.
                viewPager.setOnPageChangeListener(new OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        dotIndicator.setIndex(position);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                // The indicator is looked up inside the running pane, not in the whole content
                // view.
                if(dotIndicator == null){
                    dotIndicator = (DotIndicatorLayout) view_running.findViewById(findIdIfExist("dot_indicator_layout", "id"));
                }
                // Three dots, starting at index 0. The click handler uses the clicked dot view's
                // id as the page index, so the dots are expected to have the ids 0, 1 and 2.
                dotIndicator.setDotIndicator(layoutArray.size(), 0, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(v.getId());
                        dotIndicator.setIndex(v.getId());
                    }
                });
            }
            /*flexible button - start button and stop button */
            View stopped_buttonArea = null, running_buttonArea = null, authorise_by_pc_buttonArea = null, authorise_by_device_buttonArea = null;

            // Button By Using Action Bar
            if(!usingActionBar()){
                // Each button area holds its own button with the shared id "lighttpdButton", so
                // the lookup is scoped to the area view to get the right one. These buttons fall
                // through to the final branch of onClick and send BUTTONCLICK_EVENT.
                stopped_buttonArea = findViewIfExists("button_area_stopped");
                startButtonStopped = (Button) stopped_buttonArea.findViewById(findIdIfExist("lighttpdButton", "id"));
                startButtonStopped.setText(R.string.ka_start);
                startButtonStopped.setOnClickListener(this);
                startButtonStopped.setTag("startButton");
            }

            if(!usingActionBar()){
                running_buttonArea = findViewIfExists("button_area_running");
                stopButtonRunning = (Button) running_buttonArea.findViewById(findIdIfExist("lighttpdButton", "id"));
                stopButtonRunning.setText(R.string.ka_stop);
                stopButtonRunning.setOnClickListener(this);
            }

            if(!usingActionBar()){
                authorise_by_pc_buttonArea = findViewIfExists("button_area_authorised_by_pc");
                stopButtonAuthorisedByPC = (Button) authorise_by_pc_buttonArea.findViewById(findIdIfExist("lighttpdButton", "id"));
                stopButtonAuthorisedByPC.setText(R.string.ka_stop);
                stopButtonAuthorisedByPC.setOnClickListener(this);
            }

            if(!usingActionBar()){
                authorise_by_device_buttonArea = findViewIfExists("button_area_authorised_by_device");
                stopButtonAuthorisedByDevice = (Button) authorise_by_device_buttonArea.findViewById(findIdIfExist("lighttpdButton", "id"));
                stopButtonAuthorisedByDevice.setText(R.string.ka_stop);
                stopButtonAuthorisedByDevice.setOnClickListener(this);
            }

            // Scan buttons exist only when the layout has its own button areas and the stopped
            // area contains a scan button. onClick reads all three of them only under the matching
            // usingScanButtonInActionBar check.
            if(!usingActionBar() && !usingScanButtonInActionBar()){
                // Use scan button
                scanButtonStopped = (Button) stopped_buttonArea.findViewById(findIdIfExist("scan_button", "id"));
                scanButtonStopped.setOnClickListener(this);
                scanButtonRunning = (Button) running_buttonArea.findViewById(findIdIfExist("scan_button", "id"));
                scanButtonRunning.setOnClickListener(this);
                scanButtonAuthorised = (Button) findViewIfExists("button_area_authorised").findViewById(findIdIfExist("scan_button", "id"));
                scanButtonAuthorised.setOnClickListener(this);
            }
        }

        // On NFC-capable devices the NFC helper starts with the password "NONE" and an empty
        // message. updateUrl later fills in the device name and address, and blanks them again
        // when the address goes away.
        if(Swift.isNFCSupported()){
            mHotspot = new APByNFC(this);
            mHotspot.setNFCAdpater(this);
            mHotspot.destroy();
            mHotspot.setPassword("NONE");
            mHotspot.setMessage("", "");
        }
    }

    /**
     * Installs a LayoutInflater factory that, from API 11, intercepts inflation of the platform's
     * internal menu-item view classes. It builds each view through the cached reflected (Context,
     * AttributeSet) constructor and then restyles it. Returning null from the factory tells the
     * inflater to create the view the normal way, so every failure path below falls back to
     * default inflation.
     */
    protected void addOptionsMenuHackerInflaterFactory() {
        LayoutInflater infl = getLayoutInflater();
        infl.setFactory(new LayoutInflater.Factory() {
            public View onCreateView(String name, Context context, AttributeSet attrs) {
            	View view = null;
            	// Below API 11 no view is intercepted and the factory always returns null.
            	if (!(sdkVersion<11)) {
                    // The class name is compared case-insensitively, so the lower-case "view" in
                    // the second literal still matches the class name as the inflater reports it.
                    if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView") || name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemview")) {
                        // The reflected class and constructor are cached in static fields after
                        // the first successful lookup, so they are shared by every activity
                        // instance. A ClassNotFoundException returns null and leaves the cache
                        // empty, so the next inflation tries again.
                        if (IconMenuItemView_class==null)
                            try {
                                IconMenuItemView_class=AppletActivity.this.getClassLoader().loadClass(name);
                            } catch (ClassNotFoundException e1) {
                                return view;
                            }

                        if (IconMenuItemView_class==null) return view;

                        if (IconMenuItemView_constructor==null)
                            try {
                                IconMenuItemView_constructor = IconMenuItemView_class.getConstructor(standard_inflater_constructor_signature);
                            } catch (SecurityException e1) {
                                return view;
                            } catch (NoSuchMethodException e1) {
                                return view;
                            }

                        if (IconMenuItemView_constructor==null) return view;

                        // newInstance wraps any exception from the constructor in
                        // InvocationTargetException. Every reflective failure returns the
                        // still-null view, so the inflater then builds the item itself.
                        try {
                            Object[] args = { context, attrs };
                            view = (View) IconMenuItemView_constructor.newInstance(args);
                            if(view == null){
                                return null;
                            }
                        } catch (IllegalArgumentException e) {
                            return view;
                        } catch (InstantiationException e) {
                            return view;
                        } catch (IllegalAccessException e) {
                            return view;
                        } catch (InvocationTargetException e) {
                            return view;
                        }
                        final View v = view;
                        // The restyling is posted to a Handler on the current thread. It therefore
                        // runs after this inflation pass returns, when the item view has its
                        // children and any background set by the inflater can be overridden.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The item background selector follows the theme: the light
                                // selector for holo light, the dark selector otherwise.
                                if(Swift.isHoloLightThemeNeeded()){
                                    v.setBackgroundResource(R.drawable.option_menu_selector_light);
                                }else{
                                    v.setBackgroundResource(R.drawable.option_menu_selector_dark);
                                }

                                // Finds the last direct RelativeLayout child of the item and makes
                                // every direct TextView child of it white. If the item is not a
                                // ViewGroup, the cast throws ClassCastException, which is caught
                                // and logged, leaving the background change in place.
                                try {
                                	ViewGroup v1 = null ;
                                    for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++){
                                        if(((ViewGroup) v).getChildAt(i) instanceof RelativeLayout){
                                        	v1 = ((ViewGroup)(((ViewGroup) v).getChildAt(i)));
                                        }
                                    }
                                    if(v1 != null){
	                                    for(int j = 0; j < v1.getChildCount(); j++){
	                                        if(v1.getChildAt(j) instanceof TextView){
	                                            ((TextView)v1.getChildAt(j)).setTextColor(Color.WHITE);
	                                        }
	                                    }
                                    }
                                } catch (ClassCastException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                return view;
            }
        });
	}

	/**
	 * Decides once per activity whether scanning is offered from the menu or action bar rather
	 * than by a layout button, and caches the answer in supportScanInActionBar. For example, a
	 * stopped button area containing "scan_button" gives false; a missing area or a missing scan
	 * button gives true.
	 */
	private boolean usingScanButtonInActionBar(){
        LinearLayout stopped_buttonArea = (LinearLayout) findViewIfExists("button_area_stopped");

        if(supportScanInActionBar == null){
            if(stopped_buttonArea != null){
                if(stopped_buttonArea.findViewById(findIdIfExist("scan_button", "id")) != null){ // Layout has scan button
                    supportScanInActionBar = Boolean.FALSE;
                }else{ // Layout doesn't have scan button, use Action bar
                    supportScanInActionBar = Boolean.TRUE;
                }
            }else{ // Use Action Bar
                supportScanInActionBar = Boolean.TRUE;
            }
        }
        return supportScanInActionBar.booleanValue();
    }

    /**
     * Decides once per activity whether start and stop are driven from the action bar, and caches
     * the answer in supportActionBar. The answer is true exactly when the inflated layout has no
     * "button_area_stopped" view.
     */
    private boolean usingActionBar(){
        if(supportActionBar == null){
            if(findViewIfExists("button_area_stopped") == null){ // no 'start' button in layout (Use Action bar)
                supportActionBar = Boolean.TRUE;
            }else{ // Using Layout
                supportActionBar = Boolean.FALSE;
            }
        }
        return supportActionBar.booleanValue();
    }

    @Override
    protected void onDestroy() {
        // Strips backgrounds, image drawables and child views from the whole window tree before
        // super.onDestroy, so the detached views and drawables no longer reference this activity.
        recursiveRecycle(getWindow().getDecorView());
        // Only a request to the VM; the collector may not run.
        System.gc();

        super.onDestroy();
        Log.v(TAGNAME, "onDestroy");
        // Each stored view reference also has drawable callbacks and click listeners cleared. Many
        // were already detached by recursiveRecycle, and unbind ignores null fields.
        unbind(lighttpdText);
        unbind(helpInStop);
        unbind(helpInWaiting);
        unbind(helpInStart);
        unbind(helpInStartAuthorised);
        unbind(networkNameText);
        unbind(networkNameTextAuthorised);
        unbind(restartNetworkText);
        unbind(ipAddress);
        unbind(ipAddressAuthorised);
        unbind(authPopupDeviceName);
        unbind(authPopupPIN);
        unbind(lighttpdButton);
        unbind(restartNetworkButton);
        unbind(startButtonStopped);
        unbind(stopButtonRunning);
        unbind(stopButtonAuthorised);
        unbind(scanButtonStopped);
        unbind(scanButtonRunning);
        unbind(scanButtonAuthorised);

        unbind(viewPager);
        unbind(dotIndicator);
        unbind(networkNameTextPage1);
        unbind(ipAddressPage1);
        unbind(networkNameTextPage2);
        unbind(networkNameTextPage3);
        unbind(ipAddressPage3);
        unbind(stopButtonAuthorisedByPC);
        unbind(stopButtonAuthorisedByDevice);

        // Mirrors the condition under which onCreate registered the motion observer, so an
        // observer is removed only if one was added.
        if(!Swift.isUseDeveloperMode()){
            unregisterMotionEngineChangeListener();
        }

        //halt handler
        if(handler != null)
        {
            // A null token removes every pending runnable and message, including the delayed
            // re-enable and any posted status updates. The field is then nulled, so
            // checkForPendingClients and the lookup callbacks stop posting, while getHandler would
            // build a fresh handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Reset so the next activity instance can show the auth request when it gains focus.
        AppletActivity.isAccessRequestInProgress = false;
    }

    /**
     * Depth-first release of a view tree. Backgrounds and ImageView drawables are cleared,
     * children are recursed into, and then the children are removed. AdapterView is excluded from
     * removeAllViews because AdapterView throws UnsupportedOperationException for that call.
     */
    public static void recursiveRecycle(View root) {
        if (root == null)
            return;

        root.setBackgroundDrawable(null);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)root;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                recursiveRecycle(group.getChildAt(i));
            }

            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }

        if (root instanceof ImageView) {
            ((ImageView)root).setImageDrawable(null);
        }
    }

    /**
     * Lazily recreates the handler, so the public set* methods still work if called after
     * onDestroy nulled the field.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Clears a view's drawable callback so the drawable no longer points back at the view,
     * recurses into children and removes them, and drops the click listener. A null view is
     * ignored.
     */
    private void unbind(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbind(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
            view.setOnClickListener(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the names, the shown address and the menu flag. onRestoreInstanceState reads back
        // the same keys, and the address goes straight to updateUrl.
        super.onSaveInstanceState(outState);
        outState.putString("deviceName", deviceName);
        outState.putString("currentNetworkName", currentNetworkName);
        outState.putString("interfaceName", interfaceName);
        outState.putString("ipAddress", SwiftIP);
        outState.putBoolean("optionsMenuOpened", isOptionsMenuOpened);
    }

    @Override
    public void onAttachedToWindow() {
        if (isOptionsMenuOpened) {
            openOptionsMenu();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the flag and names, then rebuilds the on-screen status from whether the native
        // web server is currently running. The status is not taken from saved view state.
        super.onRestoreInstanceState(savedInstanceState);
        isOptionsMenuOpened=savedInstanceState.getBoolean("optionsMenuOpened");
        deviceName = savedInstanceState.getString("deviceName");
        currentNetworkName = savedInstanceState.getString("currentNetworkName");
        interfaceName = savedInstanceState.getString("interfaceName");

        if (Installer.isInstalled()) {
            // A fresh WebServerJNI instance is created only to ask isRunning.
            WebServer server = new WebServerJNI();
            if (!server.isRunning()) {
                // Make layout with softkey buttons
            	LinearLayout buttonarea = (LinearLayout) findViewIfExists("softkey_area");
            	if (buttonarea != null) buttonarea.setVisibility(View.VISIBLE);

                if(!Swift.isUseDeveloperMode()){
                    showStatus(STATUS_STOPPED);
                }

            } else {
                // With the server still running, the toggle is set back to stop and updateUrl
                // redraws the address, network name and status from the saved values.
                setRunning();
                updateUrl(savedInstanceState.getString("ipAddress"), currentNetworkName);
            }
        }
    }

    @Override
    protected void onResume() {
        // Forces the screen layout and softkey area visible when installed, starts shake detection
        // if it is enabled, and, for developer builds or once the handset flag is set, registers
        // this activity and broadcasts RESUMED_EVENT.
        Log.v(TAGNAME, "onResume()");
        // force the screen layout and softkey area visible
        if(Installer.isInstalled()){
            RelativeLayout screen_layout = (RelativeLayout)findViewIfExists("screen_layout");
            if(null!=screen_layout) {
                screen_layout.setVisibility(View.VISIBLE);
            }
            LinearLayout buttonarea = (LinearLayout) findViewIfExists("softkey_area");
            if (buttonarea != null) buttonarea.setVisibility(View.VISIBLE);
        }

        // Shake listening runs only while this activity is resumed. onPause stops it again under
        // the same isShakingEnabled check.
        if (MotionShakeManager.isShakingEnabled()) {
            MotionShakeManager.startListening();
            MotionShakeManager.setOnShakeListener(this);
        }

        // The same registration also happens on focus gain, so RESUMED_EVENT can go out twice for
        // one return to the foreground.
        if (Swift.isUseDeveloperMode() || InstallActivity.isSamsungHandset) {
            setInstance(this);
            Controller.instance().setAllowResumeEvent(true);
            sendBroadcast(new Intent(RESUMED_EVENT));
        }

        super.onResume();
    }

    @Override
    protected void onRestart() {
        Log.v(TAGNAME, "onRestart()");
        super.onRestart();
    }

    @Override
    protected void onPause() {
        // Stops shake detection, broadcasts PAUSED_EVENT and clears the static instance, so
        // instance() returns null while the activity is in the background.
        if (MotionShakeManager.isShakingEnabled()) {
            MotionShakeManager.stopListening();
        }

        sendBroadcast(new Intent(PAUSED_EVENT));
        setInstance(null);
        super.onPause();
    }

    /**
     * Resolves an id by name in the application package, which lets one code path serve layouts
     * that differ in which views they contain. It returns null when the name has no resource
     * (identifier 0) or when the current content view holds no view with that id.
     */
    private View findViewIfExists(String string) {
        View v = null;
        int i = Swift.getApplicationContext().getResources().getIdentifier(string, "id", Swift.getApplicationContext().getPackageName());
        if (i != 0) {
            v = findViewById(i);
        }
        return v;
    }

    /**
     * Looks up a string resource by name. It returns null when the name is unknown, instead of
     * throwing as getString(0) would.
     */
    private String findStringIfExists(String s) {
        String v = null;
        int i = findIdIfExist(s);
        if (i != 0) {
            v = getResources().getString(i);
        }
        return v;
    }

    /**
     * Thin wrapper over getIdentifier. It returns 0 when the named resource of that type does not
     * exist in the application package.
     */
    private int findIdIfExist(String s, String type){
        int i = Swift.getApplicationContext().getResources().getIdentifier(s, type, Swift.getApplicationContext().getPackageName());
        return i;
    }

    private int findIdIfExist(String s){
        return findIdIfExist(s, "string");
    }

    // flag set while the option menu is open, disables start/stop button
    public boolean isOptionsMenuOpened;
    /**
     * Set false in onPrepareOptionsMenu each time the menu is about to show, and true again in
     * onCreate and when a menu item is picked.
     */
    public boolean isToastAllowed;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(!Swift.isUseDeveloperMode()){
            if(sdkVersion < 14){
                if (usingScanButtonInActionBar()) {
                    menu.add(0, SCAN_MENU, 0, R.string.ka_scan).setIcon(android.R.drawable.ic_menu_search);
                }

                menu.add(0, SETTINGS_MENU, 0, R.string.ka_settings).setIcon(android.R.drawable.ic_menu_preferences);
                menu.add(0, HELP_MENU, 0, R.string.ka_help).setIcon(android.R.drawable.ic_menu_help);
            }else{
                if (Swift.isHoloLightThemeNeeded()) {
                    menu.add(0, SCAN_MENU, 0, R.string.ka_scan).setIcon(findIdIfExist("optionmenu_scan_tablet", "drawable"));
                }else{
                    menu.add(0, SCAN_MENU, 0, R.string.ka_scan).setIcon(findIdIfExist("optionmenu_scan", "drawable"));
                }

                if(Swift.isHoloLightThemeNeeded()){
                    menu.add(0, SETTINGS_MENU, 0, R.string.ka_settings).setIcon(findIdIfExist("optionmenu_setting_tablet", "drawable"));
                    menu.add(0, HELP_MENU, 0, R.string.ka_help).setIcon(findIdIfExist("optionmenu_help_tablet", "drawable"));
                }else{
                    menu.add(0, SETTINGS_MENU, 0, R.string.ka_settings).setIcon(findIdIfExist("optionmenu_setting", "drawable"));
                    menu.add(0, HELP_MENU, 0, R.string.ka_help).setIcon(findIdIfExist("optionmenu_help", "drawable"));
                }
            }
        }else{
            menu.add(0, SETTINGS_MENU, 0, R.string.sw_connection_settings).setIcon(R.drawable.ic_menu_preferences);
        }
        // Disables the developer toggle while the menu is open or while external storage is shared
        // with a USB host. setButtonEnabled does nothing outside developer mode.
        if(isOptionsMenuOpened || Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)){
            setButtonEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Tracks menu visibility for onSaveInstanceState and onAttachedToWindow. onPanelClosed
        // clears the flag after the superclass has handled the close.
        isOptionsMenuOpened=true;
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
        isOptionsMenuOpened=false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true lets the menu show every time it is requested.
        isToastAllowed=false; // when open menu, isToastAllowed=FALSE
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        isToastAllowed=true; // when close menu, isToastAllowed=TRUE
        switch (item.getItemId()) {
            case SCAN_MENU:
                scanDevices();
                break;
            case START_MENU:
                setButtonEnabled(false);
                sendBroadcast(new Intent(BUTTONCLICK_EVENT));
                break;
            case SETTINGS_MENU:
                if(Swift.isUsingCustomDialog()){
                    Intent setting_intent = new Intent(AppletActivity.this, PreferencesActivity.class);
                    startActivity(setting_intent);
                }else{
                    Intent setting_intent = new Intent(AppletActivity.this, DefaultPreferencesActivity.class);
                    startActivity(setting_intent);
                }
                break;
            case HELP_MENU:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Delay, in milliseconds, before the toggle is re-enabled after it changes state.
     */
    private static final int BUTTON_TOGGLE_DELAY = 500;

    /**
     * Re-enables the toggle after BUTTON_TOGGLE_DELAY. For example, an uptime of 10000 ms
     * schedules the re-enable at 10500 ms. The token lets setStopped cancel it before it fires.
     */
    private void delayedEnableButton() {
        // re-enable the toggle button after a short delay
        getHandler().postAtTime( new Runnable() {
            @Override
            public void run() {
                setButtonEnabled(true);
            }
        }, DELAYED_ENABLE_TIMER_ID, SystemClock.uptimeMillis() + BUTTON_TOGGLE_DELAY);
    }

    @Override
    public void onClick(View v) {
        if(restartNetworkButton!=null && v.getId()==restartNetworkButton.getId()){
            sendBroadcast(new Intent(RESTARTNETWORK_EVENT));
        }else if(!usingScanButtonInActionBar() &&
        		(
        		v.getId()==scanButtonStopped.getId() ||
        		v.getId()==scanButtonRunning.getId() ||
        		v.getId()==scanButtonAuthorised.getId()

        		)){
            // showDialog runs first so that onCreateDialog has stored the dialog in the dialog or
            // defaultDialog field, which the list-view lookup below then reads.
            showDialog(EASY_CONNECTION_SCAN_DIALOG);
            scanTask=new ScanKiesAirTask(this);
            if(Swift.isUsingCustomDialog()){
                scanTask.setListView((ListView)dialog.findViewById(R.id.list));
            }else{
                scanTask.setListView((ListView)defaultDialog.findViewById(R.id.list));
            }
            scanTask.execute();
        }else{
            setButtonEnabled(false);
            sendBroadcast(new Intent(BUTTONCLICK_EVENT));
        }
    }

    /**
     * Posts the restart prompt to the handler thread. A null interface is ignored, because
     * showRestartNetwork reads the interface to build its message.
     */
    public void setRunningWithRestartNetworkPopup(final NetworkInterface ni) {
        Log.v(TAGNAME, "setRunningWithRestartNetworkPopup: " + ni);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
            	if (ni != null) {
            		showRestartNetwork (true, ni);
            	}
            }
        });
    }

    /**
     * Posts the running state: the developer status label, the stop text on the toggle, dismissal
     * of any restart prompt, and a delayed re-enable of the toggle.
     */
    public void setRunning() {
        Log.v(TAGNAME, "setRunning");
        getHandler().post(new Runnable() {
            @Override
            public void run() {
            	if (Swift.isUseDeveloperMode()) {
                    lighttpdText.setText(R.string.sw_running);
                    lighttpdText.setTextColor(Color.GREEN);
            	}
            	setButtonText(R.string.ka_stop);
                showRestartNetwork (false, null);
                delayedEnableButton();
            }
        });
    }

    public void setStopped(final boolean enableStartButton) {
        // Cancels any re-enable still queued, for example from a recent setRunning, so that it
        // cannot fire after this update and override enableStartButton being false.
        getHandler().removeCallbacksAndMessages(DELAYED_ENABLE_TIMER_ID);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Clears the address views for the current layout, resets SwiftIP, and clears the
                // developer password field when present, before the status is redrawn.
                if(!Swift.isUseDeveloperMode()){
                    ipAddressPage1.setText("");
                    ipAddressPage3.setText("");
                }else{
                    ipAddress.setText("");
                }
                SwiftIP = "";

                if (passwordText != null) {
                    passwordText.setText("");
                }

                if (Swift.isUseDeveloperMode()) {
                    lighttpdText.setText(R.string.sw_stopped);
                    lighttpdText.setTextColor(Color.RED);
                    setButtonText(R.string.ka_start);
                    restartNetworkText.setVisibility(View.INVISIBLE);
                    restartNetworkButton.setVisibility(View.INVISIBLE);
                } else {
                    // Without layout buttons the toggle text is set on the developer button, which
                    // setButtonText changes only in developer mode. With layout buttons the
                    // stopped pane's own start button is relabelled.
                    if(usingActionBar()){
                        setButtonText(R.string.ka_start);
                    }else{
                        startButtonStopped.setText(R.string.ka_start);
                    }

                    showWaitingHelpInStopped(false);
                    showStatus(STATUS_STOPPED);
                }
                showRestartNetwork(false, null);
                if (enableStartButton) {
                    delayedEnableButton();
                } else {
                    setButtonEnabled(false);
                }
            }
        });
    }

    /**
     * Posts the restart-server state: the address is cleared, the stopped status is shown and the
     * toggle is disabled. Only developer builds show the yellow restart label.
     */
    public void setRestartServer() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(!Swift.isUseDeveloperMode()){
                    ipAddressPage1.setText("");
                    ipAddressPage3.setText("");
                }else{
                    ipAddress.setText("");
                }

                SwiftIP = "";

                if (Swift.isUseDeveloperMode()) {
                    lighttpdText.setText(R.string.sw_restartServer);
                    lighttpdText.setTextColor(Color.YELLOW);
                }else{
                    showWaitingHelpInStopped(false);
                    showStatus(STATUS_STOPPED);
                }
                setButtonEnabled(false);
            }
        });
    }

    /**
     * Like setRestartServer, but the toggle stays enabled and the developer label reads waiting
     * for network. The isHotspot argument is not read.
     */
    public void setWaitingNetwork(final boolean isHotspot) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(!Swift.isUseDeveloperMode()){
                    ipAddressPage1.setText("");
                    ipAddressPage3.setText("");
                }else{
                    ipAddress.setText("");
                }

                SwiftIP = "";

                if (Swift.isUseDeveloperMode()) {
                    lighttpdText.setText(R.string.sw_waiting_for_network);
                    lighttpdText.setTextColor(Color.YELLOW);
                }else{
                    showWaitingHelpInStopped(true);
                    showStatus(STATUS_STOPPED);
                }
                setButtonEnabled(true);
            }
        });
    }

    /**
     * Posts the initialising state. The toggle is labelled start and disabled, and the address is
     * cleared.
     */
    public void setInitializing() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                setButtonText(R.string.ka_start);
                if(!Swift.isUseDeveloperMode()){
                    ipAddressPage1.setText("");
                    ipAddressPage3.setText("");
                }else{
                	ipAddress.setText("");
                }
                SwiftIP = "";

                if (Swift.isUseDeveloperMode()) {
                    lighttpdText.setText(R.string.sw_initializing);
                    lighttpdText.setTextColor(Color.YELLOW);
                }else{
                    showWaitingHelpInStopped(false);
                    showStatus(STATUS_STOPPED);
                }
                setButtonEnabled(false);
            }
        });
    }

    /**
     * Only developer layouts have a toggle to enable or disable. In other builds the start and
     * stop buttons stay enabled and this is a no-op.
     */
    private void setButtonEnabled(boolean enabled) {
        if (Swift.isUseDeveloperMode()) {
            lighttpdButton.setEnabled(enabled);
        }
    }

    /**
     * Sets both the label and the content description, so accessibility services read the same
     * text as the label.
     */
    private void setButtonText(int resId) {
        if (Swift.isUseDeveloperMode()) {
	        lighttpdButton.setText(resId);
	        lighttpdButton.setContentDescription(getString(resId));
        }
    }

    /**
     * Posts the waiting-for-server state: the address is cleared, the stopped status is shown and
     * the toggle is disabled.
     */
    public void setWaitingServer() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(!Swift.isUseDeveloperMode()){
                    ipAddressPage1.setText("");
                    ipAddressPage3.setText("");
                }else{
                	ipAddress.setText("");
                }
                SwiftIP = "";

                if (Swift.isUseDeveloperMode()) {
                    lighttpdText.setText(R.string.sw_waiting_for_server);
                    lighttpdText.setTextColor(Color.YELLOW);
                }else{
                    showStatus(STATUS_STOPPED);
                }
                setButtonEnabled(false);
            }
        });
    }

    /**
     * Unlike setWaitingServer, this leaves the address and layout untouched. Only the developer
     * label changes, and the toggle is disabled.
     */
    public void setWaitingServerStop() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(Swift.isUseDeveloperMode()){
                    lighttpdText.setText(R.string.sw_waiting_for_server);
                    lighttpdText.setTextColor(Color.YELLOW);
                }
                setButtonEnabled(false);
            }
        });
    }

    /**
     * Set by updateUrl whenever a non-local address arrives with its network name. It is saved
     * across recreation and used in the forget-device and stop-device dialog messages.
     */
    private String currentNetworkName;

    /**
     * A null url clears the address everywhere, including the NFC message and the security GUID,
     * and shows the stopped status. A non-null url is shown, stored in SwiftIP and passed to the
     * NFC helper. In non-developer builds the network name is then drawn and the status is chosen
     * by whether any client is authorised.
     */
    public void updateUrl(final String url, final String networkName) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (url == null) {
                    if(!Swift.isUseDeveloperMode()){
                        ipAddressPage1.setText("");
            			ipAddressPage3.setText("");
                    }else{
                        ipAddress.setText("");
                    }
                    SwiftIP = "";

                    // Clears the NFC message with three empty parts and resets the security GUID,
                    // so the address no longer offered by the device is not shared over NFC.
                    if (mHotspot != null && Swift.isNFCSupported()){
                        mHotspot.setMessage("", "", "");
                        SecurityManager.instance();
                        SecurityManager.setGUID("");
                    }

                    if (passwordText != null) {
                        passwordText.setText("");
                    }

                    if(!Swift.isUseDeveloperMode()){
                        showWaitingHelpInStopped(false);
                        showStatus(STATUS_STOPPED);
                    }
                } else {
                    if(!Swift.isUseDeveloperMode()){
                        ipAddressPage1.setText(Swift.getString("ka_ip_address") + " : " +  url);
            			ipAddressPage3.setText(Swift.getString("ka_ip_address") + " : " +  url);
                    }else{
                        ipAddress.setText(url);
                    }
                    SwiftIP = url;
                    if (mHotspot != null && Swift.isNFCSupported())
                        mHotspot.setMessage(SystemStatePlugin.getDeviceName(), SwiftIP);

                    if(!Swift.isUseDeveloperMode()){

                        // The local loopback url from urlLocal() means no real network address.
                        // The address and network rows are hidden on every pager page instead of
                        // showing the loopback address.
                        if (url.equals(urlLocal())) {
                            if(!Swift.isUseDeveloperMode()){
                                ipAddressPage1.setVisibility(View.GONE);
    							ipAddressPage3.setVisibility(View.GONE);

                                networkNameTextPage1.setVisibility(View.GONE);
			            		networkNameTextPage2.setVisibility(View.GONE);
			            		networkNameTextPage3.setVisibility(View.GONE);
                            }else{
                                helpInStart.setText(R.string.ka_restart_network_text);

                                ipAddress.setVisibility(View.GONE);
                                networkNameText.setVisibility(View.GONE);

                                ipAddressAuthorised.setVisibility(View.GONE);

                                helpInStartAuthorised.setText(R.string.ka_restart_network_text);
                            }
                        } else {
                            // The network name goes through Html.fromHtml and is stored in
                            // currentNetworkName. For example "Home" becomes "<ka_network text> :
                            // Home" on all three pages.
                            Spanned netInfo = Html.fromHtml(Swift.getString("ka_network") + " : " + networkName);
                            currentNetworkName = networkName;
                            if(!Swift.isUseDeveloperMode()){
                                ipAddressPage1.setVisibility(View.VISIBLE);
            					ipAddressPage3.setVisibility(View.VISIBLE);

                                networkNameTextPage1.setText(netInfo);
		            			networkNameTextPage1.setVisibility(View.VISIBLE);

                                networkNameTextPage2.setText(netInfo);
                                networkNameTextPage2.setVisibility(View.VISIBLE);

                                networkNameTextPage3.setText(netInfo);
                                networkNameTextPage3.setVisibility(View.VISIBLE);
                            }else{
                                networkNameText.setText(netInfo);
                                ipAddress.setVisibility(View.VISIBLE);
                                networkNameText.setVisibility(View.VISIBLE);

                                networkNameTextAuthorised.setText(netInfo);

                                ipAddressAuthorised.setVisibility(View.VISIBLE);
                                networkNameTextAuthorised.setVisibility(View.VISIBLE);
                            }
                        }

                        // An authorised client switches to the authorised pane; otherwise the
                        // running pane is shown. This re-check runs on every address update.
                        if (SecurityManager.instance().findFirstWithStatus(Client.AUTHSTATUS_AUTHORISED) != null) {
                            showStatus(STATUS_AUTHORISED);
                        } else {
                            showStatus(STATUS_RUNNING);
                        }
                    }
                }
            }
        });
    }

    public void updateAuthorisedDevice() {
        // networkNameTextPage1 acts as the "UI ready" check here, since it is only assigned once the
        // layout is set up.
        if (networkNameTextPage1 != null && Installer.isInstalled()) { // only do this if we have finished setting up the ui
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Developer builds always get the running status, even with an authorised
                    // client, because they have no authorised panes.
                    if (SecurityManager.instance().findFirstWithStatus(Client.AUTHSTATUS_AUTHORISED) != null && !Swift.isUseDeveloperMode()) {
                        showStatus(STATUS_AUTHORISED);
                    } else {
                        showStatus(STATUS_RUNNING);
                    }
                }
            });
        }
    }

    /*
     * Status is "STOPPED" if not running.
     * "RUNNING" if running (i.e. IP address present).
     */
    private synchronized void showStatus(int status) {
        switch (status) {
            case STATUS_STOPPED:
                switchLayoutToStopped();
                stopAnimation();
                break;
            case STATUS_RUNNING:
                startAnimation();
                switchLayoutToRunning();
                break;
            case STATUS_AUTHORISED:
                switchLayoutToAuthorised();
                stopAnimation();
                break;
        }
    }

    /**
     * Scrolls the named ScrollView back to its top. A missing view is ignored.
     */
    private void scrollMoveToTop(String id){
        ScrollView sv = (ScrollView) findViewIfExists(id);
        if(sv != null){
            sv.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * Shows the by-PC or by-device authorised pane, depending on
     * SecurityManager.isConnectedByPC(). It labels the pane with the first authorised client and
     * this device's name. Callers run it only after confirming that such a client exists, because
     * its name is read without a null check.
     */
    private synchronized void switchLayoutToAuthorised() {
        findViewIfExists("layout_running").setVisibility(View.GONE);
        findViewIfExists("layout_stopped").setVisibility(View.GONE);

        String clientName;
        TextView tv;
        if (SecurityManager.isConnectedByPC()) {
            findViewIfExists("layout_authorised_by_device").setVisibility(View.GONE);
            findViewIfExists("layout_authorised_by_pc").setVisibility(View.VISIBLE);
            tv = (TextView)findViewIfExists("connected_by_pc_text");
        } else {
            findViewIfExists("layout_authorised_by_pc").setVisibility(View.GONE);
            findViewIfExists("layout_authorised_by_device").setVisibility(View.VISIBLE);
            tv = (TextView)findViewIfExists("connected_by_device_text");
        }
        Client c = SecurityManager.instance().findFirstWithStatus(Client.AUTHSTATUS_AUTHORISED);
        clientName = c.machineName();
        // An empty machine name starts a lookup with no callback. The name is read again straight
        // away, and if it is still empty the client's display name is used for this draw.
        if (TextUtils.isEmpty(clientName)) { // no machine name yet, look it up
            c.lookupMachineName(null);
        }
        clientName = c.machineName();
        if (TextUtils.isEmpty(clientName)) { clientName = c.displayName(); }
        tv.setText(String.format(Swift.getString("ka_connected_devices"), clientName, SystemStatePlugin.getDeviceName()));
    }

    private synchronized void switchLayoutToRunning() {
        // The stopped pane is scrolled to the top before it is hidden, so it reopens at the top.
        // Each pane view is looked up twice, and missing views are skipped.
        scrollMoveToTop("main_stopped");

        if(findViewIfExists("layout_running") != null){
        	findViewIfExists("layout_running").setVisibility(View.VISIBLE);
        }
        if(findViewIfExists("layout_stopped") != null){
        	findViewIfExists("layout_stopped").setVisibility(View.GONE);
        }
        if(findViewIfExists("layout_authorised_by_pc") != null){
        	findViewIfExists("layout_authorised_by_pc").setVisibility(View.GONE);
        }
        if(findViewIfExists("layout_authorised_by_device") != null){
        	findViewIfExists("layout_authorised_by_device").setVisibility(View.GONE);
        }
    }

    private synchronized void switchLayoutToStopped() {
        // The three running pages are scrolled to the top and the pager returns to page 0, so the
        // next running state opens on the first page.
        scrollMoveToTop("main_running_page1");
        scrollMoveToTop("main_running_page2");
        scrollMoveToTop("main_running_page3");

        if(findViewIfExists("layout_stopped") != null){
        	findViewIfExists("layout_stopped").setVisibility(View.VISIBLE);
        }
        if(findViewIfExists("layout_running") != null){
        	findViewIfExists("layout_running").setVisibility(View.GONE);
        }
        if(findViewIfExists("layout_authorised_by_pc") != null){
        	findViewIfExists("layout_authorised_by_pc").setVisibility(View.GONE);
        }
        if(findViewIfExists("layout_authorised_by_device") != null){
        	findViewIfExists("layout_authorised_by_device").setVisibility(View.GONE);
        }

        if(viewPager != null){
            viewPager.setCurrentItem(0);
        }
    }

    private void showWaitingHelpInStopped(boolean b) {
    }

    private void startAnimation() {
    }

    private void stopAnimation() {
    }

    /**
     * Message for the restart-network dialog. showRestartNetwork fills it before calling
     * showDialog, and both onCreateDialog and onPrepareDialog read it, so it must be set first.
     */
    private String popupRestartNetworkMsg;
    /**
     * Device model string. showRestartNetwork checks its suffix against three model codes to
     * choose a different wording for the hotspot prompt.
     */
    private String model = Build.MODEL;

    /**
     * With b true in non-developer builds, this builds the restart message for the interface type
     * and shows the restart dialog unless it is already on screen. With b false it dismisses that
     * dialog if showing. Developer builds instead post a change that shows or hides the restart
     * label and button, naming the interface when shown.
     */
    private void showRestartNetwork (final boolean b, final NetworkInterface ni) {
        if (b) {
            if (!Swift.isUseDeveloperMode()) {
                // For a hotspot interface on one of the three listed models the mobile access
                // point wording is used; other hotspots get the Wi-Fi hotspot wording, and plain
                // Wi-Fi gets its own wording. Every message passes through MarketSpecificModifier.
                if(ni.isHotspot()){
                	if (model.endsWith("I9000") || model.endsWith("M110S") || model.endsWith("M220L")) {
                		popupRestartNetworkMsg=MarketSpecificModifier.getInstance().modifyString(getResources().getString(
                        R.string.ka_restart_mobile_ap));
                	} else {
	                    popupRestartNetworkMsg=MarketSpecificModifier.getInstance().modifyString(getResources().getString(
	                            R.string.ka_restart_wifi_hotspot));
                	}
                }else{
                    popupRestartNetworkMsg=MarketSpecificModifier.getInstance().modifyString(getResources().getString(
                    R.string.ka_restart_wifi));
                }

                if(Swift.isUsingCustomDialog()){
                	// The dialog reference is stored only in onPrepareDialog, so it is null before
                	// the first show. The isShowing check keeps a repeated prompt from stacking
                	// another showDialog call while the dialog is already visible.
                	if (popupRestartNetworkDialog == null || (popupRestartNetworkDialog != null && !popupRestartNetworkDialog.isShowing())) {
                		showDialog(RESTART_NETWORK_DIALOG);
                	}
                }else{
                	if(defaultPopupRestartNetworkDialog == null || (defaultPopupRestartNetworkDialog != null && !defaultPopupRestartNetworkDialog.isShowing())){
                		showDialog(RESTART_NETWORK_DIALOG);
                	}
                }


            }
        } else {
        	if(Swift.isUsingCustomDialog()){
	        	if (popupRestartNetworkDialog != null && popupRestartNetworkDialog.isShowing()) {
	        		dismissDialog(RESTART_NETWORK_DIALOG);
	        	}
        	}else{
	        	if (defaultPopupRestartNetworkDialog != null && defaultPopupRestartNetworkDialog.isShowing()) {
	        		dismissDialog(RESTART_NETWORK_DIALOG);
	        	}
        	}
        }

        if (Swift.isUseDeveloperMode())
		{
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (b) {
                        restartNetworkButton.setText(String.format(getResources().getString(
                                R.string.sw_restart), ni.getDisplayName()));
                        restartNetworkText.setVisibility(View.VISIBLE);
                        restartNetworkButton.setVisibility(View.VISIBLE);
                    } else {
                        restartNetworkText.setVisibility(View.INVISIBLE);
                        restartNetworkButton.setVisibility(View.INVISIBLE);
                    }

                }
            });
		}
    }

    /**
     * Static, so it can be called without an activity reference. It only records the name; the
     * denial dialog appears on the next window focus gain, and its OK button clears the name.
     */
    public static void showAccessDenialInfoDialog(String deviceName) {
        accessDenialInfoDialogDeviceName = deviceName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v(TAGNAME, "Moving applet to back of activity stack instead of destroying it");
            moveTaskToBack(true);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The platform scan dialog built for EASY_CONNECTION_SCAN_DIALOG. The scan layout helpers and
     * the list-view lookups read it when custom dialogs are off.
     */
    private AlertDialog defaultDialog;
    private KiesAirCustomDialog popupRestartNetworkDialog=null;
    private AlertDialog defaultPopupRestartNetworkDialog=null;

    @Override
    protected Dialog onCreateDialog(final int id) {
        if(Swift.isUsingCustomDialog()){
            return createKiesAirCustomDialog(id);
        }else{
            return createDefaultDialog(id);
        }
    }

    /**
     * Builds platform AlertDialogs for the managed dialog ids. Text that changes between shows,
     * such as interface names, client details and denial messages, is filled later in
     * prepareDefaultDialog.
     */
    private AlertDialog createDefaultDialog(final int id){
        AlertDialog alertDialog = null;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case START_NETWORK_DIALOG:
            case START_NETWORK_ONLY_DIALOG:
                final int dialogId = id;
                builder.setTitle(getResources().getString(R.string.ka_connect_to_network));
                // Choices are the display names of NetworkInterface.getList(). The loop moves the
                // Wi-Fi entry to the front by swapping it with the first item. For example [A, W,
                // B] with W the Wi-Fi name becomes [W, A, B].
                final NetworkInterface[] networks = NetworkInterface.getList();
                int i = 0;
                final CharSequence[] choices = new CharSequence[networks.length];
                if (networks.length != 0) {
                    for (NetworkInterface ni : networks) {
                        choices[i++] = ni.getDisplayName();
                    }
                    // move WiFi to top of list
                    for (int j = 0; j < choices.length; j++) {
                        if (choices[j].equals(WifiNetworkInterface.getWiFiDisplayName())) {
                            choices[j] = choices[0];
                            choices[0] = WifiNetworkInterface.getWiFiDisplayName();
                        }
                    }
                }

                // A single OK dialog naming choices[0] replaces the list when there is exactly one
                // network, or when the sale code is "BST" or "VMU". With that sale code and
                // several networks, only the first choice, Wi-Fi if present, is offered.
                if (networks.length == 1 || Swift.getSaleCode().equalsIgnoreCase("BST") || Swift.getSaleCode().equalsIgnoreCase("VMU")) { // No list. Use simple dialog
                    builder.setTitle(getResources().getString(R.string.ka_connect_to_network));
                    builder.setMessage(MarketSpecificModifier.getInstance().modifyString(String.format(getResources().getString(R.string.ka_enable_network), choices[0])));
                    builder.setPositiveButton(getResources().getString(R.string.ka_ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                        	// The network-only dialog reports its choice with
                        	// NETWORK_ONLY_SELECTED_EVENT. The normal start dialog sends
                        	// NETWORK_CHOSEN_EVENT, and sends nothing while external storage is
                        	// shared with a USB host.
                        	if (dialogId==START_NETWORK_ONLY_DIALOG) {
                        		Intent intent = new Intent(NETWORK_ONLY_SELECTED_EVENT);
                        		intent.putExtra("name", choices[0].toString());
                        		sendBroadcast(intent);
                        	} else {
                        		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
                        			Intent intent = new Intent(NETWORK_CHOSEN_EVENT);
                        			intent.putExtra(EXTRA_NAME, choices[0].toString());
                        			sendBroadcast(intent);
                        		}
                        	}
                        }
                    });
                } else {
                    builder.setItems(choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                        	if (dialogId==START_NETWORK_ONLY_DIALOG) {
                        		Intent intent = new Intent(NETWORK_ONLY_SELECTED_EVENT);
                        		intent.putExtra("name", choices[item].toString());
                                sendBroadcast(intent);
                        	} else {
                        		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
                        			Intent intent = new Intent(NETWORK_CHOSEN_EVENT);
                        			intent.putExtra(EXTRA_NAME, choices[item].toString());
                        			sendBroadcast(intent);
                        		}
                        	}
                            dialog.dismiss();
                        }
                    });

                    // Cancel shows the choose-network notice before cancelling this dialog, so the
                    // user is told a network is needed.
                    builder.setCancelable(true)
                            .setNegativeButton(getResources().getString(R.string.ka_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    showDialog(CHOOSE_NETWORK_DIALOG);
                                    dialog.cancel();
                                }
                            });

                }

                if(!Swift.isUseDeveloperMode()){

                    // In non-developer builds the back key behaves like Cancel. It shows the
                    // choose-network notice, dismisses whichever start dialog this is, and
                    // consumes the key. Other keys pass through.
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
                            boolean isDown = false;

                            if (keyCode == KeyEvent.KEYCODE_BACK){
                                showDialog(CHOOSE_NETWORK_DIALOG);
                                if (id==START_NETWORK_DIALOG) {
                                    dismissDialog(START_NETWORK_DIALOG);
                                }else{
                                    dismissDialog(START_NETWORK_ONLY_DIALOG);
                                }
                                isDown = true;
                            }

                            return isDown;
                        }
                    });

                }else{
                    builder.setNegativeButton(getResources().getString(R.string.ka_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    if(!Swift.isUseDeveloperMode()){
                                        showDialog(CHOOSE_NETWORK_DIALOG);
                                    }
                                    setButtonEnabled(true);
                                }
                            });
                        }
                    });
                    // In developer builds, cancelling re-enables the toggle on the handler thread,
                    // so the toggle disabled by the click does not stay greyed out.
                    builder.setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    setButtonEnabled(true);
                                }
                            });
                        }
                    });

                    if(Swift.isUseDeveloperMode()){
                        // Developer-only skip button. It sends NETWORK_CHOSEN_EVENT with no name
                        // extra.
                        builder.setNeutralButton(getResources().getString(R.string.sw_skip), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(AppletActivity.NETWORK_CHOSEN_EVENT);
                                sendBroadcast(intent);
                            }
                        });
                    }
                }
                alertDialog = builder.create();
                break;

            case STOP_NETWORK_DIALOG:
                // The message is filled from interfaceName in onPrepareDialog. The neutral button,
                // labelled cancel, broadcasts LEAVENETWORK_EVENT; OK broadcasts STOPNETWORK_EVENT.
                builder.setTitle(getResources().getString(R.string.ka_stop_network));
                builder.setMessage("");

                builder.setNeutralButton(getResources().getString(R.string.ka_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendBroadcast(new Intent(LEAVENETWORK_EVENT));
                    }
                });

                builder.setPositiveButton(getResources().getString(R.string.ka_ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendBroadcast(new Intent(STOPNETWORK_EVENT));
                    }
                });

                alertDialog = builder.create();
                break;

            case CHOOSE_NETWORK_DIALOG:
                builder.setTitle(getResources().getString(R.string.ka_connect_to_network));
                // The message comes from a string looked up by name and is left out if that
                // resource is missing. Any way of cancelling, including OK and back, ends in the
                // cancel listener.
                String choose_a_network_message = Swift.getString("ka_must_choose_a_network");
                if (choose_a_network_message != null) {
                    builder.setMessage(choose_a_network_message);
                }
                builder.setCancelable(true)
                        .setNegativeButton(getResources().getString(R.string.ka_ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder.setOnCancelListener(new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Every cancel of the notice broadcasts DISMISS_START_NETWORK_EVENT.
                        sendBroadcast(new Intent(DISMISS_START_NETWORK_EVENT));
                        dialog.dismiss();
                    }
                });

                alertDialog = builder.create();
                break;

            case FORGET_DEVICE_DIALOG:
                // The title and message are replaced in prepareDefaultDialog from deviceName and
                // currentNetworkName.
                builder.setTitle(deviceName);
                builder.setMessage("");
                builder.setIcon(android.R.drawable.ic_dialog_info);

                    builder.setCancelable(true)
                            .setNegativeButton(getResources().getString(R.string.ka_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.setPositiveButton(getResources().getString(R.string.ka_stop_access), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                alertDialog = builder.create();
                break;
            case SHUTDOWN_TIMEOUT_DIALOG:
                // Not cancelable, so the only way out is OK, which shuts down the active upload
                // server connections.
                builder.setTitle(getResources().getString(R.string.ka_app_name));
                builder.setMessage(Swift.getString("ka_inactivity_timeout"));
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.ka_ok_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                UploadServer.getInstance().shutdownActiveConnections();
                            }
                        }
                );
                alertDialog = builder.create();
                break;

            case AUTH_REQUEST_DIALOG:
                // Built only when the native server is running and a client with status 1 exists.
                // Otherwise alertDialog stays null and nothing is shown.
                Client c = SecurityManager.instance().findFirstWithStatus(1);
                if (new WebServerJNI().isRunning() && c != null) {
                    inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View tview;
                    if(Swift.isHoloLightThemeNeeded()){
                        tview = inflater.inflate(findIdIfExist("access_request_holo_light_default", "layout"), null);
                    }else if(Swift.isUseDeveloperMode()){
                        tview = inflater.inflate(R.layout.access_request, null);
                    }else{
                        tview = inflater.inflate(findIdIfExist("access_request_default", "layout"), null);
                    }
                    builder.setTitle(R.string.ka_access_request);
                    authPopupDeviceName = (TextView) tview.findViewById(R.id.device_name);
                    authPopupPIN = (TextView) tview.findViewById(findIdIfExist("pin", "id"));
                    authAlwaysAllowed = (CheckBox) tview.findViewById(findIdIfExist("always_allow", "id"));
                    authAlwaysAllowed.setChecked(false);
                    // The touch listener consumes every touch, so the checkbox's own click
                    // handling never runs. The box toggles only on ACTION_UP here and plays the
                    // click sound itself.
                    authAlwaysAllowed.setOnTouchListener(new OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                authAlwaysAllowed.setPressed(true);
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                authAlwaysAllowed.setPressed(false);
                                authAlwaysAllowed.setChecked(!(authAlwaysAllowed.isChecked()));
                                authAlwaysAllowed.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                            }
                            return true;
                        }
                    });
                    builder.setCancelable(false);
                    // The client is fetched again at click time rather than captured at build
                    // time. It is given status -1, the pending decision is refused, and its name
                    // is queued for the denial notice shown on the next focus gain.
                    builder.setNegativeButton(R.string.ka_deny, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SecurityManager sm = SecurityManager.instance();
                            Client c = sm.findFirstWithStatus(1);
                            if (c != null) {
                                c.setAuthStatus(-1);
                                sm.makeDecisionOnPendingClient(c.clientId(), false);
                                showAccessDenialInfoDialog(c.displayName());
                            }
                        }
                    });
                    builder.setCancelable(false);

                    alertDialog = builder.create();
                    if(Swift.isHoloLightThemeNeeded()){
                    	tview.setBackgroundColor(Color.WHITE);
                    }
                    // The custom view is set with zero spacing on every side, so it fills the
                    // dialog's content area.
                    alertDialog.setView(tview, 0, 0, 0, 0);
                    break;
                }
                break;

            case ACCESS_DENIAL_INFO_DIALOG:
                builder.setTitle(getResources().getString(R.string.ka_deny_access));
                builder.setCancelable(false);
                builder.setNegativeButton(getResources().getString(R.string.ka_ok_button),
                        new DialogInterface.OnClickListener() {
                            // OK clears the in-progress flag and runs the pending-client check, so
                            // a further waiting client gets its own request dialog. The queued
                            // name is cleared last.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                AppletActivity.isAccessRequestInProgress = false;
                                showAuthRequestIfNeeded();
                                accessDenialInfoDialogDeviceName = null;
                            }
                        });

                // For holo light the text sits in a custom view. prepareDefaultDialog writes the
                // device name into its "deny_message" view instead of calling setMessage.
                if(Swift.isHoloLightThemeNeeded()){
                	inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                	View accessDenialView;
	                accessDenialView = inflater.inflate(findIdIfExist("access_denial", "layout"), null);
	                alertDialog = builder.create();
	                alertDialog.setView(accessDenialView, 0, 0, 0, 0);
                }else{
                	builder.setMessage("");
                	alertDialog = builder.create();
                }
                break;

            case STOP_DEVICE_INFO_DIALOG:
                builder.setTitle(getResources().getString(R.string.ka_deny_access));
                builder.setMessage("");
                builder.setCancelable(false);
                builder.setNegativeButton(getResources().getString(R.string.ka_ok_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                AppletActivity.isAccessRequestInProgress = false;
                                showAuthRequestIfNeeded();
                            }
                        });
                alertDialog = builder.create();
                break;

            case ABOUT_EASY_CONNECTION_BY_ONLY_MOTION_DIALOG:
            case ABOUT_EASY_CONNECTION_BY_ONLY_ANDROID_BEAM_DIALOG:
            case ABOUT_EASY_CONNECTION_BY_MOTION_AND_ANDROID_BEAM_DIALOG: {
                // One builder case serves all three easy-connection help ids. The nested switch
                // picks the title, description and image; the rest of the view setup is shared.
                alertDialog = new AlertDialog.Builder(this).create();
                final View easyConnectionHelpView = inflater.inflate(findIdIfExist("dialog_about_easy_connection_default", "layout"), null);

                TextView easyConnectionBySBeamDescription = (TextView)easyConnectionHelpView.findViewById(findIdIfExist("easy_connection_by_sbeam_description", "id"));
                TextView easyConnectionBySBeamDescription2 = (TextView)easyConnectionHelpView.findViewById(findIdIfExist("easy_connection_by_sbeam_description_2", "id"));
                TextView txtCheckBox = (TextView)easyConnectionHelpView.findViewById(findIdIfExist("do_not_ask_again", "id"));
                ImageView image = (ImageView)easyConnectionHelpView.findViewById(findIdIfExist("easy_connection_dialog_image", "id"));

                final String imageID;
                switch (id) {
                    case ABOUT_EASY_CONNECTION_BY_ONLY_MOTION_DIALOG:
                        alertDialog.setTitle(getString(R.string.ka_easy_conncetion_motion));
                        easyConnectionBySBeamDescription.setText(R.string.ka_easy_connection_available_motion);
                        imageID = "kiesair_popup_img_02";
                        break;

                    case ABOUT_EASY_CONNECTION_BY_ONLY_ANDROID_BEAM_DIALOG:
                        alertDialog.setTitle(getString(R.string.ka_easy_conncetion_android_beam));
                        easyConnectionBySBeamDescription.setText(R.string.ka_easy_connection_available_android_beam);
                        imageID = "kiesair_popup_img_01";
                        break;

                    case ABOUT_EASY_CONNECTION_BY_MOTION_AND_ANDROID_BEAM_DIALOG:
                        alertDialog.setTitle(getString(R.string.ka_easy_connection_via_motion_android_beam));
                        easyConnectionBySBeamDescription.setText(R.string.ka_easy_connection_available_motion_android_beam);
                        imageID = "kiesair_popup_img_03";
                        break;

                    default:
                        imageID = "kiesair_popup_img_02";
                        break;
                }

                // The image is a drawable looked up by name. For example the motion-only id uses
                // "kiesair_popup_img_02".
                int imageResID = findIdIfExist(imageID, "drawable");

                alertDialog.setView(easyConnectionHelpView,0,0,0,0);
                image.setBackgroundResource(imageResID);

                final CheckBox checkBox = (CheckBox) easyConnectionHelpView.findViewById(findIdIfExist("do_not_ask", "id"));
                // The checkbox reflects the stored "do not ask again" preference.
                // showEasyConnectIntro reads the same key and shows no intro while it is true.
                checkBox.setChecked(Swift.getSharedPrefs().getBoolean(doNotAskAgain, false));
                checkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Swift.getSharedPrefs().edit().putBoolean(doNotAskAgain, checkBox.isChecked()).commit();
                    }
                });

                // touching the check box text toggles the check box
                TextView checkBoxText = (TextView)easyConnectionHelpView.findViewById(R.id.do_not_ask_again);
                // Touching the label drives the checkbox and consumes the event. The preference is
                // written on every touch event, not only on the one that toggles.
                checkBoxText.setOnTouchListener(new OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            checkBox.setPressed(true);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            checkBox.setPressed(false);
                            checkBox.setChecked(!(checkBox.isChecked()));
                            checkBox.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                        }

                        Swift.getSharedPrefs().edit().putBoolean(doNotAskAgain, checkBox.isChecked()).commit();

                        return true; }
                });

                alertDialog.setCancelable(true);
                alertDialog.setButton(AlertDialog.BUTTON1, getResources().getString(R.string.ka_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if(Swift.isHoloLightThemeNeeded()){
                    easyConnectionBySBeamDescription.setTextColor(getResources().getColor(findIdIfExist("popup_about_easy_connect_help_text_color_light", "color")));
                    easyConnectionBySBeamDescription2.setTextColor(getResources().getColor(findIdIfExist("popup_about_easy_connect_help_text_color_light", "color")));
                    txtCheckBox.setTextColor(getResources().getColor(findIdIfExist("popup_about_easy_connect_help_text_color_light", "color")));
                }else{
                    easyConnectionBySBeamDescription.setTextColor(getResources().getColor(findIdIfExist("popup_about_easy_connect_help_text_color_dark", "color")));
                    easyConnectionBySBeamDescription2.setTextColor(getResources().getColor(findIdIfExist("popup_about_easy_connect_help_text_color_dark", "color")));
                    txtCheckBox.setTextColor(getResources().getColor(findIdIfExist("popup_about_easy_connect_help_text_color_dark", "color")));
                }

            }
                break;

            // Builds the scan dialog. The holo-light variant chooses its layout by API level.
            // Cancel and back stop an unfinished scan and resume shake listening, while the
            // refresh button's real handler is attached in onShow.
            case EASY_CONNECTION_SCAN_DIALOG: // starting point of scan dialog.
            	// Local copy that shadows the class field of the same name. It holds the same API
            	// level.
            	int sdkVersion = Build.VERSION.SDK_INT;
            	if(Swift.isHoloLightThemeNeeded()){
                    alertDialog = new AlertDialog.Builder(this).create();
                    View scanKiesAirServerView;
                    if(sdkVersion >= 14){
                    	scanKiesAirServerView = inflater.inflate(getResources().getIdentifier("dialog_scan_server_holo_light",
                    			"layout", getApplicationContext().getPackageName()), null);
                    }else{
                    	scanKiesAirServerView = inflater.inflate(getResources().getIdentifier("dialog_scan_server",
                				"layout", getApplicationContext().getPackageName()) , null);
                    }
                    // Holo light pads the view by one pixel on the left and right; the other
                    // variant uses no spacing.
                    alertDialog.setView(scanKiesAirServerView,1,0,1,0);
            	}else{
            		alertDialog = new AlertDialog.Builder(this).create();
                    View scanKiesAirServerView = inflater.inflate(getResources().getIdentifier("dialog_scan_server",
                    		"layout", getApplicationContext().getPackageName()) , null);
                    alertDialog.setView(scanKiesAirServerView,0,0,0,0);
            	}
                alertDialog.setInverseBackgroundForced(true);
                alertDialog.setTitle(R.string.ka_scan_kies_air_server);
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ka_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(scanTask!=null) {
                            if(scanTask.getStatus()!=AsyncTask.Status.FINISHED){
                                scanTask.cancel(true);
                            }
                        }
                        if (MotionShakeManager.isShakingEnabled()) {
                            MotionShakeManager.startListening();
                        }
                    }
                });
                // An AlertDialog button listener always dismisses the dialog after it runs. The
                // placeholder only creates the button; onShow attaches a view click listener that
                // replaces this behaviour and keeps the dialog open.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ka_refresh), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Overridden in onShowListener
                    }
                });
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean result = true;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            if (scanTask != null) {
                                if(scanTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    scanTask.cancel(true);
                                }
                            }
                            if (MotionShakeManager.isShakingEnabled()) {
                                MotionShakeManager.startListening();
                            }
                        } else {
                            result = false;
                        }
                        return result;
                    }
                });
                // Runs on each show. It makes the refresh button start a new scan when none is
                // active, or cancel the active one. It then reattaches any existing task to this
                // activity and list and restores the matching layout. With no task it dismisses
                // the dialog instead of starting a scan.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if(defaultDialog != null){
                            defaultDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if( scanTask == null
                                            || (scanTask != null
                                            && (scanTask.getStatus()==AsyncTask.Status.FINISHED
                                            || scanTask.isCancelled()))) {
                                        scanTask = new ScanKiesAirTask(AppletActivity.this);
                                        scanTask.setListView((ListView)defaultDialog.findViewById(R.id.list));
                                        scanTask.execute();
                                    } else {
                                        scanTask.cancel(true);
                                    }
                                }
                            });
                        }

                        if (scanTask != null) {
                            scanTask.attach(AppletActivity.this);
                            scanTask.setListView((ListView)defaultDialog.findViewById(R.id.list));
                            scanTask.updateListView();

                            // An unfinished scan that has not been cancelled shows the scanning
                            // layout. A finished or cancelled one shows results using the task's
                            // progress count. Shake listening stops while the dialog is up, so a
                            // shake cannot start a second scan.
                            if (scanTask.getStatus() != AsyncTask.Status.FINISHED
                                    && !scanTask.isCancelled()) {
                                setLayoutOnPreExecute();
                            } else {
                                setLayoutOnPostExecute(scanTask.getProgress());
                            }
                            if (MotionShakeManager.isShakingEnabled()) {
                                MotionShakeManager.stopListening();
                            }
                        } else {
                            Log.v(TAGNAME, "AsyncTask is destoryed");
                            if(defaultDialog != null) {
                                Log.v(TAGNAME, "Closing the current dialog rather than starting a new scan again");
                                dismissDialog(EASY_CONNECTION_SCAN_DIALOG);
                            } else {
                                Log.v(TAGNAME, "No dialog to close");
                            }
                        }
                    }
                });
                // Not cancelable, so only the buttons and the back-key handler close it, and each
                // of those stops the scan first.
                alertDialog.setCancelable(false);
                // Stored so the scan layout helpers and the list lookups can reach the dialog.
                defaultDialog = alertDialog;
                break;

            case RESTART_NETWORK_DIALOG :
                // Yes broadcasts RESTARTNETWORK_EVENT. No broadcasts SwiftService.STOP_EVENT. The
                // dialog is not cancelable, so one of the two must be chosen.
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(R.string.ka_restart_network_text);
                builder.setMessage(popupRestartNetworkMsg);

                builder.setPositiveButton(getResources().getString(R.string.ka_yes_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendBroadcast(new Intent(AppletActivity.RESTARTNETWORK_EVENT));
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.ka_no_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendBroadcast(new Intent(SwiftService.STOP_EVENT));
                        dialog.cancel();
                    }
                });
                builder.setCancelable(false);

                alertDialog = builder.create();
                break;

            default:
                alertDialog = null;
        }
        return alertDialog;
    }

    /**
     * The custom scan dialog. createKiesAirCustomDialog declares a local variable with the same
     * name, which is why that method writes this field through this.dialog and
     * AppletActivity.this.dialog.
     */
    private KiesAirCustomDialog dialog=null;

    /**
     * Custom counterpart of createDefaultDialog. The single-choice form depends only on there
     * being exactly one network, with no sale-code rule. The forget-device id gets an untitled
     * themed dialog. An auth request with no running server or waiting client returns null. The
     * scan dialog's toggle is button index 4.
     */
    private KiesAirCustomDialog createKiesAirCustomDialog(final int id){
        KiesAirCustomDialog dialog;
        if(Swift.isHoloLightThemeNeeded()){
            dialog = new KiesAirCustomDialog(this, ThemeInterface.KIESAIR_DIALOG_LIGHT_THEME);
        }else{
            dialog = new KiesAirCustomDialog(this, ThemeInterface.KIESAIR_DIALOG_DARK_THEME);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View tview;
        switch (id) {
            case START_NETWORK_DIALOG:
            case START_NETWORK_ONLY_DIALOG:
                final int dialogId = id;
                dialog.setTitle(getResources().getString(R.string.ka_connect_to_network));
                final NetworkInterface[] networks = NetworkInterface.getList();
                int i = 0;
                final CharSequence[] choices = new CharSequence[networks.length];
                if (networks.length != 0) {
                    for (NetworkInterface ni : networks) {
                        choices[i++] = ni.getDisplayName();
                    }
                    // move WiFi to top of list
                    for (int j = 0; j < choices.length; j++) {
                        if (choices[j].equals(WifiNetworkInterface.getWiFiDisplayName())) {
                            choices[j] = choices[0];
                            choices[0] = WifiNetworkInterface.getWiFiDisplayName();
                        }
                    }
                }

                // Exactly one network gets a single OK dialog naming it. Two or more get a
                // pickable list with a Cancel button.
                if (networks.length == 1) { // No list. Use simple dialog
                    dialog.setTitle(getResources().getString(R.string.ka_connect_to_network));
                    dialog.setMessage(MarketSpecificModifier.getInstance().modifyString(String.format(getResources().getString(R.string.ka_enable_network), choices[0])));
                    dialog.setPositiveButton(getResources().getString(R.string.ka_ok_button), new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(KiesAirCustomDialog dialog, int item) {
                            if (dialogId==START_NETWORK_ONLY_DIALOG) {
                                Intent intent = new Intent(NETWORK_ONLY_SELECTED_EVENT);
                                intent.putExtra(EXTRA_NAME, choices[0].toString());
                                sendBroadcast(intent);
                            } else {
                                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
                                    Intent intent = new Intent(NETWORK_CHOSEN_EVENT);
                                    intent.putExtra(EXTRA_NAME, choices[0].toString());
                                    sendBroadcast(intent);
                                }
                            }
                        }
                    });
                } else {
                    dialog.setItems(choices, new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(KiesAirCustomDialog dialog, int item) {
                            if (dialogId==START_NETWORK_ONLY_DIALOG) {
                                Intent intent = new Intent(NETWORK_ONLY_SELECTED_EVENT);
                                intent.putExtra(EXTRA_NAME, choices[item].toString());
                                sendBroadcast(intent);
                            } else {
                                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
                                    Intent intent = new Intent(NETWORK_CHOSEN_EVENT);
                                    intent.putExtra(EXTRA_NAME, choices[item].toString());
                                    sendBroadcast(intent);
                                }
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.setCancelable(true);
                    dialog.setNegativeButton(getResources().getString(R.string.ka_cancel), new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(KiesAirCustomDialog dialog, int id) {
                            showDialog(CHOOSE_NETWORK_DIALOG);
                            dialog.cancel();
                        }
                    });

                }

                if(!Swift.isUseDeveloperMode()){
                    // In non-developer builds the back key shows the choose-network notice and
                    // dismisses whichever start dialog is open, consuming the key.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
                            boolean isDown = false;

                            if (keyCode == KeyEvent.KEYCODE_BACK){
                                showDialog(CHOOSE_NETWORK_DIALOG);

                                if (dialogId==START_NETWORK_DIALOG) {
                                    dismissDialog(START_NETWORK_DIALOG);
                                }else{
                                    dismissDialog(START_NETWORK_ONLY_DIALOG);
                                }

                                isDown = true;
                            }

                            return isDown;
                        }
                    });

                }else{
                    dialog.setNegativeButton(getResources().getString(R.string.ka_cancel), new KiesAirCustomDialog.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(KiesAirCustomDialog dialog, int which) {
                            getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    if(!Swift.isUseDeveloperMode()){
                                        showDialog(CHOOSE_NETWORK_DIALOG);
                                    }
                                    setButtonEnabled(true);
                                }
                            });
                        }
                    });
                    // Developer builds re-enable the toggle on the handler thread when the dialog
                    // is cancelled.
                    dialog.setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    setButtonEnabled(true);
                                }
                            });
                        }
                    });

                    if(Swift.isUseDeveloperMode()){
                        dialog.setNeutralButton(getResources().getString(R.string.sw_skip), new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(KiesAirCustomDialog dialog, int id) {
                                Intent intent = new Intent(AppletActivity.NETWORK_CHOSEN_EVENT);
                                sendBroadcast(intent);
                            }
                        });
                    }
                }
                break;

            case STOP_NETWORK_DIALOG:
                dialog.setTitle(getResources().getString(R.string.ka_stop_network));
                dialog.setMessage("");

                // Same broadcasts as the default stop dialog: the neutral button sends
                // LEAVENETWORK_EVENT and OK sends STOPNETWORK_EVENT.
                dialog.setNeutralButton(getResources().getString(R.string.ka_cancel), new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(KiesAirCustomDialog dialog, int id) {
                        sendBroadcast(new Intent(LEAVENETWORK_EVENT));
                    }
                });

                dialog.setPositiveButton(getResources().getString(R.string.ka_ok_button), new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(KiesAirCustomDialog dialog, int id) {
                        sendBroadcast(new Intent(STOPNETWORK_EVENT));
                    }
                });
                break;

            case CHOOSE_NETWORK_DIALOG: // "Pls check network connection"
                dialog.setTitle(getResources().getString(R.string.ka_connect_to_network));
                String choose_a_network_message = Swift.getString("ka_must_choose_a_network");
                if (choose_a_network_message != null) {
                    dialog.setMessage(choose_a_network_message);
                }
                dialog.setCancelable(true);
                dialog.setNegativeButton(getResources().getString(R.string.ka_ok_button), new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(KiesAirCustomDialog dialog, int id) {
                        dialog.cancel();
                    }
                });

                // Any cancel, including the OK button, broadcasts DISMISS_START_NETWORK_EVENT.
                dialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sendBroadcast(new Intent(DISMISS_START_NETWORK_EVENT));
                        dialog.dismiss();
                    }
                });
                break;

            case SHUTDOWN_TIMEOUT_DIALOG:
                dialog.setTitle(getResources().getString(R.string.ka_app_name));
                dialog.setMessage(Swift.getString("ka_inactivity_timeout"));
                dialog.setCancelable(false);
                dialog.setPositiveButton(getResources().getString(R.string.ka_ok_button),
                        new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(KiesAirCustomDialog dialog, int id) {
                                UploadServer.getInstance().shutdownActiveConnections();
                            }
                        }
                );
                break;

            // Only the themed shell is created. Title and message come from
            // prepareKiesairCustomDialog, and only when the "ka_trust_network" string exists.
            case FORGET_DEVICE_DIALOG:
                break;

            case ACCESS_DENIAL_INFO_DIALOG:
                // Not cancelable. OK clears the in-progress flag, checks for further pending
                // clients and then clears the queued device name.
                dialog.setTitle(getResources().getString(R.string.ka_deny_access));
                dialog.setMessage("");
                dialog.setCancelable(false);
                dialog.setNegativeButton(getResources().getString(R.string.ka_ok_button),
                        new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(KiesAirCustomDialog dialog, int id) {
                                dialog.cancel();
                                AppletActivity.isAccessRequestInProgress=false;
                                showAuthRequestIfNeeded();
                                accessDenialInfoDialogDeviceName = null;
                            }
                        });
                break;

            case STOP_DEVICE_INFO_DIALOG:
                dialog.setTitle(getResources().getString(R.string.ka_deny_access));
                dialog.setMessage("");
                dialog.setCancelable(false);
                dialog.setNegativeButton(getResources().getString(R.string.ka_ok_button),
                        new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(KiesAirCustomDialog dialog, int id) {
                                dialog.cancel();
                                AppletActivity.isAccessRequestInProgress=false;
                                showAuthRequestIfNeeded();
                            }
                        });
                break;

            case ABOUT_EASY_CONNECTION_BY_ONLY_MOTION_DIALOG:
            case ABOUT_EASY_CONNECTION_BY_ONLY_ANDROID_BEAM_DIALOG:
            case ABOUT_EASY_CONNECTION_BY_MOTION_AND_ANDROID_BEAM_DIALOG: {
            	// reflashDialogMargin is called before getContentLayoutWidthMargin is read. The
            	// returned width becomes the left and right margin of both descriptions and the
            	// "do not ask" row.
            	View easyConnectionDialogHelpView = inflater.inflate(findIdIfExist("dialog_about_easy_connection", "layout"), null);
                TextView easyConnectionBySBeamDescription = (TextView)easyConnectionDialogHelpView.findViewById(findIdIfExist("easy_connection_by_sbeam_description", "id"));
                TextView easyConnectionBySBeamDescription2 = (TextView)easyConnectionDialogHelpView.findViewById(findIdIfExist("easy_connection_by_sbeam_description_2", "id"));
                RelativeLayout layoutDoNotAsk = (RelativeLayout)easyConnectionDialogHelpView.findViewById(findIdIfExist("layout_do_not_ask", "id"));
                dialog.reflashDialogMargin();
                int sideMargin = dialog.getContentLayoutWidthMargin();

                ViewGroup.MarginLayoutParams descriptionMarginParams = (ViewGroup.MarginLayoutParams) easyConnectionBySBeamDescription.getLayoutParams();
                ViewGroup.MarginLayoutParams descriptionMarginParams2 = (ViewGroup.MarginLayoutParams) easyConnectionBySBeamDescription2.getLayoutParams();
                ViewGroup.MarginLayoutParams layoutDoNotAskMarginParams = (ViewGroup.MarginLayoutParams) layoutDoNotAsk.getLayoutParams();

                layoutDoNotAskMarginParams.leftMargin = sideMargin;
                descriptionMarginParams2.leftMargin = sideMargin;
                descriptionMarginParams.leftMargin = sideMargin;

                layoutDoNotAskMarginParams.rightMargin = sideMargin;
                descriptionMarginParams2.rightMargin = sideMargin;
                descriptionMarginParams.rightMargin = sideMargin;

                ImageView image = (ImageView)easyConnectionDialogHelpView.findViewById(findIdIfExist("easy_connection_dialog_image", "id"));

                String imageID;
                // The default branch covers the motion-only id. The other two ids set their own
                // title, description and image name.
                switch (id) {
                    case ABOUT_EASY_CONNECTION_BY_ONLY_ANDROID_BEAM_DIALOG:
                        dialog.setTitle(getString(R.string.ka_easy_conncetion_android_beam));
                        easyConnectionBySBeamDescription.setText(R.string.ka_easy_connection_available_android_beam);
                        imageID = "kiesair_popup_img_01";
                        break;
                    case ABOUT_EASY_CONNECTION_BY_MOTION_AND_ANDROID_BEAM_DIALOG:
                        dialog.setTitle(getString(R.string.ka_easy_connection_via_motion_android_beam));
                        easyConnectionBySBeamDescription.setText(R.string.ka_easy_connection_available_motion_android_beam);
                        imageID = "kiesair_popup_img_03";
                        break;
                    default: // ABOUT_EASY_CONNECTION_BY_ONLY_MOTION_DIALOG
                        dialog.setTitle(getString(R.string.ka_easy_conncetion_motion));
                        easyConnectionBySBeamDescription.setText(R.string.ka_easy_connection_available_motion);
                        imageID = "kiesair_popup_img_02";
                        break;
                }
                int imageResID = findIdIfExist(imageID, "drawable");

                dialog.setContentView(easyConnectionDialogHelpView);
                image.setBackgroundResource(imageResID);

                final CheckBox checkBox = (CheckBox) easyConnectionDialogHelpView.findViewById(findIdIfExist("do_not_ask", "id"));
                TextView txtCheckBox = (TextView) easyConnectionDialogHelpView.findViewById(findIdIfExist("do_not_ask_again", "id"));
                // The checkbox uses the same shared preference key as the default path. Its button
                // drawable and text colours follow the light or dark theme.
                checkBox.setChecked(Swift.getSharedPrefs().getBoolean(doNotAskAgain, false));

                if(Swift.isHoloLightThemeNeeded()){
                    easyConnectionBySBeamDescription.setTextColor(getResources().getColor(findIdIfExist("popup_about_easy_connect_help_text_color_light", "color")));
                    easyConnectionBySBeamDescription2.setTextColor(getResources().getColor(findIdIfExist("popup_about_easy_connect_help_text_color_light", "color")));
                    txtCheckBox.setTextColor(getResources().getColor(findIdIfExist("popup_about_easy_connect_help_text_color_light", "color")));
                    checkBox.setButtonDrawable(R.drawable.selector_light_check);
                }else{
                    easyConnectionBySBeamDescription.setTextColor(getResources().getColor(findIdIfExist("popup_about_easy_connect_help_text_color_dark", "color")));
                    easyConnectionBySBeamDescription2.setTextColor(getResources().getColor(findIdIfExist("popup_about_easy_connect_help_text_color_dark", "color")));
                    txtCheckBox.setTextColor(getResources().getColor(findIdIfExist("popup_about_easy_connect_help_text_color_dark", "color")));
                    checkBox.setButtonDrawable(R.drawable.selector_dark_check);
                }

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Swift.getSharedPrefs().edit().putBoolean(doNotAskAgain, checkBox.isChecked()).commit();
                    }
                });

                // touching the check box text toggles the check box
                TextView checkBoxText = (TextView)easyConnectionDialogHelpView.findViewById(R.id.do_not_ask_again);
                // Touching the text toggles the box on ACTION_UP and saves the current state on
                // every touch, matching the default dialog.
                checkBoxText.setOnTouchListener(new OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            checkBox.setPressed(true);
                        } else  if (event.getAction() == MotionEvent.ACTION_UP) {
                            checkBox.setPressed(false);
                            checkBox.setChecked(!(checkBox.isChecked()));
                            checkBox.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                        }

                        Swift.getSharedPrefs().edit().putBoolean(doNotAskAgain, checkBox.isChecked()).commit();

                        return true; }
                });

                dialog.setCancelable(true);
                // The right button with no listener is an OK button that only closes the dialog.
                dialog.setButton(KiesAirCustomDialog.DialogInterface.BUTTON_RIGHT, getResources().getString(R.string.ka_ok_button), null);
                break;
            }

            case AUTH_REQUEST_DIALOG: // "Allow access from [device name]"
                // Only built if the server is running and a client is waiting
                Client c = SecurityManager.instance().findFirstWithStatus(1);
                if (new WebServerJNI().isRunning() && c != null) {
                    inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    if(Swift.isHoloLightThemeNeeded()){
                        tview = inflater.inflate(findIdIfExist("access_request_holo_light", "layout"), null);
                    }else{
                        tview = inflater.inflate(R.layout.access_request, null);
                    }
                    dialog.setTitle(R.string.ka_access_request);

                    LinearLayout requestContentLayout = (LinearLayout) tview.findViewById(findIdIfExist("auth_request_layout", "id"));
                    // setDialogViewMargin is given the request's content layout so its margins
                    // match the dialog.
                    dialog.setDialogViewMargin(requestContentLayout);

                    authPopupDeviceName = (TextView) tview.findViewById(R.id.device_name);
                    authPopupPIN = (TextView) tview.findViewById(findIdIfExist("pin", "id"));
                    authAlwaysAllowed = (CheckBox) tview.findViewById(findIdIfExist("always_allow", "id"));
                    authAlwaysAllowed.setChecked(false);

                    if(Swift.isHoloLightThemeNeeded()){
                        authPopupDeviceName.setTextColor(getResources().getColor(findIdIfExist("popup_access_requst_allow_access_text_color_light", "color")));
                        authPopupPIN.setTextColor(getResources().getColor(findIdIfExist("popup_access_requst_allow_access_text_color_light", "color")));
                        authAlwaysAllowed.setTextColor(getResources().getColor(findIdIfExist("popup_access_requst_allow_access_text_color_light", "color")));
                        authAlwaysAllowed.setButtonDrawable(R.drawable.selector_light_check);
                    }else{
                        authPopupDeviceName.setTextColor(getResources().getColor(findIdIfExist("popup_access_requst_allow_access_text_color_dark", "color")));
                        authPopupPIN.setTextColor(getResources().getColor(findIdIfExist("popup_access_requst_allow_access_text_color_dark", "color")));
                        authAlwaysAllowed.setTextColor(getResources().getColor(findIdIfExist("popup_access_requst_allow_access_text_color_dark", "color")));
                        authAlwaysAllowed.setButtonDrawable(R.drawable.selector_dark_check);
                    }

                    // Consumes every touch and toggles on ACTION_UP, so the checkbox's own click
                    // handling never runs.
                    authAlwaysAllowed.setOnTouchListener(new OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                authAlwaysAllowed.setPressed(true);

                            } else  if (event.getAction() == MotionEvent.ACTION_UP) {
                                authAlwaysAllowed.setPressed(false);
                                authAlwaysAllowed.setChecked(!(authAlwaysAllowed.isChecked()));
                                authAlwaysAllowed.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                            }

                            return true; }
                    });

                    dialog.setCancelable(false);
                    // Deny looks up the waiting client again, gives it status -1, refuses its
                    // pending decision and queues the denial notice for the next focus gain.
                    dialog.setNegativeButton(getResources().getString(R.string.ka_deny), new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(KiesAirCustomDialog dialog, int which) {
                            SecurityManager sm = SecurityManager.instance();
                            Client c = sm.findFirstWithStatus(1);
                            if (c != null) {
                                c.setAuthStatus(-1);
                                sm.makeDecisionOnPendingClient(c.clientId(), false);
                                AppletActivity.showAccessDenialInfoDialog(c.displayName());
                            }
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.setContentView(tview);
                    break;
                }
                // With no running server or no waiting client, the dialog is discarded and null is
                // returned, so nothing is shown and creation is tried again next time.
                dialog = null;
                break;

            case EASY_CONNECTION_SCAN_DIALOG:
                ListView lv;
                // Both branches inflate the scan layout, align the "scanning" label with the
                // dialog's content margin, and set the theme's separator drawable and text colour
                // before the view is installed.
                if(Swift.isHoloLightThemeNeeded()){
                    View scanKiesAirServerView = inflater.inflate(getResources().getIdentifier("dialog_scan_server_holo_light",
                    		"layout", getApplicationContext().getPackageName()), null);

                    View v = scanKiesAirServerView.findViewById(findIdIfExist("dialog_separator", "id"));
                    lv = (ListView) scanKiesAirServerView.findViewById(findIdIfExist("list", "id"));
                    TextView tx_scanning = (TextView) scanKiesAirServerView.findViewById(findIdIfExist("scanning", "id"));
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tx_scanning.getLayoutParams();

                    dialog.reflashDialogMargin();
                    mlp.leftMargin = dialog.getContentLayoutWidthMargin();
                    tx_scanning.setTextColor(getResources().getColor(findIdIfExist("popup_scan_kies_air_server_scanning_text_color_light", "color")));
                    v.setBackgroundResource(findIdIfExist("tw_list_section_divider_holo_light", "drawable"));

                    dialog.setContentView(scanKiesAirServerView);
                }else{
                    View scanKiesAirServerView = inflater.inflate(getResources().getIdentifier("dialog_scan_server",
                    		"layout", getApplicationContext().getPackageName()) , null);

                    View v = scanKiesAirServerView.findViewById(findIdIfExist("dialog_separator", "id"));
                    lv = (ListView) scanKiesAirServerView.findViewById(findIdIfExist("list", "id"));
                    TextView tx_scanning = (TextView) scanKiesAirServerView.findViewById(findIdIfExist("scanning", "id"));
                    dialog.reflashDialogMargin();
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tx_scanning.getLayoutParams();
                    mlp.leftMargin = dialog.getContentLayoutWidthMargin();
                    tx_scanning.setTextColor(getResources().getColor(findIdIfExist("popup_scan_kies_air_server_scanning_text_color_dark", "color")));
                    v.setBackgroundResource(findIdIfExist("tw_list_section_divider_holo_dark", "drawable"));

                    dialog.setContentView(scanKiesAirServerView);
                }

                //Set list view divider
                Drawable d;
                // The list divider follows the dialog theme as KiesAirCustomDialog reports it.
                if(KiesAirCustomDialog.isDarkTheme()){
                    d = getResources().getDrawable(R.drawable.tw_list_divider_holo_dark);
                } else {
                	d = getResources().getDrawable(R.drawable.tw_popup_divider_holo_light);
                }
                lv.setDivider(d);

                dialog.setTitle(R.string.ka_scan_kies_air_server);

                // Cancel dismisses the dialog, cancels an unfinished scan and resumes shake
                // listening, the same as the back-key handler.
                dialog.setNegativeButton(getString(R.string.ka_cancel), new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(KiesAirCustomDialog dialog, int which) {
                        dialog.dismiss();
                        if(scanTask!=null) {
                            if(scanTask.getStatus()!=AsyncTask.Status.FINISHED){
                                scanTask.cancel(true);
                            }
                        }
                        if (MotionShakeManager.isShakingEnabled()) {
                            MotionShakeManager.startListening();
                        }
                    }
                });

                dialog.setPositiveButton(getString(R.string.ka_refresh), new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(KiesAirCustomDialog dialog, int which) {
                        // This gets overridden in onShowListener below
                    }
                });

                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        boolean result = true;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            if (scanTask != null) {
                                if(scanTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    scanTask.cancel(true);
                                }
                            }
                            if (MotionShakeManager.isShakingEnabled()) {
                                MotionShakeManager.startListening();
                            }
                        } else {
                            result = false;
                        }
                        return result;
                    }
                });


                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        if(AppletActivity.this.dialog != null){
                            // Button index 4 is the refresh button that setLayoutOnPreExecute and
                            // setLayoutOnPostExecute relabel. Its handler starts a scan when none
                            // is active and cancels the active one otherwise, without closing the
                            // dialog.
                            AppletActivity.this.dialog.getButton(4).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if( scanTask == null
                                            || (scanTask != null
                                            && (scanTask.getStatus()==AsyncTask.Status.FINISHED
                                            || scanTask.isCancelled()))) {
                                        scanTask = new ScanKiesAirTask(AppletActivity.this);
                                        scanTask.setListView((ListView)AppletActivity.this.dialog.findViewById(R.id.list));
                                        scanTask.execute();
                                    } else {
                                        scanTask.cancel(true);
                                    }
                                }
                            });
                        }

                        if (scanTask != null) { // background
                            scanTask.attach(AppletActivity.this);
                            scanTask.setListView((ListView)AppletActivity.this.dialog.findViewById(R.id.list));
                            scanTask.updateListView();

                            // An active scan with at least one device found shows the list. One
                            // with none yet shows the scanning layout. A finished or cancelled
                            // scan shows results for its progress count.
                            if (scanTask.getStatus() != AsyncTask.Status.FINISHED
                                    && !scanTask.isCancelled()) {
                                if (scanTask.device_size > 0) {
                                    setLayoutOnProgressUpdate();
                                } else {
                                    setLayoutOnPreExecute();
                                }
                            } else {
                                setLayoutOnPostExecute(scanTask.getProgress());
                            }
                            if (MotionShakeManager.isShakingEnabled()) {
                                MotionShakeManager.stopListening();
                            }
                        } else {
                            Log.v(TAGNAME, "AsyncTask is destoryed");
                            // With no task, the dialog is dismissed only if it is actually
                            // showing, so dismissDialog is not called for a dialog that is not up.
                            if(AppletActivity.this.dialog != null
                                    && AppletActivity.this.dialog.isShowing()) {
                                Log.v(TAGNAME, "Closing the current dialog rather than starting a new scan again");
                                dismissDialog(EASY_CONNECTION_SCAN_DIALOG);
                            } else {
                                Log.v(TAGNAME, "No dialog to close");
                            }
                        }
                    }
                });
                dialog.setCancelable(false);
                this.dialog=dialog;
                break;

            case RESTART_NETWORK_DIALOG:
                dialog.setTitle(R.string.ka_restart_network_text);

                // The message was set by showRestartNetwork before showDialog.
                // prepareKiesairCustomDialog sets it again on each show, because creation runs
                // only once.
                dialog.setMessage(popupRestartNetworkMsg);

                dialog.setPositiveButton(getResources().getString(R.string.ka_yes_button), new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(KiesAirCustomDialog dialog, int which) {
                        sendBroadcast(new Intent(AppletActivity.RESTARTNETWORK_EVENT));
                    }
                });

                dialog.setNegativeButton(getResources().getString(R.string.ka_no_button), new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(KiesAirCustomDialog dialog, int which) {
                        sendBroadcast(new Intent(SwiftService.STOP_EVENT));
                        dialog.cancel();
                    }
                });
                dialog.setCancelable(false);
                break;
            default:
                dialog=null;
        }
        return dialog;
    }

    /**
     * Runs before every show of a platform dialog and fills in what changes between shows. Ids
     * without per-show data fall through to the default branch.
     */
    private void prepareDefaultDialog(int id, Dialog dialog) {
        AlertDialog ad = (AlertDialog) dialog;
        switch (id) {
            case STOP_NETWORK_DIALOG:
                // interfaceName is set by showStopNetworkDialog immediately before the show, so
                // the message always names the interface being stopped.
                ad.setMessage(MarketSpecificModifier.getInstance().modifyString(String.format(getResources().getString(R.string.ka_switch_off_network), interfaceName)));
                break;

            // Title and message change only when the "ka_trust_network" string exists. Without it
            // the dialog keeps whatever it had.
            case FORGET_DEVICE_DIALOG: {
                String stop_device = Swift.getString("ka_trust_network");
                if (stop_device != null) {
                    ad.setMessage(String.format(stop_device, currentNetworkName));
                    ad.setTitle(deviceName);
                }
                break;
            }

            case ACCESS_DENIAL_INFO_DIALOG:
                // A null name means no denial was queued. That is logged and the message is left
                // unchanged.
                if (accessDenialInfoDialogDeviceName != null) {
                    String connection_denied_info_popup = Swift.getString("ka_connection_denied");
                    if (connection_denied_info_popup != null) {
                        if (Swift.isHoloLightThemeNeeded()) {
                            View lv = ad.findViewById(findIdIfExist("access_denial_view", "id"));
                            if (lv != null) {
                                TextView devicename_tv = (TextView) lv.findViewById(findIdIfExist("deny_message", "id"));
                                devicename_tv.setText(String.format(connection_denied_info_popup, accessDenialInfoDialogDeviceName));
                            }
                        } else {
                            ad.setMessage(String.format(connection_denied_info_popup, accessDenialInfoDialogDeviceName));
                        }
                    }
                } else {
                    Log.e(TAGNAME, "accessDenialInfoDialogDeviceName was null in onPrepareDialog");
                }
                break;

            case STOP_DEVICE_INFO_DIALOG: {
                ad.setTitle(deviceName);
                // Example: network "Home" gives "<ka_network text> : Home", two newlines, and then
                // the denial text formatted with deviceName.
                String message = Swift.getString("ka_network") + " : " + currentNetworkName + "\n\n";
                message = message + String.format(Swift.getString("ka_connection_denied"), deviceName);
                ad.setMessage(message);
                break;
            }

            case ABOUT_EASY_CONNECTION_BY_MOTION_AND_ANDROID_BEAM_DIALOG:
            case ABOUT_EASY_CONNECTION_BY_ONLY_ANDROID_BEAM_DIALOG:
            case ABOUT_EASY_CONNECTION_BY_ONLY_MOTION_DIALOG: {
                // The easy-connection text and image are set again on every show, because one
                // created dialog is reused for all three ids.
                TextView easyConnectionDescription = (TextView) ad.findViewById(findIdIfExist("easy_connection_by_sbeam_description", "id"));
                ImageView easyConnectionImage = (ImageView) ad.findViewById(findIdIfExist("easy_connection_dialog_image", "id"));
                String imageID;
                switch (id) {
                    case ABOUT_EASY_CONNECTION_BY_MOTION_AND_ANDROID_BEAM_DIALOG:
                        ad.setTitle(getString(R.string.ka_easy_connection_via_motion_android_beam));
                        easyConnectionDescription.setText(R.string.ka_easy_connection_available_motion_android_beam);
                        imageID = "kiesair_popup_img_03";
                        break;
                    case ABOUT_EASY_CONNECTION_BY_ONLY_ANDROID_BEAM_DIALOG:
                        ad.setTitle(getString(R.string.ka_easy_conncetion_android_beam));
                        easyConnectionDescription.setText(R.string.ka_easy_connection_available_android_beam);
                        imageID = "kiesair_popup_img_01";
                        break;
                    default:
                        ad.setTitle(getString(R.string.ka_easy_conncetion_motion));
                        easyConnectionDescription.setText(R.string.ka_easy_connection_available_motion);
                        imageID = "kiesair_popup_img_02";
                        break;
                }
                easyConnectionImage.setBackgroundResource(findIdIfExist(imageID, "drawable"));
                break;
            }

            case AUTH_REQUEST_DIALOG: {
                // The waiting client goes into the static client field. The dismiss listener and
                // the machine-name lookup callbacks read it, and it is cleared when the dialog is
                // dismissed.
                client = SecurityManager.instance().findFirstWithStatus(1);
                String deviceNameColor;
                String pinColor;
                // Developer builds wrap names in a bare font tag. Other builds add a colour string
                // from the dark-theme colour resource.
                if (Swift.isUseDeveloperMode()) {
                    deviceNameColor = "<font>";
                    pinColor = "<font>";
                } else {
                    deviceNameColor = "<font color=" + getString(findIdIfExist("popup_access_requst_name_text_color_dark", "color")) + ">";
                    pinColor = "<font color=" + getString(findIdIfExist("popup_access_requst_name_text_color_dark", "color")) + ">";
                }
                if (client == null) {
                    if (Swift.isHoloLightThemeNeeded()) {
                        authPopupDeviceName.setTextColor(Color.BLACK);
                    }
                    String str = new String(deviceNameColor + "" + "</font>");
                    // The template's ":%s" is replaced with " : " plus a font-wrapped name. For
                    // example a template "Allow:%s" with name "PC1" becomes "Allow : <font
                    // …>PC1</font>" before Html.fromHtml.
                    authPopupDeviceName.setText(Html.fromHtml(getString(R.string.ka_allow_access_from).replace(":%s", " : " + str)));
                } else {
                    if (Swift.isHoloLightThemeNeeded()) {
                        authPopupDeviceName.setTextColor(Color.BLACK);
                    }
                    String str = new String(deviceNameColor + client.displayName() + "</font>");
                    authPopupDeviceName.setText(Html.fromHtml(getString(R.string.ka_allow_access_from).replace(":%s", " : " + str)));
                    // When the machine name is still empty, a lookup starts. Its callback re-posts
                    // the label update through handler, and skips it if the activity was destroyed
                    // or the dialog was dismissed and the client cleared.
                    if (client.machineName().length() == 0) {
                        Log.v(TAGNAME, "machineName empty, intittiating lookup");
                        final TextView apdm = authPopupDeviceName;
                        final String pc = deviceNameColor;
                        client.lookupMachineName(new Runnable() {
                            @Override
                            public void run() {
                                if (handler != null && client != null) {
                                    Log.v(TAGNAME, "machineName lookup complete: " + client.displayName());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (client != null) {
                                                String deviceNameHtml = pc + client.displayName() + "</font>";
                                                apdm.setText(Html.fromHtml(getString(R.string.ka_allow_access_from).replace(":%s", " : " + deviceNameHtml)));
                                            }
                                        }
                                    });
                                } else {
                                    Log.v(TAGNAME, "no handler to update machine name");
                                }
                            }
                        });
                    }
                    // The "always allow" box is visible and pre-checked only for a long-term
                    // client. A hidden box is left unchecked, so dismissal saves false for a
                    // short-term client.
                    if (client.longTerm()) {
                        authAlwaysAllowed.setVisibility(View.VISIBLE);
                        authAlwaysAllowed.setChecked(true);
                    } else {
                        authAlwaysAllowed.setVisibility(View.GONE);
                        authAlwaysAllowed.setChecked(false);
                    }
                    if (Swift.isHoloLightThemeNeeded()) {
                        authPopupPIN.setTextColor(Color.BLACK);
                    }
                    authPopupPIN.setText(Html.fromHtml("PIN :  " + pinColor + client.pin() + "</font>"));
                }
                // On dismissal the checkbox choice is written back to the client and the shared
                // client reference is cleared. The PIN notification is cancelled and removed.
                ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (client != null) {
                            client.setLongTerm(authAlwaysAllowed.isChecked());
                            client = null;
                        }
                        if (AuthNotification.instance() != null) {
                            AuthNotification.instance().cancelNotification();
                            AuthNotification.instance().removeInstance();
                        }
                    }
                });
                // Stored for the isShowing checks in showAuthRequestIfNeeded and clearDialog. The
                // in-progress flag stops focus gains from triggering another request.
                defaultAuthRequestDialog = ad;
                isAccessRequestInProgress = true;
                break;
            }

            case EASY_CONNECTION_SCAN_DIALOG:
                // The layout follows the existing task's state. Finished or cancelled shows
                // results with its progress count. Running with progress above zero shows the
                // list. Running with no progress, or not yet started, shows the scanning layout.
                if (scanTask != null) {
                    if (scanTask.getStatus() == AsyncTask.Status.FINISHED) {
                        setLayoutOnPostExecute(scanTask.getProgress());
                    } else if (scanTask.getStatus() == AsyncTask.Status.RUNNING) {
                        if (scanTask.isCancelled()) {
                            setLayoutOnPostExecute(scanTask.getProgress());
                        } else if (scanTask.getProgress() > 0) {
                            setLayoutOnProgressUpdate();
                        } else {
                            setLayoutOnPreExecute();
                        }
                    } else {
                        setLayoutOnPreExecute();
                    }
                }
                break;

            case RESTART_NETWORK_DIALOG:
                Log.v(TAGNAME, "onPrepareDialog: RESTART_NETWORK_DIALOG: " + popupRestartNetworkMsg);
                ad.setMessage(popupRestartNetworkMsg);
                defaultPopupRestartNetworkDialog = ad;
                break;

            default:
                break;
        }
    }

    /**
     * Custom-dialog counterpart of prepareDefaultDialog. The main difference is that the auth
     * request's name and PIN colours come from the light or dark colour resource to match the
     * theme.
     */
    private void prepareKiesairCustomDialog(int id, Dialog dialog) {
        KiesAirCustomDialog ad = (KiesAirCustomDialog) dialog;
        switch (id) {
            case STOP_NETWORK_DIALOG:
                ad.setMessage(MarketSpecificModifier.getInstance().modifyString(String.format(getResources().getString(R.string.ka_switch_off_network), interfaceName)));
                break;

            case FORGET_DEVICE_DIALOG: {
                String stop_device = Swift.getString("ka_trust_network");
                if (stop_device != null) {
                    ad.setMessage(String.format(stop_device, currentNetworkName));
                    ad.setTitle(deviceName);
                }
                break;
            }

            case ACCESS_DENIAL_INFO_DIALOG:
                if (accessDenialInfoDialogDeviceName != null) {
                    String connection_denied_info_popup = Swift.getString("ka_connection_denied");
                    if (connection_denied_info_popup != null) {
                        ad.setMessage(String.format(connection_denied_info_popup, accessDenialInfoDialogDeviceName));
                    }
                } else {
                    Log.e(TAGNAME, "accessDenialInfoDialogDeviceName was null in onPrepareDialog");
                }
                break;

            case STOP_DEVICE_INFO_DIALOG: {
                ad.setTitle(deviceName);
                String message = Swift.getString("ka_network") + " : " + currentNetworkName + "\n\n";
                message = message + String.format(Swift.getString("ka_connection_denied"), deviceName);
                ad.setMessage(message);
                break;
            }

            case ABOUT_EASY_CONNECTION_BY_MOTION_AND_ANDROID_BEAM_DIALOG:
            case ABOUT_EASY_CONNECTION_BY_ONLY_ANDROID_BEAM_DIALOG:
            case ABOUT_EASY_CONNECTION_BY_ONLY_MOTION_DIALOG: {
                TextView easyConnectionDescription = (TextView) ad.findViewById(findIdIfExist("easy_connection_by_sbeam_description", "id"));
                ImageView easyConnectionImage = (ImageView) ad.findViewById(findIdIfExist("easy_connection_dialog_image", "id"));
                String imageID;
                switch (id) {
                    case ABOUT_EASY_CONNECTION_BY_MOTION_AND_ANDROID_BEAM_DIALOG:
                        ad.setTitle(getString(R.string.ka_easy_connection_via_motion_android_beam));
                        easyConnectionDescription.setText(R.string.ka_easy_connection_available_motion_android_beam);
                        imageID = "kiesair_popup_img_03";
                        break;
                    case ABOUT_EASY_CONNECTION_BY_ONLY_ANDROID_BEAM_DIALOG:
                        ad.setTitle(getString(R.string.ka_easy_conncetion_android_beam));
                        easyConnectionDescription.setText(R.string.ka_easy_connection_available_android_beam);
                        imageID = "kiesair_popup_img_01";
                        break;
                    default:
                        ad.setTitle(getString(R.string.ka_easy_conncetion_motion));
                        easyConnectionDescription.setText(R.string.ka_easy_connection_available_motion);
                        imageID = "kiesair_popup_img_02";
                        break;
                }
                easyConnectionImage.setBackgroundResource(findIdIfExist(imageID, "drawable"));
                break;
            }

            case AUTH_REQUEST_DIALOG: {
                client = SecurityManager.instance().findFirstWithStatus(1);
                String deviceNameColor;
                String pinColor;
                if (Swift.isUseDeveloperMode()) {
                    deviceNameColor = "<font>";
                    pinColor = "<font>";
                } else if (Swift.isHoloLightThemeNeeded()) {
                    deviceNameColor = "<font color=" + getString(findIdIfExist("popup_access_requst_name_text_color_light", "color")) + ">";
                    pinColor = "<font color=" + getString(findIdIfExist("popup_access_requst_name_text_color_light", "color")) + ">";
                } else {
                    deviceNameColor = "<font color=" + getString(findIdIfExist("popup_access_requst_name_text_color_dark", "color")) + ">";
                    pinColor = "<font color=" + getString(findIdIfExist("popup_access_requst_name_text_color_dark", "color")) + ">";
                }
                if (client == null) {
                    String str = new String(deviceNameColor + "</font>");
                    authPopupDeviceName.setText(Html.fromHtml(getString(R.string.ka_allow_access_from).replace(": %s", " : " + str)));
                } else {
                    String str = new String(deviceNameColor + client.displayName() + "</font>");
                    authPopupDeviceName.setText(Html.fromHtml(getString(R.string.ka_allow_access_from).replace(":%s", " : " + str)));
                    if (client.machineName().length() == 0) {
                        Log.v(TAGNAME, "machineName empty, intittiating lookup");
                        final TextView apdm = authPopupDeviceName;
                        final String pc = deviceNameColor;
                        client.lookupMachineName(new Runnable() {
                            @Override
                            public void run() {
                                if (handler != null && client != null) {
                                    Log.v(TAGNAME, "machineName lookup complete: " + client.displayName());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (client != null) {
                                                String deviceNameHtml = pc + client.displayName() + "</font>";
                                                apdm.setText(Html.fromHtml(getString(R.string.ka_allow_access_from).replace(":%s", " : " + deviceNameHtml)));
                                            }
                                        }
                                    });
                                } else {
                                    Log.v(TAGNAME, "no handler to update machine name");
                                }
                            }
                        });
                    }
                    // Same rule as the default path: the box is shown and checked only for a
                    // long-term client, and the dismiss listener writes its state back.
                    if (client.longTerm()) {
                        authAlwaysAllowed.setVisibility(View.VISIBLE);
                        authAlwaysAllowed.setChecked(true);
                    } else {
                        authAlwaysAllowed.setVisibility(View.GONE);
                        authAlwaysAllowed.setChecked(false);
                    }
                    authPopupPIN.setText(Html.fromHtml("PIN :  " + pinColor + client.pin() + "</font>"));
                }
                ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (client != null) {
                            client.setLongTerm(authAlwaysAllowed.isChecked());
                            client = null;
                        }
                        if (AuthNotification.instance() != null) {
                            AuthNotification.instance().cancelNotification();
                            AuthNotification.instance().removeInstance();
                        }
                    }
                });
                // Stored for showAuthRequestIfNeeded and clearDialog, and the in-progress flag is
                // set.
                authRequestDialog = ad;
                isAccessRequestInProgress = true;
                break;
            }

            case EASY_CONNECTION_SCAN_DIALOG:
                if (scanTask != null) {
                    if (scanTask.getStatus() == AsyncTask.Status.FINISHED) {
                        setLayoutOnPostExecute(scanTask.getProgress());
                    } else if (scanTask.getStatus() == AsyncTask.Status.RUNNING) {
                        if (scanTask.isCancelled()) {
                            setLayoutOnPostExecute(scanTask.getProgress());
                        } else if (scanTask.getProgress() > 0) {
                            setLayoutOnProgressUpdate();
                        } else {
                            setLayoutOnPreExecute();
                        }
                    } else {
                        setLayoutOnPreExecute();
                    }
                }
                break;

            case RESTART_NETWORK_DIALOG:
                Log.v(TAGNAME, "onPrepareDialog: RESTART_NETWORK_DIALOG: " + popupRestartNetworkMsg);
                ad.setMessage(popupRestartNetworkMsg);
                // Stored so showRestartNetwork and clearDialog can check whether the dialog is
                // showing.
                popupRestartNetworkDialog = ad;
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (Swift.isUsingCustomDialog()) {
            prepareKiesairCustomDialog(id, dialog);
        } else {
            prepareDefaultDialog(id, dialog);
        }
    }

    /**
     * interfaceName must be set before showDialog, because the preparer formats the message from
     * it.
     */
    public void showStopNetworkDialog(String name) {
        interfaceName = name;
        showDialog(STOP_NETWORK_DIALOG);
    }

    public void showStartNetworkDialog() {
        showDialog(START_NETWORK_DIALOG);
    }

    public void showStartNetworkOnlyDialog() {
        showDialog(START_NETWORK_ONLY_DIALOG);
    }

    public void showShutDownTimeoutDialog() {
        showDialog(SHUTDOWN_TIMEOUT_DIALOG);
    }

    /**
     * Opens the scan dialog, then starts a new scan into its list. showDialog runs first so the
     * dialog field exists for the list lookup. Shake listening stops so a shake cannot start
     * another scan while this one is shown.
     */
    public void showEasyConnectDialog() {
        showDialog(EASY_CONNECTION_SCAN_DIALOG);
        scanTask = new ScanKiesAirTask(this);
        if (Swift.isUsingCustomDialog()) {
            scanTask.setListView((ListView) dialog.findViewById(R.id.list));
        } else {
            scanTask.setListView((ListView) defaultDialog.findViewById(R.id.list));
        }
        scanTask.execute();
        if (MotionShakeManager.isShakingEnabled()) {
            MotionShakeManager.stopListening();
        }
    }

    private String urlLocal() {
        if (URL_LOCAL == null) {
            URL_LOCAL = "http://127.0.0.1:" + SwiftConfig.INSTANCE.getProperty("SERVER_PORT") + "/";
        }
        return URL_LOCAL;
    }

    /**
     * Shows nothing if the user opted out, in developer mode, or with the holo-light theme.
     * Otherwise Android Beam plus shake gives the combined dialog, Beam alone gives the Beam
     * dialog, shake alone gives the motion dialog, and neither shows nothing.
     */
    public void showEasyConnectIntro() {
        if (!Swift.getSharedPrefs().getBoolean(doNotAskAgain, false) && !Swift.isUseDeveloperMode()
                && !Swift.isHoloLightThemeNeeded()) {
            if (mHotspot != null && mHotspot.isAndroidBeamEnabled()) {
                if (MotionShakeManager.isShakingEnabled()) {
                    showDialog(ABOUT_EASY_CONNECTION_BY_MOTION_AND_ANDROID_BEAM_DIALOG);
                } else {
                    showDialog(ABOUT_EASY_CONNECTION_BY_ONLY_ANDROID_BEAM_DIALOG);
                }
            } else if (MotionShakeManager.isShakingEnabled()) {
                showDialog(ABOUT_EASY_CONNECTION_BY_ONLY_MOTION_DIALOG);
            }
        }
    }

    /**
     * Opens the scan dialog as soon as any interface is up and associated. Otherwise this activity
     * registers itself as instance and broadcasts START_NETWORK_ONLY_EVENT to ask for a network
     * first.
     */
    private void scanDevices() {
        Log.v(TAGNAME, "scanDevices");
        for (NetworkInterface nif : NetworkInterface.getList()) {
            if (nif.isUpAndAssociated()) {
                showEasyConnectDialog();
                return;
            }
        }
        // no connected network yet: ask for one to be started first
        Log.v(TAGNAME, "scanDevices: sending START_NETWORK_ONLY_EVENT");
        setInstance(this);
        sendBroadcast(new Intent(START_NETWORK_ONLY_EVENT));
    }

    /**
     * Sets the top margin of the "no item" image and the bottom margin of the "no devices" text
     * inside the scan dialog's empty-result area. The text is grey on light themes and light grey
     * otherwise. The display metrics result is discarded.
     */
    private void setNoDeviceViewMargin(int imageTopMargin, int nodevicesTextMargin){

        getResources().getDisplayMetrics();

        ScrollView sv = null;
        if(Swift.isUsingCustomDialog()){
        	sv = (ScrollView) dialog.findViewById(R.id.scan_no_result);
        }else{
        	sv =  (ScrollView) defaultDialog.findViewById(R.id.scan_no_result);
        }

		if(null!=sv){
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) sv.findViewById(R.id.no_item).getLayoutParams();
			mlp.topMargin = imageTopMargin;

			TextView tv = (TextView) sv.findViewById(R.id.no_devices_found);
			if (Swift.isHoloLightThemeNeeded()) {
				tv.setTextColor(Color.GRAY);
			}else {
				tv.setTextColor(Color.LTGRAY);
			}

			mlp = (ViewGroup.MarginLayoutParams) sv.findViewById(R.id.no_devices_found).getLayoutParams();
			mlp.bottomMargin = nodevicesTextMargin;
		}
    }

    /**
     * Scanning layout: the scanning notice and empty-result area are shown, the list is hidden,
     * and the toggle button reads stop. On mobile devices the empty-result margins use the
     * pre-execute dimensions.
     */
    public void setLayoutOnPreExecute() {
    	if(Swift.isUsingCustomDialog()){
	    	((RelativeLayout) dialog.getContentView().findViewById(R.id.scan_notification)).setVisibility(View.VISIBLE);
	        ((ListView)dialog.getContentView().findViewById(R.id.list)).setVisibility(View.GONE);
	        ((ScrollView)dialog.getContentView().findViewById(R.id.scan_no_result)).setVisibility(View.VISIBLE);
	        dialog.getButton(4).setText(R.string.ka_stop);
    	}else{
	    	((RelativeLayout) defaultDialog.findViewById(R.id.scan_notification)).setVisibility(View.VISIBLE);
	        ((ListView)defaultDialog.findViewById(R.id.list)).setVisibility(View.GONE);
	        ((ScrollView)defaultDialog.findViewById(R.id.scan_no_result)).setVisibility(View.VISIBLE);
	        defaultDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.ka_stop);
    	}

        // Mobile
        if(Swift.isMobileDevice()){
        	setNoDeviceViewMargin( (int)getResources().getDimension(findIdIfExist("popup_scan_kies_air_server_no_device_image_margin_top", "dimen")) , (int)getResources().getDimension(findIdIfExist("popup_scan_kies_air_server_no_device_text_margin_bottom", "dimen")) );
        }
    }

    /**
     * First results: the list is shown and the empty-result area hidden. The default path makes
     * the change only once, while the list is not yet visible.
     */
    public void setLayoutOnProgressUpdate() {
    	if(Swift.isUsingCustomDialog()){
	    	((ListView) dialog.findViewById(R.id.list)).setVisibility(View.VISIBLE);
	        ((ScrollView)dialog.findViewById(R.id.scan_no_result)).setVisibility(View.GONE);
    	}else{

            ListView lv = (ListView)defaultDialog.findViewById(R.id.list);
            if(lv.getVisibility() != View.VISIBLE){
    	    	lv.setVisibility(View.VISIBLE);
    	        ((ScrollView)defaultDialog.findViewById(R.id.scan_no_result)).setVisibility(View.GONE);
            }
    	}
    }

    /**
     * Scan done. The scanning notice is hidden in both cases. The empty-result area is shown only
     * when deviceSize is 0, with the post-execute margins on mobile. The toggle reads refresh. For
     * example deviceSize 3 leaves only the list visible.
     */
    public void setLayoutOnPostExecute(int deviceSize) {
    	if(Swift.isUsingCustomDialog()){
	    	RelativeLayout layoutScanning=(RelativeLayout) dialog.findViewById(R.id.scan_notification);
	        ScrollView layoutScanNoResult= (ScrollView)dialog.findViewById(R.id.scan_no_result);

	        if (deviceSize > 0) {
	            layoutScanning.setVisibility(View.GONE);
	            layoutScanNoResult.setVisibility(View.GONE);
	        } else {
	            layoutScanning.setVisibility(View.GONE);
	            layoutScanNoResult.setVisibility(View.VISIBLE);

	            // Mobile
	            if(Swift.isMobileDevice()){
	            	setNoDeviceViewMargin( (int)getResources().getDimension(findIdIfExist("popup_scan_kies_air_server_no_device_image_margin_top_on_post_execute", "dimen")) , (int)getResources().getDimension(findIdIfExist("popup_scan_kies_air_server_no_device_text_margin_bottom_on_post_execute", "dimen")) );
	            }
	        }
	        dialog.getButton(4).setText(R.string.ka_refresh);
    	}else{
    		// The default path tolerates a scan finishing before the scan dialog was ever created.
    		if(null!=defaultDialog){
		    	RelativeLayout layoutScanning=(RelativeLayout) defaultDialog.findViewById(R.id.scan_notification);
				ScrollView layoutScanNoResult= (ScrollView)defaultDialog.findViewById(R.id.scan_no_result);

				if (deviceSize > 0) {
					layoutScanning.setVisibility(View.GONE);
					layoutScanNoResult.setVisibility(View.GONE);
				} else {
					layoutScanning.setVisibility(View.GONE);
					layoutScanNoResult.setVisibility(View.VISIBLE);

					// Mobile
					if(Swift.isMobileDevice()){
						setNoDeviceViewMargin( (int)getResources().getDimension(findIdIfExist("popup_scan_kies_air_server_no_device_image_margin_top_on_post_execute", "dimen")) , (int)getResources().getDimension(findIdIfExist("popup_scan_kies_air_server_no_device_text_margin_bottom_on_post_execute", "dimen")) );
					}
				}
				defaultDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.ka_refresh);
    		}
    	}
    }

    @Override
    public void onShake() {  // Device shaken. starting point of easy connect.
        scanDevices();
    }

	/**
	 * Reads the motion master switch from system settings, using "master_motion" from API 17 and
	 * "motion_engine" below. The value goes to MotionShakeManager. If the setting is missing, the
	 * exception is only printed and the previous state stays.
	 */
	private void updateMotionEngineSetting() {
        try {
            int motion_sensor_enabled = 0;
            if (Build.VERSION.SDK_INT >= 17){
                motion_sensor_enabled = Settings.System.getInt(getContentResolver(), "master_motion");
            } else {
                motion_sensor_enabled = Settings.System.getInt(getContentResolver(), "motion_engine");
            }
            MotionShakeManager.setShakingEnabled(motion_sensor_enabled);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, in non-developer builds only.
     */
    private ContentObserver motionEngineContentObserver;

	/**
	 * Watches the same setting key that updateMotionEngineSetting reads, including descendant
	 * URIs. It then reads the current value once, so shake state is right before the first change
	 * arrives. A NullPointerException during setup is only printed.
	 */
	private void registerMotionEngineChangeListener() {
        try {
            motionEngineContentObserver = new MotionEngineContentObserver();
            if (Build.VERSION.SDK_INT >= 17){ // using position and motion setting value
                getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("master_motion"), true, motionEngineContentObserver);
            }else{ // using motion setting value
                getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("motion_engine"), true, motionEngineContentObserver);
            }
            updateMotionEngineSetting();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    private void unregisterMotionEngineChangeListener() {
        getApplicationContext().getContentResolver().unregisterContentObserver(motionEngineContentObserver);
    }

    /**
     * Safe to call from any thread, because the check is posted to handler. When handler is null,
     * before onCreate or after onDestroy, it logs a warning and does nothing.
     */
    public void checkForPendingClients() {
        Log.v(TAGNAME, "checkForPendingClients");
        if (handler == null) {
            Log.w(TAGNAME, "checkForPendingClients: can't. handler is null");
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showAuthRequestIfNeeded();
                }
            });
        }
    }

    /**
     * Order of checks. A client with status 1 raises the PIN notification and the request dialog,
     * unless that dialog is already showing. Otherwise, outside developer mode, an authorised
     * client closes any request and switches to the authorised pane. In every other case,
     * including not yet installed, the request dialog is dismissed if shown.
     */
    private void showAuthRequestIfNeeded() {
        if (Installer.isInstalled()) {
            Client c = SecurityManager.instance().findFirstWithStatus(1);
            if (c != null) {
                boolean showing;
                if (Swift.isUsingCustomDialog()) {
                    showing = authRequestDialog != null && authRequestDialog.isShowing();
                } else {
                    showing = defaultAuthRequestDialog != null && defaultAuthRequestDialog.isShowing();
                }
                if (!showing) {
                    AuthNotification an = AuthNotification.instance();
                    an.setPin(c.pin());
                    an.showNotification();
                    showDialog(AUTH_REQUEST_DIALOG);
                }
                return;
            }
            c = SecurityManager.instance().findFirstWithStatus(Client.AUTHSTATUS_AUTHORISED);
            if (c != null && !Swift.isUseDeveloperMode()) {
                clearDialog(AUTH_REQUEST_DIALOG);
                switchLayoutToAuthorised();
                return;
            }
        }
        clearDialog(AUTH_REQUEST_DIALOG);
    }

    /**
     * Dismisses the auth request or restart-network dialog when its stored reference shows it is
     * on screen, and returns true only then. Any other id returns false.
     */
    public boolean clearDialog(int dialogId) {
        switch (dialogId) {
            case AUTH_REQUEST_DIALOG:
                if (Swift.isUsingCustomDialog()) {
                    if (authRequestDialog != null && authRequestDialog.isShowing()) {
                        dismissDialog(AUTH_REQUEST_DIALOG);
                        return true;
                    }
                } else if (defaultAuthRequestDialog != null && defaultAuthRequestDialog.isShowing()) {
                    dismissDialog(AUTH_REQUEST_DIALOG);
                    return true;
                }
                break;
            case RESTART_NETWORK_DIALOG:
                if (Swift.isUsingCustomDialog()) {
                    if (popupRestartNetworkDialog != null && popupRestartNetworkDialog.isShowing()) {
                        dismissDialog(RESTART_NETWORK_DIALOG);
                        return true;
                    }
                } else if (defaultPopupRestartNetworkDialog != null && defaultPopupRestartNetworkDialog.isShowing()) {
                    dismissDialog(RESTART_NETWORK_DIALOG);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Labels the tagged "step1" to "step3" views with the formatted step number, for example
     * "step2" gets the template formatted with 2. "step3" and the lower steps must exist; "step4"
     * is optional.
     */
    private void setStepString(View view) {
        TextView tv = (TextView) view.findViewWithTag("step1");
        tv.setText(String.format(getString(R.string.ka_step), 1));
        TextView tv1 = (TextView) view.findViewWithTag("step2");
        tv1.setText(String.format(getString(R.string.ka_step), 2));
        TextView tv2 = (TextView) view.findViewWithTag("step3");
        tv2.setText(String.format(getString(R.string.ka_step), 3));
        TextView tv3 = (TextView) view.findViewWithTag("step4");
        if (tv3 != null) {
            tv3.setText(String.format(getString(R.string.ka_step), 4));
        }
    }

    /**
     * Passes a null Handler to the superclass, so onChange is delivered on the thread that
     * receives the change notification rather than the main thread.
     */
    class MotionEngineContentObserver extends ContentObserver {

        public MotionEngineContentObserver() {
            super(null);
        }

        /**
         * Returning true also delivers changes this process makes to the watched setting.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            AppletActivity.this.updateMotionEngineSetting();
            super.onChange(selfChange);
        }
    }

    /**
     * Static, so a denial recorded through the static showAccessDenialInfoDialog survives until a
     * focused instance shows the notice.
     */
    private static String accessDenialInfoDialogDeviceName=null;

    /**
     * Static client shared by the auth request preparer, its dismiss listener and the machine-name
     * lookup callbacks. It is non-null only while a request dialog is prepared and not yet
     * dismissed.
     */
    private static Client client=null;
    /**
     * Views of the current auth request dialog, reassigned each time that dialog is created.
     */
    private CheckBox authAlwaysAllowed;
    private TextView authPopupDeviceName;
    private TextView authPopupPIN;

    /**
     * Last prepared auth request dialog for each dialog style, used to check whether it is
     * showing.
     */
    private AlertDialog defaultAuthRequestDialog=null;

    private KiesAirCustomDialog authRequestDialog=null;

    /**
     * Static cache filled on the first call to urlLocal(), then shared by every instance.
     */
    public static String URL_LOCAL;

    private TextView helpInStop;
    private TextView helpInWaiting;
    private TextView helpInStart;
    private TextView helpInStartAuthorised;
    private TextView networkNameText;
    private TextView networkNameTextAuthorised;
    private TextView restartNetworkText;

    private Button lighttpdButton;
    private TextView lighttpdText;
    private TextView passwordText;
    private TextView ipAddress;
    private TextView ipAddressAuthorised;
    private Button restartNetworkButton;

    /**
     * Interface name shown in the stop-network message. It is set by showStopNetworkDialog and
     * saved across recreation.
     */
    private String interfaceName;

    private String deviceName;

    /**
     * NFC helper. It exists only on NFC-capable devices, so every use is guarded by a null check.
     */
    private APByNFC mHotspot;

    private DotIndicatorLayout dotIndicator;

    private ViewPager viewPager;
    private TextView networkNameTextPage1;
    private TextView ipAddressPage1;
    private TextView networkNameTextPage2;
    private TextView networkNameTextPage3;
    private TextView ipAddressPage3;

    private Button stopButtonAuthorisedByPC;
    private Button stopButtonAuthorisedByDevice;

    private final int STOPPED_COLOUR				= Color.RED;
    private final int WAITING_COLOUR 				= Color.YELLOW;
    private final int RUNNING_COLOUR 				= Color.GREEN;

    private Button startButtonStopped;
    private Button stopButtonRunning;
    private Button stopButtonAuthorised;

    protected final String STATE = "state";

    private Button scanButtonStopped;
    private Button scanButtonRunning;
    private Button scanButtonAuthorised;

    /**
     * Cached layout decisions for usingScanButtonInActionBar and usingActionBar. Null means not
     * yet computed.
     */
    private Boolean supportScanInActionBar;

    private Boolean supportActionBar;

    /**
     * Menu item ids matched in onOptionsItemSelected.
     */
    private final int SCAN_MENU 					= 0;
    private final int START_MENU 					= 1;
    private final int SETTINGS_MENU 				= 2;
    private final int HELP_MENU 					= 3;

    /**
     * Shared preference key for the easy-connection "do not ask again" choice. Both help dialog
     * variants write it, and showEasyConnectIntro reads it.
     */
    private String doNotAskAgain = "doNotAskAgain";
    /**
     * Current scan task. It is replaced on each new scan, detached and retained across
     * configuration changes, and reattached to the activity and list when the scan dialog shows.
     */
    private ScanKiesAirTask scanTask;

    /**
     * Signature of the two-argument View constructor that LayoutInflater uses, (Context,
     * AttributeSet). The menu factory looks up this constructor by reflection.
     */
    private static final Class[] standard_inflater_constructor_signature = {
            Context.class, AttributeSet.class
    };

    /**
     * Reflection results cached across all instances by the menu inflater factory, so the class
     * lookup and constructor lookup each succeed at most once per process.
     */
    static Class IconMenuItemView_class = null;
    static Constructor IconMenuItemView_constructor = null;
}
