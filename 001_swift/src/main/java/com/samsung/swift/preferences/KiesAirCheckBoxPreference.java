package com.samsung.swift.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.swift.R;
import com.samsung.swift.util.KiesAirCheckBox;

/**
 * A check box preference whose row shows the app's own check box (a KiesAirCheckBox).
 */
public class KiesAirCheckBoxPreference extends CheckBoxPreference {

	public KiesAirCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must hold check_preference_title, check_preference_summary and checkbox_view,
		// which onBindView looks up.
		setLayoutResource(R.layout.kiesair_checkbox_preference);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// checkbox_view is set from isChecked() on every bind, so it follows the stored value.
		KiesAirMorePreference.bindTitleAndSummary(this, view, R.id.check_preference_title, R.id.check_preference_summary);
		((KiesAirCheckBox) view.findViewById(R.id.checkbox_view)).setChecked(isChecked());
	}
}
