package com.samsung.swift.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.samsung.swift.R;
import com.samsung.swift.Swift;

import java.util.HashSet;
import java.util.Set;

/**
 * Multi-choice list of the content sections to lock: the entries attribute holds their labels,
 * entryValues their keys. A section is locked while its key is true in Swift.getSharedPrefs(),
 * where SystemStatePlugin reads it. A first value that starts with "all" (such as "allPortlets")
 * is the select-all row. The change listener receives the checked values as a Set of Strings.
 */
public class ContentLockListPreference extends DialogPreference {
	protected CharSequence[] entries;
	protected CharSequence[] entryValues;
	private boolean[] checked;

	public ContentLockListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContentLockListPreference);
		// entries and entryValues must have the same length and order, because checked indexes
		// both.
		entries = a.getTextArray(R.styleable.ContentLockListPreference_entries);
		entryValues = a.getTextArray(R.styleable.ContentLockListPreference_entryValues);
		a.recycle();
	}

	/**
	 * The values that are checked when the dialog opens.
	 */
	protected Set<String> loadValues() {
		Set<String> values = new HashSet<String>();
		// A key that isn't stored yet counts as unlocked.
		for (CharSequence value : entryValues) {
			if (Swift.getSharedPrefs().getBoolean(value.toString(), false)) {
				values.add(value.toString());
			}
		}
		return values;
	}

	/**
	 * Stores the values that the change listener accepted: every key gets true or false.
	 */
	protected void saveValues(Set<String> values) {
		SharedPreferences.Editor editor = Swift.getSharedPrefs().edit();
		for (CharSequence value : entryValues) {
			editor.putBoolean(value.toString(), values.contains(value.toString()));
		}
		// commit writes before it returns, so the next read sees the new values.
		editor.commit();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// loadValues runs each time the dialog is built and may replace entries and entryValues.
		// checked must be sized after it, and entries passed after it.
		Set<String> values = loadValues();
		checked = new boolean[entryValues.length];
		for (int i = 0; i < checked.length; i++) {
			checked[i] = values.contains(entryValues[i].toString());
		}
		builder.setMultiChoiceItems(entries, checked, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
				// Without a select-all first row, each row stands alone.
				if (!entryValues[0].toString().startsWith("all")) {
					return;
				}
				// The select-all row sets every row; clearing another row clears it.
				if (which == 0) {
					for (int i = 1; i < checked.length; i++) {
						// The list view keeps its own checked state. check updates it as well, or
						// the rows would not redraw.
						check(dialog, i, isChecked);
					}
				} else if (!isChecked) {
					// For example, with All, A and B checked, clearing B clears All but leaves A.
					check(dialog, 0, false);
				}
			}
		});
	}

	private void check(DialogInterface dialog, int row, boolean isChecked) {
		checked[row] = isChecked;
		((AlertDialog) dialog).getListView().setItemChecked(row, isChecked);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Cancel calls no listener and keeps the stored values.
		if (!positiveResult) {
			return;
		}
		Set<String> values = new HashSet<String>();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				values.add(entryValues[i].toString());
			}
		}
		// A listener that returns false stops the save. A preference that isn't persistent only
		// notifies.
		if (callChangeListener(values) && isPersistent()) {
			saveValues(values);
		}
	}
}
