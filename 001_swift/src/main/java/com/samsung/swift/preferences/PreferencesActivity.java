/*
 * Builds and runs the settings screen. onCreate loads a preference XML chosen by resource lookup,
 * binds each preference to shared-preference state and wires clicks to numbered dialogs;
 * onCreateDialog builds each dialog once and onPrepareDialog refreshes it on later shows. Checkbox
 * changes go through small action methods that store the value and push it to the security manager
 * or discovery service, and resetSettings reuses those same methods to restore resource defaults.
 * The content-lock and authorised-device dialogs share the mEntries/mEntryValues arrays and the
 * mValues/mNewValues sets, so whichever list was built last owns them; the set-up order is fill
 * entries, load values, compute checked flags, then copy mValues into mNewValues. While its window
 * has focus, the activity publishes itself through a static instance and broadcasts a focus event.
 */
package com.samsung.swift.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.applet.OpenSourceLicensesActivity;
import com.samsung.swift.auth.Client;
import com.samsung.swift.auth.SecurityManager;
import com.samsung.swift.service.discovery.Discovery;
import com.samsung.swift.service.systemstate.SystemStatePlugin;
import com.samsung.swift.service.webserver.WebServer;
import com.samsung.swift.service.webserver.WebServerJNI;
import com.samsung.swift.util.KiesAirCustomDialog;
import com.samsung.swift.util.ThemeInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Deprecation warnings are suppressed because this screen uses PreferenceActivity's resource-based
 * methods and the activity-managed showDialog/onCreateDialog mechanism.
 */
@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity {
	/**
	 * Shared-preference and preference-XML keys. contentlock and version are looked up with
	 * findPreference, while discoverable and useEncryption are also the stored boolean keys read
	 * in onCreate.
	 */
	public static final String	   contentLock				   = "contentlock";
	public static final String	   discoverable				   = "discoverable";
	public static final String	   useEncryption			   = "useEncryption";
	public static final String	   version					   = "version";

	public static final String	   openSourceLicenses		   = "openSourceLicenses";

	/**
	 * Broadcast actions built from the class name. FOCUS_EVENT is sent each time the window gains
	 * focus, and TIMEOUT_CHANGE_EVENT is sent after resetTimeoutSetting stores the default
	 * timeout.
	 */
	public static final String FOCUS_EVENT         = PreferencesActivity.class.getName() + "/Resume";
	public static final String TIMEOUT_CHANGE_EVENT = PreferencesActivity.class.getName() + "/Timeout";
	/**
	 * Set only while this activity's window has focus and cleared when it loses focus; read and
	 * written under the class lock through instance() and setInstance().
	 */
	private static PreferencesActivity instance;

	private static final String	   LOGTAG					   = PreferencesActivity.class
																   .getSimpleName();

	/**
	 * Key under which the device name is stored. It is also the preference key, which maps to a
	 * plain preference on API 17+ and to a clickable one below that.
	 */
	public static final String	   deviceName				   = "devicenamepref";
	private static final String	   listeddevices			   = "listeddevices";
	private static final String	   listednetworks			   = "listednetworks";

	/**
	 * Preference key of the discovery checkbox. Its stored value lives under discoverable instead,
	 * which is what onCreate and setDiscoveryPrefAction read and write.
	 */
	private static final String	   discoverability			   = "discoverability";
	public static final String	   accessRequest			   = "accessRequest";
	private KiesAirCheckBoxPreference encryptionPref;
	private PreferenceCategory	   listedDevs;
	private PreferenceCategory	   listedNets;
	private KiesAirCheckBoxPreference 	   accessRequestPref;
	private KiesAirCheckBoxPreference 	   discoveryPref;
	private KiesAirPreference 	   deviceNamePref;



	public static final String	   SETTING_ID_ALLOWED		   = "0";
	public static final String	   SETTING_ID_BLOCKED		   = "1";
	public static final String	   SETTING_ID_ASK			   = "2";
	public static final String	   EXTRAS_DEVICE_NAME		   = "DeviceName";

	private static final String	   connectionKey			   = "connection_";
	private static final String	   networkKey				   = "network_";

	public static final String	   doNotAskAgain			   = "doNotAskAgain";

	/**
	 * Options-menu item ids, added only in developer mode.
	 */
	private static final int	   RESET_SETTINGS			   = 0;
	private static final int	   REFRESH					   = 1;
	public static final String	   timeoutShutDownKey		   = "timeoutShutDown";


	/**
	 * Defaults parsed from string resources in onCreate. Boolean.parseBoolean yields false for any
	 * text other than true in any letter case. resetSettings compares the checkboxes against
	 * these.
	 */
	private Boolean				   accessRequestDefault;
	private Boolean				   encryptionDefault;
	private Boolean				   discoveryDefault;


	public static final String	   preferenceCategory		   = "prefCategory";
	private static final String	   timeoutShutDownList		   = "timeoutShutDownList";
	/**
	 * Default timeout kept as text. It is parsed with Integer.parseInt wherever it is used, so the
	 * resource must hold a plain integer.
	 */
	private String 					serverShutdownTimeoutDefault;



	private KiesAirMorePreference  	editTextPref;
	private KiesAirMorePreference  	contentLockPref;
	private KiesAirMorePreference  	authorisedDevicesPref;
	private KiesAirMorePreference	timeout;


	/**
	 * Device-name field from the last built name dialog; onResume and onPause attach and detach
	 * the text watcher on it.
	 */
	private EditText ed;
	/**
	 * Resource id of the reset-settings key string, or 0 when that string resource does not exist,
	 * in which case no reset item is wired.
	 */
	private int resetSettingId;

	/**
	 * Dialogs kept after creation so onConfigurationChanged can resize whichever one is showing.
	 */
	private KiesAirCustomDialog device_dialog = null;
	private KiesAirCustomDialog timeOutDialog = null;
	private KiesAirCustomDialog contentLockDialog = null;
	private KiesAirCustomDialog authorizedDeviceDialog = null;
	private KiesAirCustomDialog noDeviceDialog = null;
	private KiesAirCustomDialog resetDialog = null;
	private String versionName = null;


	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 */
	private static final int TIMEOUT_DIALOG  = 2;
	private static final int NO_DEVICES_DIALOG = 1;
	private static final int CONTENTLOCK_DIALOG = 3;
	private static final int DEVICENAME_DIALOG = 4;
	private static final int AUTHORIZED_DEVICES_DIALOG = 5;
	private static final int RESET_SETTINGS_DIALOG = 0;

	/**
	 * Shared by the content-lock and authorised-device dialogs. Labels and keys are parallel
	 * arrays, mValues is the set currently selected, and mNewValues is the working copy handed to
	 * the list adapter and stored by onDialogClosed.
	 */
	private CharSequence[] mEntries, mEntryValues;
	private Set<String> mValues = new HashSet<String>();
	private Set<String> mNewValues = new HashSet<String>();
	private boolean mPreferenceChanged;
	/**
	 * One flag per entry value, true when that value is in mValues; rebuilt by getSelectedItems
	 * before each list is shown.
	 */
	boolean[] checkedItems;

	/**
	 * Created on the first reset that finds the toast text and re-shown on later resets, so one
	 * Toast object is reused.
	 */
	private Toast mToast;

	ListView mAuthorizedDevicesListView;
	ListView mContentListView;
	ListView mTimeoutListView;


	/**
	 * Returns this activity while it holds window focus, otherwise null.
	 */
	public static synchronized PreferencesActivity instance(){
		return instance;
	}
	private synchronized static void setInstance(PreferencesActivity instance){
		PreferencesActivity.instance = instance;
	}
	 
	/**
	 * Applies the theme before super.onCreate, then loads the preference screen and binds each
	 * preference in turn. Most lookups below cast and use the result without a null check, so the
	 * chosen XML must define each key used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Seeds the shared application context when nothing has set it yet, since findIdIfExist
		// and other helpers read it.
		if (Swift.getApplicationContext() == null) {

			Swift.setApplicationContext(getApplicationContext());
		}

		setTheme(Swift.themeStyle());

		super.onCreate(savedInstanceState);

		// The action bar exists from API 11; the up arrow it enables is handled as
		// android.R.id.home in onOptionsItemSelected.
		if (Build.VERSION.SDK_INT >= 11) {
			if (getActionBar() != null) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}
		this.setTitle(R.string.ka_settings);

		accessRequestDefault = Boolean.parseBoolean(getResources().getString(R.string.access_request_default));
		discoveryDefault = Boolean.parseBoolean(getResources().getString(R.string.discovery_default));
		encryptionDefault = Boolean.parseBoolean(getResources().getString(R.string.encryption_default));
		serverShutdownTimeoutDefault = getResources().getString(R.string.serverShutdownTimeoutDefault);

		String resname = null;

		// Default screen XML. It is replaced when a string resource names another xml resource,
		// and a separate string name is looked up on API 17 and above. For example, if
		// prefs.resourceId holds some name, that name is resolved as an xml id in this package and
		// loaded instead.
		int prefsId = com.samsung.swift.R.xml.preferences;

		if (Build.VERSION.SDK_INT >= 17){
			resname = findStringIfExists("jellybean.prefs.resourceId");
		} else {
			resname = findStringIfExists("prefs.resourceId");
		}
		if (resname != null) {
			prefsId = findIdIfExist (resname, "xml");
		}
		addPreferencesFromResource(prefsId);


		listedNets = (PreferenceCategory) findPreference(listednetworks);
		listedDevs = (PreferenceCategory) findPreference(listeddevices);

		// The access-request checkbox is optional in the XML. It is non-persistent, so its state
		// is read from and written to shared preferences by hand under accessRequest.
		accessRequestPref = (KiesAirCheckBoxPreference) findPreference(accessRequest);
		if (accessRequestPref != null){
			accessRequestPref.setPersistent(false);
			accessRequestPref.setChecked(Swift.getSharedPrefs().getBoolean(accessRequest,accessRequestDefault));

			accessRequestPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Log.v(LOGTAG, "onPreferenceChange CheckBox for Access request " + newValue);
					// newValue is turned into a primitive boolean through toString and
					// parseBoolean. Returning true lets the checkbox show the new state.
					boolean selected = Boolean.parseBoolean(newValue.toString());
					setAcessRequestAction(selected);
					return true;
				}
			});

		}
		// Checked state is loaded from the discoverable key, not from this preference's own key,
		// and the listener writes it back there through setDiscoveryPrefAction.
		discoveryPref = (KiesAirCheckBoxPreference) findPreference(discoverability);
		discoveryPref.setPersistent(true);
		discoveryPref.setChecked(Swift.getSharedPrefs().getBoolean(discoverable, discoveryDefault));
		
		discoveryPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.v(LOGTAG, "onPreferenceChange CheckBox " + newValue);
				boolean selected = Boolean.parseBoolean(newValue.toString());
				setDiscoveryPrefAction(selected);
				return true;
			}
		});
		// From API 17 the name comes from the system and is shown read-only. It is copied into
		// shared preferences so other readers of deviceName see the current value.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){

			deviceNamePref = (KiesAirPreference) findPreference(deviceName);
			deviceNamePref.setPersistent(true);
			String dvName = SystemStatePlugin.getDeviceName();
			deviceNamePref.setSummary(dvName);
			Swift.getSharedPrefs().edit().putString(deviceName, dvName).commit();

		}else{


			// Below API 17 the stored name, falling back to the device model, is shown and can be
			// edited through the name dialog.
			editTextPref = (KiesAirMorePreference) findPreference(deviceName);
			editTextPref.setSummary(Swift.getSharedPrefs().getString(
					deviceName, android.os.Build.MODEL));
			editTextPref.setOnPreferenceClickListener(new KiesAirMorePreference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					showDialog(DEVICENAME_DIALOG);
					return true;
				}
			});

		}

		// Only opens the timeout dialog; the current timeout is read from timeoutShutDownKey when
		// that dialog is built.
		timeout = (KiesAirMorePreference) findPreference(timeoutShutDownList);
		timeout.setPersistent(false);
		timeout.setOnPreferenceClickListener(new KiesAirMorePreference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(TIMEOUT_DIALOG);
				return true;
			}
		});


		// The reset item is wired only when a string named reset_settingsId exists; that string's
		// value is the preference key to find.
		resetSettingId = findIdIfExist("reset_settingsId");
		if (resetSettingId != 0){
			final String strResetSettings = getResources().getString(resetSettingId);
			Preference resetSettings = findPreference(strResetSettings);
			resetSettings.setPersistent(false);
			resetSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				public boolean onPreferenceClick(Preference preference) {
					showDialog(RESET_SETTINGS_DIALOG);
					return true;
				}
			});

		}


		contentLockPref = (KiesAirMorePreference) findPreference(contentLock);
		contentLockPref.setPersistent(true);
		contentLockPref.setOnPreferenceClickListener(new KiesAirMorePreference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(CONTENTLOCK_DIALOG);
				return true;
			}
		});


		// The Delete button in the authorised-devices dialog calls callChangeListener with
		// mNewValues, which lands in the change listener below.
		authorisedDevicesPref = (KiesAirMorePreference) findPreference("authorisedDevices");
		authorisedDevicesPref.setPersistent(true);

		authorisedDevicesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// The set arrives in its toString form, so the brackets are stripped and the text
				// is split on comma-space. For example, [all, id1, id2] gives all, id1 and id2;
				// the all marker is skipped, and id1 and id2 are removed from the security
				// manager.
				String[] deviceIds = newValue.toString().replace("[", "").replace("]", "").split(", ");

				for (int i = 0; i < deviceIds.length; i++ ){
					if (!deviceIds[i].equals("all")){
						SecurityManager.instance().removeClient(deviceIds[i].trim());
					}
				}

				Context appContext =  PreferencesActivity.this;
                
                Toast.makeText(appContext, R.string.ka_deleted,
                        Toast.LENGTH_SHORT).show();

				// Returning false keeps the preference from storing the set; the removals above
				// are the real effect.
				return false;
			}
			
		});

		authorisedDevicesPref.setOnPreferenceClickListener(new KiesAirMorePreference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// Counts clients that are both authorised and long-term, the same filter
				// setAuthorisedDevices uses to build the list. A count of zero shows the
				// no-devices notice instead of an empty list.
				Client[]client = SecurityManager.instance().clientList();

				int cnt = 0;

				for(int i=0; i< SecurityManager.instance().clientList().length; i++){

					if(client[i].authStatus() == Client.AUTHSTATUS_AUTHORISED && client[i].longTerm())
						cnt++;
				}
				if (cnt == 0) {
					showDialog(NO_DEVICES_DIALOG);
				} else {
					// The cached list would show clients removed or paired since; it is built anew.
					removeDialog(AUTHORIZED_DEVICES_DIALOG);
					showDialog(AUTHORIZED_DEVICES_DIALOG);
				}

				return false;
			}
		});


		// Stored under useEncryption; setEncryptionPrefAction also tells the security manager, so
		// the change applies at once.
		encryptionPref = (KiesAirCheckBoxPreference) findPreference(useEncryption);
		encryptionPref.setPersistent(true);
		encryptionPref.setChecked(Swift.getSharedPrefs().getBoolean(useEncryption, encryptionDefault));
		encryptionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean selected = Boolean.parseBoolean(newValue.toString());
				setEncryptionPrefAction(selected);
				return true;
			}
		});


		// Outside developer mode the version and licence entries are filled in. The version lookup
		// runs once because versionName is cached, and a missing package leaves the summary unset.
		if (! Swift.isUseDeveloperMode()){

			PackageInfo pInfo;

			try {
				if (versionName == null) {
					pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					versionName = pInfo.versionName;
					Preference versionPref = (Preference) findPreference(version);
					versionPref.setSummary(versionName);
				}
			} catch (PackageManager.NameNotFoundException e) {

			}
			
			// Opens the licences screen, using the shared application context as the intent
			// source.
			Preference openSourceLicensesPref = findPreference(openSourceLicenses);
			openSourceLicensesPref.setPersistent(false);
			openSourceLicensesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				public boolean onPreferenceClick(Preference preference) {
					Intent myIntent = new Intent(Swift.getApplicationContext(), OpenSourceLicensesActivity.class);
					PreferencesActivity.this.startActivity(myIntent);
					return true;
				}
			});
				

		}

		// apply the theme-specific layout to the preference category
        PreferenceCategory pfc = (PreferenceCategory)findPreference("preferenceCategory");
        setCustomPreferenceLayout(pfc);

	}


	/**
	 * The framework calls this once per id and caches the dialog; later shows go through
	 * onPrepareDialog, which is why the content-lock and device-name cases are refreshed there.
	 * Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		KiesAirCustomDialog alertDialog;

		// The dialog theme follows the same light/dark switch used for layouts throughout this
		// class.
		if (Swift.isHoloLightThemeNeeded()) {
			alertDialog = new KiesAirCustomDialog(
					PreferencesActivity.this,
					ThemeInterface.KIESAIR_DIALOG_LIGHT_THEME);
		} else {
			alertDialog = new KiesAirCustomDialog(
					PreferencesActivity.this,
					ThemeInterface.KIESAIR_DIALOG_DARK_THEME);
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		switch (id) {
		case NO_DEVICES_DIALOG:

			// The no-devices notice is a fixed layout chosen by theme and found by name at run
			// time, with an OK button that only dismisses.
			View view;
			if (Swift.isHoloLightThemeNeeded()) {
				view = inflater.inflate( findIdIfExist(
						"no_authorised_device_holo_light", "layout"), null);
			} else {
				view = inflater.inflate( findIdIfExist(
						"no_authorised_device", "layout"), null);
			}


			alertDialog.setTitle(getResources().getString(R.string.ka_authorised_devices));
			alertDialog.setContentView(view);

			alertDialog.setPositiveButton(getString(R.string.ka_ok_button),
                    new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                        public void onClick(KiesAirCustomDialog dialog, int which) {
                            dialog.dismiss();
                        }
                    });

			noDeviceDialog = alertDialog;
			break;
		case TIMEOUT_DIALOG:

			// Five labels, off, 5, 10 and 30 minutes and one hour, paired by index with the
			// integer strings in timeout_shut_down_value, which must have at least five entries.
			CharSequence[] shutDownTimeEntries  = new CharSequence[5];
			String minutesString = getResources().getString( R.string.ka_manyMinutes );
			shutDownTimeEntries[0] = getResources().getString( R.string.ka_off );
			shutDownTimeEntries[1] = String.format( minutesString , 5 );
			shutDownTimeEntries[2] = String.format( minutesString , 10 );
			shutDownTimeEntries[3] = String.format( minutesString , 30 );
			shutDownTimeEntries[4] = getResources().getString( R.string.ka_one_hour );

			CharSequence[] portletValues = getResources().getStringArray(R.array.timeout_shut_down_value);
			// Preselects the first value equal to the stored timeout, which falls back to the
			// resource default. For example, if the stored value equals the third array entry, the
			// loop stops at i = 2; if nothing matches, the first row stays selected.
			int checkitem = 0;

			for (int i = 0; i < 5; i++){
				if (Integer.parseInt(portletValues[i].toString()) == Swift.getSharedPrefs().getInt(timeoutShutDownKey,
						Integer.parseInt(serverShutdownTimeoutDefault))){
					checkitem = i;
					break;
				}
			}

			alertDialog.setTitle(getResources().getString(R.string.ka_header_timeout));

			view = inflater.inflate(R.layout.custom_timeout_list, null);
            
			mTimeoutListView = (ListView) view.findViewById(R.id.timeout_listvw);
			// Besides the labels, values and preselected row, the adapter is also given the dialog
			// itself.
			final ListAdapter listViewAdapter = new ListAdapter(Swift.getApplicationContext(), R.layout.custom_timeout_list_row ,shutDownTimeEntries,portletValues,checkitem, alertDialog);

			mTimeoutListView.setAdapter(listViewAdapter);

			alertDialog.setContentView(view);
			// The only button cancels; no selection is saved by it.
			alertDialog.setPositiveButton(getResources().getString(R.string.ka_cancel),
                    new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                        public void onClick(KiesAirCustomDialog dialog, int which) {
                            dialog.dismiss();
                        }
                    });

			timeOutDialog = alertDialog;
			break;
		case CONTENTLOCK_DIALOG:

			// Order matters here. The entries must exist before getContentLockPref reads their
			// keys, and mValues must be set before getSelectedItems compares against it.
			setContentLockItems();
			setValues(getContentLockPref());

			checkedItems = getSelectedItems();

			alertDialog.setTitle(getResources().getString(R.string.ka_contentlock));

			view = inflater.inflate(R.layout.custom_contentlock_list, null);
			mContentListView = (ListView) view.findViewById(R.id.contentlock_listvw);
			final ListAdapter contentlistViewAdapter = new ListAdapter(
					Swift.getApplicationContext(), R.layout.custom_contentlock_list_row,
					mEntries, mEntryValues, checkedItems, mValues, mNewValues, mPreferenceChanged);

			mContentListView.setAdapter(contentlistViewAdapter);

			alertDialog.setContentView(view);
			alertDialog.setPositiveButton(getResources().getString(R.string.ka_ok_button),
                    new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                        public void onClick(KiesAirCustomDialog dialog, int which) {
                            onDialogClosed(true, contentlistViewAdapter);
                            dialog.dismiss();
                        }
                    });
			alertDialog.setNegativeButton(getResources().getString(R.string.ka_cancel),null);


			// The working copy restarts from the stored selection each time, so edits from a
			// cancelled dialog are not carried into the next one. Clearing and refilling in place
			// keeps the same set object that was handed to the adapter.
			mNewValues.clear();
			mNewValues.addAll(mValues);
			contentLockDialog = alertDialog;

			break;
		case DEVICENAME_DIALOG:

			// The editable name field is reached only below API 17, where editTextPref is set; the
			// OK handler updates editTextPref's summary.
			alertDialog.setTitle(getResources().getString(R.string.ka_device_name));

			LinearLayout ll;

			if (Swift.isHoloLightThemeNeeded()) {
				ll = (LinearLayout) inflater.inflate(R.layout.kiesair_custom_edit_field_light, null);
			} else {
				ll = (LinearLayout) inflater.inflate(R.layout.kiesair_custom_edit_field_dark, null);
			}
			final EditText edit = (EditText) ll.findViewById(R.id.kiesair_edit_text);

			alertDialog.setContentView(ll);

			// Margins are read from the dialog after setContentView and reflashDialogMargin, then
			// applied to the field's existing layout params.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) edit.getLayoutParams();
			alertDialog.reflashDialogMargin();
			int widthMargin = alertDialog.getContentLayoutWidthMargin();
			int heightMargin = alertDialog.getContentLayoutHeightMargin();
		
			mlp.topMargin = heightMargin;
			mlp.bottomMargin = heightMargin;
			mlp.rightMargin = widthMargin;
			mlp.leftMargin = widthMargin;
			
			if (Swift.isHoloLightThemeNeeded()) {
				// set a holo light background for editText
				edit.setBackgroundResource(R.drawable.single_line_textfield_selector_light);
				// Opaque black text (ARGB) on the light field; the dark branch uses an opaque
				// near-white.
				edit.setTextColor(0xFF000000);
			} else {
				// dark background with light text
				edit.setBackgroundResource(R.drawable.single_line_textfield_selector_dark);
				edit.setTextColor(0xFFF5F5F5);
			}
			
			// Starts from the stored name, or the model if none is stored; the watcher keeps OK
			// disabled while the text is blank.
			edit.setText(Swift.getSharedPrefs().getString(deviceName, android.os.Build.MODEL));
			edit.addTextChangedListener(tw);

			alertDialog.setPositiveButton(getResources().getString(R.string.ka_ok_button),
                    new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                        // Stores the new name, refreshes the summary from storage, passes the name
                        // to discovery and then calls update on it.
                        public void onClick(KiesAirCustomDialog dialog, int which) {
                            Swift.getSharedPrefs().edit()
                                    .putString(deviceName, edit.getText().toString())
                                    .commit();
                            editTextPref.setSummary(Swift.getSharedPrefs().getString(deviceName, android.os.Build.MODEL));
                            Discovery.getInstance().setUserFriendlyName(edit.getText().toString());
                            Discovery.getInstance().update();
                            dialog.dismiss();
                        }
                    });

			alertDialog.setNegativeButton(getResources().getString(R.string.ka_cancel),null);

			device_dialog = alertDialog;

			// Kept so onResume and onPause can attach and detach the watcher.
			ed = edit;

			break;
		// Entries are rebuilt from the security manager. Because the preference click handler
		// removes this dialog first, this case runs on every show.
		case AUTHORIZED_DEVICES_DIALOG:

			setAuthorisedDevices();
			checkedItems = getSelectedItems();
			alertDialog.setTitle(getResources().getString(R.string.ka_authorised_devices));

			view = inflater.inflate(R.layout.custom_authorized_devices_list, null);

			mAuthorizedDevicesListView = (ListView) view.findViewById(R.id.authorized_devices_listvw);
			final ListAdapter authorized_devices_Adapter = new ListAdapter(
					Swift.getApplicationContext(), R.layout.custom_authorized_devices_list_row,
					mEntries, mEntryValues,mPreferenceChanged, checkedItems, mValues, mNewValues);

			mAuthorizedDevicesListView.setAdapter(authorized_devices_Adapter);

			alertDialog.setContentView(view);

			// Cancel also goes through onDialogClosed, which stores mNewValues only if the adapter
			// reports a change.
			alertDialog.setNegativeButton(getResources().getString(R.string.ka_cancel),
                    new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                        public void onClick(KiesAirCustomDialog dialog, int which) {
                            onDialogClosed(true, authorized_devices_Adapter);
                            dialog.dismiss();
                        }
                    });
			alertDialog.setPositiveButton(getResources().getString(R.string.ka_delete),
                    new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                        public void onClick(KiesAirCustomDialog dialog, int which) {
							// Runs the preference's change listener with the chosen ids, which
							// removes those clients; only if the listener returns true is the set
							// cleared and made current.
							final Set<String> values = mNewValues;
							if (authorisedDevicesPref.callChangeListener(values)) {
								values.clear();
								setValues(values);
							}
							mPreferenceChanged = false;

                            onDialogClosed(true, authorized_devices_Adapter);
                            dialog.dismiss();
                        }
                    });

			mNewValues.clear();
			mNewValues.addAll(mValues);

			authorizedDeviceDialog = alertDialog;

			break;
		case RESET_SETTINGS_DIALOG:
			alertDialog.setTitle(getResources().getString(R.string.ka_reset_settings));
			alertDialog.setMessage(getString(R.string.ka_reset_settings_confirmation));
			// Confirms before resetSettings runs; cancel only dismisses.
			alertDialog.setPositiveButton(getString(R.string.ka_ok_button),
                    new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                        public void onClick(KiesAirCustomDialog dialog, int which) {
                            resetSettings();
                            dialog.dismiss();
                        }
                    });
			alertDialog.setNegativeButton(getString(R.string.ka_cancel),
                    new KiesAirCustomDialog.DialogInterface.OnClickListener() {
                        public void onClick(KiesAirCustomDialog dialog, int which) {
                            dialog.dismiss();
                        }
                    });
			resetDialog = alertDialog;

			break;
		default:
			alertDialog = null;
			break;

		}
		return alertDialog;

	}

	/**
	 * Runs before every show of a cached dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		KiesAirCustomDialog d = (KiesAirCustomDialog) dialog;
		switch (id) {

		// Content lock is rebuilt in full each time, with a fresh view and adapter, so the list
		// follows changes made since the dialog was created, such as a reset.
		case CONTENTLOCK_DIALOG:
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			setContentLockItems();
			setValues(getContentLockPref());

			checkedItems = getSelectedItems();

			View view = inflater.inflate(R.layout.custom_contentlock_list, null);
			mContentListView = (ListView) view.findViewById(R.id.contentlock_listvw);
			final ListAdapter contentlistViewAdapter = new ListAdapter(
					Swift.getApplicationContext(), R.layout.custom_contentlock_list_row,
					mEntries, mEntryValues, checkedItems, mValues, mNewValues,
					mPreferenceChanged);

			mContentListView.setAdapter(contentlistViewAdapter);
			d.setContentView(view);
			d.setPositiveButton(getResources().getString(R.string.ka_ok_button),
					new KiesAirCustomDialog.DialogInterface.OnClickListener() {
						public void onClick(KiesAirCustomDialog dialog,
								int which) {
							onDialogClosed(true, contentlistViewAdapter);
							dialog.dismiss();
						}
					});
			d.setNegativeButton(
					getResources().getString(R.string.ka_cancel), null);

			mNewValues.clear();
			mNewValues.addAll(mValues);
			break;
		// Reloads the stored name with the caret at the end, then disables the positive button.
		// This comes after setText, so the watcher's reaction to that text is overridden and OK
		// stays off until the user edits.
		case DEVICENAME_DIALOG:
			View contentView = d.getContentView();
			EditText ed = (EditText)contentView.findViewById(R.id.kiesair_edit_text);
			if (ed != null) {
				String value = Swift.getSharedPrefs().getString(deviceName, Build.MODEL);
				ed.setText(value);
				ed.setSelection(value.length());
			}
			Button positiveButton = d.getButton(1);
			positiveButton.setEnabled(false);
			break;
		}
	}

	public void setEntries(CharSequence[] entries) {
		mEntries = entries;
	}

	public void setEntryValues(CharSequence[] entryValues) {
		mEntryValues = entryValues;
	}

	/**
	 * Builds parallel label and id arrays from clients that are authorised and long-term. Each
	 * label falls back from display name to ip text to a generic unnamed string. When any client
	 * qualifies, an All label with id all goes first; for example, two qualifying clients give
	 * three entries with All at index 0. With none, both arrays are empty.
	 */
	private void setAuthorisedDevices() {

		Client[]client =  SecurityManager.instance().clientList();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();

		for(int i=0; i< client.length; i++){
			if(client[i].authStatus() == Client.AUTHSTATUS_AUTHORISED
					&& client[i].longTerm()) {
				ids.add(client[i].clientId());
				if (client[i].displayName().length() > 0) {
					names.add(client[i].displayName());
				} else if (client[i].ip().length() > 0) {
					names.add(client[i].ip());
				} else {
					names.add(  Swift.getApplicationContext().getString(R.string.sw_unnamedConnection));
				}
			}
		}

		if (names.size() > 0){

			String allItem = Swift.getApplicationContext().getString(R.string.ka_all);
			names.add(0,allItem);
			ids.add(0,"all");
		}

		setEntries(names.toArray(new String[names.size()]));
		setEntryValues(ids.toArray(new String[ids.size()]));
	}


	/**
	 * Pairs the fixed label array with portlet_list by index, so that array must list values in
	 * the same order and have no more than eleven. Calls, messages and ringtones entries are kept
	 * only when the device capabilities checked below allow them; all others always appear.
	 */
	private void setContentLockItems(){

		ArrayList<String> entries = new ArrayList<String>();
		ArrayList<String> entryValues = new ArrayList<String>();

		CharSequence[] portletNames = { getResources().getString(R.string.ka_all),
				getResources().getString(R.string.ka_bookmarks),
				getResources().getString(R.string.ka_calendar),
				getResources().getString(R.string.ka_logs),
				getResources().getString(R.string.ka_contacts),
				getResources().getString(R.string.ka_file_explorer),
				getResources().getString(R.string.ka_messages),
				getResources().getString(R.string.ka_music),
				getResources().getString(R.string.ka_photo),
				getResources().getString(R.string.ka_ringtone_abb2),
				getResources().getString(R.string.ka_video)
				};

		CharSequence[] portletValues = getResources().getStringArray(R.array.portlet_list);

		for (int i = 0; i < portletValues.length; i++){

			if ( portletValues[i].equals("callsPortlet") ) {

				boolean isTelephonySupported = Swift.isTelephonySupported();
				if (isTelephonySupported) {
					entries.add(portletNames[i].toString());
					entryValues.add(portletValues[i].toString());
				}
			} else if ( portletValues[i].equals("messagesPortlet") ) {
				boolean isSimSupported = Swift.isSimSupported();
				boolean isTelephonySupported = Swift.isTelephonySupported();
				boolean isMessagingSupported = Swift.isMessagingSupported();
				// Messages are offered with a SIM, or with both telephony and messaging support.
				if( isSimSupported || (isTelephonySupported && isMessagingSupported) ) {
					entries.add(portletNames[i].toString());
					entryValues.add(portletValues[i].toString());
				}
			} else if ( portletValues[i].equals("ringtonesPortlet") ) {
				boolean isTelephonySupported = Swift.isTelephonySupported();
				if(  isTelephonySupported  ){
					entries.add(portletNames[i].toString());
					entryValues.add(portletValues[i].toString());
				}
			} else {
				entries.add(portletNames[i].toString());
				entryValues.add(portletValues[i].toString());
			}
		}

		setEntries(entries.toArray(new String[entries.size()]));
		setEntryValues(entryValues.toArray(new String[entryValues.size()]));
	}

	/**
	 * Writes one boolean per current entry value, true when it is in values and false otherwise,
	 * so keys not offered on this device are left untouched. Each write commits on its own.
	 */
	protected void saveValues(Set<String> values) {

		CharSequence[] entries = mEntryValues;
		int entryCount = entries.length;

		for (int i = 0; i < entryCount; i++) {
			if (values.contains(entries[i].toString())) {

				Swift.getSharedPrefs().edit().putBoolean(entries[i].toString(), true).commit();

			} else {

				Swift.getSharedPrefs().edit().putBoolean(entries[i].toString(), false).commit();
			}

		}
		Swift.getSharedPrefs().edit().commit();

	}

	public void setValues(Set<String> values) {
		mValues = values;

	}
	/**
	 * Collects the entry values whose stored boolean is true.
	 */
	private Set<String> getContentLockPref() {

		HashSet<String> values = new HashSet<String>();

		for ( int i = 0; i < mEntryValues.length; i++){

			boolean result = Swift.getSharedPrefs().getBoolean( mEntryValues[i].toString(), false);
			if (result) {
				values.add(mEntryValues[i].toString());
			}
		}

		// When every entry but one is set, allPortlets is stored as true and added to the set. For
		// example, with 11 entry values and 10 stored true, the set grows to 11 members.
		if (values.size() == mEntryValues.length - 1) {
			Swift.getSharedPrefs().edit().putBoolean("allPortlets", true ).commit();
			values.add("allPortlets");
		}

		return values;
	}

	/**
	 * Maps each entry in mEntryValues to its membership in mValues; both must be set first, as the
	 * dialog cases do.
	 */
	private boolean[] getSelectedItems() {
		final CharSequence[] entries = mEntryValues;
		final int entryCount = entries.length;
		final Set<String> values = mValues;
		final boolean[] result = new boolean[ entryCount];

		for (int i = 0; i < entryCount; i++) {
			result[i] = values.contains(entries[i].toString());

		}

		return result;
	}



	/**
	 * Persists and adopts mNewValues only when the result is positive and the adapter reports a
	 * change; mValues then refers to the same set object as mNewValues. The changed flag is
	 * cleared either way.
	 */
	protected void onDialogClosed(boolean positiveResult, ListAdapter listadapter) {

		boolean isgetPreferenceChanged = listadapter.getPreferenceChanged();

		if (positiveResult && isgetPreferenceChanged) {
			Set<String> values = mNewValues;
			saveValues(values);
			setValues(values);
		}

		mPreferenceChanged = false;
	}


	/**
	 * Keeps the name dialog's positive button enabled only while the text has a non-space
	 * character; for example, three spaces trim to length 0 and disable it. Only afterTextChanged
	 * does anything.
	 */
	private TextWatcher tw =  new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (device_dialog instanceof KiesAirCustomDialog) {
				String editStr = s.toString();
				Button b = device_dialog.getButton(1);
				b.setEnabled((s.length() > 0 && editStr.trim().length() > 0));
			}
		}

	};


	/**
	 * Does nothing unless the object is a preference category, so a null lookup result is ignored.
	 */
	private void setCustomPreferenceLayout(Object pref) {
		if (pref instanceof PreferenceCategory) {
			PreferenceCategory prefCategory = (PreferenceCategory) pref;
			if (Swift.isHoloLightThemeNeeded()) {
				prefCategory.setLayoutResource(findIdIfExist("kiesair_preference_category_light",
						"layout"));
			} else {
				prefCategory.setLayoutResource(findIdIfExist("kiesair_preference_category_dark",
						"layout"));
			}
		}
	}

	/**
	 * On API 17+ the system name can change while this screen is in the background, so on return
	 * the summary is compared with it and, if different, updated along with a stored copy.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (Build.VERSION.SDK_INT >= 17 && deviceNamePref != null){

			String dvName = SystemStatePlugin.getDeviceName();
			String summary = deviceNamePref.getSummary().toString();

			if (!summary.equals(dvName)){
				deviceNamePref.setSummary(dvName);
				Swift.getSharedPrefs().edit().putString("deviceName", dvName).commit();
			}


		}
	}

	/**
	 * Below API 17 the name field's watcher is attached only while the activity is resumed;
	 * onPause detaches it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT < 17){
			if (editTextPref != null && ed != null){
				ed.addTextChangedListener(tw);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT < 17){
			if (editTextPref != null && ed != null){
				ed.removeTextChangedListener(tw);
			}
		}
	}

	/**
	 * Returns the named string resource's text, or null when no string by that name exists.
	 */
	private String findStringIfExists(String id) {
		final int stringId = findIdIfExist(id);
		if (stringId != 0) {
			return getResources().getString(stringId);
		}
		return null;
	}

	/**
	 * Resolves a resource by name and type in the application's package. getIdentifier returns 0
	 * when nothing matches, and that 0 is passed back to callers as the not-found value. The
	 * context is seeded first because the package name comes from it.
	 */
	private int findIdIfExist(String id, String type) {
		Context appContext = Swift.getApplicationContext();
		if(appContext == null){
			Swift.setApplicationContext(getApplicationContext());
		}
		int stringId = getResources().getIdentifier(id, type, Swift.getApplicationContext().getPackageName());
		if (stringId != 0) {
			return stringId;
		}
		return 0;
	}

	private int findIdIfExist(String id) {
		return findIdIfExist(id, "string");
	}

	/**
	 * Enabling access requests clears the blocked-client list first; the choice is then stored
	 * under accessRequest.
	 */
	private void setAcessRequestAction(boolean checked) {

		if (checked){ // clear blocked requests
			SecurityManager.instance().clearBlockedClients();
		}
		Swift.getSharedPrefs().edit().putBoolean(accessRequest, checked).commit();

	}
	/**
	 * Discovery is started or stopped only when a discovery instance exists and the web server
	 * reports that it is running. The preference is stored in every case.
	 */
	private void setDiscoveryPrefAction (boolean checked) {
		if (Discovery.getInstance() != null) {
			WebServer webServer = new WebServerJNI();
			if (webServer.isRunning()) {
				if (checked) {
					Discovery.getInstance().startService();
				} else {
					Discovery.getInstance().stopService();
				}
			}
		}
		Swift.getSharedPrefs().edit().putBoolean(discoverable, checked).commit();

	}
	/**
	 * Stored first, then applied to the security manager.
	 */
	private void setEncryptionPrefAction( boolean checked ) {
		Swift.getSharedPrefs().edit().putBoolean(useEncryption, checked).commit();
		SecurityManager.instance().setUseEncryption(checked);
	}

	/**
	 * Gaining focus marks this activity as the live instance and broadcasts FOCUS_EVENT. Losing
	 * focus clears the instance, so instance() returns null while another window, such as one of
	 * these dialogs, has focus.
	 */
	public void onWindowFocusChanged (boolean hasFocus)
	{
		if (hasFocus) {
			setInstance(this);
			sendBroadcast(new Intent(FOCUS_EVENT));
			showSettings();
		} else {
			setInstance(null);
		}

		super.onWindowFocusChanged(hasFocus);
	}

	private void showSettings () {
	}

	private void buildEditNameDialog (String key) {
	}

	/**
	 * Menu items are added only in developer mode; the method returns true in every case, so the
	 * menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		boolean result = true;

		if (Swift.isUseDeveloperMode()) {
			menu.add(0, RESET_SETTINGS, 0, R.string.ka_reset).setIcon(R.drawable.network_reset);
			menu.add(0, REFRESH, 1, R.string.ka_refresh).setIcon(R.drawable.ic_menu_refresh);
		}

		return result;

	}

	/**
	 * Restores defaults in a fixed order. Checkboxes that differ from their resource defaults are
	 * set and passed through the same action methods a user change would use. Then the name,
	 * timeout, content lock, authorised devices and the doNotAskAgain flag are reset, and last the
	 * client list is cleared.
	 */
	private void resetSettings () {
		// reset checkboxes
		if (accessRequestPref.isChecked() != accessRequestDefault){
			accessRequestPref.setChecked(accessRequestDefault);
			setAcessRequestAction( accessRequestDefault );
		}
		if (discoveryPref.isChecked() != discoveryDefault){
			discoveryPref.setChecked(discoveryDefault);
			setDiscoveryPrefAction( discoveryDefault );
		}
		if (encryptionPref.isChecked() != encryptionDefault){
			encryptionPref.setChecked(encryptionDefault);
			setEncryptionPrefAction( encryptionDefault );
		}

		// Below API 17 the name is editable, so it goes back to the device model and discovery is
		// given that name; update runs on every version.
		if (Build.VERSION.SDK_INT < 17){
			Swift.getSharedPrefs().edit().putString(deviceName, android.os.Build.MODEL).commit();
			editTextPref.setSummary(Swift.getSharedPrefs().getString(deviceName, android.os.Build.MODEL));
			Discovery.getInstance().setUserFriendlyName( android.os.Build.MODEL );
		}
		Discovery.getInstance().update();

		// reset user settings
		resetTimeoutSetting();
		resetSettingsContentLock();
		resetAuthoirisedDevices();
		Swift.getSharedPrefs().edit().putBoolean(doNotAskAgain,false).commit(); 
		SecurityManager.instance().clearClientList();

		// The confirmation toast is shown only when a string with that name exists.
		String resetSettingsToast = findStringIfExists("ka_reset_settings_toast");
		if (resetSettingsToast != null) {

			if (mToast == null) {
				Log.v(LOGTAG, "PreferencesActivity : if(mToast == null)");
				mToast = Toast.makeText(this, resetSettingsToast, Toast.LENGTH_SHORT);
			}
			mToast.show();
		}

	}

	/**
	 * Stores the default timeout, moves the timeout list's check if that list has been built, and
	 * broadcasts the change.
	 */
	private void resetTimeoutSetting(){
		LayoutInflater systemService = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
		Swift.getSharedPrefs().edit().putInt(timeoutShutDownKey, Integer.parseInt(serverShutdownTimeoutDefault)).commit();

		ListAdapter lad = (mTimeoutListView != null) ? (ListAdapter) mTimeoutListView.getAdapter() : null;

		if( lad != null){ 
			lad.resetCheckItem(3); // mark the list entry at index 3 as checked
		}
		
		sendBroadcast(new Intent(TIMEOUT_CHANGE_EVENT));
	}

	/**
	 * Removes every authorised client, not only the long-term ones listed in the dialog.
	 */
	private void resetAuthoirisedDevices(){
		Client[] client = SecurityManager.instance().clientList();

		for (int i=0; i<client.length; i++) {
			if (client[i].authStatus() == Client.AUTHSTATUS_AUTHORISED) {
				SecurityManager.instance().removeClient(client[i].clientId());
			}
		}	
	}

	/**
	 * Stores false for every portlet key, then tells the content list's adapter to reset if that
	 * list has been built.
	 */
	private void resetSettingsContentLock(){

		CharSequence[] portletValues = getResources().getStringArray(R.array.portlet_list);
		ListAdapter lad = (mContentListView != null) ? (ListAdapter) mContentListView.getAdapter() : null;
		for(int i = 0; i < portletValues.length; i++) {
			Swift.getSharedPrefs().edit().putBoolean(portletValues[i].toString(), false).commit();
		}

		if(lad != null){ 
			lad.resetContentList();
		}
	}

	/**
	 * In developer mode REFRESH has no break, so it runs on into RESET_SETTINGS and both end in
	 * showSettings. Outside developer mode, up navigation restarts AppletActivity with CLEAR_TOP
	 * and finishes this one; any other item counts as handled, and only R.id.reset acts.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {

		boolean result = false;

		if (Swift.isUseDeveloperMode()) {

			switch (item.getItemId()) {
			case REFRESH:
				result = true;
			case RESET_SETTINGS:
				showSettings();
				result = true;
				break;
			}


		} else if (item.getItemId() == android.R.id.home) {
			result = true;
			Intent parentActivityIntent = new Intent(this, AppletActivity.class);
			parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(parentActivityIntent);
			finish();

		} else {
			result = true;
			if (item.getItemId() == R.id.reset) {
				resetSettings();
			}

		}

		return result;
	}
	/**
	 * When custom dialogs are in use, each dialog that is showing is resized for the new
	 * configuration; hidden ones are left alone.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (Swift.isUsingCustomDialog()) {
			if(authorizedDeviceDialog!=null && authorizedDeviceDialog.isShowing()){
				authorizedDeviceDialog.resizeDialog();
			}
			if(device_dialog!=null && device_dialog.isShowing()){
				device_dialog.resizeDialog();
			}
			if(timeOutDialog!=null && timeOutDialog.isShowing()){
				timeOutDialog.resizeDialog();
			}
			if(contentLockDialog!=null && contentLockDialog.isShowing()){
				contentLockDialog.resizeDialog();
			}
			if(resetDialog!=null && resetDialog.isShowing()){
				resetDialog.resizeDialog();
			}
			if(noDeviceDialog!=null && noDeviceDialog.isShowing()){
				noDeviceDialog.resizeDialog();
			}
		}
	}
}
