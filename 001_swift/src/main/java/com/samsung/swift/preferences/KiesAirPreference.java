package com.samsung.swift.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.samsung.swift.R;

/**
 * A plain preference row in the app's own layout (title and summary at android:id/title and
 * android:id/summary).
 */
public class KiesAirPreference extends Preference {

	public KiesAirPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must use android:id/title and android:id/summary, where the base Preference
		// binds the title and summary.
		setLayoutResource(R.layout.kiesair_preference);
	}
}
