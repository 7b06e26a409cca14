/*
 * Shows a scanning dialog that searches the local network for servers answering an SSDP discovery
 * request, then opens the chosen server's web page in a browser. onCreate shows the dialog and
 * starts a ScanKiesAirDevicesTask. The task sends the request on each network interface in the
 * background and passes each usable answer to the UI thread. When it finishes, it opens a single
 * result directly, leaves several in a list to pick from, or shows the no-result view. The static
 * isScanning flag and instance are shared by the class, and doScanServer, the Cancel button and
 * onDestroy cancel any unfinished task.
 */
package com.samsung.swift.applet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.servicediscovery.network.DiscoveryResponse;
import com.samsung.swift.servicediscovery.network.MulticastSender;
import com.samsung.swift.network.Utils;

import java.util.ArrayList;

public class PopupEasyConnectActivity extends Activity implements View.OnClickListener, DialogInterface.OnKeyListener {
    private final String TAGNAME = this.getClass().getSimpleName();
    private static Context context;


    // Defining DIALOG ID
    protected final int DIALOG_SCANNING = 0;

    private Button refreshButton;
    private Button cancelButton;
    private RelativeLayout layoutScanning;
    private ScrollView layoutScanNoResult;
    private LinearLayout layoutScanResult;
    private ListView lv;

    public AlertDialog alertDialog;

    /**
     * Milliseconds that delayedEnableButton waits after a scan ends before Refresh is enabled
     * again.
     */
    private static final int BUTTON_TOGGLE_DELAY = 500;
    private ScanKiesAirDevicesTask scanningTask;

    // SCANNING PROCESS FLOW
    private static volatile boolean isScanning = false;

    /**
     * The flag is static, so it describes the most recent scan of any instance. onPreExecute sets
     * it, and onPostExecute, Cancel, Back and onDestroy clear it. onClick reads it to ignore
     * Refresh while a scan runs.
     */
    public static boolean isScanning() {
        return isScanning;
    }

    private static void setScanning(boolean value) {
        isScanning = value;
    }

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static PopupEasyConnectActivity instance;

    public static synchronized PopupEasyConnectActivity instance() {
        return instance;
    }

    public static synchronized PopupEasyConnectActivity setInstance(PopupEasyConnectActivity v) {
        instance = v;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setInstance(this);

        Context context = Swift.getApplicationContext();
        if (context == null) {
            Swift.setApplicationContext(this.getApplicationContext());
        }
        // The dialog must exist before the scan starts, because onPreExecute uses lv, the three
        // layouts and refreshButton, which are assigned only in onCreateDialog.
        showDialog(DIALOG_SCANNING);
        doScanServer();
    }

    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout;
        // API 11 and later get the Holo light theme and a custom title whose refresh area rescans.
        // Older versions get a plain title and a Refresh positive button instead.
        if (Build.VERSION.SDK_INT >= 11) {
            layout = inflater.inflate(R.layout.dialog_scan_server, null);
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            alertDialog = builder.create();
        } else {
            layout = inflater.inflate(R.layout.dialog_scan_server, null);
            builder = new AlertDialog.Builder(this);
            alertDialog = builder.create();
        }


        if (Build.VERSION.SDK_INT >= 11) {
            View customTitle = inflater.inflate(R.layout.custom_title, null);
            alertDialog.setCustomTitle(customTitle);

            RelativeLayout refreshMenu = (RelativeLayout) customTitle.findViewById(R.id.title_refresh_menu);
            refreshMenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doScanServer();
                }
            });
            alertDialog.setView(layout, 1, 0, 1, 0);
        } else {
            String title = getString(R.string.scan_kies_air_server);
            alertDialog.setTitle(title);
            alertDialog.setView(layout, 0, 0, 0, 0);
            // The real Refresh handler is attached to the button view after show(). This listener
            // only makes the dialog create the button.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, Swift.getString(R.string.refresh), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Dummy Callback
                    return;
                }
            });
        }

        // These views come from the inflated dialog layout; the scanning task's UI callbacks
        // switch their visibility.
        lv = (ListView) layout.findViewById(R.id.list);
        layoutScanning = (RelativeLayout) layout.findViewById(R.id.scan_notification);
        layoutScanResult = (LinearLayout) layout.findViewById(R.id.scan_result);
        layoutScanNoResult = (ScrollView) layout.findViewById(R.id.scan_no_result);

        // Cancel clears the flag, stops an unfinished task and closes the activity as well as the
        // dialog.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, Swift.getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setScanning(false);
                dialog.dismiss();

                if (scanningTask != null && scanningTask.getStatus() != AsyncTask.Status.FINISHED) {
                    scanningTask.cancel(true);
                }
                finish();
                return;
            }
        });

        // Routes key presses to onKey, so Back closes the whole activity rather than only the
        // dialog.
        alertDialog.setOnKeyListener(this);
        alertDialog.show();

        // The button is fetched only after show(), because AlertDialog creates its buttons when
        // shown. Replacing its view click listener sends presses to onClick here instead of the
        // dialog's default handling, which would dismiss it.
        refreshButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        refreshButton.setOnClickListener(this);

        return alertDialog;
    }

    protected void onPrepareDialog(int id, Dialog dialog) {

    }

    protected void onSaveInstanceState(Bundle outState) {
        Log.v(TAGNAME, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        // Stored as a string, so onRestoreInstanceState reads it back with getString.
        outState.putString("isShowing",
                Boolean.toString(alertDialog.isShowing()));
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v(TAGNAME, "onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
        Boolean.getBoolean(savedInstanceState.getString("isShowing"));
    }

    public void onClick(View view) {

        // Refresh is ignored while a scan is running and for any other view.
        if (isScanning() || view.getId() != this.refreshButton.getId()) {
            return;
        }
        doScanServer();
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;
        // Back dismisses the dialog and finishes; every other key goes to the activity's own
        // onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setScanning(false);
            dialog.dismiss();
            this.finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * An AsyncTask instance can run only once, so each scan needs a new task. An unfinished one is
     * cancelled first; cancellation only takes effect where doInBackground checks isCancelled.
     */
    public void doScanServer() {
        if (this.scanningTask != null && this.scanningTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.scanningTask.cancel(true);
        }
        this.scanningTask = new ScanKiesAirDevicesTask();
        this.scanningTask.execute();
    }

    /**
     * Accepts only http or https schemes, ignoring case, so HTTPS in capitals passes. A string
     * with no scheme gives a null scheme and fails.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void delayedEnableButton() {
        // Called from onPostExecute, so the Handler is bound to the UI thread and the Runnable
        // runs there 500 ms later.
        Handler h = new Handler();
        h.postAtTime(new java.lang.Runnable() {
            public void run() {
                refreshButton.setEnabled(true);
            }
        }, SystemClock.uptimeMillis() + BUTTON_TOGGLE_DELAY);
    }

    /**
     * Cancels an unfinished task and clears the shared instance and flag before the activity goes
     * away.
     */
    public void onDestroy() {
        if (this.scanningTask != null && this.scanningTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.scanningTask.cancel(true);
        }
        this.setInstance(null);
        setScanning(false);
        super.onDestroy();
    }

    /**
     * Collects discovered servers into two parallel lists: devices holds the friendly names shown
     * by the adapter, and urls holds the presentation URL at the same index.
     */
    @SuppressWarnings("rawtypes")
    class ScanKiesAirDevicesTask extends AsyncTask<Void, Object, Void> {

        private ArrayList devices = new ArrayList();
        private ArrayList urls = new ArrayList();
        private ArrayAdapter<ArrayList> adapter;
        /**
         * Created and initialised on first use inside doInBackground, then reused for every
         * interface.
         */
        private MulticastSender mc = null;
        /**
         * Progress codes, always sent as the first element of publishProgress.
         */
        private static final int TASK_CANCELLED = 0;
        private static final int PROCESS_SUCCESS = 1;
        private static final int PROCESS_ERROR = 2;

        @Override
        protected void onPreExecute() {
            // A new task builds a new adapter over its own empty list, so each refresh starts with
            // an empty list.
            adapter = new ArrayAdapter<ArrayList>(PopupEasyConnectActivity.this, R.layout.custom_list_item_single_choice, this.devices);
            lv.setAdapter(this.adapter);
            lv.setItemsCanFocus(false);
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes urls directly, which works because onProgressUpdate always
                    // adds to both lists together.
                    String url = (String) urls.get(position);
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);

                    // Cancelling stops doInBackground at its next isCancelled check, so no more
                    // results are published after the browser is opened.
                    ScanKiesAirDevicesTask.this.cancel(true);
                    alertDialog.dismiss();

                    finish();
                }
            });

            // Marks the scan as running, shows the progress and result views, and disables Refresh
            // until delayedEnableButton re-enables it.
            PopupEasyConnectActivity.setScanning(true);
            layoutScanNoResult.setVisibility(View.GONE);
            layoutScanResult.setVisibility(View.VISIBLE);
            layoutScanning.setVisibility(View.VISIBLE);
            refreshButton.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.v(TAGNAME, "doInBackground()");
            if (this.mc == null) {
                this.mc = new MulticastSender();
                this.mc.init();
            }

            try {
                java.util.Enumeration<java.net.NetworkInterface> interfaces = java.net.NetworkInterface
                        .getNetworkInterfaces();

                // One 2048-byte receive buffer is shared by every send call.
                byte[] rxBuffer = new byte[2048];
                // An SSDP M-SEARCH request aimed at the standard UPnP multicast group, asking only
                // for the SwiftServer device type. MX:3 lets responders delay their answers by up
                // to 3 seconds.
                byte[] txBuffer = ("M-SEARCH * HTTP/1.1\r\n"
                        + "Host:239.255.255.250:1900\r\n"
                        + "ST:urn:schemas-upnp-org:device:SwiftServer:1\r\n"
                        + "Man:\"ssdp:discover\"\r\n" + "MX:3\r\n\r\n")
                        .getBytes();

                while (interfaces.hasMoreElements()) {
                    java.net.NetworkInterface netIf = (java.net.NetworkInterface) interfaces.nextElement();

                    if (netIf.getName() == null) {
                        continue;
                    }

                    // Sends on this interface and returns the raw answers; null or empty means
                    // nothing answered there.
                    String[] responses = this.mc.send(netIf, txBuffer,
                            txBuffer.length, rxBuffer);
                    if (responses == null || responses.length <= 0) {
                        continue;
                    }

                    for (int i = 0; i < responses.length; i++) {
                        // Cancellation is checked once per response, not while send is waiting.
                        if (this.isCancelled()) {
                            this.publishProgress(TASK_CANCELLED);
                            return null;
                        }

                        // There is no duplicate check, so a server that answers on several
                        // interfaces is listed once per answer. Entries with no description or a
                        // non-web URL are dropped. Both lists grow in onProgressUpdate, on the UI
                        // thread that draws the list.
                        DiscoveryResponse res = Utils.getServiceDescription(responses[i]);
                        if (res != null && isWebUrl(res.getPresentationURL())) {
                            this.publishProgress(PROCESS_SUCCESS, res.getFriendlyName(), res.getPresentationURL());
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the whole scan, skipping the remaining interfaces.
                // PROCESS_ERROR falls to the default case of onProgressUpdate, so no message is
                // shown.
                this.publishProgress(PROCESS_ERROR);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... parameter) {
            Log.v(TAGNAME, "onProgressUpdate()");
            // The int codes were autoboxed by publishProgress, so they unbox here.
            switch ((Integer) parameter[0]) {
                case PROCESS_SUCCESS:
                    this.devices.add(parameter[1]);
                    this.urls.add(parameter[2]);
                    Log.v(TAGNAME, "onProgressUpdate() : " + this.devices.size());
                    if (layoutScanResult.getVisibility() != View.VISIBLE) {
                        layoutScanning.setVisibility(View.VISIBLE);
                        layoutScanNoResult.setVisibility(View.GONE);
                        layoutScanResult.setVisibility(View.VISIBLE);
                    }
                    // The adapter wraps devices directly, so it must be told when the list has
                    // grown.
                    this.adapter.notifyDataSetChanged();
                    break;
                case TASK_CANCELLED:
                    Log.v(TAGNAME, "onProgressUpdate() : AsyncTask is cancelled");
                    break;
                default:
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Void result) {
            Log.v(TAGNAME, "onPostExecute() : " + this.devices.size());
            int numberOfDevices = this.devices.size();
            if (!this.isCancelled()) {
                // The count decides the outcome: 0 shows the no-result view, 1 opens that server
                // and finishes, and 2 or more stay in the list for the user to pick.
                if (numberOfDevices > 0) {
                    layoutScanning.setVisibility(View.GONE);
                    layoutScanNoResult.setVisibility(View.GONE);
                    layoutScanResult.setVisibility(View.VISIBLE);
                    if (numberOfDevices == 1) {
                        Intent intent = new Intent(
                                "android.intent.action.VIEW", Uri.parse((String) this.urls.get(0)));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    layoutScanNoResult.setVisibility(View.VISIBLE);
                    layoutScanResult.setVisibility(View.GONE);
                    layoutScanning.setVisibility(View.GONE);
                }
            }
            // The flag is cleared at once, but Refresh comes back only after BUTTON_TOGGLE_DELAY.
            setScanning(false);
            delayedEnableButton();
        }
    }
}
