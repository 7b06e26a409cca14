/*
 * Carries Wi-Fi credentials and host details between two devices over NFC and uses them to join
 * the sender's network. On the sending side, createMessage describes the active hotspot or
 * connected network plus host name, IP, GUID and room-password flag as eight "|"-suffixed fields,
 * handed to NFC for beaming or tag writing. On the receiving side, parseString must run first to
 * fill the m* fields from those same eight slots. After it, wifiConnect drops saved networks with
 * that SSID and starts a scan, and the scan broadcast reaches findWifiReceive, which adds and
 * enables a fresh configuration. A receiver registered in the constructor calls
 * checkWifiConnection whenever Wi-Fi turns on and stores the answer for getWifiResult; destroy
 * unregisters that receiver.
 */
package com.samsung.swift.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.util.Log;

import com.samsung.swift.wifi.WifiApManager;
import com.samsung.swift.wifi.WifiApUtil;

import java.util.List;
import java.util.StringTokenizer;

public class APByNFC {
	private Context mContext;
	private NFC mNFC;
	private WifiApManager mWifiApManager;
	private WifiManager mWifiManager;
	private WifiApUtil mWifiApUtil;
	/**
	 * Set to true once the target network is already joined or has been added after a scan;
	 * cleared at the start of each wifiConnect.
	 */
	private boolean mFinishScan;
	/**
	 * Result of the last checkWifiConnection run triggered by Wi-Fi turning on.
	 */
	private boolean mReturnWifi;
	/**
	 * Set from outside through setConnectionCheck; every return path of checkWifiConnection clears
	 * it.
	 */
	private boolean mWifiConnectChecking;


	private static final String TAG = "APByNFC";

	private static final String WIFI = "WIFI";
	private static final String WIFI_HOTSPOT = "AP";
	private static final String WIFI_NONE = "NONE";
	private static final String SECURITY_OPEN="OPEN";
	private static final String SECURITY_WPA="WPA";
	private static final String SECURITY_WEP="WEP";
	
	private String mHostName;
	private String mHostIp;
	private String mGUID;
	private String mRoomPassword;
	private String mWifiSSID;
	private String mWifiSecurity;
	private String mWifiPassword;
	/**
	 * First message field: "WIFI", "AP" or "NONE", telling how the sender is connected.
	 */
	private String mAvailableWifi;
	
	private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_UNKNOWN);
			switch (extraWifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
				Log.e("APByNFC", "WIFI STATE DISABLED");
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				Log.e("APByNFC", "WIFI STATE DISABLING");
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				Log.e("APByNFC", "WIFI STATE ENABLED");
				// Runs on every transition to enabled, so switching Wi-Fi on through turnOnWifi
				// leads to a connection check.
				mReturnWifi = checkWifiConnection();
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				Log.e("APByNFC", "WIFI STATE ENABLING");
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				Log.e("APByNFC", "WIFI STATE UNKNOWN");
				break;
			}
		}
	};
	
	private BroadcastReceiver WifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// Passes itself along so findWifiReceive can unregister it after handling a single
			// scan result.
			findWifiReceive(this, c, intent);
		} 
	};

	public APByNFC(Context context) {
		mContext = context;
		mWifiApManager = new WifiApManager(mContext);
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		// Registered for the whole object lifetime; destroy must be called to release it.
		mContext.registerReceiver(WifiStateChangedReceiver, new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION));

		mWifiApUtil = new WifiApUtil(mContext);
		mNFC = new NFC(mContext);
		mFinishScan = false;
		mWifiConnectChecking = false;
		mReturnWifi = false;
	}

	public void setNFCAdpater(Activity activity) {
		mNFC.setAdapter(activity);
	}

	public boolean isAndroidBeamEnabled() {
		return mNFC.isAndroidBeamEnabled();
	}

	public void setMessage(String hostname, String ip, String guid) {
		mNFC.setMessages(createMessage(hostname, ip, guid));
	}

	public void setMessage(String hostname, String ip) {
		// The GUID slot is sent as an empty field.
		setMessage(hostname, ip, "");
	}

	public void setPendingIntent(Activity activity) {
		PendingIntent mNfcPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(
				mContext, activity.getClass()).addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		mNFC.setPendingIntent(mNfcPendingIntent);
	}

	public void destroy() {
		// The null check lets destroy run twice without unregistering the same receiver again.
		if (WifiStateChangedReceiver != null) {
			mContext.unregisterReceiver(WifiStateChangedReceiver);
			WifiStateChangedReceiver = null;
		}
	}
	
	public void setPassword(String password){
		if(password == null){
			// Only the presence of a password is sent: "NONE" for null or empty, otherwise
			// "EXIST". It fills slot 7 of createMessage, which reads "null|" until this is called.
			mRoomPassword = "NONE";
		} else if ( password.equals("") ){
			mRoomPassword = "NONE";
		} else {
			mRoomPassword = "EXIST";
		}
	}

	public String[] createMessage(String hostname, String ip, String guid) {
		String WifiEnable;
		String SSID = "NULL";
		String PASSWORD = "NULL";
		String SECURITY = "XXX";
		String preSharedKey = "";
		String wepKey = "";

		// An active hotspot takes precedence over a client connection.
		if (mWifiApManager.isWifiApEnabled()) {
			WifiEnable = WIFI_HOTSPOT;
		} else if (mWifiApUtil.isWiFiConnect()) {
			WifiEnable = WIFI;
		} else {
			WifiEnable = WIFI_NONE;
		}

		try {
			if (WifiEnable.equals(WIFI_HOTSPOT)) {
				SSID = convertToQuotedString(mWifiApManager
						.getWifiApConfiguration().SSID);
				preSharedKey = mWifiApManager.getWifiApConfiguration().preSharedKey;
				wepKey = mWifiApManager.getWifiApConfiguration().wepKeys[0];
			} else if (WifiEnable.equals(WIFI)) {
				if (mWifiApUtil.isWiFiConnect()) {
					WifiConfiguration wifiConfiguration = mWifiApUtil
							.getConnectedWifiConfig();
					if (wifiConfiguration != null) {
						SSID = wifiConfiguration.SSID;
						preSharedKey = wifiConfiguration.preSharedKey;
						wepKey = wifiConfiguration.wepKeys[0];
					}
				}
			}
			// Security is inferred from the keys. A non-empty pre-shared key means WPA, else a
			// non-empty WEP key 0 means WEP, else OPEN with password "XXX". For example, a hotspot
			// with key "k1" yields "AP|", its quoted SSID, "k1|", "WPA|".
			if (preSharedKey != null && !preSharedKey.equals("")) {
				SECURITY = SECURITY_WPA;
				PASSWORD = preSharedKey;
			} else if (wepKey != null && !wepKey.equals("")) {
				SECURITY = SECURITY_WEP;
				PASSWORD = wepKey;
			} else {
				SECURITY = SECURITY_OPEN;
				PASSWORD = "XXX";
			}
		} catch (Exception e) {
			// On a failure, only the mode slot falls back to NONE; SSID and security keep whatever
			// was set before the exception.
			WifiEnable = WIFI_NONE;
		}

		// Only slots 0–7 are filled; 8 and 9 stay null. parseString reads the slots back in this
		// same order.
		String[] ret = new String[10];
		ret[0] = WifiEnable + "|";
		ret[1] = SSID + "|";
		ret[2] = PASSWORD + "|";
		ret[3] = SECURITY + "|";
		ret[4] = hostname + "|";
		ret[5] = ip + "|";
		ret[6] = guid + "|";
		ret[7] = mRoomPassword + "|";

		return ret;
	}

	/**
	 * Mutates and returns the given object, or returns null when mWifiSecurity matches none of the
	 * three kinds. Matching uses contains and checks WPA first, so any value containing "WPA" is
	 * set up as WPA.
	 */
	public WifiConfiguration updateWifiConfig(WifiConfiguration wificonfig) {
		WifiConfiguration config = wificonfig;
		config.SSID = mWifiSSID;
		config.status = WifiConfiguration.Status.ENABLED;
		config.priority = 1;
		
		// WPA SECURITY
		if (mWifiSecurity.contains(SECURITY_WPA)) {
			config.SSID = mWifiSSID;
			config.preSharedKey = "\"" + mWifiPassword + "\"";
			config.hiddenSSID = false;
			config.status = WifiConfiguration.Status.ENABLED;
			config.priority = 1;
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		// WEP SECURITY
		} else if (mWifiSecurity.contains(SECURITY_WEP)) {
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			// WEP and WPA keys are stored wrapped in double quotes, as the platform expects for
			// ASCII passphrases.
			config.wepKeys[0] = "\"".concat(mWifiPassword).concat("\"");
			config.wepTxKeyIndex = 0;
		//OPEN SECURITY
		} else if (mWifiSecurity.contains(SECURITY_OPEN)) {
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedAuthAlgorithms.clear();
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
		} else {
			config = null;
		}

		return config;
	}

	public int findWifiReceive(BroadcastReceiver receiver, Context c,
			Intent intent) {
		Log.e("DevTester", "Scan wifi");
		ScanResult selectedWifi = null;
		// Reads whatever the last scan produced. The SSID is taken from ScanResult.toString(), not
		// a field.
		List<ScanResult> wifiList = mWifiManager.getScanResults();
		if (wifiList != null) {
			for (int i = 0; i < wifiList.size(); i++) {
				String wifiInformation = wifiList.get(i).toString();
				StringTokenizer strToken = new StringTokenizer(wifiInformation,
						",");
				String incomeSSID = "";
				while (strToken.hasMoreTokens()) {
					incomeSSID = strToken.nextToken();
					if (incomeSSID.contains("SSID")) {
						break;
					}
				}
				// Drops the six-character "SSID: " prefix, so "SSID: Home" becomes "Home" and then
				// "\"Home\"" for comparison with mWifiSSID.
				incomeSSID = incomeSSID.substring(6, incomeSSID.length());
				incomeSSID = convertToQuotedString(removeDoubleQuotes(incomeSSID)); // quoted on newer platforms
				if (incomeSSID.equals(mWifiSSID)) {
					selectedWifi = wifiList.get(i);
					break;
				}
			}
		}
		// Unregistered before any return, so each wifiConnect handles exactly one scan broadcast.
		mContext.unregisterReceiver(receiver);
		WifiConfiguration wifiConfiguration = new WifiConfiguration();
		wifiConfiguration.SSID = mWifiSSID;
		// The WEP and open branches keep this DISABLED status and priority 40. enableNetwork below
		// is what turns them on.
		wifiConfiguration.status = WifiConfiguration.Status.DISABLED;
		wifiConfiguration.priority = 40;

		if (selectedWifi == null) {
			// not found in the scan: only a hidden WPA network is tried
			if(mWifiSecurity.contains(SECURITY_WPA)) {	
				wifiConfiguration.preSharedKey = "\"" + mWifiPassword + "\"";
				wifiConfiguration.hiddenSSID = true;
				wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
				wifiConfiguration.priority = 1;
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP104);
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfiguration.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfiguration.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.TKIP);
				wifiConfiguration.allowedProtocols
						.set(WifiConfiguration.Protocol.RSN);
				wifiConfiguration.allowedProtocols
						.set(WifiConfiguration.Protocol.WPA);
			} else {
				return -1;
			}
		} else {
			// For a visible network, WPA and WEP are chosen from the scan's capabilities string,
			// but the open case falls back to the security named in the message.
			if (selectedWifi.capabilities.contains(SECURITY_WPA)) {
				wifiConfiguration.preSharedKey = "\"" + mWifiPassword + "\"";
				wifiConfiguration.hiddenSSID = false;
				wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
				wifiConfiguration.priority = 1;
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP104);
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfiguration.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfiguration.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.TKIP);
				wifiConfiguration.allowedProtocols
						.set(WifiConfiguration.Protocol.RSN);
				wifiConfiguration.allowedProtocols
						.set(WifiConfiguration.Protocol.WPA);
			} else if (selectedWifi.capabilities.contains(SECURITY_WEP)) {
				wifiConfiguration.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfiguration.allowedProtocols
						.set(WifiConfiguration.Protocol.RSN);
				wifiConfiguration.allowedProtocols
						.set(WifiConfiguration.Protocol.WPA);
				wifiConfiguration.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfiguration.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.SHARED);
				wifiConfiguration.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfiguration.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP104);
				wifiConfiguration.wepKeys[0] = "\"".concat(mWifiPassword)
						.concat("\"");
				wifiConfiguration.wepTxKeyIndex = 0;
			} else if (mWifiSecurity.contains(SECURITY_OPEN)) {
				wifiConfiguration.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfiguration.allowedProtocols
						.set(WifiConfiguration.Protocol.RSN);
				wifiConfiguration.allowedProtocols
						.set(WifiConfiguration.Protocol.WPA);
				wifiConfiguration.allowedAuthAlgorithms.clear();
				wifiConfiguration.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP104);
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.CCMP);
			} else {
				return -1;
			}
		}
		// addNetwork returns -1 on failure, which is passed back unchanged. On success the network
		// is enabled, saved and reconnected, and mFinishScan is set.
		int networkId = mWifiManager.addNetwork(wifiConfiguration);
		if (networkId != -1) {
			mWifiManager.enableNetwork(networkId, true);
			mWifiManager.saveConfiguration();
			mWifiManager.reconnect();
			mFinishScan = true;
		} else {
			networkId = -1;
		}
		return networkId;
	}
	
	public boolean requireWifiPassword(){
		// True when the sender is on plain Wi-Fi, sent "*" in place of its password, and this
		// device is not already on that SSID. Needs parseString to have run, since mAvailableWifi
		// and mWifiPassword start out null.
		return mAvailableWifi.equals(WIFI) &&
				mWifiPassword.equals("*") && 
				( mWifiManager.getConnectionInfo().getSSID() == null || 
					! mWifiManager.getConnectionInfo().getSSID().equals(mWifiSSID) );
	}
	
	public void setWifiPassword(String password){
		mWifiPassword = password;
	}
	
	public void parseString(Intent intent) {
		// Returns without changes when NFC gives no tokens, so earlier values stay in place.
		String[] tokenMsg = mNFC.nfcIntent(intent);
		if (tokenMsg != null) {
			mAvailableWifi = tokenMsg[0];
			mWifiSSID = tokenMsg[1];
			mWifiPassword = tokenMsg[2];
			mWifiSecurity = tokenMsg[3];
			mHostName = tokenMsg[4];
			mHostIp = tokenMsg[5];
			mGUID = tokenMsg[6];
			mRoomPassword = tokenMsg[7];
			// Logs slots 0–6 and masks the password in slot 2. Slot 7 is not logged.
			for (int i=0; i<7; i++) {
				// index 2 holds the wifi password
				Log.e("APByNFC","msg "+i+" : "+(i == 2 ? "***" : tokenMsg[i]));
			}
		}
	}

	public int getWifiState() {
		return mWifiManager.getWifiState();
	}

	public boolean turnOnWifi(boolean on) {
		// Switches the hotspot off first, whether Wi-Fi is being turned on or off. The result is
		// that of setWifiEnabled alone.
		if (mWifiApManager.isWifiApEnabled()) {
			mWifiApManager.setWifiApEnabled(
					mWifiApManager.getWifiApConfiguration(), false);
		}
		return mWifiManager.setWifiEnabled(on);
	}

	public boolean checkWifiConnection() {
		if (mWifiManager.getConnectionInfo().getSSID() != null) {
			String currentWifiSSID = mWifiManager.getConnectionInfo().getSSID();
			// Compares the SSID as reported, without the quote normalisation used in wifiConnect
			// and isCorrectConnect.
			if (currentWifiSSID.equals(mWifiSSID) == true) {
				mWifiConnectChecking = false;
				return true;
			}
		}
		List<WifiConfiguration> wificonfigs = mWifiManager
				.getConfiguredNetworks();
		WifiConfiguration wificonfig;
		String ssid;
		int networkId;
		if (wificonfigs != null) {
			for (int i = 0; i < wificonfigs.size(); i++) {
				wificonfig = wificonfigs.get(i);
				ssid = wificonfig.SSID;
				if (ssid.equals(mWifiSSID)) {
					// The first saved network with a matching SSID is re-applied and reconnected.
					// True is returned even when updateNetwork fails.
					networkId = mWifiManager.updateNetwork(wificonfig);
					if (networkId != -1) {
						mWifiManager.enableNetwork(networkId, true);
						mWifiManager.saveConfiguration();
						mWifiManager.reconnect();
					}
					mWifiConnectChecking = false;
					return true;
				}
			}
		}
		mWifiConnectChecking = false;
		return false;
	}

	public int wifiConnect() {
		mFinishScan = false;
		WifiConfiguration temp;
		String wifiSSID;
		if (mWifiManager.getConnectionInfo().getSSID() != null) {
			String currentWifiSSID = mWifiManager.getConnectionInfo().getSSID();

			currentWifiSSID = removeDoubleQuotes(currentWifiSSID);
			currentWifiSSID = convertToQuotedString(currentWifiSSID);

			// A current SSID reported as "Home" or "\"Home\"" is brought to "\"Home\"" before
			// comparing.
			if (currentWifiSSID.equals(mWifiSSID)) {
				mFinishScan = true;
				return 1;
			}
		}
		// With "NONE" there is nothing to join, and 1 is still returned. No value other than 1 is
		// ever returned.
		if (!mAvailableWifi.equals(WIFI_NONE)) {
			List<WifiConfiguration> wifiList = mWifiManager
					.getConfiguredNetworks();
			if (wifiList != null) {
				for (int i = 0; i < wifiList.size(); i++) {
					wifiSSID = mWifiSSID;

					wifiSSID = removeDoubleQuotes(wifiSSID);
					wifiSSID = convertToQuotedString(wifiSSID);

					if (wifiList.get(i).SSID.equals(wifiSSID) == true) {
						temp = wifiList.get(i);
						// Every saved entry for the SSID is removed, so findWifiReceive adds one
						// with the password from the latest message.
						mWifiManager.removeNetwork(temp.networkId);
					}
				}
			}
			// The receiver is registered before startScan so the results broadcast is not missed.
			mContext.registerReceiver(WifiReceiver, new IntentFilter(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			mWifiManager.startScan();
		}
		return 1;
	}

	public boolean getWifiResult() {
		return mReturnWifi;
	}

	public String getHostName() {
		return mHostName;
	}

	public String getHostIp() {
		return mHostIp;
	}

	public String getGUID() {
		return mGUID;
	}
	
	public boolean getRoomPassword(){
		// True for "EXIST" or any value other than "" and "NONE"; throws if mRoomPassword is still
		// null.
		return ! mRoomPassword.equals("") && ! mRoomPassword.equals("NONE");
	}

	public boolean getFinishScan() {
		return mFinishScan;
	}

	public boolean isCorrectConnect() {
		String currentWifiSSID;
		if (mWifiManager.getConnectionInfo().getSSID() != null) {
			currentWifiSSID = mWifiManager.getConnectionInfo().getSSID(); 
			currentWifiSSID = removeDoubleQuotes(currentWifiSSID);
			currentWifiSSID = convertToQuotedString(currentWifiSSID);

			if (currentWifiSSID.equals(mWifiSSID)) {
				return true;
			}
		}
		return false;

	}

	public void enableWriteTag(boolean enable, Activity activity) {
		// Each branch sets the mode first, then turns the other mode off before turning this one
		// on.
		if (enable) {
			mNFC.setNFCMode(NFC.MODE.TAG);
			mNFC.disableNdefExchangeMode(activity);
			mNFC.enableTagWriteMode(activity);
		} else {
			mNFC.setNFCMode(NFC.MODE.NDEF);
			mNFC.disableTagWriteMode(activity);
			mNFC.enableNdefExchangeMode(activity);
		}
	}

	public NdefMessage getNdefMessage() {
		return mNFC.getNoteAsNdef();
	}

	public boolean writeTag(NdefMessage message, Tag tag) {
		boolean res = false;
		// Any exception from the write counts as failure, so callers see only a boolean.
		try {
			res = mNFC.writeTag(message, tag);
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}
	
	public static String removeDoubleQuotes(String string) {
		int length = string.length();
		// Strips one pair of quotes only when both ends have one. A lone '"' or an unquoted string
		// is returned as is, so pairing this with convertToQuotedString always gives exactly one
		// pair.
		if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length-1) == '"')) {
			return string.substring(1, length-1);
		}
		return string;
	}

	static String convertToQuotedString(String string) {        
		return "\"" + string + "\"";
	}
	
	public void setConnectionCheck(boolean check) {
		mWifiConnectChecking = check;
	}
	
	public boolean getConnectionCheck() {
		return mWifiConnectChecking;
	}
	
	public String getHostSSID(){
		return mWifiSSID;
	}
}
