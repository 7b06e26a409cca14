/*
 * Backs three kinds of popup list with one BaseAdapter: a single-choice timeout list with radio
 * buttons, and checkable lists of content entries or authorized devices. The constructor that is
 * called sets listflag, which getCount and getItem use to pick the array they read, while getView
 * picks the row builder from the parent ListView's tag string instead. The checkable lists work on
 * the caller's mCheckedItems array and mNewValues set, so toggling a row changes the caller's
 * state directly, and mPreferenceChanged records whether any add or remove really changed the set.
 * A timeout click saves the chosen value to shared preferences, redraws the rows, broadcasts
 * TIMEOUT_CHANGE_EVENT and closes the dialog.
 */
package com.samsung.swift.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.swift.R;
import com.samsung.swift.Swift;

import java.util.ArrayList;
import java.util.Set;

public class ListAdapter extends BaseAdapter {

    /**
     * Labels shown on the timeout rows; only the timeout constructor sets this, so reading it with
     * listflag 2 or 3 would hit null.
     */
    CharSequence[] mshutDownTimeEntries;
    LayoutInflater mInflater;
    Context mainCon;
    int mlayout;
    /**
     * mTimeCheckitem is the position whose radio button is drawn checked; it changes on a row
     * click or through resetCheckItem.
     */
    int mcheckitem, mTimeCheckitem;
    ArrayList<String> contentList;
    /**
     * Check state per row, indexed like mEntries and mEntryValues; the caller's array reference is
     * stored, not copied, so every change here is seen by the caller.
     */
    boolean mCheckedItems[];
    /**
     * mportletValues holds the timeout values in the same order as mshutDownTimeEntries; the
     * clicked one goes through Integer.parseInt, so each must be an integer string or the click
     * throws NumberFormatException.
     */
    CharSequence[] mEntries,mportletValues;
    CharSequence[] mEntryValues;
    /**
     * Starts at the caller's value and is only ever ORed with the results of Set.add and
     * Set.remove, so it can turn from false to true but never back.
     */
    boolean  mPreferenceChanged;
    /**
     * Set of selected entry values, edited in place; add and remove return false for a value
     * already present or absent, which keeps mPreferenceChanged unchanged in that case.
     */
    private Set<String> mNewValues;
    private Set<String> mValues;

    /**
     * Dialog that holds the timeout list; it is dismissed after a choice and may be null.
     */
    Dialog timeoutdialog =null;
    /**
     * Broadcast action made from PreferencesActivity's class name plus "/Timeout"; the intent
     * carries no extras, so receivers must read the new value back from shared preferences.
     */
    public static final String TIMEOUT_CHANGE_EVENT = PreferencesActivity.class.getName()+ "/Timeout";

    /*
     * listflag = 1 (Timeout List), listflag = 2 / 3 (checkable entry lists)
     */
    private int listflag = 0;

    /**
     * Timeout constructor: shutDownTimeEntries are the labels, porotletList the matching integer
     * values, checkitem the position first checked. mEntries and mCheckedItems stay null, so the
     * list's parent must carry the timeout_listvw_tag tag.
     */
    public ListAdapter(Context con, int layout, CharSequence[]shutDownTimeEntries, CharSequence[] porotletList, 
            int checkitem , Dialog timeoutdialog) {
    
        mainCon = con;
        mlayout = layout;
        mshutDownTimeEntries = shutDownTimeEntries;
        mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mportletValues = porotletList;
        mTimeCheckitem = checkitem;
        this.timeoutdialog = timeoutdialog;
        listflag = 1;
    } 
    
    /**
     * Checkable-list constructor with listflag 3; it fills the same fields as the other checkable
     * constructor, and every method here treats 3 exactly like 2.
     */
    public ListAdapter(Context con, int layout, CharSequence[] Entries, CharSequence[] EntryValues,
            boolean PreferenceChanged, boolean[] checkeditems, Set<String> values, Set<String> newvalues) {
        mlayout = layout;
        this.mainCon = con;
        mEntries = Entries;
        
        this.mEntryValues = EntryValues;
       
        
        this.mCheckedItems = checkeditems;
        this.mPreferenceChanged = PreferenceChanged;
        this.mNewValues = newvalues;
        this.mValues = values;
        this.mInflater = (LayoutInflater) con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listflag = 3;
        
            
    }
    
    /**
     * Checkable-list constructor with listflag 2; it differs from the one above only in parameter
     * order.
     */
    public ListAdapter(Context con, int layout, CharSequence[] Entries, CharSequence[] EntryValues,
            boolean[] checkedItems, Set<String> values, Set<String> newvalues, boolean PreferenceChanged) {
        
        mainCon = con;
        mlayout = layout;
        mEntries = Entries;
        this.mEntryValues = EntryValues;
        this.mValues = values;
        this.mNewValues = newvalues;
        this.mPreferenceChanged = PreferenceChanged;
        this.mCheckedItems = checkedItems;
        this.mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listflag = 2;
    }
    
    @Override
    public int getCount() {
        // A timeout adapter with 5 labels returns 5. A checkable one returns mEntries.length,
        // which must match mCheckedItems and mEntryValues because each row indexes all three by
        // position.
        return listflag == 1 ? mshutDownTimeEntries.length : listflag == 2 ? mEntries.length
                : listflag == 3 ? mEntries.length : 0;
        
    }

    @Override
    public Object getItem(int position) {
        // For checkable lists the item is the row's boxed check state, not its label.
        return listflag == 1 ? mshutDownTimeEntries[position] : listflag == 2 ? Boolean.valueOf(mCheckedItems[position])
                : listflag == 3 ? Boolean.valueOf(mCheckedItems[position]) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs only stay stable while the arrays keep their
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatch uses the parent's tag, not listflag, so the ListView must carry one of these
        // three tags. Any other tag yields a null row, and a parent with no tag throws
        // NullPointerException at getTag().
        return parent.getTag().equals("contentlock_listvw_tag") ? ContentLockListGetView(position, convertView, parent)
                : parent.getTag().equals("timeout_listvw_tag") ? TimeoutListGetView(position, convertView, parent)
                        : parent.getTag().equals("authorized_devices_listvw_tag") ? AuthorizedDevicesListGetView(
                                position, convertView, parent) : null;
    }
    
    /**
     * Counts true entries; the click handlers use it to spot the moment when all rows but one are
     * checked.
     */
    private int getCheckedItemsCount() {
        int checkedItemsCount = 0;
        for (int i = 0; i < mCheckedItems.length; i++) {
            if (mCheckedItems[i] == true) {
                checkedItemsCount++;
            }
        }
        return checkedItemsCount;
    }

    /**
     * Builds a content-lock row: it binds the label, applies the theme, shows the stored check
     * state and wires a click listener that updates the shared set and the "allPortlets" row.
     */
    View ContentLockListGetView(final int position, View convertView, ViewGroup parent) {
        final int pos = position;
        final ViewGroup vgroup = parent;
        final ListView lv = (ListView) parent;

        // Reuses a recycled row when one is given and inflates a new one only if not, so every
        // field below must be set again on each call.
        if (convertView == null) {
            convertView = mInflater.inflate(mlayout, parent, false);
        }

        TextView contentname = (TextView) convertView.findViewById(R.id.content_lock_row_text);
        contentname.setText(mEntries[position]);

        final CheckBox contentcheck = (CheckBox) convertView
                .findViewById(R.id.content_lock_row_checkbox);

        // The theme picks the checkbox drawable, text colour, row background and the ListView's
        // divider; the divider is set on the whole list on every row call.
        if (Swift.isHoloLightThemeNeeded()) {
            contentcheck.setButtonDrawable(R.drawable.selector_light_check);
            contentname.setTextColor(Swift.getApplicationContext().getResources()
                    .getColor(R.color.popup_body_text_color_light));
            convertView.setBackgroundResource(R.drawable.list_selector_light);
            lv.setDivider(Swift.getApplicationContext().getResources()
                    .getDrawable(R.drawable.tw_popup_divider_holo_light));
            
        } else {
            contentcheck.setButtonDrawable(R.drawable.selector_dark_check);
            InputMethodManager imm = (InputMethodManager) Swift.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            contentname.setTextColor(Swift.getApplicationContext().getResources()
                    .getColor(R.color.popup_body_text_color_dark));
            convertView.setBackgroundResource(R.drawable.list_selector_dark);
            lv.setDivider(Swift.getApplicationContext().getResources()
                    .getDrawable(R.drawable.tw_list_divider_holo_dark)); 
        }
        
       // Setting the state from mCheckedItems on every call stops a recycled row from showing the
       // old row's check.
       contentcheck.setChecked(mCheckedItems[pos]);
        
        View.OnClickListener clicklistener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A view tagged test_layout_tag gets the box flipped by hand here, while a
                // CheckBox toggles itself on its own click, so the code below reads isChecked as
                // the new state.
                if(v.getTag().equals("test_layout_tag"))
                {
                    if(contentcheck.isChecked() == true)
                    {
                        contentcheck.setChecked(false);
                    }
                    else
                    {
                        contentcheck.setChecked(true);
                    }
                }
                // The select-all row pushes its new state to every entry, itself included; entries
                // already in that state are skipped. Example: with four entries and values 1 and 3
                // selected, checking it adds "allPortlets" and entry 2 and leaves 1 and 3 alone.
                if (mEntryValues[pos].equals("allPortlets")) {
                    for (int i = 0; i < mEntryValues.length; i++) {
                        if (contentcheck.isChecked() == true) {
                            if (!mNewValues.contains(mEntryValues[i].toString())) {
                                mCheckedItems[i] = true;
                                // Updates a row on screen at once; a null child is skipped, and
                                // that row gets its state from mCheckedItems the next time getView
                                // draws it.
                                View childview = vgroup.getChildAt(i);
                                if (childview != null) {
                                    CheckBox cb = (CheckBox) childview
                                            .findViewById(R.id.content_lock_row_checkbox);
                                    cb.setChecked(true);
                                }
                                mPreferenceChanged |= mNewValues.add(mEntryValues[i].toString());
                            }
                        } else {
                            if (mNewValues.contains(mEntryValues[i].toString())) {
                                mPreferenceChanged |= mNewValues.remove(mEntryValues[i].toString());
                                mCheckedItems[i] = false;
                                View childview = vgroup.getChildAt(i);
                                if (childview != null) {
                                    CheckBox cb = (CheckBox) childview
                                            .findViewById(R.id.content_lock_row_checkbox);
                                    cb.setChecked(false);
                                }
                            }
                        }
                    }
                    
                } else {
                    // An ordinary row changes only its own value in the set and its own flag
                    // before the select-all row is brought into line.
                    if (contentcheck.isChecked() == true) {
                        mPreferenceChanged |= mNewValues.add(mEntryValues[pos].toString());
                        mCheckedItems[pos] = true;
                    } else {
                        mPreferenceChanged |= mNewValues.remove(mEntryValues[pos].toString());
                        mCheckedItems[pos] = false;
                    }
                    // Exactly length minus one checked means this click either checked the last
                    // ordinary row or unchecked one while select-all was still set. Example with 4
                    // entries: checking entry 3 when 1 and 2 are set gives [F,T,T,T], count 3, so
                    // entry 0 is checked; unchecking entry 2 from all set gives [T,T,F,T], count
                    // 3, so entry 0 is cleared.
                    if (getCheckedItemsCount() == mEntryValues.length - 1) {    
                        if (contentcheck.isChecked() == true) {
                             mCheckedItems[0] = true;
                             // Subtracting the first visible position turns adapter position 0
                             // into a child index; if row 0 has scrolled off, the index is
                             // negative, getChildAt returns null, and only the array and set
                             // change.
                             View childview = vgroup.getChildAt(0 - lv.getFirstVisiblePosition());
                             if (childview != null) {
                                 CheckBox cb = (CheckBox) childview.findViewById(R.id.content_lock_row_checkbox);
                                 cb.setChecked(true);
                             }
                             mPreferenceChanged |= mNewValues.add(mEntryValues[0].toString());
                         } else {
                             mCheckedItems[0] = false;
                             View childview = vgroup.getChildAt(0 - lv.getFirstVisiblePosition());
                             if (childview != null) {
                                 CheckBox cb = (CheckBox) childview.findViewById(R.id.content_lock_row_checkbox);
                                 cb.setChecked(false);
                             }
                             mPreferenceChanged |= mNewValues.remove(mEntryValues[0].toString());
                         }
                    }
                }
            }
        };

        // The same listener goes on the checkbox and the whole row, so a tap on either runs the
        // same logic.
        contentcheck.setOnClickListener(clicklistener);
        convertView.setOnClickListener(clicklistener);

        return convertView;
    }

    /**
     * Builds an authorized-device row; it follows the content-lock row step for step, but uses the
     * device row IDs and "all" as the select-all value.
     */
    View AuthorizedDevicesListGetView(final int position, View convertView, ViewGroup parent) {
        final int pos = position;
        final ViewGroup vgroup = parent;
        final ListView lv = (ListView) parent;

        if (convertView == null) {
            convertView = mInflater.inflate(mlayout, parent, false);
        }

        TextView devicename = (TextView) convertView.findViewById(R.id.custom_authorized_devices_row_text);
        devicename.setText(mEntries[position]);

        final CheckBox devicecheck = (CheckBox) convertView.findViewById(R.id.custom_authorized_devices_row_checkbox);
        
        if (Swift.isHoloLightThemeNeeded()) {
            devicecheck.setButtonDrawable(R.drawable.selector_light_check);
            devicename.setTextColor(Swift.getApplicationContext().getResources().getColor(R.color.popup_body_text_color_light));
            convertView.setBackgroundResource(R.drawable.list_selector_light);
            lv.setDivider(Swift.getApplicationContext().getResources().getDrawable(R.drawable.tw_popup_divider_holo_light));

        } else {
            devicecheck.setButtonDrawable(R.drawable.selector_dark_check);
            InputMethodManager imm = (InputMethodManager) Swift.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            devicename.setTextColor(Swift.getApplicationContext().getResources().getColor(R.color.popup_body_text_color_dark));
            convertView.setBackgroundResource(R.drawable.list_selector_dark);
            lv.setDivider(Swift.getApplicationContext().getResources().getDrawable(R.drawable.tw_list_divider_holo_dark));
        }
       
       devicecheck.setChecked(mCheckedItems[pos]);
        
        View.OnClickListener clicklistener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(v.getTag().equals("test_layout_tag"))
                {
                    if(devicecheck.isChecked() == true)
                    {
                        devicecheck.setChecked(false);
                    }
                    else
                    {
                        devicecheck.setChecked(true);
                    }
                }

                // "all" is the select-all value here, and as in the content-lock list, the sync
                // below assumes it sits at index 0.
                if (mEntryValues[pos].equals("all")) {
                    for (int i = 0; i < mEntryValues.length; i++) {
                        if (devicecheck.isChecked() == true) {
                            
                            Log.e("listdebug","select all");
                            if (!mNewValues.contains(mEntryValues[i].toString())) {
                                mCheckedItems[i] = true;
                                View childview = vgroup.getChildAt(i);
                                if (childview != null) {
                                    CheckBox cb = (CheckBox) childview.findViewById(R.id.custom_authorized_devices_row_checkbox);
                                    cb.setChecked(true);
                                }
                                mPreferenceChanged |= mNewValues.add(mEntryValues[i].toString());
                            }
                        } else {
                            
                            Log.e("listdebug","select not all");
                            if (mNewValues.contains(mEntryValues[i].toString())) {
                                mPreferenceChanged |= mNewValues.remove(mEntryValues[i].toString());
                                mCheckedItems[i] = false;
                                View childview = vgroup.getChildAt(i);
                                if (childview != null) {
                                    CheckBox cb = (CheckBox) childview.findViewById(R.id.custom_authorized_devices_row_checkbox);
                                    cb.setChecked(false);
                                }
                            }
                        }
                    }
                    
                } else {
                    
                    Log.e("listdebug","not all ");
                    if (devicecheck.isChecked() == true) {
                        mPreferenceChanged |= mNewValues.add(mEntryValues[pos].toString());
                        mCheckedItems[pos] = true;
                    } else {
                        mPreferenceChanged |= mNewValues.remove(mEntryValues[pos].toString());
                        mCheckedItems[pos] = false;
                    }
                    
                    // Same rule as the content-lock list: at length minus one checked entries,
                    // index 0 follows the state of the row just clicked.
                    if (getCheckedItemsCount() == mEntryValues.length - 1) {
                      if (devicecheck.isChecked() == true) {
                          mCheckedItems[0] = true;
                          View childview = vgroup.getChildAt(0 - lv.getFirstVisiblePosition());
                          if (childview != null) {
                              CheckBox cb = (CheckBox) childview.findViewById(R.id.custom_authorized_devices_row_checkbox);
                              cb.setChecked(true);
                          }
                          mPreferenceChanged |= mNewValues.add(mEntryValues[0].toString());
                      } else {
                          mCheckedItems[0] = false;
                          View childview = vgroup.getChildAt(0 - lv.getFirstVisiblePosition());
                          if (childview != null) {
                              CheckBox cb = (CheckBox) childview.findViewById(R.id.custom_authorized_devices_row_checkbox);
                              cb.setChecked(false);
                          }
                          mPreferenceChanged |= mNewValues.remove(mEntryValues[0].toString());
                      }
                    }
                }
            }
        };

        devicecheck.setOnClickListener(clicklistener);
        convertView.setOnClickListener(clicklistener);
        
        return convertView;
    }
    
    /**
     * Builds a timeout row: it binds the label, applies the theme, checks the radio button only on
     * mTimeCheckitem and wires a listener that saves the choice.
     */
    View TimeoutListGetView(final int position, View convertView, ViewGroup parent) {
        final int pos = position;
        final ViewGroup vgroup = parent;
        final ListView lv = (ListView) vgroup;

        if (convertView == null) {
            convertView = mInflater.inflate(mlayout, parent, false);
        }
        
        
        TextView timetext = (TextView) convertView.findViewById(R.id.timeout_row_text);
        timetext.setText(mshutDownTimeEntries[position]);

        final RadioButton timeoutButton = (RadioButton) convertView.findViewById(R.id.timeout_row_radiobutton);

        if (Swift.isHoloLightThemeNeeded()) {
            timeoutButton.setButtonDrawable(R.drawable.selector_light_radio);
            timetext.setTextColor(Swift.getApplicationContext().getResources().getColor(R.color.popup_body_text_color_light));
            convertView.setBackgroundResource(R.drawable.list_selector_light);
            lv.setDivider(Swift.getApplicationContext().getResources().getDrawable(R.drawable.tw_popup_divider_holo_light));
        } else {
            timeoutButton.setButtonDrawable(R.drawable.selector_dark_radio);
            timetext.setTextColor(Swift.getApplicationContext().getResources().getColor(R.color.popup_body_text_color_dark));
            convertView.setBackgroundResource(R.drawable.list_selector_dark);
            lv.setDivider(Swift.getApplicationContext().getResources().getDrawable(R.drawable.tw_list_divider_holo_dark));
        }
        
        // The explicit false is needed because a recycled row may still carry the checked state of
        // another position.
        if(pos == mTimeCheckitem)
        {
            timeoutButton.setChecked(true);
        }
        else
        {
            timeoutButton.setChecked(false);
        }
        
        View.OnClickListener clicklistener = new View.OnClickListener() {
           
            @Override
            public void onClick(View v) {

                // Set before refresh so the redraw moves the radio check to this row and clears it
                // on the old one.
                mTimeCheckitem = pos;
                
                // Saves the parsed value under "timeoutShutDown"; for example "30" is stored as
                // 30. commit writes synchronously, so the value is already saved when the
                // broadcast goes out below.
                Swift.getSharedPrefs().edit().putInt("timeoutShutDown", Integer.parseInt(mportletValues[pos].toString())).commit();
                refresh();
                mainCon.sendBroadcast(new Intent(TIMEOUT_CHANGE_EVENT));

                // The dialog is null when the adapter was built without one, and then the list
                // stays open.
                if(timeoutdialog != null)
                    timeoutdialog.dismiss();
            }
        };
        
        timeoutButton.setOnClickListener(clicklistener);
        convertView.setOnClickListener(clicklistener);
        return convertView;
    }
    
    
    /**
     * True if the caller passed true, or if any add or remove since construction changed
     * mNewValues.
     */
    public boolean getPreferenceChanged()
    {
        return mPreferenceChanged;
    }
 
    /**
     * notifyDataSetChanged makes the ListView call getView again for the visible rows, so their
     * checks match the current state.
     */
    private void refresh(){ 
        notifyDataSetChanged(); 
    }

    /**
     * Moves the radio selection without saving it or redrawing; the rows only show the change on
     * their next getView call.
     */
    public void resetCheckItem(int position)
    {
        mTimeCheckitem = position;
    }

    /**
     * Clears every check flag, in the caller's shared array too; mNewValues and mPreferenceChanged
     * are left as they are, and rows on screen keep their boxes until redrawn.
     */
    public void resetContentList()
    {
        for(int i = 0; i < mCheckedItems.length; i++)
            mCheckedItems[i] = false;
    }
}
