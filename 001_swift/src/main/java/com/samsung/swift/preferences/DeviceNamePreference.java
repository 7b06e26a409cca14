package com.samsung.swift.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;

/**
 * The purpose of this class is to ensure the OK button of the user's EditText dialog is disabled if there is no text
 * input present. If the text just contains spaces or contains new lines this will also be cause for disabling the
 * button to occur.
 */
public class DeviceNamePreference extends EditTextPreference implements TextWatcher {

	@SuppressWarnings("unused")
	private static final String LOGTAG = DeviceNamePreference.class.getSimpleName();

	/**
	 * Set to false after the first text change seen while the dialog exists; the button
	 * follows the text on every change.
	 */
	private boolean firstTime = true;

	public DeviceNamePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void resume() {
		EditText et = getEditText();
		if ( et != null ) {
			// Added on resume and removed on pause, so the watcher is registered only once across
			// pause and resume.
			et.addTextChangedListener(this);

			String editStr = et.getText().toString();

			Dialog d = getDialog();
			if ( d instanceof AlertDialog ) {
				Button b = ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
				// OK stays disabled for empty or whitespace-only text, for example "   ".
				b.setEnabled( (et.getText().length() > 0) && (editStr.trim().length() > 0));
			}
		}
	}

	public void pause() {
		EditText et = getEditText();
		if ( et != null ) {
			et.removeTextChangedListener(this);
		}
	}

	public void afterTextChanged(Editable editable) {
		Dialog d = getDialog();
		if ( d instanceof AlertDialog ) {
			String editStr = editable.toString();
			if (!firstTime) {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
						(editable.length() > 0) && (editStr.trim().length() > 0));
			} else {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
						(editable.length() > 0) && (editStr.trim().length() > 0));
				firstTime = false;
			}
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// not used
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// not used
	}

}
