/*
 * Activity that shows help pages in a ViewPager, with a DotIndicatorLayout kept in step from both
 * sides. onCreate makes sure Swift has a context, applies the theme before setting the content
 * view, and builds two or three pages. The page count depends on NFC support. It then hides the
 * shake-connection section when there is no sensor and rewrites some texts through
 * MarketSpecificModifier. Views and layouts are found by resource name through Swift's context, so
 * a missing name gives a null view or a 0 id.
 */
package com.samsung.swift.applet;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.sensor.MotionShakeManager;
import com.samsung.swift.util.MarketSpecificModifier;

import java.util.ArrayList;

public class HelpActivity extends Activity {
    
    private final String TAGNAME = getClass().getSimpleName();
    private ViewPager    viewPager;
    private DotIndicatorLayout dotIndicator;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swift's context is set here if needed, because themeStyle and the name-based lookups
        // below read it.
        if (Swift.getApplicationContext() == null) {
            Swift.setApplicationContext(getApplicationContext());
        }
        // The theme is set before setMainContentView calls setContentView, so the inflated views
        // pick it up.
        setTheme(Swift.themeStyle());
        
        setMainContentView();
                
        // If the layout has no view with this name, the pager and dot indicator setup is skipped
        // entirely.
        viewPager = (ViewPager) findViewIfExists("help_view_pager");
        if (viewPager != null) {
            
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View help_page1;
            View help_page2 = null;
            View help_page3;
            
            // Holo-light and default page layouts are separate resources. The second page exists
            // only with NFC support, giving three pages with NFC and two without.
            if (Swift.isHoloLightThemeNeeded()) {
                help_page1 = layoutInflater.inflate(findIdIfExist("help_page1_holo_light", "layout"), null);
                setStepString(help_page1);
                if (Swift.isNFCSupported()) {
                    help_page2 = layoutInflater.inflate(findIdIfExist("help_page2_holo_light", "layout"), null);
                    setStepString(help_page2);
                }
                help_page3 = layoutInflater.inflate(findIdIfExist("help_page3_holo_light", "layout"), null);
            } else {
                help_page1 = layoutInflater.inflate(findIdIfExist("help_page1", "layout"), null);
                setStepString(help_page1);
                if (Swift.isNFCSupported()) {
                    help_page2 = layoutInflater.inflate(findIdIfExist("help_page2", "layout"), null);
                    setStepString(help_page2);
                }
                help_page3 = layoutInflater.inflate(findIdIfExist("help_page3", "layout"), null);
            }
            
            // List order is page order. A null second page is left out, so the page indices stay
            // contiguous and match the dot ids.
            ArrayList<View> layoutArray = new ArrayList<View>();
            layoutArray.add(help_page1);
            if (help_page2 != null) {
                layoutArray.add(help_page2);
            }
            layoutArray.add(help_page3);
            
            ViewPagerAdapter vpa = new ViewPagerAdapter(layoutArray);
            viewPager.setAdapter(vpa);
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
                @Override
                public void onPageSelected(int position) {
                    // A swipe moves the dot selection to the new page.
                    dotIndicator.setIndex(position);
                }
            });
            
            if (dotIndicator == null) {
                dotIndicator = (DotIndicatorLayout) findViewIfExists("dot_indicator_layout");
            } else {
                // A reused indicator is cleared first, because setDotIndicator appends buttons.
                dotIndicator.removeAllViewsInLayout();
            }
            dotIndicator.setDotIndicator(layoutArray.size(), 0, new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The dot's id equals its page index, so the pager and the indicator move to
                    // the same position.
                    viewPager.setCurrentItem(v.getId());
                    dotIndicator.setIndex(v.getId());
                }
            });
            
        }
        if (!MotionShakeManager.isSensorSupported()) {
            // Hidden when MotionShakeManager reports no supported sensor. The view may be absent
            // from the layout.
            LinearLayout layout = (LinearLayout)findViewIfExists("help_easy_connection");
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
        
        // These texts are passed through MarketSpecificModifier.modifyString. Any view that does
        // not exist is skipped.
        fixString("helpText1");
        fixString("helpText3");
        fixString("helpText4");
    }

    
    private void fixString(String textView) {
        TextView tv = (TextView)findViewIfExists(textView);
        if (tv != null) {
            String s = tv.getText().toString();
            if (s != null) {
                tv.setText(MarketSpecificModifier.getInstance().modifyString(s));
            }
        }
    }
    
    private int findIdIfExist(String id, String type) {
        // Returns the resource id for the name and type, or 0 when no such resource exists.
        int stringId = Swift.getApplicationContext().getResources().getIdentifier(id, type,
                Swift.getApplicationContext().getPackageName());
        if (stringId == 0) {
            stringId = 0;
        }
        return stringId;
    }

    private View findViewIfExists(String id) {
        View retView = null;
        // Gives null when the name has no id, or when findViewById does not find it in the current
        // content view.
        int viewId = Swift.getApplicationContext().getResources()
                .getIdentifier(id, "id", Swift.getApplicationContext().getPackageName());
        if (viewId != 0) {
            retView = findViewById(viewId);
        }
        return retView;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up navigation starts AppletActivity with CLEAR_TOP, so activities above an existing
            // instance are removed, and then this one is finished.
            Intent parentActivityIntent = new Intent(this, AppletActivity.class);
            parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(parentActivityIntent);
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void setMainContentView() {
        int layoutId = -1;

        // Picks the holo-light or default help layout by name.
        if (Swift.isHoloLightThemeNeeded()) {
            layoutId = getResources().getIdentifier("help_holo_light", "layout", getPackageName());
        } else {
            layoutId = getResources().getIdentifier("help", "layout", getPackageName());
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // requestWindowFeature must run before setContentView, which is why the action bar is
            // set up here first.
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.ka_help);
        setContentView(layoutId);

    }

    private void setStepString(View view) {
        TextView step1Text = (TextView) view.findViewWithTag("step1");
        // Each page passed in must contain views tagged step1 to step4. Each view gets the ka_step
        // format string filled with its step number, from 1 to 4.
        step1Text.setText(String.format(getString(R.string.ka_step), 1));

        TextView step2Text = (TextView) view.findViewWithTag("step2");
        step2Text.setText(String.format(getString(R.string.ka_step), 2));

        TextView step3Text = (TextView) view.findViewWithTag("step3");
        step3Text.setText(String.format(getString(R.string.ka_step), 3));

        TextView step4Text = (TextView) view.findViewWithTag("step4");
        step4Text.setText(String.format(getString(R.string.ka_step), 4));
    }
}
