/*
 * A LinearLayout of image buttons, one per page, with exactly one of them marked selected.
 * setDotIndicator adds the buttons and selects a starting dot. setIndex then moves the selection
 * as the caller changes pages.
 */
package com.samsung.swift.applet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.samsung.swift.Swift;

public class DotIndicatorLayout extends LinearLayout {
    private Context         mContext;

    private int             mDotCount;

    private int             mCurrentIndex;

    private LayoutInflater  mLayoutInflater;

    public DotIndicatorLayout(Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public DotIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Appends dotCount buttons without removing existing children, so a caller reusing this layout
     * must clear it first. Each button's id is its position, so a click listener can use v.getId()
     * as the page index. index must refer to an added child.
     */
    public void setDotIndicator(int dotCount, int index, View.OnClickListener onClickListener) {
        mDotCount = dotCount;

        for (int i = 0; i < mDotCount; i++) {
            ImageButton dotBtn = new ImageButton(mContext);
            // The drawable is resolved by name through Swift's stored context, so that context
            // must already be set.
            int dotBtnSelector = Swift.getApplicationContext().getResources()
                    .getIdentifier("dot_button_selector", "drawable",
                            Swift.getApplicationContext().getPackageName());
            dotBtn.setImageResource(dotBtnSelector);
            // Set transparent background
            dotBtn.setBackgroundResource(android.R.color.transparent);
            // no extra spacing after the last dot
            if (mDotCount > 1 && i != (mDotCount - 1)) {
                // set padding to spread between dot
                dotBtn.setPadding(6, 6, 15, 6);
            } else
                dotBtn.setPadding(6, 6, 6, 6); // set lastDot padding
            dotBtn.setId(i);
            dotBtn.setOnClickListener(onClickListener);
            addView(dotBtn);
        }
        getChildAt(index).setSelected(true);
        mCurrentIndex = index;
    }

    /**
     * Deselects the dot recorded in mCurrentIndex before selecting the new one. This keeps a
     * single dot selected.
     */
    public void setIndex(int index) {
        getChildAt(mCurrentIndex).setSelected(false);
        getChildAt(index).setSelected(true);
        mCurrentIndex = index;
    }

}
