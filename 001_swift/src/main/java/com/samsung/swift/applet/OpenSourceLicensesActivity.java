/*
 * Shows the bundled open-source licence page in a full-screen WebView, with an Up button that
 * returns to whichever preferences screen the app uses.
 */
package com.samsung.swift.applet;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.samsung.swift.Swift;
import com.samsung.swift.preferences.DefaultPreferencesActivity;
import com.samsung.swift.preferences.PreferencesActivity;

public class OpenSourceLicensesActivity extends Activity {

	private WebView webView;
	private final int sdkVersion = android.os.Build.VERSION.SDK_INT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Swift.themeStyle());
		// The action bar and its Up arrow exist only from API 11, so older versions get neither.
		if (sdkVersion >= 11) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(Swift.getString("ka_view_licence"));
		webView = new WebView(this);
		// Returning true consumes long clicks, so the WebView's own long-press handling does not
		// run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.loadUrl("file:///android_asset/os-licence.html");
		setContentView(webView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent;
				// The Up target follows the app's custom-dialog setting, choosing one of two
				// preferences activities.
				if (Swift.isUsingCustomDialog()) {
					intent = new Intent(this, PreferencesActivity.class);
				} else {
					intent = new Intent(this, DefaultPreferencesActivity.class);
				}
				// CLEAR_TOP brings back an existing preferences instance by removing activities
				// above it, and this activity then finishes as well.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
