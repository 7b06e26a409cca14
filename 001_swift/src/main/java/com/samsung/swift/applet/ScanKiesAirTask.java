/*
 * Discovers servers on the local networks by sending SSDP M-SEARCH requests over every network
 * interface for up to 60 seconds, collecting each new presentation URL and listing its friendly
 * name. doInBackground sends and parses on a worker thread and hands names to publishProgress. As
 * a result, urls grows on the worker and devices grows on the UI thread, in the same order, so a
 * list position maps to its URL. Tapping an item, or finding exactly one server after 3 seconds,
 * opens that URL in a browser and cancels the scan. Every layout change is delegated to the
 * attached activity.
 */
package com.samsung.swift.applet;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.servicediscovery.network.DiscoveryResponse;
import com.samsung.swift.servicediscovery.network.MulticastSender;
import com.samsung.swift.network.Utils;
import com.samsung.swift.util.KiesAirCustomDialog;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

public class ScanKiesAirTask extends AsyncTask<Void, Object, Void>{
	private final static String TAGNAME = ScanKiesAirTask.class.getSimpleName();
	/**
	 * First element of each progress update; a second element carries a device name only for
	 * PROCESS_SUCCESS.
	 */
	private final static int TASK_CANCELLED = 0;
	private final static int PROCESS_SUCCESS = 1;
	private final static int PROCESS_ERROR = 2;
	/**
	 * All four timings are in milliseconds.
	 */
	private final static int SCAN_TIMEOUT = 60000;
	private final static int ONE_NETWORK_TIMEOUT = 3000;
	private final static int INITIAL_SCAN_INTERVAL = 500;
	private final static int SCAN_INTERVAL = 1500;

	AppletActivity activity = null;
	private ArrayAdapter<ArrayList> adapter;
	/**
	 * Friendly names shown by the adapter; urls holds the matching presentation URLs at the same
	 * positions.
	 */
	private ArrayList devices = new ArrayList();
	private ArrayList urls = new ArrayList();
	private ListView lv;

	private MulticastSender mc = null;

	/**
	 * Number of devices known when setListView was last called.
	 */
	public int device_size = 0;

	ScanKiesAirTask(AppletActivity activity) {
		this.attach(activity);
	}

	void detach() {
		this.activity = null;
	}

	void attach(final AppletActivity activity) {
		this.activity = activity;
	}

	public int getProgress()
	{
		return devices.size();
	}

	public void updateListView()
	{
		adapter.notifyDataSetChanged();
	}

	/**
	 * The adapter wraps the devices list itself, so later additions appear after
	 * notifyDataSetChanged. This must be called before the first result arrives, since
	 * onProgressUpdate uses the adapter.
	 */
	public void setListView(ListView newView)
	{
		lv = newView;
		device_size = devices.size();
		if (Swift.isUsingCustomDialog()) {
			KiesAirCustomDialog builder = new KiesAirCustomDialog(activity);
			adapter = builder.new DialogListAdapter(activity, devices, R.layout.kiesair_dialog_simple_list_item);
		} else {
			adapter = new ArrayAdapter<ArrayList>(activity, android.R.layout.select_dialog_item, devices);
		}
		/*
		 * Set the adapter in UI Thread
		 */
		lv.post(new Runnable() {
			@Override
			public void run() {
				lv.setAdapter(adapter);
			}
		});
		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes urls, which matches because names and URLs are added in the
				// same order.
				String url = (String)urls.get(position);

				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				activity.startActivity(i);
				//stop scanning
				ScanKiesAirTask.this.cancel(true);
				activity.dismissDialog(13);
			}
		});
	}

    @Override
    protected void onPreExecute() {
    	activity.setLayoutOnPreExecute();
    }

	@Override
	protected Void doInBackground(Void... params) {
		// The multicast sender is created once and reused for every pass.
		if (mc == null) {
			mc = new MulticastSender();
			mc.init();
		}
		byte[] rxBuffer;
		byte[] txBuffer;
		String[] responses;

		try {
			rxBuffer = new byte[2048];
			// SSDP discovery request to the standard multicast group and port, searching for one
			// device type with MX 3.
			txBuffer = ("M-SEARCH * HTTP/1.1\r\nHost:239.255.255.250:1900\r\nST:urn:schemas-upnp-org:device:SwiftServer:1\r\nMan:\"ssdp:discover\"\r\nMX:3\r\n\r\n").getBytes();

			long scan_started = System.currentTimeMillis();
			long scan_end = scan_started + SCAN_TIMEOUT;
			long scan_this_time;
			long scan_interval;

			while(System.currentTimeMillis() < scan_end) {
				scan_this_time = System.currentTimeMillis();

				Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
				while(networkInterfaces != null && networkInterfaces.hasMoreElements()) {
					NetworkInterface networkInterface = networkInterfaces.nextElement();

					if(networkInterface.getName() != null) {
						// The shared 2048-byte buffer is passed for replies; a null or empty
						// result is skipped.
						responses = mc.send(networkInterface, txBuffer, txBuffer.length, rxBuffer);
						if(responses != null && responses.length > 0) {
							for(int i = 0 ; i < responses.length ; i++) {
								if(isCancelled())
								{
									publishProgress(new Integer(TASK_CANCELLED),null);
									return null;
								}
								DiscoveryResponse res = Utils.getServiceDescription(responses[i]);
								// Only network URLs not seen before are kept, so a server that
								// answers on several interfaces or passes is listed once.
								if(res != null && URLUtil.isNetworkUrl(res.getPresentationURL()) && urls.indexOf(res.getPresentationURL()) == -1) {
									urls.add(res.getPresentationURL());
									publishProgress(new Integer(PROCESS_SUCCESS),new String(res.getFriendlyName()));
								}
							}
						}
					}
				}

				/*
				 * Scan at INITIAL_SCAN_INTERVAL during the first ONE_NETWORK_TIMEOUT
				 * milliseconds, and at SCAN_INTERVAL afterwards
				 */
				if(System.currentTimeMillis() >= ONE_NETWORK_TIMEOUT + scan_started)
					scan_interval = SCAN_INTERVAL;
				else
					scan_interval = INITIAL_SCAN_INTERVAL;
				// Sleeps the full interval whenever the pass took less than that: a 200 ms pass in
				// the first 3 s is followed by a 500 ms sleep, so passes start about 700 ms apart.
				if(System.currentTimeMillis() < scan_this_time + scan_interval) {
					try { Thread.sleep(scan_interval); } catch(InterruptedException ie) {}
				}

				//If only one result , connect as default
				if(System.currentTimeMillis() >= ONE_NETWORK_TIMEOUT + scan_started && urls.size() == 1)
				{
					// After 3 s with exactly one server found, it is opened directly and the scan
					// is cancelled.
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse((String)urls.get(0)));
					activity.startActivity(i);
					//stop scanning
					ScanKiesAirTask.this.cancel(true);
					activity.dismissDialog(13);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Any exception ends the scan; the PROCESS_ERROR update causes no change in
			// onProgressUpdate.
			publishProgress(new Integer(PROCESS_ERROR),null);
		}

		return null;
	}

	@Override
    protected void onProgressUpdate(Object... value) {
		// The status code decides whether value[1] holds a device name.
		int errorCode = (Integer)value[0];
		switch(errorCode)
		{
		case TASK_CANCELLED:
			Log.v(TAGNAME,"onProgressUpdate() : AsyncTask is cancelled");
			break;
		case PROCESS_SUCCESS:
			String deviceName = (String)value[1];
			devices.add(deviceName);
			Log.v(TAGNAME,"onProgressUpdate() : " + devices.size());
			adapter.notifyDataSetChanged();
			activity.setLayoutOnProgressUpdate();
			break;
		case PROCESS_ERROR:
			break;
		}
    }

    @Override
    protected void onPostExecute(Void _void) {
    // A cancelled run reaches onCancelled instead, which reports the same device count.
    if(!this.isCancelled())
    	activity.setLayoutOnPostExecute(devices.size());
    }

	@Override
	protected void onCancelled() {
		activity.setLayoutOnPostExecute(devices.size());
		this.cancel(true);
	}
}
