/*
 * Builds a settings screen from a preference XML resource, binding checkboxes, a device-name
 * editor, a shutdown-timeout list and a content-lock list to the app's shared preferences, and
 * fills two categories with connection and network rows read from SecurityManager. Whenever the
 * window gains focus, the activity publishes itself through a static accessor, sends FOCUS_EVENT
 * and rebuilds those rows, newest first. Edits made through each row's list dialog or long-press
 * menu go back through SecurityManager.update or remove. Name-based resource lookups let an
 * alternative preference XML, a developer-mode flag and optional strings replace the defaults.
 */
package com.samsung.swift.security;

import android.annotation.SuppressLint;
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
import android.preference.PreferenceCategory;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.applet.OpenSourceLicensesActivity;
import com.samsung.swift.preferences.ContentLockListPreference;
import com.samsung.swift.preferences.DeviceNamePreference;
import com.samsung.swift.service.discovery.Discovery;
import com.samsung.swift.service.webserver.WebServer;
import com.samsung.swift.service.webserver.WebServerJNI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * SecurityPreferencesActivity is used to view all connections, networks, and contentlock preferences.
 */
public class SecurityPreferencesActivity extends PreferenceActivity {

	/**
	 * Dialog id handled by onCreateDialog; it is the only id that yields a dialog there.
	 */
	private static final int LICENCE_DIALOG = 0;
	
	private int useDeveloperModeId;
	/**
	 * Static and true unless a use_developer_mode bool resource exists; it selects menu contents,
	 * option handling, custom row layouts and whether the version and licence preferences are
	 * wired up.
	 */
	public static boolean useDeveloperMode = true;
	/**
	 * Prefix of generated connection row keys; the suffix is the row's index in the sorted array,
	 * and the long-press handler dispatches on this prefix.
	 */
	private static final String connectionKey = "connection_";

	/**
	 * Maps generated row keys to their Connection; replaced by each showSettings and read later by
	 * change listeners and long-press dialogs.
	 */
	private HashMap<String, Connection> localConnections;
	private static final String networkKey = "network_";
	private HashMap<String,Network> localNetworks;

	/**
	 * FOCUS_EVENT is broadcast on focus gain and TIMEOUT_CHANGE_EVENT after each stored timeout
	 * change. The SETTING_ID values are the list entry values for allowed, blocked and ask;
	 * SETTING_ID_BLOCKED is also parsed as list index 1.
	 */
	public static final String

			FOCUS_EVENT		= SecurityPreferencesActivity.class.getName() + "/Resume",
			TIMEOUT_CHANGE_EVENT = SecurityPreferencesActivity.class.getName() + "/Timeout",

			SETTING_ID_ALLOWED = "0",
			SETTING_ID_BLOCKED = "1",
			SETTING_ID_ASK = "2";

	private static final String LOGTAG = SecurityPreferencesActivity.class.getSimpleName();

	public static final String openSourceLicenses = "openSourceLicenses";
	public static final String timeoutShutDownKey ="timeoutShutDown";
	public static final String deviceName = "devicenamepref";
	public static final String contentLock = "contentlock";
	public static final String version ="version";

	public static final String accessRequest = "accessRequest";
	public static final String discoverable = "discoverable";

	private static final String discoverability = "discoverability";
	private static final String timeoutShutDownList = "timeoutShutDownList";
	private static final String listednetworks = "listednetworks";
	private static final String listeddevices = "listeddevices";

	public static final String doNotAskAgain ="doNotAskAgain";

	/**
	 * Menu item ids added and handled only in developer mode.
	 */
	private static final int REFRESH = 1,
							RESET_SETTINGS = 0;

	private String versionName=null;
	public static final String EXTRAS_DEVICE_NAME = "DeviceName";
	private CheckBoxPreference checkboxAccessRequest;
	private CheckBoxPreference checkbox;
	private PreferenceCategory listedDevs;
	private PreferenceCategory listedNets;
	private DeviceNamePreference editTextPref;
	private ListPreference timeout;
	private String serverShutdownTimeoutDefault;
	private ContentLockListPreference contentLockPref;

	/**
	 * Parsed from string resources in onCreate and compared against the checkbox states by
	 * resetSettings.
	 */
	private Boolean accessRequestDefault;
	private Boolean discoveryDefault;

	private int resetSettingId;
	/**
	 * Non-null only while an instance holds window focus.
	 */
	private static SecurityPreferencesActivity instance;
	private Toast mToast;

	/**
	* Returns the activity instance that currently has window focus, or null
	*/
	public static synchronized SecurityPreferencesActivity instance() {
		return instance;
	}

	private static synchronized void setInstance(
	SecurityPreferencesActivity instance) {
		SecurityPreferencesActivity.instance = instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Looked up by name, so a build without this bool keeps the static default; 0 means the
		// resource is missing.
		useDeveloperModeId = findIdIfExist("use_developer_mode", "bool");
		if (useDeveloperModeId!=0)
			useDeveloperMode = getResources().getBoolean(useDeveloperModeId);

		// The theme is set before super.onCreate and before any preferences are inflated, so it
		// applies to them.
		if(Swift.isHoloLightThemeNeeded()){
			setTheme(android.R.style.Theme_Holo_Light);
		}

		super.onCreate(savedInstanceState);

		Context appContext = Swift.getApplicationContext();

		if (appContext == null)
			Swift.setApplicationContext(getApplicationContext());

		setTitle(R.string.settings);

		// Boolean.parseBoolean returns true only for "true" in any case, so any other resource
		// text gives false.
		accessRequestDefault = Boolean.parseBoolean(getResources().getString(R.string.access_request_default));
		discoveryDefault = Boolean.parseBoolean(getResources().getString(R.string.discovery_default));
		serverShutdownTimeoutDefault = getResources().getString(R.string.serverShutdownTimeoutDefault);

		int prefsId = R.xml.preferences;

		// An optional string resource named prefs.resourceId can name another xml resource to
		// inflate instead of R.xml.preferences; if that name does not resolve, prefsId becomes 0.
		String resname = findStringIfExists("prefs.resourceId");

		if (resname != null)
			prefsId = findIdIfExist(resname, "xml");

		addPreferencesFromResource(prefsId);

		listedNets = (PreferenceCategory) findPreference(listednetworks);
		listedDevs = (PreferenceCategory) findPreference(listeddevices);

		// The connection and network lists and their long-press handling exist only when both
		// categories are in the inflated XML; showSettings returns early otherwise.
		if ( listedNets != null && listedDevs != null ) {

			listedNets.setPersistent(false);
			listedNets.setPersistent(false);

			getListView().setLongClickable(true);
			getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {

				// The adapter item at the position is the Preference itself, and its key picks the
				// menu: a key such as connection_3 opens rename and remove, and network_2 opens
				// remove only when that network reports itself deletable.
				String key = ((Preference)parent.getItemAtPosition(position)).getKey();

				if(key.contains(connectionKey)){
					buildConnectionLongPressDialog(key);
				}
				else if(key.contains(networkKey)){
					Network net = localNetworks.get(key);
					if(net.isDeletable())
						buildNetworkLongPressDialog(key);
				}
				// Returning true consumes the long press for every row, including rows whose key
				// matches neither prefix.
				return true;
			}
		});

		}

		checkboxAccessRequest = (CheckBoxPreference) findPreference(accessRequest);

		if(checkboxAccessRequest!=null){

			// The framework does not store this value; it is read from shared prefs under
			// accessRequest and written there by setAcessRequestAction.
			checkboxAccessRequest.setPersistent(false);
			checkboxAccessRequest.setChecked( Swift.getSharedPrefs()
				.getBoolean(accessRequest, accessRequestDefault));

			checkboxAccessRequest.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue) {

					Log.v(LOGTAG, "onPreferenceChange CheckBox for Access request " + newValue);
					// The new value's text is parsed so the checkbox's value object ends up as a
					// plain boolean.
					boolean selected = Boolean.parseBoolean(newValue.toString());
					setAcessRequestAction(selected);
					return true;
				}
			});
		}

		checkbox = (CheckBoxPreference) findPreference(discoverability);

		// The framework stores this checkbox under its own key, while the listener also writes the
		// value under discoverable, which is the key read back here.
		checkbox.setPersistent(true);
		checkbox.setChecked(
			Swift.getSharedPrefs().getBoolean(discoverable, discoveryDefault));

		checkbox.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {

			Log.v(LOGTAG, "onPreferenceChange CheckBox " + newValue);
			boolean selected = Boolean.parseBoolean(newValue.toString());
			setCheckboxAction(selected);
				return true;
			}
		});

		editTextPref = (DeviceNamePreference) findPreference(deviceName);
		setCustomPreferenceLayout( editTextPref );

		final EditText editText = editTextPref.getEditText();

		// Plain text input with the first letter of each sentence capitalised.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		editText.setFocusable(true);

		editTextPref.setPersistent(true);
		// The summary shows the stored name, or the device model when none is stored.
		editTextPref.setSummary(Swift.getSharedPrefs().getString(deviceName, android.os.Build.MODEL));

		editTextPref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The name is stored under deviceName; commit writes it synchronously, so the
				// summary read right after sees the new value.
				Swift.getSharedPrefs().edit().
					putString(deviceName, newValue.toString()).commit();

				editTextPref.setSummary(
					Swift.getSharedPrefs().getString(deviceName, android.os.Build.MODEL));

				return true;
			}
		});

		editTextPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// On each click, the editor gets the stored name with the cursor placed at its
				// end.
				String value = Swift.getSharedPrefs().getString(deviceName, android.os.Build.MODEL);
				editText.setText(value);
				editText.setSelection(value.length(), value.length());
				return true;
			}
		});

		timeout = (ListPreference) findPreference(timeoutShutDownList);

		setCustomPreferenceLayout( timeout );
		timeout.setPersistent(false);

		timeout.setValue(String.valueOf(Swift.getSharedPrefs().getInt(timeoutShutDownKey,
			Integer.parseInt(serverShutdownTimeoutDefault))));

		try {

			// Five translated labels replace the XML entries: off, 5, 10 and 30 minutes, and one
			// hour; they pair by position with the entry values defined in the XML.
			CharSequence[] shutDownTimeEntries = new CharSequence[5];

			String minutesString = getResources().getString(R.string.manyMinutes);

			shutDownTimeEntries[0] = getResources().getString(R.string.off);

			shutDownTimeEntries[1] = String.format(minutesString, 5);
			shutDownTimeEntries[2] = String.format(minutesString, 10);
			shutDownTimeEntries[3] = String.format(minutesString, 30);

			shutDownTimeEntries[4] = getResources().getString(R.string.oneHour);

			timeout.setEntries(shutDownTimeEntries);

		} catch (Resources.NotFoundException e) {
			// If any of these strings is missing, setEntries is never reached and the XML labels
			// stay in use.
			Log.d(LOGTAG,"Couldn't get translated resources for timeout list preference");
		}

		timeout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The selected entry value is parsed as an int and stored; then
				// TIMEOUT_CHANGE_EVENT tells receivers to read it again.
				Swift.getSharedPrefs().edit()
						.putInt(timeoutShutDownKey, Integer.parseInt(newValue.toString())).commit();
				Intent intent = new Intent(TIMEOUT_CHANGE_EVENT);
				sendBroadcast(intent);
				return true;
			}
		});

		// The reset preference's key is itself a string resource named reset_settingsId; without
		// that resource, no reset row is wired.
		resetSettingId = findIdIfExist("reset_settingsId");

		if (resetSettingId!=0) {
			String strResetSettings = getResources().getString(resetSettingId);
			Preference reset = findPreference(strResetSettings);

			reset.setPersistent(false);
			reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					resetSettings();
					return true;
				}
			});
		}

		contentLockPref = (ContentLockListPreference) findPreference(contentLock);
		setCustomPreferenceLayout(contentLockPref);
		contentLockPref.setPersistent(true);

		// Outside developer mode, the version summary and the licence link are set up; versionName
		// starts null, so the package lookup runs once per instance.
		if(!useDeveloperMode){
			try {
				if(versionName==null){
					versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
            		Preference versionPref = (Preference)findPreference(version);
            		versionPref.setSummary(versionName);
				}

			} catch (PackageManager.NameNotFoundException e) {
			}

			Preference openSourceLicensesPref = (Preference) findPreference(openSourceLicenses);
			openSourceLicensesPref.setPersistent(false);
			openSourceLicensesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				public boolean onPreferenceClick(Preference preference) {
					// Opens the licences screen from the stored application context.
					Intent myIntent = new Intent(Swift.getApplicationContext(),
							OpenSourceLicensesActivity.class);
					startActivity(myIntent);
					return true;
				}
			});
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setCustomPreferenceLayout(Object pref){
		// Applies only outside developer mode, on API 14 and above, and only to Preference
		// objects; the layout is found by name according to the theme, and a missing layout gives
		// id 0.
		if(!useDeveloperMode && Build.VERSION.SDK_INT >= 14 && pref instanceof Preference ){

			if(Swift.isHoloLightThemeNeeded())
				((Preference)pref).setLayoutResource(findIdIfExist("preference_more_holo_light", "layout"));
			else
				((Preference)pref).setLayoutResource(findIdIfExist("preference_more", "layout")); 
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle calls are forwarded to the device-name preference.
		editTextPref.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		editTextPref.pause();
	}

	/**
	 * Returns null when no string resource with that name exists.
	 */
	private String findStringIfExists(String id) {
		int stringId = findIdIfExist(id);
		if (stringId!=0) return getResources().getString(stringId);
		else return null;
	}

	/**
	 * Resolves a resource id by name and type in the package of the stored application context,
	 * filling in that context first when it is absent; getIdentifier returns 0 when nothing
	 * matches.
	 */
	private int findIdIfExist(String id, String type) {
		Context appContext = Swift.getApplicationContext();
		if (appContext == null)
			Swift.setApplicationContext(getApplicationContext());
		int stringId = getResources().getIdentifier(id, type,
				Swift.getApplicationContext().getPackageName());
		if (stringId==0) stringId= 0;
		return stringId;
	}

	private int findIdIfExist(String id) {
		return findIdIfExist(id, "string");
	}

	/**
	 * Applies the opposite of the checkbox to every authorised connection's profile and stores
	 * each connection and its network, then records the flag under accessRequest.
	 */
	private void setAcessRequestAction(boolean checked) {
		Connection[] connections = SecurityManager.instance().getAuthorisedConnections();
		Network [] networks = SecurityManager.instance().getNetworks();
		Log.v(LOGTAG, "setAcessRequestAction() : Number of connections = " + networks.length);
		Log.v(LOGTAG, "setAcessRequestAction() : checked = " + checked);
		
        if (connections.length != 0) {
            for (Connection c:connections) {
                c.setConnectionProfile(!checked);
                Log.v(LOGTAG, "************** Network Blacklist = " + c.getNetwork().isBlackListed());
                Log.v(LOGTAG, "************** Network WhiteList = " + c.getNetwork().isWhiteListed());
                SecurityManager.instance().update(c);
                SecurityManager.instance().update(c.getNetwork());
            }
        }
		Swift.getSharedPrefs().edit().putBoolean(accessRequest,checked).commit();
	}

	/**
	 * Starts or stops discovery only when a Discovery instance exists and the web server reports
	 * that it is running; the flag is stored under discoverable in every case.
	 */
	private void setCheckboxAction(boolean checked) {
		if (Discovery.getInstance() != null) {
			WebServer webServer = new WebServerJNI();
			if (webServer.isRunning())
				if(checked)
					Discovery.getInstance().startService();
				else
					Discovery.getInstance().stopService();
		}
		Swift.getSharedPrefs().edit().putBoolean(discoverable,checked).commit();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Dialogs opened from this screen take window focus, so closing one lands here and
		// rebuilds the lists; that rebuild is how renames and removals made in those dialogs
		// become visible.
		if (hasFocus) {
			setInstance(this);

			Intent intent = new Intent(FOCUS_EVENT);
			sendBroadcast(intent);
			showSettings();
		} else
			setInstance(null);
		super.onWindowFocusChanged(hasFocus);
	}

	private String getConnectionTitle(Connection cnx) {
		// Uses the IP address when the name is null or empty, then formats it with the network's
		// SSID through a string resource.
		String name = cnx.getName();
		if(name == null || name.length() == 0)
				name = cnx.getIpAddress();

		String title =  getResources().getString(R.string.security_manager_network_title);
		return String.format(title, name, cnx.getNetwork().getSsid());
	}

	private void showSettings() {

		if ( listedDevs == null || listedNets == null)
			return ;

		// Both categories are cleared and rebuilt, and the key maps are replaced below, so row
		// keys refer only to this rebuild.
		listedDevs.removeAll();
		listedNets.removeAll();

		Connection[] connections = SecurityManager.instance().getConnections();
		Network[] networks = SecurityManager.instance().getNetworks();

		// Sorts newest first. Comparing the long difference by its sign avoids truncating it to an
		// int; for last-access times 100 and 300, compare(100, 300) gives v = 200, returns 1, and
		// the 300 entry goes first.
		Arrays.sort(connections, 0, connections.length, new Comparator<Connection>() {
			public int compare(Connection object1, Connection object2) {
				long v = (object2.getLastAccessTime() - object1.getLastAccessTime());
				return  (v < 0 ? -1 : (v > 0 ? 1 : 0)); 
			}
		});

		Arrays.sort(networks, 0, networks.length, new Comparator<Network>() {
			public int compare(Network object1, Network object2) {
				long v = (object2.getLastAccessTime() - object1.getLastAccessTime());
				return  (v < 0 ? -1 : (v > 0 ? 1 : 0));
			}
		});

		int i;
        localConnections = new HashMap<String, Connection>(connections.length);
        localNetworks = new HashMap<String,Network>(networks.length);
        // Current time in seconds, the unit in which expiration and last-access times are compared
        // below.
        long now = (new Date().getTime()) / 1000;

        for ( i = 0 ; i < connections.length; i++ ) {
			ListPreference dev = new ListPreference(this);

			String name = getConnectionTitle(connections[i]);

			dev.setTitle( name );
			// The key encodes the index in the sorted array, for example connection_0 for the most
			// recent connection.
			dev.setKey( connectionKey + i );
			dev.setSelectable(true);
			dev.setEnabled(true);

			dev.setEntries(R.array.security_settings_connection);
			dev.setEntryValues(R.array.security_settings_values_connection);
			dev.setPersistent(false);

			dev.setDialogTitle(name);

			// An expired row gets only the expired summary with no value set; a blacklisted row
			// selects index 1; a whitelisted row selects "0"; a connection that is neither is
			// skipped, with no row and no map entry.
			if (connections[i].getExpirationTimestamp() < now) {
				dev.setSummary(getResources().getText(R.string.security_manager_inline_button_prompt_expired));

			} else if (connections[i].isBlackListed()) {
				dev.setValueIndex(Integer.parseInt(SETTING_ID_BLOCKED));
				dev.setSummary(getResources().getText(R.string.security_manager_inline_button_prompt_blocked_connection));
			} else if (connections[i].isWhiteListed()) {
				dev.setValue(SETTING_ID_ALLOWED);
				dev.setSummary(getResources().getText(R.string.security_manager_inline_button_prompt_allowed_connection));
			} else {
				continue;
			}

			// Elapsed seconds are split into units and the largest non-zero one is shown. A month
			// is four weeks (2419200 s) and a year 52 weeks (31449600 s). For example, 90000 s
			// gives days = 1 and no larger unit, so the singular day form is used.
			long timeDiff = now - connections[i].getLastAccessTime();

			long secs = (timeDiff % 60);
			long mins = (timeDiff / 60) % 60;
			long hours = (timeDiff / 3600) % 24;
			long days = (timeDiff / 86400) % 7;
			long weeks = (timeDiff / 604800);
			long months = (timeDiff / 2419200);
			long years = (timeDiff / 31449600);

			String lastActivity = "";
			if (years > 0){
				if(years > 1)
					lastActivity = String.format(getResources().getString(R.string.years_ago), years);
				else
					lastActivity = String.format(getResources().getString(R.string.year_ago), years);
			}
			else if (months > 0){
				if(months > 1)
					lastActivity = String.format(getResources().getString(R.string.months_ago), months);
				else
					lastActivity = String.format(getResources().getString(R.string.month_ago), months);
			}
			else if (weeks > 0){
				if(weeks > 1)
					lastActivity = String.format(getResources().getString(R.string.weeks_ago), weeks);
				else
					lastActivity = String.format(getResources().getString(R.string.week_ago), weeks);
			}
			else if (days > 0){
				if(days > 1)
					lastActivity = String.format(getResources().getString(R.string.days_ago), days);
				else
					lastActivity = String.format(getResources().getString(R.string.day_ago), days);
			}
			else if (hours > 0){
				if(hours > 1)
					lastActivity = String.format(getResources().getString(R.string.hours_ago), hours);
				else
					lastActivity = String.format(getResources().getString(R.string.hour_ago), hours);
			}
			else if (mins > 0){
				if(mins > 1)
					lastActivity = String.format(getResources().getString(R.string.minutes_ago), mins);
				else
					lastActivity = String.format(getResources().getString(R.string.minute_ago), mins);
			}
			else {
				// Only exactly one second uses the singular form; zero uses the plural.
				if(secs == 1)
					lastActivity = String.format(getResources().getString(R.string.second_ago), secs);
				else
					lastActivity = String.format(getResources().getString(R.string.seconds_ago), secs);
			}

			if (lastActivity.length() > 0)
				dev.setSummary(dev.getSummary() + String.format(getResources().getString(R.string.last_activity), lastActivity));

			dev.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Log.v(LOGTAG, "onPreferenceChange " + preference.getTitle() + " and " + newValue.toString());

					// The connection is looked up by key when the value changes, so it comes from
					// the map of the latest rebuild.
					Connection conn = localConnections.get(preference.getKey());

					// "0" is SETTING_ID_ALLOWED and gives a whitelisted connection with a short
					// expiration; any other value blocks it with an infinite expiration.
					if ("0".equals(newValue)) {
						conn.setWhiteListed(true);
						conn.setBlackListed(false);
						conn.setShortExpiration();
						preference.setSummary(getResources().getText(R.string.security_manager_inline_button_prompt_allowed_connection));
					} else {
						conn.setWhiteListed(false);
						conn.setBlackListed(true);
						conn.setInfiniteExpiration();
						preference.setSummary(getResources().getText(R.string.security_manager_inline_button_prompt_blocked_connection));
					}
					SecurityManager.instance().update(conn);
					return true;
				}
			});

			// Only rows that were actually added get a map entry, so every key the listeners see
			// resolves.
			localConnections.put(dev.getKey(), connections[i]);
			listedDevs.addPreference(dev);
		}

		for ( i = 0 ; i < networks.length; i++ ) {
			ListPreference network = new ListPreference(this);

			String name = networks[i].getSsid();
			network.setTitle( name );
			network.setEntries(R.array.security_settings_network);
			network.setEntryValues(R.array.security_settings_values_network);
			network.setDialogTitle(name);
			network.setKey(networkKey+i);
			network.setPersistent(false);

			// Same cascade as for connections, except that an unlisted network is kept and shown
			// with the ask value.
			if (networks[i].getExpirationTimestamp() < now) {
				network.setSummary(getResources().getText(R.string.security_manager_inline_button_prompt_expired));
			} else if (networks[i].isBlackListed()) {
				network.setValue(SETTING_ID_BLOCKED);
				network.setSummary(getResources().getText(R.string.security_manager_inline_button_prompt_blocked_network));
			} else if (networks[i].isWhiteListed()) {
				network.setValue(SETTING_ID_ALLOWED);
				network.setSummary(getResources().getText(R.string.security_manager_inline_button_prompt_allowed_network));
			} else {
				network.setValue(SETTING_ID_ASK);
				network.setSummary(getResources().getText(R.string.security_manager_inline_button_prompt_ask));
			}

			network.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Log.v(LOGTAG, "onPreferenceChange " + preference.getTitle() + " and " + newValue.toString());
					Network net = localNetworks.get(preference.getKey());

					// Three states: allowed (short expiration), blocked and ask (both infinite
					// expiration, ask clears both lists).
					if (SETTING_ID_ALLOWED.equals(newValue)) {
						net.setWhiteListed(true);
						net.setBlackListed(false);
						net.setShortExpiration();
						preference.setSummary(getResources().getText(R.string.security_manager_inline_button_prompt_allowed_network));
					} else if(SETTING_ID_BLOCKED.equals(newValue)) {
						net.setWhiteListed(false);
						net.setBlackListed(true);
						net.setInfiniteExpiration();
						preference.setSummary(getResources().getText(R.string.security_manager_inline_button_prompt_blocked_network));
					} else {
						net.setWhiteListed(false);
						net.setBlackListed(false);
						net.setInfiniteExpiration();
						preference.setSummary(getResources().getText(R.string.security_manager_inline_button_prompt_ask));
					}
					SecurityManager.instance().update(net);

					return true;
				}
			});

			localNetworks.put(network.getKey(), networks[i]);
			listedNets.addPreference(network);

		}
	}

	/**
	 * Renames a connection; the OK handler looks the connection up again by key when clicked and
	 * stores it, and the row title updates on the next rebuild.
	 */
	private void buildEditNameDialog(final String key) {

		AlertDialog.Builder longClickPopUp = new AlertDialog.Builder(this);
		longClickPopUp.setTitle(getResources().getText(R.string.security_manager_edit_box));

		final EditText input = new EditText(this);
		input.setSingleLine();

		longClickPopUp.setView(input);

		Connection connection = localConnections.get(key);

		input.setText(connection.getName());

		longClickPopUp.setPositiveButton(getResources().getText(R.string.ok_button),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Connection conn = localConnections.get(key);
					conn.setName(input.getText().toString());
					SecurityManager.instance().update(conn);
				}
			});
			longClickPopUp.show();
		}

		private void buildConnectionLongPressDialog(final String key ){

			AlertDialog.Builder longClickPopUp = new AlertDialog.Builder(this);

			// The dialog title is the title of the long-pressed row.
			longClickPopUp.setTitle(listedDevs.findPreference(key).getTitle());

			ListView input = new ListView(this);
			// SimpleAdapter puts each map's row value into view item1 of dialog_list_item;
			// position 0 is rename and position 1 is remove.
			String[] from = { "row" };
			int[] to = { R.id.item1 };

			List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("row", getResources().getText(R.string.security_manager_edit_box).toString());
			fillMaps.add(map);

			map = new HashMap<String, String>();
			map.put("row", getResources().getText(R.string.security_manager_change_remove).toString());
			fillMaps.add(map);

			SimpleAdapter adapter = new SimpleAdapter(this, fillMaps, R.layout.dialog_list_item, from, to);

			input.setAdapter(adapter);

			// Only the ListView's adapter is used; it backs the dialog's item list, and the
			// ListView itself is never shown.
			longClickPopUp.setAdapter(	input.getAdapter(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								buildEditNameDialog(key);
								break;
							case 1:
								Connection conn = localConnections.get(key);
								SecurityManager.instance().remove(conn);
								break;
						}
					}
				});
				longClickPopUp.show();
		}

		private void buildNetworkLongPressDialog(final String key ){

			AlertDialog.Builder longClickPopUp = new AlertDialog.Builder(this);
			longClickPopUp.setTitle(listedNets.findPreference(key).getTitle());

			ListView input = new ListView(this);
			String[] from = { "row" };
			int[] to = { R.id.item1 };

			List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

			// Networks offer remove as the only item, at position 0.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("row", getResources().getText(R.string.security_manager_change_remove).toString());
			fillMaps.add(map);

			SimpleAdapter adapter = new SimpleAdapter(this, fillMaps, R.layout.dialog_list_item, from, to);
			input.setAdapter(adapter);

			longClickPopUp.setAdapter(	input.getAdapter(), new DialogInterface.OnClickListener() {
					@SuppressWarnings("incomplete-switch") 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								Network network = localNetworks.get(key);
								SecurityManager.instance().remove(network);
								break;
						}
					}
				});
				longClickPopUp.show();
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {

			// Developer mode adds reset and refresh items. Outside it, a menu is inflated only
			// below API 14, and on API 11 to 13 the reset item gets the refresh icon. On API 14
			// and above the menu stays empty.
			if (useDeveloperMode) {

				menu.add(Menu.NONE, RESET_SETTINGS, Menu.NONE, R.string.reset).setIcon(R.drawable.network_reset);
				menu.add(Menu.NONE, REFRESH, Menu.FIRST, R.string.refresh).setIcon(R.drawable.ic_menu_refresh);
			}
			else if(Build.VERSION.SDK_INT < 14){
				MenuInflater inflater = getMenuInflater();

				inflater.inflate(R.menu.menu_settings, menu);

				MenuItem mnuItem = menu.findItem(R.id.reset);

				if (Build.VERSION.SDK_INT >= 11)
					mnuItem.setIcon(R.drawable.ic_menu_refresh);
			}
			return true;
		}

		private void resetSettings(){
			// Each setting is reverted only when it differs from its default, and the matching
			// action also runs, so side effects such as discovery start or stop and connection
			// profiles follow.
			if(checkboxAccessRequest.isChecked()!=accessRequestDefault){
				checkboxAccessRequest.setChecked(accessRequestDefault);
				setAcessRequestAction(accessRequestDefault);
			}

			if(checkbox.isChecked()!=discoveryDefault){
				checkbox.setChecked(discoveryDefault);
				setCheckboxAction(discoveryDefault);
			}

			// The device name is reset to the device model every time.
			Swift.getSharedPrefs().edit().putString(deviceName,android.os.Build.MODEL).commit();
			editTextPref.setSummary(Swift.getSharedPrefs().getString(deviceName, android.os.Build.MODEL));

			// The current value is compared as a string with the default; the value is then set
			// both by string and by an index read from a second resource.
			if(!timeout.getValue().equals(this.serverShutdownTimeoutDefault)) {
				timeout.setValue(this.serverShutdownTimeoutDefault);
				timeout.setValueIndex(Integer.parseInt((String)Swift.getString(R.string.serverShutdownTimeoutDefaultIndex)));
				Swift.getSharedPrefs().edit().putInt(timeoutShutDownKey, Integer.parseInt(serverShutdownTimeoutDefault)).commit();
				Intent intent = new Intent(TIMEOUT_CHANGE_EVENT);
				sendBroadcast(intent);
			}

			resetSettingsContentLock();
			// Clears the doNotAskAgain flag as part of the reset.
			Swift.getSharedPrefs().edit().putBoolean(doNotAskAgain, false).commit();

			String resetSettingsToast = findStringIfExists("reset_settings_toast");

			if (resetSettingsToast != null) {
				// The Toast is created once and reused, so repeated resets show the same toast.
				if (mToast == null) {
					Log.v(LOGTAG, "SecurityPreferencesActivity : if(mToast == null)");
					mToast = Toast.makeText(Swift.getApplicationContext(), resetSettingsToast, Toast.LENGTH_SHORT);
				}

				mToast.show();
			}


		}

		private void resetSettingsContentLock(){

			// Each name in portlet_list is used as a shared-pref key and set to false, with one
			// commit per key.
			CharSequence[] portletValues = getResources().getStringArray(R.array.portlet_list);
			for(int i=0;i<portletValues.length;i++){
				Swift.getSharedPrefs().edit().putBoolean(portletValues[i].toString(), false).commit();
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// In developer mode, reset clears SecurityManager and refresh does nothing extra; both
			// then rebuild the lists, while unknown ids return false. Outside developer mode only
			// R.id.reset is acted on, and every item returns true.
			if (useDeveloperMode) {

				switch (item.getItemId()) {

					case RESET_SETTINGS:
					SecurityManager.instance().reset();
					break;

					case REFRESH:
					break;

					default:
					return false;

				}
				showSettings();
				} else
				if(item.getItemId()==R.id.reset){
					resetSettings();
				}
			return true;
		}

		/**
		 * Builds the licence dialog for LICENCE_DIALOG only; the title and message are left out
		 * when their string resources are absent, and any other id returns null.
		 */
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			switch(id) {
				case LICENCE_DIALOG:
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					String title = findStringIfExists("view_licence");
					String text = findStringIfExists("view_licence_text");

					if (title != null) builder.setTitle(title);
					if (text != null) builder.setMessage(text);

					dialog = builder.create();
					break;
				default:
					return null;
			}
			return dialog;
		}
	}
