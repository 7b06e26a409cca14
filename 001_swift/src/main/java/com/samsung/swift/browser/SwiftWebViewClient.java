/*
 * Sends a tapped mailto link to a send intent and loads every other link inside the same WebView,
 * so the page never hands navigation to an outside browser.
 */
package com.samsung.swift.browser;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SwiftWebViewClient extends WebViewClient {
	
	private Context context;
	
	private static final String MAILTO_PREFIX = "mailto:";
	
	public SwiftWebViewClient(Context context) {
		this.context = context;
	}

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		url = url.trim();
		// For example, "mailto:x" becomes the address "x".
		if (url.startsWith(MAILTO_PREFIX)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL,			
				new String[] { url.replaceFirst("^" + MAILTO_PREFIX, "") });
	 
			context.startActivity(intent);
		} else {
		    view.loadUrl(url);
		}
		
	    // Returning true marks every URL as handled here, in both branches.
	    return true;
	}

}
