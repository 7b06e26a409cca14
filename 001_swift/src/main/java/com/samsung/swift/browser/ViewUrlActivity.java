/*
 * Shows pages from a local web server in a full-screen WebView. onCreate reads the wanted
 * orientation and page path from the launching intent. If the screen's shape contradicts that
 * orientation, it shows a toast and closes before any page loads. Otherwise it configures the
 * WebView and calls loadUri, which locks the orientation and loads the path under BASE_URL. Menu
 * items reload the page, return to the start page or clear the cache. Back closes the activity,
 * and tiny touch moves are dropped before they reach the WebView.
 */
package com.samsung.swift.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.samsung.swift.R;
import com.samsung.swift.Swift;

public class ViewUrlActivity extends Activity {

	private WebView webView;

	private final String TAGNAME = ViewUrlActivity.class
			.getSimpleName();

	private int orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
	/**
	 * The path appended to BASE_URL by loadUri; an intent extra can replace it.
	 */
	private String uri = DEFAULT_URI;

	private static final String DEFAULT_URI = "";
	private static final String BASE_URL = "http://127.0.0.1:6789/www/";

	private float lastX = 0;
	private float lastY = 0;
	/**
	 * A move must change X or Y by at least this many pixels to be passed on.
	 */
	private static final float MOVE_DELTA = 1;

	private static final int MENU_REFRESH = Menu.FIRST;
	private static final int MENU_WEB_ROOT = Menu.FIRST + 1;
	private static final int MENU_CLEAR_CACHE = Menu.FIRST + 2;

	public static Intent makeIntent() {
		return new Intent().setClassName(Swift.getApplicationName(),
				ViewUrlActivity.class.getName());	
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAGNAME, "created");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_url);

		Intent intent = getIntent();
		if (intent != null) {
			Display display = ((WindowManager) getSystemService("window"))
					.getDefaultDisplay();
			// If the extra is missing, the current orientation field is kept, which starts as
			// SCREEN_ORIENTATION_USER.
			int currentOrientation = intent.getIntExtra("com.samsung.swift.orientation",
					orientation);
			
			// The check compares the requested orientation with the display's real shape. A
			// portrait request on a display wider than it is tall fails it, and so does a
			// landscape request on a taller display. Any other requested value skips the check.
			if((((currentOrientation 
					== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) 
				&& (display.getWidth() > display.getHeight()))
				||((currentOrientation 
					== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				&& (display.getWidth() < display.getHeight()))))
			{
				// The if condition is true only for portrait or landscape, so one of the two cases
				// below assigns the toast.
				Toast toast = null;
				
				switch (currentOrientation) {
				case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
					toast = Toast.makeText(this, R.string.sw_handset_horizontally,
							Toast.LENGTH_LONG);					
					break;
					
				case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
					toast = Toast.makeText(this, R.string.sw_handset_vertically,
							Toast.LENGTH_LONG);
					break;	
				
				default:
					/* For future cases where there can be three types of 
					 * orientation.
					 */	
				}
				
				/* disply the toast */
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				/* call finish to remove this activity from stack. */
				finish();
				return;
			}
			setOrientation(currentOrientation);

			if (intent.getStringExtra("com.samsung.swift.uri") != null) {
				setUri(intent.getStringExtra("com.samsung.swift.uri"));
			}
		}

		webView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// These clients must be set before loadUri, so the first page's links already go through
		// them.
		webView.setWebViewClient(new SwiftWebViewClient(this));
		webView.setWebChromeClient(new SwiftWebChromeClient(this));
	
		loadUri();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		/***
		 * This will prevent webview to pick the touch event for the first time
		 * itself.
		 * */
		case MotionEvent.ACTION_DOWN:
			// The down position is the starting point for the move threshold below.
			lastX = ev.getX();
			lastY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			/**
			 * Getting difference between last and first point to detect
			 * movement
			 */

			if (Math.abs(ev.getX() - lastX) < MOVE_DELTA
					&& Math.abs(ev.getY() - lastY) < MOVE_DELTA) {
					return true;
			}
			
			lastX = ev.getX();
			lastY = ev.getY();
			break;

		}

		// Down, allowed moves and all other actions reach the normal dispatch path.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu
				.add(Menu.NONE, MENU_REFRESH, 0, R.string.ka_refresh);
		menu.add(Menu.NONE, MENU_WEB_ROOT, 0,
				R.string.ka_home);
		menu.add(Menu.NONE, MENU_CLEAR_CACHE, 0,
				R.string.sw_clear_cache);
		
		return true;
	}

	public void loadUri() {
		// The orientation is reapplied on each load, so the home menu item also restores it.
		setRequestedOrientation(orientation);
		// The stored path is always joined to BASE_URL with a slash.
		webView.loadUrl(BASE_URL + "/" + getUri());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			// Reload repeats the current page, while the home item reloads the stored path.
			webView.reload();
			return true;

		case MENU_WEB_ROOT:
			loadUri();
			return true;

		case MENU_CLEAR_CACHE:
			// Passing true also deletes the cached files on disk, not only the in-memory cache.
			webView.clearCache(true);
			return true;
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Only Back is handled, by closing the activity; any other key returns false without
		// calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		}

		return handled;
	}

}
