/*
 * Screen in front of the installer. onCreate compares the device maker and brand with a string
 * resource, then shows one of three things: a dialog that finishes the activity, a plain
 * developer-mode layout, or a themed layout. While resumed it receives Installer.STATE_EVENT
 * broadcasts, and update posts the progress, error and completion changes to the UI through
 * handler. The install button and the developer-mode dialog answer by sending broadcasts
 * (EXPLICIT_INSTALL_EVENT, SETWORLDREASABLE) rather than calling the installer. onResume and
 * onPause keep the static instance set only while the activity is in the foreground.
 */
package com.samsung.swift.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.controller.Controller;
import com.samsung.swift.service.Installer;
import com.samsung.swift.util.KiesAirCustomDialog;
import com.samsung.swift.util.ThemeInterface;
import com.samsung.swift.util.MarketSpecificModifier;

public class InstallActivity extends Activity implements OnClickListener {

	/**
	 * Cleared by onCreate when the maker check fails and developer mode is off; nothing here sets
	 * it back to true.
	 */
	public static boolean isSamsungHandset = true;

	/**
	 * Non-null only between onResume and onPause; read and written under the class lock.
	 */
	private static InstallActivity instance;
	public static final String EXTRA_WORLDREADABLE = "worldReadable";
	/**
	 * Action strings are the class name plus a suffix, so they are unique to this activity.
	 */
	public static final String RESUMED_EVENT = InstallActivity.class.getName()
			+ "/Resumed";
	public static final String SETWORLDREASABLE = InstallActivity.class
			.getName() + "/SetWorld";
	public static final String EXPLICIT_INSTALL_EVENT = InstallActivity.class
			.getName() + "/ExplicitInstall";
	private static final String LOGTAG = InstallActivity.class.getSimpleName();
	/**
	 * Created on the main thread that constructs the activity, so runnables posted from update and
	 * showDeveloperModeDialog touch views only on that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Receives all notifications from the install service regarding installing
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// extract all values
			final int installState = intent.getIntExtra("state",
					-1);
			final String file = intent.getStringExtra("file");
			final short progress = intent.getShortExtra("progress",
					(short) 0);

			// forward to widget thread
			update(installState, file, progress);
		}
	};

	/**
	 * These three stay null on the unsupported-device path, which binds no layout; update checks
	 * installStatus before any runnable uses them.
	 */
	private ProgressBar installProgressBar;
	private TextView installStatus;
	private Button installButton;
	private KiesAirCustomDialog confimrationDialog;
	private AlertDialog defaultConfimrationDialog;

	/**
	 * Returns null while the activity is not resumed.
	 */
	public synchronized static InstallActivity instance() {
		return instance;
	}

	private synchronized static void setInstance(
			final InstallActivity newinstance) {
		instance = newinstance;
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException; it
			// is printed, and the finally block still clears instance.
			unregisterReceiver(receiver);
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			setInstance(null);
		}

	}

	@Override
	protected void onResume() {
		final IntentFilter intentFiler = new IntentFilter();
		intentFiler.addAction(Installer.STATE_EVENT);
		// On API 33 and later the receiver is not exported, so only broadcasts from inside the app
		// reach it; older releases instead require the sender to hold
		// Controller.INTERNAL_BROADCAST_PERMISSION.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFiler, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFiler, Controller.INTERNAL_BROADCAST_PERMISSION, null);
		}

		// The receiver and instance are set up before RESUMED_EVENT goes out, so anything reacting
		// to it can reach this activity and have its state broadcasts received.
		setInstance(this);

		sendBroadcast(new Intent(RESUMED_EVENT));

		super.onResume();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {	
		// Set here if still missing because findViewIfExists and findIdIfExist take the package
		// name from this context.
		if (Swift.getApplicationContext() == null) {
			Swift.setApplicationContext(getApplicationContext());
		}
		String manufacturer_String = (String) Swift
				.getString(R.string.manufacturer);
		// A missing resource falls back to the built-in default; either way the value is
		// lowercased for a case-insensitive match.
		if (manufacturer_String != null) {
			manufacturer_String = manufacturer_String.toLowerCase();
		} else {
			manufacturer_String = "samsung";
		}
		
		// Disable the transition animation
		overridePendingTransition(0, 0);
		
		boolean samsung = false;
		// Either field may match. E.g. with the resource value "ExampleCo" and Build.MANUFACTURER
		// "EXAMPLECO", both lowercase to "exampleco" and samsung becomes true.
		if (Build.MANUFACTURER.toLowerCase().equals(manufacturer_String)
				|| Build.BRAND.toLowerCase().equals(manufacturer_String)) {
			samsung = true;
		}
		Log.v(LOGTAG, "*******************************************");
		Log.v(LOGTAG, "HANDSET MANUFACTURER = " + Build.MANUFACTURER);
		Log.v(LOGTAG, "HANDSET BRAND = " + Build.BRAND);
		Log.v(LOGTAG, "HANDSET MODEL = " + Build.MODEL);
		Log.v(LOGTAG, "*******************************************");

		// Check if it is NOT Samsung Handset
		if (!Swift.isUseDeveloperMode() && !samsung) {
			Log.v(LOGTAG,
					"******** CANNOT INSTALL ON THIS DEVICE. NOT SUPPORTED ********");
			InstallActivity.isSamsungHandset = false;
			
			// The dialog cannot be cancelled and its only button finishes the activity, so no
			// layout is ever bound on this path.
			if (Swift.isUsingCustomDialog()) {
				KiesAirCustomDialog ad;
				if (Swift.isHoloLightThemeNeeded())
					ad = new KiesAirCustomDialog(this, ThemeInterface.KIESAIR_DIALOG_DARK_THEME);
				else
					ad = new KiesAirCustomDialog(this, ThemeInterface.KIESAIR_DIALOG_LIGHT_THEME);
				
				
				// Title and message are looked up by resource name, and each is left unset when
				// the resource does not exist.
				String tmp = findStringIfExists("ka_installer_title");
				if (tmp != null) {
					ad.setTitle(tmp);
				}
				
				tmp =  findStringIfExists("ka_non_samsung_handset");
				if (tmp != null) {
					ad.setMessage(tmp);
				}

    			ad.setPositiveButton(getResources().getString(R.string.ka_ok_button), new KiesAirCustomDialog.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(KiesAirCustomDialog dialog, int which) {
						finish();
					}
				});
    			ad.setCancelable(false);
    			ad.show();
			} else {
				// Same dialog built with the platform AlertDialog when the custom dialog is turned
				// off.
				final AlertDialog.Builder ad = new AlertDialog.Builder(this);
	
				String tmp = findStringIfExists("ka_installer_title");
				if (tmp != null) {
					ad.setTitle(tmp);
				}
				
				tmp =  findStringIfExists("ka_non_samsung_handset");
				if (tmp != null) {
					ad.setMessage(tmp);
				}
	
				ad.setPositiveButton(R.string.ka_ok_button, new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						finish();
					}
				});
				ad.setCancelable(false);
				ad.show();
			}
		

		}// Check if developer mode
		else if (Swift.isUseDeveloperMode()) {
			// Set up UI
			setContentView(R.layout.install);
			// Developer mode binds the plain install layout without theme or window feature, and
			// skips the maker check entirely.
			installButton = (Button) findViewById(R.id.installButton);
			installButton.setOnClickListener(this);

			installProgressBar = (ProgressBar) findViewById(R.id.installProgressBar);
			installStatus = (TextView) findViewById(R.id.installStatus);
		}// Installing on a Samsung device
		else {
			
			// Window features must be requested and the theme set before setContentView inflates
			// the layout, so these steps come first.
			if (AppletActivity.sdkVersion < 11)
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			else
				requestWindowFeature(Window.FEATURE_ACTION_BAR);
			// Set theme
			setTheme(Swift.themeStyle());
			// Set up UI
			if (Swift.isHoloLightThemeNeeded()) {
				// findIdIfExist returns 0 when no layout of that name exists.
				setContentView(findIdIfExist("install_kiesair_holo_light", "layout"));
			}
			else {
				setContentView(findIdIfExist("install_kiesair", "layout"));
			}

			final TextView tv = (TextView) findViewById(findIdIfExist(
					"main_stopped_copyright", "id"));
			tv.setText(String.format(getString(R.string.ka_copyright),
					Integer.valueOf(2010)));

			installButton = (Button) findViewById(R.id.installButton);
			installButton.setOnClickListener(this);

			installProgressBar = (ProgressBar) findViewById(R.id.installProgressBar);
			installStatus = (TextView) findViewById(R.id.installStatus);

			// Set up help TextView
			final TextView helpInInstall = (TextView) findViewIfExists("installHelpText");
			// The help text is optional: both the view and the string are looked up by name and
			// skipped if missing, and the text passes through MarketSpecificModifier before it is
			// shown.
			if (helpInInstall != null) {
				String helpText1 = Swift.getString("ka_help_in_stop");
				if (helpText1 != null) {
					helpText1 = MarketSpecificModifier.getInstance()
							.modifyString(helpText1);
					helpInInstall.setText(helpText1);
				}
			}
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * Explicit intent naming this activity inside the package returned by
	 * Swift.getApplicationName().
	 */
	public static Intent makeIntent() {
		return new Intent().setClassName(Swift.getApplicationName(),
				InstallActivity.class.getName());
	}

	public void update(final int state, final String file,
			final short progress) {
		// Without bound views only STATE_COMPLETE goes on, since finishing needs no views; every
		// other state is dropped.
		if (installStatus == null && state != Installer.STATE_COMPLETE) return;
		switch (state) {
		case Installer.STATE_INIT_DOWNLOAD:
			// Each UI change is posted to handler because update is called from the receiver;
			// progress is captured from the final parameter.
			handler.post(new Runnable() {
				@Override
				public void run() {
					installStatus.setVisibility(View.VISIBLE);
					installStatus.setText(R.string.ka_downloading);
					installProgressBar.setProgress(progress);
					installProgressBar.setVisibility(View.VISIBLE);
					installButton.setVisibility(View.INVISIBLE);
				}
			});
			break;
		case Installer.STATE_COPY:
			handler.post(new Runnable() {
				@Override
				public void run() {
					installStatus.setVisibility(View.VISIBLE);
					installStatus.setText(R.string.ka_unzipping_file);
					installProgressBar.setVisibility(View.VISIBLE);
					installProgressBar.setProgress(progress);
					installButton.setVisibility(View.INVISIBLE);
				}
			});

			break;
		// An error brings the install button back and hides the progress bar.
		case Installer.STATE_ERROR:
			handler.post(new Runnable() {
				@Override
				public void run() {
					installStatus.setVisibility(View.VISIBLE);
					installStatus.setText(R.string.ka_scan);
					installButton.setVisibility(View.VISIBLE);
					installProgressBar.setVisibility(View.INVISIBLE);
				}
			});
			break;
		case Installer.STATE_COMPLETE:
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Completion closes the screen on every path, because it touches no views.
					finish();
				}
			});
			break;
		}
	}
	
	@Override
	protected void onStop(){
		// Cancels whichever developer-mode dialog is showing and drops the reference, so a later
		// onStop has nothing left to cancel.
		if(confimrationDialog != null){
			confimrationDialog.cancel();
			confimrationDialog = null;
		}
		if(defaultConfimrationDialog != null){
			defaultConfimrationDialog.cancel();
			defaultConfimrationDialog = null;
		}
		
		super.onStop();
	}

	/**
	 * Dialog construction is posted to handler, so callers may be on any thread. Yes and No both
	 * broadcast SETWORLDREASABLE, with EXTRA_WORLDREADABLE true or false, and the dialog is kept
	 * in a field so onStop can cancel it.
	 */
	public void showDeveloperModeDialog() {
		final InstallActivity activity = this;
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (Swift.isUsingCustomDialog()) {
					KiesAirCustomDialog ad;
					if (Swift.isHoloLightThemeNeeded())
						ad = new KiesAirCustomDialog(activity, ThemeInterface.KIESAIR_DIALOG_DARK_THEME);
					else
						ad = new KiesAirCustomDialog(activity, ThemeInterface.KIESAIR_DIALOG_LIGHT_THEME);
					
					ad.setTitle(getResources().getString(R.string.sw_developer_mode));
					ad.setMessage(getResources()
							.getString(R.string.sw_developer_mode_message));
					ad.setPositiveButton(getResources().getString(R.string.ka_yes_button),
							new KiesAirCustomDialog.DialogInterface.OnClickListener() {

								@Override
								public void onClick(KiesAirCustomDialog dialog,
										int which) {
									final Intent intent = new Intent(SETWORLDREASABLE);
									intent.putExtra(EXTRA_WORLDREADABLE, true);
									sendBroadcast(intent);
								}
							});
					ad.setNegativeButton(getResources().getString(R.string.ka_no_button),
							new KiesAirCustomDialog.DialogInterface.OnClickListener() {

								@Override
								public void onClick(KiesAirCustomDialog dialog,
										int which) {
									final Intent intent = new Intent(SETWORLDREASABLE);
									intent.putExtra(EXTRA_WORLDREADABLE, false);
									sendBroadcast(intent);
								}
							});
					confimrationDialog = ad;
					confimrationDialog.show();
					
				} else {
					// Platform variant; ad.show() returns the AlertDialog that onStop later
					// cancels.
					final AlertDialog.Builder ad = new AlertDialog.Builder(
							activity);
					ad.setTitle(R.string.sw_developer_mode);
					ad.setMessage(R.string.sw_developer_mode_message);
					ad.setPositiveButton(R.string.ka_yes_button, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											final Intent intent = new Intent(SETWORLDREASABLE);
											intent.putExtra(EXTRA_WORLDREADABLE,
													true);
											sendBroadcast(intent);
										}
									});
					ad.setNegativeButton(R.string.ka_no_button, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											final Intent intent = new Intent(SETWORLDREASABLE);
											intent.putExtra(EXTRA_WORLDREADABLE,
													false);
											sendBroadcast(intent);
										}
									});
					defaultConfimrationDialog = ad.show();
				}
			}
		});
	}

	@Override
	public void onClick(final View v) {
		// The click is only turned into an EXPLICIT_INSTALL_EVENT broadcast.
		if (v.getId() == R.id.installButton) {
			sendBroadcast(new Intent(EXPLICIT_INSTALL_EVENT));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back sends the whole task to the background instead of finishing the activity, and the
		// key is reported consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			consumed = true;
		}
		else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}
	
	/**
	 * getIdentifier returns 0 for an unknown name, which is mapped to null instead of calling
	 * findViewById.
	 */
	private View findViewIfExists(String id){
		int viewID = getResources().getIdentifier(id, "id", Swift.getApplicationContext().getPackageName());
		
		return viewID != 0 ? findViewById(viewID) : null;
	}
	
	/**
	 * Returns null rather than throwing when no string resource of that name exists.
	 */
	private String findStringIfExists(String id) {
		int stringID = findIdIfExist(id);
		return stringID != 0 ? getResources().getString(stringID) : null;
	}
	
	/**
	 * Resolves a resource id by name and type in the application's package, giving 0 when none
	 * exists.
	 */
	private int findIdIfExist(String id, String type) {
		int intID = getResources().getIdentifier(id, type, Swift.getApplicationContext().getPackageName());
		if(intID == 0)
			intID = 0;
		return intID;
	}
	
	private int findIdIfExist(String id) {
		return findIdIfExist(id, "string");
	}
}
