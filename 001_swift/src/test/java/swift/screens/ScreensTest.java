package swift.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.android.PhoneStart.front;
import static stubs.android.PhoneStart.screenshot;
import static stubs.android.PhoneStart.show;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.samsung.swift.Swift;
import com.samsung.swift.applet.HelpActivity;
import com.samsung.swift.applet.OpenSourceLicensesActivity;
import com.samsung.swift.preferences.DefaultPreferencesActivity;
import com.samsung.swift.preferences.DeviceNamePreference;
import com.samsung.swift.service.discovery.Discovery;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.android.ShadowDiscovery;

/** The screens the app opens from its menu and its settings: help, settings, licences. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest
{
    /** Swift keeps the first context it is given: each test's app is a new one. */
    @Before
    public void newApp()
    {
        ReflectionHelpers.setStaticField(Swift.class, "applicationContext", RuntimeEnvironment.getApplication());
    }

    @Test
    public void helpPagesThroughItsPages() throws Exception
    {
        Activity help = open(HelpActivity.class);
        ViewPager pager = (ViewPager) help.findViewById(id(help, "help_view_pager"));
        View dots = help.findViewById(id(help, "dot_indicator_layout"));
        assertEquals(2, pager.getAdapter().getCount()); // no NFC here: no Android Beam page
        // Idling lets the page change reach the dot indicator.
        pager.setCurrentItem(1);
        idle();
        // The dot views carry their page index as id.
        assertTrue(dots.findViewById(1).isSelected());
        assertFalse(dots.findViewById(0).isSelected());
        screenshot("s7-help-2");
        // Tapping a dot moves the pager to that page straight away.
        dots.findViewById(0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void deviceNameReachesDiscovery() throws Exception
    {
        PreferenceActivity settings = (PreferenceActivity) open(DefaultPreferencesActivity.class);
        EditText name = ((DeviceNamePreference) settings.findPreference("devicenamepref")).getEditText();
        // The field is edited only after its dialog is open.
        AlertDialog dialog = click(settings, "devicenamepref");
        // The field is cleared first, then typed one character at a time, so each change is seen
        // as typing would be.
        name.setText("");
        type(name, "Kitchen phone");
        screenshot("s7-device-name");
        // A non-blank name enables OK.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Kitchen phone", Swift.getSharedPrefs().getString("devicenamepref", null));
        // The saved name reaches discovery as userFriendlyName and also shows as the preference's
        // summary.
        assertEquals("Kitchen phone", ((ShadowDiscovery) Shadow.extract(Discovery.getInstance()))
                .get("userFriendlyName", null));
        assertEquals("Kitchen phone", settings.findPreference("devicenamepref").getSummary());
    }

    @Test
    public void anEmptyDeviceNameCannotBeSaved() throws Exception
    {
        PreferenceActivity settings = (PreferenceActivity) open(DefaultPreferencesActivity.class);
        EditText name = ((DeviceNamePreference) settings.findPreference("devicenamepref")).getEditText();
        AlertDialog dialog = click(settings, "devicenamepref");
        name.setText("");
        // A name of only spaces counts as empty, so OK stays disabled.
        type(name, "  ");
        screenshot("s7-device-name-empty");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void timeoutIsStored() throws Exception
    {
        PreferenceActivity settings = (PreferenceActivity) open(DefaultPreferencesActivity.class);
        AlertDialog dialog = click(settings, "timeoutShutDownList");
        screenshot("s7-timeout");
        // Item 1 is stored in milliseconds: 5 × 60 × 1000 = 300000.
        shadowOf(dialog.getListView()).performItemClick(1); // 5 minutes
        idle();
        assertEquals(300000, Swift.getSharedPrefs().getInt("timeoutShutDown", -1));
    }

    @Test
    public void contentLockLocksTheCheckedSections() throws Exception
    {
        PreferenceActivity settings = (PreferenceActivity) open(DefaultPreferencesActivity.class);
        AlertDialog dialog = click(settings, "contentlock");
        ListView rows = dialog.getListView();
        assertEquals("Contacts", rows.getAdapter().getItem(4).toString());
        // Rows 4 and 7 are checked. allPortlets ends false with only some sections locked.
        shadowOf(rows).performItemClick(4);
        shadowOf(rows).performItemClick(7);
        idle();
        screenshot("s7-content-lock");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The keys that SystemStatePlugin.getContentLockList reads for the native host.
        assertTrue(Swift.getSharedPrefs().getBoolean("contactsPortlet", false));
        assertTrue(Swift.getSharedPrefs().getBoolean("musicPortlet", false));
        assertFalse(Swift.getSharedPrefs().getBoolean("allPortlets", true));
    }

    @Test
    public void licencesPageShowsTheBundledAsset() throws Exception
    {
        show(Robolectric.buildActivity(OpenSourceLicensesActivity.class));
        // The licences page is a WebView, the first child of the content view.
        WebView page = (WebView) ((android.view.ViewGroup) front().findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The asset prefix is stripped so the test reads the same file the WebView loaded.
        InputStream asset = front().getAssets().open(url.substring("file:///android_asset/".length()));
        // "\\A" as the delimiter reads the whole stream as one token.
        String html = new Scanner(asset, "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("jCIFS") && html.contains("Android Support Library"));
        assertEquals("Open source licences", front().getTitle());
        screenshot("s7-licences");
    }

    /**
     * Shows the screen, takes its screenshot and returns it as the front activity.
     */
    private static Activity open(Class<? extends Activity> screen) throws Exception
    {
        show(Robolectric.buildActivity(screen));
        screenshot("s7-" + screen.getSimpleName());
        return front();
    }

    /** Taps the settings row of the preference with this key; returns the dialog it opens. */
    private static AlertDialog click(PreferenceActivity settings, String key)
    {
        ListView list = settings.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++)
        {
            // Rows are compared by identity. If no row matches, nothing is clicked and whatever
            // dialog opened last is returned.
            if (rows.getItem(i) == settings.findPreference(key))
            {
                shadowOf(list).performItemClick(i);
            }
        }
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle()
    {
        // Runs everything already due, without moving the clock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(EditText field, String text)
    {
        // Appending per character sends each change to the field's listeners separately.
        for (char c : text.toCharArray())
        {
            field.append(String.valueOf(c));
        }
    }

    private static int id(Activity activity, String name)
    {
        // Returns 0 if there is no id of that name.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
