package com.samsung.swift.browser;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the title of the loaded page as the title of the activity that holds the view.
 */
public class SwiftWebChromeClient extends WebChromeClient {

	private Context context;

	public SwiftWebChromeClient(Context context) {
		this.context = context;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// A context that isn't an activity has no title to set, so the title is dropped.
		if (context instanceof Activity) {
			((Activity) context).setTitle(title);
		}
	}
}
