package com.samsung.swift.service.messaging;

import android.os.Build;
import android.util.Log;

import com.samsung.swift.R;
import com.samsung.swift.Swift;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class CustomMessaging {

	private final static String LOGTAG = CustomMessaging.class.getSimpleName();

	private static final String ATTR_SMS_PROVIDER_COLUMN_NETWORK = "sms_provider_column_network";
	private static final String DEFAULT_SMS_PROVIDER_COLUMN_NETWORK = "band";

	private static Map<String, String> customMessaging = null;
        private static boolean foundMatchingModel = false;

	/**
	 * Synchronized and guarded by the null check, so the XML is parsed at most once per process,
	 * even when the parse fails.
	 */
	private static synchronized void readXML() {
	    if (customMessaging != null)
	    	return;
	    String deviceModelName = Build.MODEL;
		Log.v(LOGTAG, "readXML -> find match for model: " + deviceModelName);
	    customMessaging = new HashMap<String, String>();
	    try {
			XmlPullParser xpp =
					Swift.getApplicationContext().getResources().getXml(R.xml.custommessaging);
			String name;
	    	while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
		        if (xpp.getEventType() == XmlPullParser.START_TAG) {
		        	if (xpp.getName().equals("model")) {
		        		name = xpp.getAttributeValue(null, "name");
		        		Log.v(LOGTAG, "current model: " + name);
                                        // A model with an empty name matches any device. The first
                                        // entry that matches wins, so a catch-all should come
                                        // after the specific models.
                                        if (name.length() == 0 || deviceModelName.equalsIgnoreCase(name)) {
                                        	foundMatchingModel = true;
                	        		// Stores the attribute even when it is absent, so the getter
                	        		// can return null for a matched model.
                	        		customMessaging.put(ATTR_SMS_PROVIDER_COLUMN_NETWORK, xpp.getAttributeValue(null, "sms_provider_column_network"));
                	        		Log.v(LOGTAG, "-> found matching model: " + name + ", sms provider column network: " + customMessaging.get(ATTR_SMS_PROVIDER_COLUMN_NETWORK));
		        			break;
		        		} else {
		        			Log.v(LOGTAG, "model do not match, so skip");
		        		}
		        	}
		        }
		        xpp.next();
	    	}
	    	if (!foundMatchingModel) {
	            Log.v(LOGTAG, "-> Matching model not found in custommessaging.xml");
	    	}
	    }
		catch (Exception e) {
			Log.e(LOGTAG, "Error while parsing custom messaging XML");
		}
	}

	public static String getSmsProviderColumnNetwork() {
		readXML();
    	// Falls back to "band" only when no model matched. A matched model with no attribute gives
    	// null.
    	return (foundMatchingModel ? customMessaging.get(ATTR_SMS_PROVIDER_COLUMN_NETWORK) : DEFAULT_SMS_PROVIDER_COLUMN_NETWORK);
	}

}
