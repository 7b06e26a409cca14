/*
 * Static helpers that answer questions about the device and app environment from a single stored
 * Context. setApplicationContext keeps the first Context it receives, and most queries read that
 * Context, so it must be set before they are called. Several answers are computed on the first
 * call and cached in static fields for the life of the process: telephony, SIM, messaging,
 * developer mode, mobile, tablet density and VM version. The synchronized methods guard those
 * caches. Other helpers look up resources by name, scan /proc/mounts, read a system property
 * through reflection and choose a theme style.
 */
package com.samsung.swift;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.samsung.swift.applet.AppletActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

public class Swift {

    /**
     * Stays null until setApplicationContext is called. Some methods return a fallback value while
     * it is null, and others need it to be set.
     */
    private static Context      applicationContext       = null;

    /**
     * Evaluated once, at class load, from Build.BRAND.
     */
    private static final boolean isEmulator              = Build.BRAND
                                                                 .equals("generic");

    /**
     * For the Boolean caches below, null means not yet computed. The first successful query stores
     * its result, so later device changes are not seen.
     */
    private static Boolean      isSimSupported           = null;

    private static Boolean      isTelephonySupported     = null;

    private static Boolean      isMessagingSupported     = null;

    private static Boolean      isHoloLightThemeNeeded   = null;

    private static Boolean      isUsingDeveloperMode     = null;

    /**
     * -1 is the "not yet read" sentinel. Any real SIM state replaces it for good.
     */
    private static int          simState                 = -1;

    private static Boolean      isJDK6Compat             = null;
    
    private static Boolean      isMobile                 = null;
    
    private static Boolean      isGalaxyTab              = null;
    
    private static boolean      isConnectedByNFC         = false;

    private static String       hostIpByNFC              = null;
    
    private static String GUID = null;
    
    private static String mDeviceType = null;
    
    public synchronized static String getApplicationName() {
        ApplicationInfo ai = getApplicationContext().getApplicationInfo();
        return ai.packageName;
    }
    
    /**
     * Only the first non-null Context is kept. Later calls cannot replace it.
     */
    public synchronized static void setApplicationContext(Context context) {
        if (applicationContext == null)
            applicationContext = context;
    }

    /**
     * The no-context case returns false without caching, so a call made after the context is set
     * still computes the real value. Telephony counts as supported when the phone type is anything
     * other than PHONE_TYPE_NONE.
     */
    public synchronized static boolean isTelephonySupported() {

        if (getApplicationContext() == null) {
            return false;
        }

        if (isTelephonySupported == null) {
            isTelephonySupported = new Boolean(
                    ((TelephonyManager) getApplicationContext().getSystemService(
                            Context.TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return isTelephonySupported;
    }

    public synchronized static boolean isSimSupported() {

        if (isSimSupported == null) {
            boolean simSupported = false;

            // Unlike isTelephonySupported, there is no null check on the context here.
            TelephonyManager telMgr = (TelephonyManager) getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);

            // Any known SIM state counts as supported. For example, SIM_STATE_ABSENT still yields
            // true, and only SIM_STATE_UNKNOWN yields false.
            if (telMgr.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN) {
                simSupported = true;
            }
            isSimSupported = new Boolean(simSupported);
        }
        return isSimSupported;
    }

    public synchronized static boolean isMessagingSupported() {

        if (isMessagingSupported == null) {
            // Starts as true and is cleared by either check below. Both checks run, and either one
            // alone is enough to make the result false.
            boolean messagingSupported = true;

            String saleCode = getSaleCode();
            if (saleCode != null && saleCode.equals("KDI"))
                messagingSupported = false;
            try {
                // A missing com.android.mms package shows up as NameNotFoundException, which is
                // caught below and also gives false.
                if (applicationContext.getPackageManager().getPackageInfo("com.android.mms", 0) == null) {
                    messagingSupported = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                messagingSupported = false;
            }
            isMessagingSupported = new Boolean(messagingSupported);
        }
        return isMessagingSupported;
    }

    public synchronized static int getSimState() {

        // Like isTelephonySupported, the no-context fallback is returned without being cached.
        if (getApplicationContext() == null) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }

        if (simState == -1) {

            TelephonyManager telMgr = (TelephonyManager) getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);

            simState = telMgr.getSimState();
        }
        return simState;
    }

    /*
     * Checks whether the given path is a mounted device or mount point (e.g. SD card).
     */
    public static boolean isMountPath(String strSDPath) {
        // The whole mount table is read one byte at a time, and each byte is cast to char. It is
        // then split into lines. Any exception leaves the result false.
        boolean blnReturn = false;
        StringTokenizer tokenizerFirst = null;
        FileInputStream reader = null;
        try {
            File file = new File("/proc/mounts");

            // If /proc/mounts is not a regular file, the reader and the tokenizer both stay null,
            // and the method returns false.
            if (file.isFile()) {
                reader = new FileInputStream(file);
            }
            StringBuffer buffer = new StringBuffer();
            int ch;

            String strLine;
            if (reader != null) {
                while ((ch = reader.read()) != -1) {
                    buffer.append((char) ch);
                }
                strLine = buffer.toString();
                reader.close();
                // The reader is nulled after closing so the finally block does not close it a
                // second time.
                reader = null;
                tokenizerFirst = new StringTokenizer(strLine, "\n");
            }

            if (tokenizerFirst != null) {

                while (tokenizerFirst.hasMoreElements()) {
                    String strDevice;
                    String strMountPath;

                    strLine = tokenizerFirst.nextToken();
                    StringTokenizer tokenizerSecond = new StringTokenizer(strLine, " ");

                    // Lines with fewer than four space-separated fields are skipped. The first
                    // field is the device and the second is the mount point. For example, the line
                    // "dev /mnt/sdcard vfat rw" matches the argument "/MNT/SDCARD", because the
                    // comparison ignores case.
                    if (tokenizerSecond.countTokens() >= 4) {

                        strDevice = tokenizerSecond.nextToken();
                        strMountPath = tokenizerSecond.nextToken();
                        if (strSDPath.compareToIgnoreCase(strDevice) == 0
                                || strSDPath.compareToIgnoreCase(strMountPath) == 0) {
                            blnReturn = true;
                            break;
                        }
                    }
                }

            }

        } catch (RuntimeException ex) {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {

            // Closes the stream only if reading stopped before the normal close above.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return blnReturn;
    }

    public static String getSaleCode() {
        String csc_value = null;
        try {
            // android.os.SystemProperties is reached by reflection. Its static get(String) ignores
            // the receiver passed to invoke, and any failure yields null.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getProperty;
            getProperty = systemProperties.getMethod("get", String.class);
            csc_value = (String) getProperty.invoke(systemProperties, "ro.csc.sales_code");
        } catch (RuntimeException e) {
            return null;
        } catch (Exception e) {
            return null;
        }

        return csc_value;
    }

    public synchronized static Context getApplicationContext() {
        return applicationContext;
    }

    public static boolean isEmulator() {
        return isEmulator;
    }

    public synchronized static boolean isUseDeveloperMode() {
        if (isUsingDeveloperMode == null) {
            // The boolean resource "use_developer_mode" is looked up by name. If no such resource
            // exists (id 0), the result defaults to true. The result is cached after the first
            // call.
            int bool = applicationContext.getResources().getIdentifier("use_developer_mode",
                    "bool", getApplicationContext().getPackageName());
            if (bool != 0) {
                isUsingDeveloperMode = applicationContext.getResources().getBoolean(bool);
            } else {
                isUsingDeveloperMode = true;
            }
        }
        return isUsingDeveloperMode;
    }

    public synchronized static boolean isMobileDevice() {
        if (isMobile == null) {
            // A WebView is created only to read its default user agent. The device counts as
            // mobile when that string contains "Mobile".
            isMobile = new Boolean(new WebView(Swift.getApplicationContext()).getSettings()
                    .getUserAgentString().contains("Mobile"));
        }
        return isMobile.booleanValue();
    }

    public synchronized static boolean isGalaxyTab() {
        if (isGalaxyTab == null) {
            boolean isTabDensity = false;
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            // Requires all four conditions: high density, a large screen size, a long screen
            // layout, and an SDK below HONEYCOMB. The result is cached either way.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
                if (((getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                        && (getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        isTabDensity = true;
                    }
                }
            }
            isGalaxyTab = new Boolean(isTabDensity);
        }
        return isGalaxyTab.booleanValue();
    }

    public synchronized static boolean isHoloLightThemeNeeded() {

        boolean needHoloLightTheme;
        // The same "use_developer_mode" resource is re-read on every call, before the cache is
        // consulted. When the resource is absent, the value defaults to true.
        int bool = getApplicationContext().getResources().getIdentifier("use_developer_mode",
                "bool", getApplicationContext().getPackageName());
        if (bool != 0)
            needHoloLightTheme = getApplicationContext().getResources().getBoolean(bool);
        else
            needHoloLightTheme = true;

        if (needHoloLightTheme) {
            // When the resource says true, the cached value is set to false and false is returned.
            isHoloLightThemeNeeded = new Boolean(false);
            return false;
        } else {
            // The isGalaxyTab() case returns true without touching the cache.
            if (isGalaxyTab())
                return true;

            int screenSizeType = getApplicationContext().getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (isHoloLightThemeNeeded != null) {
                needHoloLightTheme = isHoloLightThemeNeeded.booleanValue();
            } else {
                // Defaults to true, then falls to false for mobile devices or small and normal
                // screens. Otherwise Build.MODEL is checked against a comma-separated model list.
                isHoloLightThemeNeeded = new Boolean(true);

                if (Swift.isMobileDevice() || screenSizeType == Configuration.SCREENLAYOUT_SIZE_SMALL
                        || screenSizeType == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    isHoloLightThemeNeeded = new Boolean(false);
                } else {
                    CharSequence checkModelList = getString("galaxy_tab_model_p8_ics");
                    if (checkModelList != null) {
                        String deviceModel = Build.MODEL;
                        // For example, if the list is "A, B" and the model is "B", the trimmed
                        // entry "B" matches and the result is false. A model not in the list keeps
                        // true.
                        String[] checkUnsupportHolo = checkModelList.toString().split(",");
                        int i = 0;
                        for (i = 0; i < checkUnsupportHolo.length; i++) {
                            if (checkUnsupportHolo[i].trim().equals(deviceModel)) {
                                isHoloLightThemeNeeded = new Boolean(false);
                                break;
                            }
                        }
                        return isHoloLightThemeNeeded.booleanValue();
                    } else {
                        // A missing list string also gives false.
                        isHoloLightThemeNeeded = new Boolean(false);
                    }
                }
            }
        }
        // On the first-call paths that reach this line, needHoloLightTheme is still false from the
        // resource check, which matches what was cached.
        return needHoloLightTheme;
    }

    public static CharSequence getString(int resId) {
        CharSequence strString = null;
        if (Swift.getApplicationContext() != null) {
            // Resources.getString throws Resources.NotFoundException for an unknown id. Only the
            // missing-context case gives null.
            strString = Swift.getApplicationContext().getResources().getString(resId);
        }
        return strString;
    }

    public static SharedPreferences getSharedPrefs() {
        SharedPreferences shared = null;
        if (Swift.getApplicationContext() != null) {
            // Mode 0 is Context.MODE_PRIVATE. Returns null while no context is set.
            shared = Swift.getApplicationContext().getSharedPreferences("SharedPrefs", 0);
        }

        return shared;
    }

    public static String getString(String tagId) {
        String strString = null;

        if (Swift.getApplicationContext() != null) {
            Resources resource = Swift.getApplicationContext().getResources();
            // Resolves the string by name. Gives null when there is no context or no string
            // resource with that name.
            int resId = resource.getIdentifier(tagId, "string", Swift.getApplicationContext()
                    .getPackageName());

            if (resId != 0)
                strString = Swift.getApplicationContext().getResources().getString(resId);
        }
        return strString;
    }

    public synchronized static boolean isJDK6Compat() {
        if (isJDK6Compat == null) {
            boolean jdk6Compat = true;
            // If the property is unset, "1.6.0" is assumed. At least three dot-separated parts are
            // needed before the version is judged. For example, "1.3.1" gives false, while
            // "2.1.0", "1.6" or unparsable numbers give true.
            String versionString = System.getProperty("java.vm.version", "1.6.0");
            String[] versionNums = versionString.split("\\.");
            if (versionNums.length > 2) {
                try {
                    int majorVersion = Integer.parseInt(versionNums[0]);
                    int minorVersion = Integer.parseInt(versionNums[1]);
                    if (majorVersion == 1 && minorVersion <= 3) {
                        jdk6Compat = false;
                    }
                } catch (Exception e) {
                }
            }
            isJDK6Compat = new Boolean(jdk6Compat);
        }
        return isJDK6Compat.booleanValue();
    }
    
    public static boolean isNFCSupported () {
        // Both conditions are needed: an SDK of JELLY_BEAN or later, and a default NFC adapter for
        // the stored context.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                && (NfcAdapter.getDefaultAdapter(getApplicationContext()) != null))
            return true;
        else
            return false;
    }
    
    public static int themeStyle(){
        String model = Build.MODEL;
        
        // The light or dark family is chosen by isHoloLightThemeNeeded, and the variant by
        // AppletActivity.sdkVersion. Above 14 gives DeviceDefault, 11 to 14 gives Holo, and 10 or
        // below gives the plain theme. For example, 12 with a light theme gives light_holo_theme.
        if (isHoloLightThemeNeeded()) {
            return AppletActivity.sdkVersion > 14 ? R.style.light_DeviceDefault_theme : AppletActivity.sdkVersion > 10 ? R.style.light_holo_theme : R.style.light_theme;
        }else{
            return AppletActivity.sdkVersion > 14 ? R.style.dark_DeviceDefault_theme : AppletActivity.sdkVersion > 10 ? R.style.dark_Holo_theme : R.style.dark_theme;
        }
    }
    
    public static boolean isUsingCustomDialog() {
        // Custom dialogs are used only when developer mode is off and the SDK is above
        // GINGERBREAD_MR1.
        if (!Swift.isUseDeveloperMode()
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            return true;
        }
        return false;
    }
    
    public static boolean isKoreanModel () {
        // Starts as true. Models starting with "SHV" or "SHW" keep true. "SM-" models keep true
        // when they end in L, K or S, or are exactly "SM-T2105". Every other model keeps true only
        // if the trimmed network operator name equals one of three fixed names. Build.MODEL must
        // have at least three characters for substring(0, 3).
        boolean result = true;        
        String model = Build.MODEL.trim();
        
        if (model.substring(0, 3).equals("SHV") || model.substring(0, 3).equals("SHW")) {
            // nothing to do
        } else if (model.substring(0, 3).equals("SM-")) { // SM model
            char subfix = model.charAt(model.length()-1);
            if (subfix == 'L' || subfix == 'K' || subfix == 'S' || model.equals("SM-T2105")) {
                // do nothing
            } else {
                // check carrier is korea carrier
                String networkCarrierName =  getNetworkCarrierName().trim();               
                if (networkCarrierName == null) {
                    result = false;   
                } else if (networkCarrierName.equals("olleh") || networkCarrierName.equals("LG U+") || networkCarrierName.equals("SKTelecom")) {
                    // nothing to do
                } else {
                    result = false;   
                }
            }
        } else {
            // check carrier is korea carrier
            String networkCarrierName =  getNetworkCarrierName().trim();         
            if (networkCarrierName == null) {
                result = false;
            } else if (networkCarrierName.equals("olleh") || networkCarrierName.equals("LG U+") || networkCarrierName.equals("SKTelecom")) {
                // nothing to do
            } else {
                result = false;
            }
        }
        
        return result;
    }
    
    public static String getNetworkCarrierName() {
        // Needs the stored context. Returns null only when the telephony service is unavailable.
        TelephonyManager tm = (TelephonyManager)Swift.getApplicationContext() 
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getNetworkOperatorName();
        } else {
            return null;
        }
    }
}
