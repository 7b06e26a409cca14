package com.samsung.swift.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.samsung.swift.R;

/**
 * A preference row that opens a dialog of the activity: title, summary and a "more" mark.
 */
public class KiesAirMorePreference extends Preference {

	public KiesAirMorePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must hold more_title and more_summary.
		setLayoutResource(R.layout.kiesair_more_preference);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		bindTitleAndSummary(this, view, R.id.more_title, R.id.more_summary);
	}

	/**
	 * Shows the preference's title and summary in the row's views; an empty summary is hidden.
	 */
	static void bindTitleAndSummary(Preference preference, View view, int titleId, int summaryId) {
		((TextView) view.findViewById(titleId)).setText(preference.getTitle());
		CharSequence text = preference.getSummary();
		TextView summary = (TextView) view.findViewById(summaryId);
		summary.setText(text);
		// GONE rather than INVISIBLE, so a row without a summary keeps no empty line.
		summary.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Public, so that the activity's dialog can hand its result to the change listener.
	 */
	@Override
	public boolean callChangeListener(Object newValue) {
		// The base method is protected; making it public lets code outside the package call it. It
		// returns false when the listener rejects the value.
		return super.callChangeListener(newValue);
	}
}
