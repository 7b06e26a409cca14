/*
 * Builds a dimmed, translucent custom dialog from a fixed layout with a title, a content panel and
 * up to two buttons, styled as a dark or light variant. The context, display and theme are static,
 * so every instance shares them and the most recently constructed dialog decides isDarkTheme for
 * all of them, including the static helpers. The constructor inflates the layout, and setTheme
 * then looks up the views; this must happen before setMessage, setItems, setContentView or
 * setTitle use them. Sizes and paddings are fixed fractions of the display's current width and
 * height, and show recomputes them through resizeDialog each time the dialog appears.
 */
package com.samsung.swift.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.swift.R;
import com.samsung.swift.Swift;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class KiesAirCustomDialog extends Dialog{	
	
	public static interface DialogInterface {
		public static final int BUTTON_POSITIVE = 1;
		public static final int BUTTON_NEGATIVE = 2;
		public static final int BUTTON_LEFT = 3;
		public static final int BUTTON_RIGHT = 4;
		public static final int BUTTON_NEUTRAL = 5;
		
		public interface OnClickListener {
			public void onClick(KiesAirCustomDialog dialog, int which);
		}
	}
	
	/**
	 * Static, so shared by all instances; isLandscape uses this context to fetch the display again
	 * when display is null.
	 */
	private static Context context;
	private static Display display;
	private static int theme;
	/**
	 * setTheme finds titlePanel, contentPanel and bottomPanel, and only when the stored theme is
	 * one of the two dialog themes, so otherwise they stay null. allPanel is looked up lazily in
	 * resizeDialog.
	 */
	private LinearLayout titlePanel, contentPanel, bottomPanel, allPanel;
	private Button leftButton, rightButton;
	private TextView titleView;
	/**
	 * Last padding computed by setDialogViewMargin for a non-title view, read back through the two
	 * getters.
	 */
	private int widthMargin, heightMargin;
	
	/**
	 * Copy of the array given to setItems.
	 */
	private CharSequence[] mItems;
	/**
	 * Screen density in dpi, used by setButtonMargin to turn dp values into pixels.
	 */
	private int dpi;

	/**
	 * Chooses the light dialog theme when Swift.isHoloLightThemeNeeded() returns true and the dark
	 * one otherwise.
	 */
	public KiesAirCustomDialog(Context context){
		// The theme that isDarkTheme falls back to, so the layout and panels are set as well.
		this(context, Swift.isHoloLightThemeNeeded() ? ThemeInterface.KIESAIR_DIALOG_LIGHT_THEME : ThemeInterface.KIESAIR_DIALOG_DARK_THEME);
	}
	
	/**
	 * Sets the static context and theme before anything else, because setTheme and every
	 * isDarkTheme call read them. The window is set to dim whatever lies behind it by 0.7.
	 */
	public KiesAirCustomDialog(Context context, int theme){
		// Custom themed constructor.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.theme = theme;
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);
		display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Inflates through Dialog's int overload, not the View overload defined below, which would
		// need contentPanel to be set already.
		setContentView(R.layout.kiesair_custom_dialog);
		dpi = context.getResources().getDisplayMetrics().densityDpi;
		// Must run after the layout is inflated, since it finds the title, the buttons and the
		// panels by id.
		setTheme(theme);
	}
		
	/**
	 * Refreshes the title and button references. Then, for a recognized stored theme, it finds the
	 * three panels, gives them the matching backgrounds, and sets the title color.
	 */
	public void setTheme(int theme){
		// Must come first, because the switch below sets the text color of titleView.
		setLayout();
		// 1 = holo dark, 2 = holo light
		if(this.theme == ThemeInterface.KIESAIR_DIALOG_DARK_THEME || this.theme == ThemeInterface.KIESAIR_DIALOG_LIGHT_THEME){
			titlePanel = (LinearLayout)findViewById(R.id.custom_dialog_title_panel);
			contentPanel = (LinearLayout)findViewById(R.id.custom_dialog_content_panel);
			bottomPanel = (LinearLayout)findViewById(R.id.custom_dialog_bottom_panel);
			switch(this.theme){
			case ThemeInterface.KIESAIR_DIALOG_DARK_THEME:
				titlePanel.setBackgroundResource(R.drawable.tw_dialog_top_medium_holo_dark);
				contentPanel.setBackgroundResource(R.drawable.tw_dialog_middle_holo_dark);
				bottomPanel.setBackgroundResource(R.drawable.tw_dialog_bottom_medium_holo_dark);
				titleView.setTextColor(ThemeInterface.DARK_THEME_DIALOG_TITLE_TEXT_COLOR);
				break;
			case ThemeInterface.KIESAIR_DIALOG_LIGHT_THEME:
			default:
				titlePanel.setBackgroundResource(R.drawable.tw_dialog_top_medium_holo_light);
				contentPanel.setBackgroundResource(R.drawable.tw_dialog_middle_holo_light);
				bottomPanel.setBackgroundResource(R.drawable.tw_dialog_bottom_medium_holo_light);
				titleView.setTextColor(ThemeInterface.LIGHT_THEME_DIALOG_TITLE_TEXT_COLOR);
				break;
			}
		}
	}
	
	/**
	 * 
	 * @param message Value to set text content A CharSequence of the text to be displayed.
	 */
	public void setMessage(CharSequence message){
		// Builds a full-width text view that replaces whatever the content panel held. Text size
		// is 19 in the dark theme and 22 in the light one, in setTextSize's default scaled-pixel
		// unit.
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setText(message);
		
		if(isDarkTheme()) {
			tv.setTextSize(19);
		} else {
			tv.setTextSize(22);
		}

		setContentTextViewColor(context, tv);
		// Because tv is not the title view, this also records its padding as the stored content
		// margins.
		setDialogViewMargin(tv);
		contentPanel.removeAllViews();
		contentPanel.addView(tv);	
	}
	
	/**
	 * Replaces any existing content with v; it needs contentPanel, which setTheme sets.
	 */
	public void setContentView(View v){
		contentPanel.removeAllViews();
		contentPanel.addView(v);
	}
	
	public View getContentView() {
		// Returns the first child of the content panel, or null when the panel is empty.
		return contentPanel.getChildAt(0);
	}
	
	/**
	 * The dark theme uses a fixed color. The light theme parses a color selector resource into a
	 * ColorStateList; if parsing fails, the stack trace is printed and the text keeps its current
	 * color.
	 */
	public static void setContentTextViewColor(Context context, TextView tv) {
		ColorStateList cl = null;
		if(isDarkTheme()) {
			tv.setTextColor(ThemeInterface.DARK_THEME_DIALOG_BODY_TEXT_COLOR);
		} else {
			XmlResourceParser xrp = context.getResources().getXml(R.color.popup_button_text_selector_holo_light);
			try {
				cl = ColorStateList.createFromXml(context.getResources(), xrp);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(cl != null) {
				tv.setTextColor(cl);
			}
		}	
	}

	public int getContentLayoutWidthMargin() {
		return widthMargin;
	}

	public int getContentLayoutHeightMargin() {
		return heightMargin;
	}
	
	/**
	 * Recomputes widthMargin and heightMargin for the current orientation without padding any
	 * view.
	 */
	public void reflashDialogMargin() {
		setDialogViewMargin(null);
	}
	
	/**
	 * Landscape means strictly wider than tall, so a square display counts as portrait. The
	 * display is fetched through the static context if it is not cached yet.
	 */
	private static boolean isLandscape() {
		if(display == null) {
			display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		}

		int width = display.getWidth();
		int height = display.getHeight();

		if(width > height) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pads a list row by fixed fractions of the display, using integer division. On a dark-theme
	 * portrait 720x1280 display that is 720/23 = 31 horizontally and 1280/34 = 37 vertically.
	 */
	public static void setListItemViewMargin(Context context, View v) {
		int widthPadding;
		int heightPadding;
		if(isDarkTheme()) {
			if(isLandscape()) {
				widthPadding = display.getWidth() / 40;
				heightPadding = display.getHeight() / 19;
			} else {
				widthPadding = display.getWidth() / 23;
				heightPadding = display.getHeight() / 34;
			}
		} else {
			if(isLandscape()) {
				widthPadding = display.getWidth() / 45;
				heightPadding = display.getHeight() / 36;
			} else {
				widthPadding = display.getWidth() / 28;
				heightPadding = display.getHeight() / 58;
			}
		}		
		v.setPadding(widthPadding, heightPadding, widthPadding, heightPadding);
	}

	/**
	 * Picks the padding as fractions of the display, by theme, by orientation, and by whether v is
	 * the title view, which gets a much smaller vertical share. A null v or any non-title view
	 * updates the stored content margins; the title never does. For example, light theme, portrait
	 * 720x1280: content padding is 720/28 = 25 and 1280/28 = 45, and the title's vertical padding
	 * is 1280/80 = 16. Returns the horizontal padding.
	 */
	public int setDialogViewMargin(View v) {
		int widthPadding, heightPadding;
		if(isDarkTheme()) {
			if(isLandscape()) {
				widthPadding = display.getWidth() / 40;
				if(v != null && v.equals(titleView)) {
					heightPadding = display.getHeight() / 200;
				} else {
					heightPadding = display.getHeight() / 13;
				}
			} else {
				widthPadding = display.getWidth() / 23;
				if(v != null && v.equals(titleView)) {
					heightPadding = display.getHeight() / 200;
				} else {
					heightPadding = display.getHeight() / 28;
				}
			}
		} else {
			if(isLandscape()) {
				widthPadding = display.getWidth() / 45;
				if(v != null && v.equals(titleView)) {
					heightPadding = display.getHeight() / 50;
				} else {
					heightPadding = display.getHeight() / 13;
				}
			} else {
				widthPadding = display.getWidth() / 28;
				if(v != null && v.equals(titleView)) {
					heightPadding = display.getHeight() / 80;
				} else {
					heightPadding = display.getHeight() / 28;
				}
			}
		}

		if(v == null || (v != null && !v.equals(titleView))) {
			widthMargin = widthPadding;
			heightMargin = heightPadding;
		}

		// With a null view only the stored margins change, and no view is padded.
		if(v != null) {
			v.setPadding(widthPadding, heightPadding, widthPadding, heightPadding);
		}
		
		return widthPadding;
	}
	
	/**
	 * Acts only when the title view was found. The size follows the same 19/22 rule as the
	 * message, and the padding call leaves the stored content margins untouched.
	 */
	public void setTitle(CharSequence title){
		if(titleView != null){
			titleView.setText(title);
			if(isDarkTheme()) {
				titleView.setTextSize(19);
			} else {
				titleView.setTextSize(22);
			}
			
			setDialogViewMargin(titleView);
		}
	}
	
	/**
	 * Dialog 넓이  사이즈 조절
	 */	
	public void resizeDialog() {
		// Sets the side margins of the whole panel as a fraction of display width: dark portrait
		// 1/20, dark landscape 2/9, light landscape 1/5, light portrait 1/4. On a 720-wide
		// portrait display in the light theme that is 180 px on each side, with a minimum panel
		// width of 360; the dark theme sets the minimum to 6/7 of the width.
		int width;
		if(isDarkTheme()) {
			if(isLandscape()) {
				width = (display.getWidth()*2)/9;
			} else {
				width = display.getWidth()/20;
			}
		} else {
			if(isLandscape()) {
				width = display.getWidth()/5;
			} else {
				width = display.getWidth()/4;
			}			
		}
		
		if(allPanel == null){
			allPanel = (LinearLayout)findViewById(R.id.custom_dialog_panel);
		}
		
		// Edits the existing layout params in place, so the panel's params must be margin params
		// or the cast fails.
		ViewGroup.MarginLayoutParams marginParams = 
			(ViewGroup.MarginLayoutParams) allPanel.getLayoutParams();
			marginParams.rightMargin = width;
			marginParams.leftMargin = width;
		
		if(isDarkTheme()) {
			allPanel.setMinimumWidth(display.getWidth() * 6/7);
		} else {
			allPanel.setMinimumWidth(display.getWidth()/2);
		}
		
		// Runs last so that the button margins reflect which buttons setButton has made visible.
		setButtonMargin();			
	}
	
	/**
	 * Positive and right map to the right button. Negative, left and neutral all share the left
	 * button, so a later call among those replaces the earlier text and listener. Any other value
	 * throws IllegalArgumentException.
	 */
	public void setButton(int witchButton, CharSequence text, 
			final DialogInterface.OnClickListener listener){
		Button button = null;
		if(witchButton == DialogInterface.BUTTON_POSITIVE || witchButton == DialogInterface.BUTTON_RIGHT){
			button = rightButton;
		}else if(witchButton == DialogInterface.BUTTON_NEGATIVE || witchButton == DialogInterface.BUTTON_LEFT || witchButton == DialogInterface.BUTTON_NEUTRAL){
			button = leftButton;
		}else{
			throw new IllegalArgumentException("'witchButton' param can be 'BUTTON_LEFT' or 'BUTTON_RIGHT'");
		}
		
		if(button != null){
			button.setText(text);
			if(isDarkTheme()) {
				button.setTextSize(19);
				button.setBackgroundResource(R.drawable.popup_button_selector_dark);
			} else {
				button.setTextSize(22);
				button.setBackgroundResource(R.drawable.popup_button_selector_light);
			}
						
			// The tag keeps the constant the caller passed, so the listener receives, for example,
			// BUTTON_NEGATIVE (2) rather than a button position.
			button.setTag(witchButton);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onClick(KiesAirCustomDialog.this, 
								((Integer)v.getTag()).intValue());
					}
					// Every button click dismisses the dialog after the listener runs, whether or
					// not a listener was given.
					dismiss();
				}
			});
			
			// Button text color comes from a dark or light selector resource; on a parse failure
			// the error is printed and the default color stays.
			ColorStateList cl = null;
			if(isDarkTheme()) {
				XmlResourceParser xrp = context.getResources().getXml(R.color.popup_button_text_selector_holo_dark);			
				try {
					cl = ColorStateList.createFromXml(context.getResources(), xrp);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				XmlResourceParser xrp = context.getResources().getXml(R.color.popup_button_text_selector_holo_light);			
				try {
					cl = ColorStateList.createFromXml(context.getResources(), xrp);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
			if(cl != null) {
				button.setTextColor(cl);
			}

			// Visibility matters to setButtonMargin, which treats missing or GONE buttons as
			// unavailable.
			button.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void show() {
		// Sizes are recalculated on every show, so a rotation between shows is picked up.
		resizeDialog();
		super.show();
	}
	
	private void setButtonMargin() {	
		// Approximates pixels per dp as dpi/160 with integer division. A 1280-high display at 320
		// dpi gives 1280*160/320 = 640 dp, and 1280/640 = 2 px per dp.
		int heightOneDpToPixel = display.getHeight() / (display.getHeight()*160/dpi);
		int widthOneDpToPixel = display.getWidth() / (display.getWidth()*160/dpi);

		int widthPadding;
		int heightPadding;

		// Dark-theme buttons get 3 dp on the sides and light-theme buttons 2 dp; both get 3 dp at
		// the top and bottom.
		if(isDarkTheme()) {
			widthPadding = widthOneDpToPixel * 3;
			heightPadding = heightOneDpToPixel * 3;
		} else {
			widthPadding = widthOneDpToPixel * 2;
			heightPadding = heightOneDpToPixel * 3;
		}
		
		// With two buttons only the outer edges get side margins, and a lone button gets them on
		// both sides. With no available button nothing changes.
		if(isAvailableButton(leftButton) && isAvailableButton(rightButton)){
			ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams)leftButton.getLayoutParams();			
			leftParams.leftMargin = widthPadding;
			leftParams.topMargin = heightPadding;
			leftParams.bottomMargin = heightPadding;
			ViewGroup.MarginLayoutParams rightParams = (ViewGroup.MarginLayoutParams)rightButton.getLayoutParams();
			rightParams.rightMargin = widthPadding;
			rightParams.topMargin = heightPadding;
			rightParams.bottomMargin = heightPadding;			
		}else if(isAvailableButton(leftButton) && !isAvailableButton(rightButton)){
			ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams)leftButton.getLayoutParams();
			leftParams.rightMargin = widthPadding;
			leftParams.leftMargin = widthPadding;
			leftParams.topMargin = heightPadding;
			leftParams.bottomMargin = heightPadding;
		}else if(!isAvailableButton(leftButton) && isAvailableButton(rightButton)){
			ViewGroup.MarginLayoutParams rightParams = (ViewGroup.MarginLayoutParams)rightButton.getLayoutParams();
			rightParams.rightMargin = widthPadding;
			rightParams.leftMargin = widthPadding;
			rightParams.topMargin = heightPadding;
			rightParams.bottomMargin = heightPadding;		
		}
	}
	
	/**
	 * Uses the same mapping as setButton, but any other constant returns null instead of throwing.
	 */
	public Button getButton(int whichButton) {
		if(whichButton == DialogInterface.BUTTON_POSITIVE || whichButton == DialogInterface.BUTTON_RIGHT) {
			return rightButton;
		} else if(whichButton == DialogInterface.BUTTON_NEGATIVE || whichButton == DialogInterface.BUTTON_LEFT || whichButton == DialogInterface.BUTTON_NEUTRAL){
			return leftButton;
		}
		return null;
	}
	
	private boolean isAvailableButton(Button b){
		return b != null && b.getVisibility() != View.GONE;
	}
	
	private void setLayout(){
		titleView = (TextView)findViewById(R.id.custom_dialog_title);
		leftButton = (Button)findViewById(R.id.button_left);
		rightButton = (Button)findViewById(R.id.button_right);
	}
	
	public void setPositiveButton(CharSequence text, 
			DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}
	
	public void setNegativeButton(CharSequence text, 
			DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}
	
	public void setNeutralButton(CharSequence text, 
			DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
	}
	
	/**
	 * Replaces the content panel with a list of the items. Tapping a row reports its zero-based
	 * position to the listener and, unlike a button click, does not dismiss the dialog.
	 */
	public void setItems(CharSequence[] items, 
			final DialogInterface.OnClickListener listener) {
		mItems = items.clone();			
		ListView listView = (ListView)LayoutInflater.from(context)
				.inflate(R.layout.kiesair_dialog_simple_list_view, null);

		Drawable d = null;
		if(isDarkTheme()) {
			d = context.getResources().getDrawable(R.drawable.tw_list_divider_holo_dark);
		} else {
			d = context.getResources().getDrawable(R.drawable.tw_popup_divider_holo_light);
		}		
		listView.setDivider(d);
		if(isDarkTheme()) {
			listView.setSelector(R.drawable.list_selector_dark);
		} else {
			listView.setSelector(R.drawable.list_selector_light);
		}
		
		ArrayList array = new ArrayList();
		if(mItems != null){
			for(CharSequence o : mItems){
				array.add(o);
			}
		}
		int resId = R.layout.kiesair_dialog_simple_list_item;
		DialogListAdapter adapter = new DialogListAdapter(context, array, resId);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(listener != null) {
					listener.onClick(KiesAirCustomDialog.this, position);
				}
			}
		});
		
		listView.setAdapter(adapter);
		contentPanel.removeAllViews();
		contentPanel.addView(listView);	
	}
	
	/**
	 * Static and shared. When the stored theme is outside the valid range it is replaced, for all
	 * instances, by the system-derived choice; anything but the dark constant then counts as
	 * light.
	 */
	public static boolean isDarkTheme() {
		// Fall back to the system theme when no valid theme was set.
		if (theme <= 0 || theme > ThemeInterface.KIESAIR_DIALOG_LIGHT_THEME) {
			theme = Swift.isHoloLightThemeNeeded()?ThemeInterface.KIESAIR_DIALOG_LIGHT_THEME:ThemeInterface.KIESAIR_DIALOG_DARK_THEME;
		}
		if(theme == ThemeInterface.KIESAIR_DIALOG_DARK_THEME) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Inflates a new row from resId for each position and styles it with the same size, color and
	 * padding rules as the dialog's other text.
	 */
	public class DialogListAdapter extends ArrayAdapter<ArrayList>{
		
		Context context;
		int resId;
		ArrayList list;
		
		public DialogListAdapter(Context context, ArrayList list, int resId) {
			super(context, resId, list);						
			this.list = list;
			this.context = context;
			this.resId = resId;
		}
		
		@Override
		public int getCount() {
			return list == null?0:list.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(resId, null);
			// Rows whose layout root is not a TextView are returned without text or styling.
			if(v instanceof TextView && list != null){
				((TextView)v).setText(list.get(position).toString());
				
				if(isDarkTheme()) {
					((TextView)v).setTextSize(19);
				} else {
					((TextView)v).setTextSize(22);
					
				}
				
				setContentTextViewColor(context, (TextView)v);
				setListItemViewMargin(context, (TextView) v);
			}
			return v;
		}		
	}

}
