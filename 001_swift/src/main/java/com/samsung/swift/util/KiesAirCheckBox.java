/*
 * Draws a checkbox with an ImageView by swapping its background between on and off drawables. It
 * picks the dark or light set from a theme value held in a static field, so setTheme on any
 * instance changes it for all of them. setChecked changes the drawable only when the state
 * actually flips, always stores the new state, and then notifies the listener even if nothing
 * changed.
 */
package com.samsung.swift.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.samsung.swift.R;

public class KiesAirCheckBox extends ImageView {
	private Context mContext;

	private boolean mChecked;

	private OnCheckedChangeListener mListener;

	private static int mTheme;

	public KiesAirCheckBox(Context context) {
		this(context, null);
	}

	public KiesAirCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	private boolean isDarkTheme() {
		if (mTheme == ThemeInterface.KIESAIR_PREFERENCE_DARK_THEME){
			return true;			
		}		
		return false;
	}

	public void setTheme(int theme) {
		mTheme = theme;		
	}

	/**
	 * The view starts unchecked with no background, so calling setChecked(false) first leaves it
	 * without a drawable.
	 */
	public void setChecked(boolean check) {
		if (check) {
			if (!mChecked) {
				if (isDarkTheme()) {
					setBackgroundResource(R.drawable.tw_btn_check_on_holo_dark);
				} else {
					setBackgroundResource(R.drawable.tw_btn_check_on_holo_light);
				}
			}
		} else {
			if (mChecked) {
				if (isDarkTheme()) {
					setBackgroundResource(R.drawable.tw_btn_check_off_holo_dark);
				} else {
					setBackgroundResource(R.drawable.tw_btn_check_off_holo_light);
				}
			}
		}
		
		mChecked = check;		

		if(mListener != null) {
			mListener.onCheckedChanged(mChecked);
		}
		
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}
	
	public static interface OnCheckedChangeListener {
		public void onCheckedChanged(boolean isChecked);
	}
}
