/*
 * Shows a settings screen of check boxes that choose which content portlets are locked, and stores
 * each choice in the shared preferences under the portlet's name. The constructor fills the item
 * list according to telephony and messaging support. onCreate loads the matching preference XML,
 * binds each item to its check box and sets up an unsaved "all" box, which checks or clears every
 * item and is recomputed when an item changes. Edits stay on screen until OK writes them all, and
 * Cancel drops them. resetContentLockPreferences clears every stored choice, even before the
 * screen has been created.
 */
package com.samsung.swift.security;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.samsung.swift.R;
import com.samsung.swift.Swift;

import java.util.ArrayList;

public class ContentLockPreferencesActivity extends PreferenceActivity implements View.OnClickListener
{
    private static final String LOGTAG = ContentLockPreferencesActivity.class.getSimpleName();

    private static ContentLockPreferencesActivity instance;

    /**
     * Lazily built shared instance, created through the public constructor rather than by the
     * system. Its check boxes stay unattached unless onCreate runs on it, and
     * resetContentLockPreferences handles that case.
     */
    public static ContentLockPreferencesActivity instance() {
        if (instance == null) {
            instance = new ContentLockPreferencesActivity();
        }
        return instance;
    }

    /**
     * Each preference name here must exist in the XML chosen in onCreate for the same support
     * flags, or findPreference in attachCheckbox returns null and the call on it fails. itemList
     * is already set here because field initializers run before the constructor body.
     */
    public ContentLockPreferencesActivity()
    {
        itemList.add(new ContentLockItem("bookmarks", "bookmarksPortlet"));
        itemList.add(new ContentLockItem("calendar", "calendarPortlet"));
        if (Swift.isTelephonySupported()) {
            itemList.add(new ContentLockItem("call", "callsPortlet"));
        }
        itemList.add(new ContentLockItem("contacts", "contactsPortlet"));
        if (Swift.isTelephonySupported() && Swift.isMessagingSupported()) {
            itemList.add(new ContentLockItem("messages", "messagesPortlet"));
        }
        itemList.add(new ContentLockItem("music", "musicPortlet"));
        itemList.add(new ContentLockItem("photo", "photosPortlet"));
        if (Swift.isTelephonySupported()) {
            itemList.add(new ContentLockItem("ringtone", "ringtonesPortlet"));
        }
        itemList.add(new ContentLockItem("video", "videosPortlet"));
        itemList.add(new ContentLockItem ("file_explorer", "explorerPortlet"));
    }

    protected CheckBoxPreference allCheckbox;
    private Button okButton, cancelButton;

    /**
     * Holds seven items, plus call and ringtone with telephony and messages with both telephony
     * and messaging, so up to ten.
     */
    private ArrayList<ContentLockItem> itemList = new ArrayList<ContentLockItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.v(LOGTAG, "onCreate()");

        // Sets the app context only when none is stored yet, so the Swift calls below have a
        // context when this screen is the first thing started.
        Context appContext = Swift.getApplicationContext();
        if (appContext == null) {
            Swift.setApplicationContext(getApplicationContext());
        }

        setTitle(R.string.contentlock);

        //based on telephony support, load different content lock preferences
        if (Swift.isTelephonySupported()) {
            if (Swift.isMessagingSupported()) {
                addPreferencesFromResource(R.xml.contentlock_with_telephony_and_messaging);
            } else {
                addPreferencesFromResource(R.xml.contentlock_with_telephony);
            }
        } else {
            addPreferencesFromResource(R.xml.contentlock_without_telephony);
        }

        setContentView(R.layout.content_lock_pref); 

        // Must run after addPreferencesFromResource, since each item looks its check box up by
        // name.
        for (ContentLockItem i : itemList) {
            i.attachCheckbox();
        }

        allCheckbox= (CheckBoxPreference)findPreference("all");
        // Not stored, because its state is derived from the items. updateAllCheckbox needs every
        // item attached, so it follows the loop above.
        allCheckbox.setPersistent(false);
        updateAllCheckbox();

        allCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(android.preference.Preference preference, Object newValue)
            {
                // newValue is the box's new state. Its text form "true" or "false" is parsed, and
                // any other text counts as false.
                boolean checked= Boolean.parseBoolean(newValue.toString());

                // Copies the new state to every item box; nothing is saved until OK.
                for (ContentLockItem i : itemList) {
                    i.checkbox().setChecked(checked);
                }

                // Returning true lets the all box take the new value.
                return true;
            }
        });

        okButton = (Button) findViewById(R.id.ok_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void onClick(View v)
    {
        // OK writes the on-screen state of each item to shared preferences, one commit per item,
        // and then closes; Cancel closes without writing.
        if (v == okButton) {
            for (ContentLockItem i : itemList) {
                i.set(i.checkbox().isChecked());
            }
            finish();
        } else if (v == cancelButton) {
            finish();
        }
    }

    protected class ContentLockItem
    {
        private String preferenceName;
        private String portletName;
        private CheckBoxPreference checkboxPreference;

        public ContentLockItem(String prefName, String portName)
        {
            preferenceName = prefName;
            portletName = portName;
        }

        public void attachCheckbox()
        {
            checkboxPreference = (CheckBoxPreference)findPreference(preferenceName);
            // Not persistent, so the box does not save itself. Its start state comes from the
            // portlet key, or false when the key is absent.
            checkboxPreference.setPersistent(false);
            checkboxPreference.setChecked(Swift.getSharedPrefs().getBoolean(portletName, false));
            checkboxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(android.preference.Preference preference, Object newValue)
                {
                    boolean checked= Boolean.parseBoolean(newValue.toString());
                    Log.v(LOGTAG, "Content lock for " + portletName + " set to " + checked);
                    ((CheckBoxPreference)preference).setChecked(checked);

                    updateAllCheckbox();
                    
                    return true;
                }
            });
        }

        public CheckBoxPreference checkbox()
        {
            return checkboxPreference;
        }

        public void set(boolean enabled)
        {
            // commit writes synchronously; the key is the portlet name, e.g. calendarPortlet.
            Swift.getSharedPrefs().edit().putBoolean(portletName, enabled).commit();
        }
    }

    /**
     * Checks the all box only when every item is checked. The first unchecked item clears it and
     * stops the scan, so seven items with one unchecked give false. Needs every item attached.
     */
    private void updateAllCheckbox()
    {
        for(ContentLockItem i : itemList)
        {
            if(!i.checkbox().isChecked())
            {
                allCheckbox.setChecked(false);
                return;
            }
        }
        allCheckbox.setChecked(true);
        return;
    }

    public void resetContentLockPreferences()
    {
        Log.v(LOGTAG, "reseting content lock preferences");
        for (ContentLockItem i: itemList) {
            //the checkbox is only attached once the activity has been created,
            //so the stored value is reset through the portlet name as well
            if (i.checkbox() != null) {
                i.checkbox().setChecked(false);
            } 
            i.set(false);
        }
    }

}
