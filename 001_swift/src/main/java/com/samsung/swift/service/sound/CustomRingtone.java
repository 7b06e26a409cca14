/*
 * Finds which ringtone field serves as the second ringtone slot for the running device model.
 * getSecondRingtoneFieldName calls readXML, which walks the model elements of a bundled XML
 * resource and caches the first matching element's attribute in a static map. Later calls skip
 * parsing because the map is already non-null. If no element matches or parsing throws, the
 * default field name is returned instead.
 */
package com.samsung.swift.service.sound;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.Log;

import com.samsung.swift.R;
import com.samsung.swift.Swift;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Devices may use different fields for the second ringtone slot. This class
 * reads the customringtone XML resource to find the second ringtone field
 * name of the current device model; a model entry with an empty name matches
 * any device.
 * 
 */
public class CustomRingtone {
    /**
     * Null means not yet read; it is replaced by an empty map before parsing starts, so a failed
     * parse is not retried.
     */
    private static Map<String, String> customRingtone = null;
    private static final String LOGTAG = CustomRingtone.class.getSimpleName();
    private static final String DEFAULT_SECOND_RINGTONE_FIELD = "TYPE_RINGTONE1";
    private static final String ATTR_SECOND_RINGTONE_FIELD = "second_ringtone_field";
    /**
     * Set only when an element matched; it decides whether the cached value or the default is
     * returned.
     */
    private static boolean foundMatchingModel = false; 

    private static synchronized void readXML() {
        if (customRingtone == null) {
            String modelToFind = android.os.Build.MODEL;

            Log.v(LOGTAG, "readXML -> find match for model: " + modelToFind);

            customRingtone = new HashMap<String, String>();
            Context context = Swift.getApplicationContext();
            try {
                XmlResourceParser xpp = context.getResources().getXml(
                        R.xml.customringtone);

                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals("model")) {
                            String model = xpp.getAttributeValue(null, "name");
                            Log.v(LOGTAG, "current model: " + model);
                            // An empty name matches any model, and since the scan returns at the
                            // first match, such an entry placed before a specific model wins over
                            // it.
                            if (model.length() == 0 || modelToFind.equalsIgnoreCase(model)) {
                                foundMatchingModel = true;
                                customRingtone.put(ATTR_SECOND_RINGTONE_FIELD, xpp
                                        .getAttributeValue(null, ATTR_SECOND_RINGTONE_FIELD));
                                Log.v(LOGTAG, "-> found matching model: "
                                        + model
                                        + ", second ringtone field: "
                                        + customRingtone
                                                .get(ATTR_SECOND_RINGTONE_FIELD));
                                return;
                            }
                            Log.v(LOGTAG, "model do not match, so skip");
                        }
                        break;
                    }
                    // Advances to the next parse event; without it the loop would see the same
                    // event forever.
                    xpp.next();
                }
                if (!foundMatchingModel) {
                    Log.v(LOGTAG, "-> Matching model not found in customringtone.xml");
                }
            } catch (Exception e) {
                Log.e(LOGTAG, "Error while parsing custom ringtone XML");
            }
        }

    }

    public static String getSecondRingtoneFieldName() {
        readXML();
        if (foundMatchingModel) {
            // Can be null when the matching element has no second_ringtone_field attribute.
            return customRingtone.get(ATTR_SECOND_RINGTONE_FIELD);
        }
        return DEFAULT_SECOND_RINGTONE_FIELD;
    }
}
