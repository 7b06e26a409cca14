/*
 * Builds the settings screen from a preferences XML resource, which a string resource can swap for
 * another. Each preference takes its starting value from Swift's shared preferences, and its
 * change listener writes that value back and passes it on to Discovery, SecurityManager or a
 * broadcast. A confirmation dialog resets the checkboxes, device name and timeout to defaults read
 * from string resources, clears the content lock flags and removes authorised clients. While the
 * window has focus, the activity is published through instance() and announced with FOCUS_EVENT.
 * onResume and onPause attach and detach the device name dialog's text watcher.
 */
package com.samsung.swift.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.applet.OpenSourceLicensesActivity;
import com.samsung.swift.auth.Client;
import com.samsung.swift.auth.SecurityManager;
import com.samsung.swift.service.discovery.Discovery;
import com.samsung.swift.service.webserver.WebServer;
import com.samsung.swift.service.webserver.WebServerJNI;

public class DefaultPreferencesActivity extends PreferenceActivity {

	// The Controller listens for PreferencesActivity's events; both settings screens send them.
	public static final String FOCUS_EVENT = PreferencesActivity.FOCUS_EVENT;
	public static final String TIMEOUT_CHANGE_EVENT = PreferencesActivity.TIMEOUT_CHANGE_EVENT;

	public static final String SETTING_ID_ALLOWED = "0";
	public static final String SETTING_ID_BLOCKED = "1";
	public static final String SETTING_ID_ASK = "2";

	private static final String LOGTAG = DefaultPreferencesActivity.class.getSimpleName();

	/**
	 * Set only while this activity's window has focus; null at all other times, so callers of
	 * instance() must handle null.
	 */
	private static DefaultPreferencesActivity instance;

	public static final String accessRequest = "accessRequest";
	public static final String useEncryption = "useEncryption";
	public static final String discoverable = "discoverable";
	public static final String deviceName = "devicenamepref";
	public static final String timeoutShutDownKey = "timeoutShutDown";
	public static final String doNotAskAgain = "doNotAskAgain";
	public static final String version = "version";
	public static final String openSourceLicenses = "openSourceLicenses";

	/**
	 * XML keys that differ from the shared-preference keys whose values they show: the checkbox
	 * stores its state under discoverable, and the list stores an int under timeoutShutDownKey.
	 */
	private static final String discoverability = "discoverability";
	private static final String timeoutShutDownList = "timeoutShutDownList";

	public static synchronized DefaultPreferencesActivity instance() {
		return instance;
	}

	private static synchronized void setInstance(DefaultPreferencesActivity instance) {
		DefaultPreferencesActivity.instance = instance;
	}

	public static final String contentLock = "contentlock";

	public static final String EXTRAS_DEVICE_NAME = "DeviceName";
	/**
	 * Ids passed to showDialog and handled in onCreateDialog; any other id yields no dialog.
	 */
	private static final int RESET_SETTINGS_DIALOG = 0;
	private static final int NO_DEVICES_DIALOG = 1;
	/**
	 * Starts true and is overwritten in onCreate when a use_developer_mode bool resource exists;
	 * the version and licence rows are wired only when it ends up false.
	 */
	public static boolean useDeveloperMode = true;

	private DeviceNamePreference editTextPref;
	private ContentLockListPreference contentLockPref;
	private ListPreference timeout;
	private CheckBoxPreference encryptionPref;
	private CheckBoxPreference discoveryPref;
	private CheckBoxPreference accessRequestPref;
	private AuthDevicesPreference authorisedDevicesPref;
	private String versionName = null;

	/**
	 * Parsed once from string resources and used both for the first values shown and by
	 * resetSettings.
	 */
	private Boolean accessRequestDefault;
	private Boolean discoveryDefault;
	private String serverShutdownTimeoutDefault;
	private Boolean encryptionDefault;
	private Toast mToast;
	private int resetSettingId;
	private int useDeveloperModeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Resource ids are 0 when absent, so the flag keeps its static value unless the app
		// defines the bool.
		useDeveloperModeId = findIdIfExist("use_developer_mode", "bool");
		if (useDeveloperModeId != 0) {
			useDeveloperMode = getResources().getBoolean(useDeveloperModeId);
		}

		// The theme must be applied before super.onCreate so the framework builds the views with
		// it.
		if (Swift.isHoloLightThemeNeeded()) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		super.onCreate(savedInstanceState);

		// Seeds Swift's context when it is unset, because the shared preferences used below are
		// reached through Swift.
		Context appContext = Swift.getApplicationContext();
		if (appContext == null) {
			Swift.setApplicationContext(getApplicationContext());
		}

		setTitle(R.string.ka_settings);

		accessRequestDefault = Boolean.parseBoolean(getResources().getString(R.string.access_request_default));
		discoveryDefault = Boolean.parseBoolean(getResources().getString(R.string.discovery_default));
		encryptionDefault = Boolean.parseBoolean(getResources().getString(R.string.encryption_default));
		serverShutdownTimeoutDefault = getResources().getString(R.string.serverShutdownTimeoutDefault);

		int prefsId = R.xml.preferences;

		// If a string named default.prefs.resourceId exists, its text is the name of the xml
		// resource to load in place of R.xml.preferences.
		String resname = findStringIfExists("default.prefs.resourceId");
		if (resname != null) {
			prefsId = findIdIfExist(resname, "xml");
		}

		addPreferencesFromResource(prefsId);

		accessRequestPref = (CheckBoxPreference) findPreference(accessRequest);

		// The only preference checked for null, so a layout may leave it out; every other
		// preference looked up here is used without a check.
		if (accessRequestPref != null) {

			// Not persisted by the framework; the listener commits the value under the same key,
			// and the line below reads it back with the resource default.
			accessRequestPref.setPersistent(false);
			accessRequestPref.setChecked(Swift.getSharedPrefs().getBoolean(accessRequest, accessRequestDefault));
			accessRequestPref
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							Log.v(LOGTAG, "onPreferenceChange CheckBox for Access request " + newValue);
							boolean selected = Boolean.parseBoolean(newValue.toString());
							setAcessRequestAction(selected);
							return true;
						}
					});
		}

		discoveryPref = (CheckBoxPreference) findPreference(discoverability);
		// The framework persists the box under its XML key, while setDiscoveryPrefAction also
		// commits it under discoverable, which is the key read back on the next line.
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

		editTextPref = (DeviceNamePreference) findPreference(deviceName);
		final EditText editText = editTextPref.getEditText();
		// Plain text whose first letter of each sentence is capitalised.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		editText.setFocusable(true);
		editTextPref.setPersistent(true);
		editTextPref.setSummary(Swift.getSharedPrefs().getString(deviceName, Build.MODEL));

		editTextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Commits first so the summary can be re-read from storage, then pushes the new
				// name to Discovery and calls update.
				Swift.getSharedPrefs().edit().putString(deviceName, newValue.toString()).commit();

				editTextPref.setSummary(Swift.getSharedPrefs().getString(deviceName, Build.MODEL));
				Discovery.getInstance().setUserFriendlyName(newValue.toString());
				Discovery.getInstance().update();
				return true;
			}
		});
		editTextPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Loads the stored name into the editor and puts the cursor at its end: for
				// "Phone", length 5 gives setSelection(5, 5).
				String value = Swift.getSharedPrefs().getString(deviceName, Build.MODEL);
				editText.setText(value);
				editText.setSelection(value.length(), value.length());
				return true;
			}
		});

		timeout = (ListPreference) findPreference(timeoutShutDownList);
		// The stored value is an int while ListPreference values are strings: a stored 30 becomes
		// "30", and with no stored value the default string is parsed into the int fallback.
		timeout.setPersistent(false);
		timeout.setValue(String.valueOf(Swift.getSharedPrefs().getInt(timeoutShutDownKey,
				Integer.parseInt(serverShutdownTimeoutDefault))));

		try {
			// Entry labels are replaced by position, so label i describes the i-th value from the
			// XML. If any string is missing, the NotFoundException leaves the XML labels in place.
			CharSequence[] shutDownTimeEntries = new CharSequence[5];
			String minutesString = getResources().getString(R.string.ka_manyMinutes);

			shutDownTimeEntries[0] = getResources().getString(R.string.ka_off);
			// minutesString is a format that takes one integer, filled here with 5, 10 and 30.
			shutDownTimeEntries[1] = String.format(minutesString, 5);
			shutDownTimeEntries[2] = String.format(minutesString, 10);
			shutDownTimeEntries[3] = String.format(minutesString, 30);
			shutDownTimeEntries[4] = getResources().getString(R.string.ka_one_hour);

			timeout.setEntries(shutDownTimeEntries);

		} catch (Resources.NotFoundException e) {
			Log.d(LOGTAG, "Couldn't get translated resources for timeout list preference");
		}

		timeout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// The chosen value string is parsed to an int and committed before
				// TIMEOUT_CHANGE_EVENT is sent, so receivers read the new value.
				Swift.getSharedPrefs().edit().putInt(timeoutShutDownKey, Integer.parseInt(newValue.toString()))
						.commit();
				sendBroadcast(new Intent(TIMEOUT_CHANGE_EVENT));
				return true;
			}
		});

		// The reset row is wired only if the string reset_settingsId exists; its text is the
		// preference key of that row.
		resetSettingId = findIdIfExist("reset_settingsId");
		if (resetSettingId != 0) {
			String strResetSettings = getResources().getString(resetSettingId);
			Preference resetSettings = (Preference) findPreference(strResetSettings);
			resetSettings.setPersistent(false);
			resetSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					showDialog(RESET_SETTINGS_DIALOG);
					return true;
				}
			});
		}

		contentLockPref = (ContentLockListPreference) findPreference(contentLock);
		contentLockPref.setPersistent(true);

		authorisedDevicesPref = (AuthDevicesPreference) findPreference("authorisedDevices");
		authorisedDevicesPref.setPersistent(true);
		authorisedDevicesPref.setPositiveButtonText(R.string.ka_delete);

		authorisedDevicesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// The selection arrives as a bracketed list string: "[all, c1, c2]" loses its
				// brackets, splits on ", " into all, c1 and c2, skips all, and removes c1 and c2.
				String newStr2 = newValue.toString();
				newStr2 = newStr2.replace("[", "");
				newStr2 = newStr2.replace("]", "");
				String[] newStr2Buffer = newStr2.split(", ");

				for (int i = 0; i < newStr2Buffer.length; i++) {
					if (!newStr2Buffer[i].equals("all")) {
						SecurityManager.instance().removeClient(newStr2Buffer[i].trim());
					}
				}
				Context appContext = DefaultPreferencesActivity.this;
				int textId = R.string.ka_deleted;
				Toast.makeText(appContext, textId, Toast.LENGTH_SHORT).show();

				// Returning false keeps the framework from storing the selection; the deletions
				// above are the only effect.
				return false;
			}
		});

		authorisedDevicesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				// Counts clients that are both authorised and long-term; with none, the
				// explanatory dialog is shown.
				int cnt = 0;

				Client[] client = SecurityManager.instance().clientList();
				for (int i = 0; i < SecurityManager.instance().clientList().length; i++) {
					// auth status 3: authorised client
					if (client[i].authStatus() == Client.AUTHSTATUS_AUTHORISED && client[i].longTerm()) {
						cnt++;
					}
				}
				if (cnt == 0) {
					showDialog(NO_DEVICES_DIALOG);
				}
				// Returning false leaves the click unhandled, so the preference's own click
				// behaviour still runs.
				return false;
			}
		});

		encryptionPref = (CheckBoxPreference) findPreference(useEncryption);
		encryptionPref.setPersistent(true);
		encryptionPref.setChecked(Swift.getSharedPrefs().getBoolean(useEncryption, encryptionDefault));
		// The listener commits the new state and hands it to SecurityManager.
		encryptionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean selected = Boolean.parseBoolean(newValue.toString());
				setEncryptionPrefAction(selected);

				return true;
			}
		});

		if (!useDeveloperMode) {
			try {
				// versionName starts null in each instance, so this lookup runs on every create;
				// if the package is not found, the version summary is left as set in the XML.
				if (versionName == null) {
					versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
					Preference versionPref = findPreference(version);
					versionPref.setSummary(versionName);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}

			Preference openSourceLicensesPref = findPreference(openSourceLicenses);
			openSourceLicensesPref.setPersistent(false);
			openSourceLicensesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Intent myIntent = new Intent(Swift.getApplicationContext(), OpenSourceLicensesActivity.class);
					startActivity(myIntent);
					return true;
				}
			});
		}
	}

	/**
	 * Builds the dialog for the given id; the framework keeps the result and reuses it for later
	 * showDialog calls with the same id.
	 */
	protected Dialog onCreateDialog(int id) {

		AlertDialog dialog = new AlertDialog.Builder(this).create();

		switch (id) {
		case RESET_SETTINGS_DIALOG:

			dialog.setTitle(R.string.ka_reset_settings);
			dialog.setMessage(getString(R.string.ka_reset_settings_confirmation));

			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ka_ok_button),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Dismisses only after resetSettings has run.
							resetSettings();
							dialog.dismiss();
						}
					});

			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ka_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			break;

		case NO_DEVICES_DIALOG:
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = null;

			// The layout name follows the theme chosen in onCreate and is looked up by name at run
			// time.
			if (Swift.isHoloLightThemeNeeded()) {
				int viewHoloLightId = findIdIfExist("no_authorised_device_holo_light", "layout");
				view = inflater.inflate(viewHoloLightId, null);
			} else {
				int viewId = findIdIfExist("no_authorised_device", "layout");
				view = inflater.inflate(viewId, null);
			}

			dialog.setTitle(R.string.ka_authorised_devices);
			dialog.setView(view, 0, 0, 0, 0);
			dialog.setInverseBackgroundForced(true);

			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ka_ok_button),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			break;

		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While resumed, the watcher keeps the name dialog's OK button disabled for empty or blank
		// text; onPause detaches it.
		editTextPref.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		editTextPref.pause();

	}

	/**
	 * Returns the string resource with the given name, or null when none exists.
	 */
	private String findStringIfExists(String id) {

		int stringId = findIdIfExist(id);

		return (stringId != 0) ? getResources().getString(stringId) : null;
	}

	/**
	 * getIdentifier returns 0 for an unknown name; the lookup uses Swift's application context
	 * package, which is seeded first if unset.
	 */
	private int findIdIfExist(String id, String type) {
		Context appContext = Swift.getApplicationContext();
		if (appContext == null) {
			Swift.setApplicationContext(getApplicationContext());
		}
		int stringId = getResources().getIdentifier(id, type, Swift.getApplicationContext().getPackageName());

		if (stringId == 0) {
			stringId = 0;
		}
		return stringId;
	}

	private int findIdIfExist(String id) {

		return findIdIfExist(id, "string");
	}

	private void setAcessRequestAction(boolean checked) {
		Swift.getSharedPrefs().edit().putBoolean(accessRequest, checked).commit();
	}

	/**
	 * The discovery service is started or stopped only when Discovery exists and the web server is
	 * running; the choice is committed in every case.
	 */
	private void setDiscoveryPrefAction(boolean checked) {
		if (Discovery.getInstance() != null) {
			// A new WebServerJNI is created only to ask whether the server is running.
			WebServer webServer = new WebServerJNI();
			if (webServer.isRunning()) {
				if (checked == true) {
					Discovery.getInstance().startService();
				} else {
					Discovery.getInstance().stopService();
				}
			}
		}
		Swift.getSharedPrefs().edit().putBoolean(discoverable, checked).commit();
	}

	private void setEncryptionPrefAction(boolean checked) {
		Swift.getSharedPrefs().edit().putBoolean(useEncryption, checked).commit();
		SecurityManager.instance().setUseEncryption(checked);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Publishing happens before the broadcast, so a receiver of FOCUS_EVENT can read
		// instance() at once.
		if (hasFocus) {
			setInstance(this);

			sendBroadcast(new Intent(FOCUS_EVENT));
		} else {
			setInstance(null);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Each checkbox and the timeout are touched only when they differ from the default, so their
	 * actions and the timeout broadcast run only on a real change. The device name is always set
	 * back to Build.MODEL.
	 */
	private void resetSettings() {

		// accessRequestDefault is a Boolean and is unboxed for this comparison, as are the two
		// defaults below.
		if (accessRequestPref.isChecked() != accessRequestDefault) {
			accessRequestPref.setChecked(accessRequestDefault);
			setAcessRequestAction(accessRequestDefault);
		}

		if (discoveryPref.isChecked() != discoveryDefault) {
			discoveryPref.setChecked(discoveryDefault);
			setDiscoveryPrefAction(discoveryDefault);
		}

		if (encryptionPref.isChecked() != encryptionDefault) {
			encryptionPref.setChecked(encryptionDefault);
			setEncryptionPrefAction(encryptionDefault);
		}

		Swift.getSharedPrefs().edit().putString(deviceName, Build.MODEL).commit();
		editTextPref.setSummary(Swift.getSharedPrefs().getString(deviceName, Build.MODEL));

		Discovery.getInstance().setUserFriendlyName(Build.MODEL);
		Discovery.getInstance().update();

		// The value is compared as a string. setValueIndex then selects the entry whose position
		// comes from the serverShutdownTimeoutDefaultIndex resource, and the int is committed
		// before the broadcast.
		if (!timeout.getValue().equals(serverShutdownTimeoutDefault)) {
			timeout.setValue(serverShutdownTimeoutDefault);
			timeout.setValueIndex(Integer.parseInt((String) Swift.getString(R.string.serverShutdownTimeoutDefaultIndex)));
			Swift.getSharedPrefs().edit()
					.putInt(timeoutShutDownKey, Integer.parseInt(serverShutdownTimeoutDefault)).commit();
			sendBroadcast(new Intent(TIMEOUT_CHANGE_EVENT));
		}

		resetSettingsContentLock();
		// Authorised clients are removed one by one before the whole client list is cleared.
		resetAuthoirisedDevices();
		Swift.getSharedPrefs().edit().putBoolean(doNotAskAgain, false).commit();
		SecurityManager.instance().clearClientList();

		String resetSettingsToast = findStringIfExists("ka_reset_settings_toast");
		if (resetSettingsToast != null) {
			// The toast is built on the first reset and reused, so later resets show the same
			// object again.
			if (mToast == null) {
				Log.v(LOGTAG, "PreferencesActivity : if(mToast == null)");
				mToast = Toast.makeText(this, resetSettingsToast, Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
	}

	/**
	 * Removes every authorised client whether or not it is long-term, unlike the count done when
	 * the authorised devices row is clicked.
	 */
	private void resetAuthoirisedDevices() {
		Client[] client;

		client = SecurityManager.instance().clientList();
		for (int i = 0; i < client.length; i++) {
			// auth status 3: authorised client
			if (client[i].authStatus() == Client.AUTHSTATUS_AUTHORISED) {
				SecurityManager.instance().removeClient(client[i].clientId());
			}
		}
	}

	/**
	 * Each entry of portlet_list is a boolean key in shared preferences; all of them are committed
	 * as false, one commit per entry.
	 */
	private void resetSettingsContentLock() {

		CharSequence[] portletValues = getResources().getStringArray(R.array.portlet_list);
		for (int i = 0; i < portletValues.length; i++) {
			Swift.getSharedPrefs().edit().putBoolean(portletValues[i].toString(), false).commit();
		}
	}
}
