/*
 * Runs the app's local server as an Android service and hands out a binder through which clients
 * start, restart, stop and install. Each start, restart, stop or install request becomes a job on
 * one worker thread, and only one job may exist at a time. doStart takes a CPU wake lock and a
 * Wi-Fi lock, then brings up the native web server, discovery, the upload server and a foreground
 * notification. If the web server has not come up, doStart retries through a restart, up to three
 * attempts. doStop undoes these steps, and the isRunning flag decides whether either method has
 * anything to do.
 */
package com.samsung.swift.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.controller.Controller;
import com.samsung.swift.exception.InstallationCorruptException;
import com.samsung.swift.notification.ServiceOnGoingNotification;
import com.samsung.swift.service.discovery.Discovery;
import com.samsung.swift.service.fx.Common;
import com.samsung.swift.service.fx.UploadServer;
import com.samsung.swift.service.livenotifications.LiveNotificationsManager;
import com.samsung.swift.service.network.NetworkInterface;
import com.samsung.swift.service.network.WifiStatus;
import com.samsung.swift.service.systemstate.SystemStatePlugin;
import com.samsung.swift.service.webserver.WebServer;
import com.samsung.swift.service.webserver.WebServerJNI;

import java.util.Date;

/**
 *
 * Main Class for the service
 */

public class SwiftService extends Service {
	private static final String TAGNAME = SwiftService.class.getSimpleName();

	/** Intents to broadcast after finalizing the start and stop */
	public static final String STOP_EVENT = SwiftService.class.getName()
			+ "/Stop";
	/**
	 * Broadcast after the start and restart jobs finish without throwing, while STOP_EVENT follows
	 * the stop job; both are built from the class name plus a suffix.
	 */
	public static final String START_EVENT = SwiftService.class.getName()
			+ "/Start";

	/** thread for pending start/stop operations */
	private Thread thread;

	/** The binder instance with the interface */
	private ISwiftService.Stub binder;

	/** the singleton instance */
	private static SwiftService instance;

	/** Server state */
	private boolean isRunning = false;

	/** Kind of a lock */
	private PowerManager.WakeLock wakeLock;

	/** Kind of a lock */
	private WifiManager.WifiLock wifiLock;

	/**
	 * Counts start attempts within one start or restart request: the binder resets it to 0, each
	 * doStart adds one, and doStart gives up by throwing when it reaches 3 with the web server
	 * still down.
	 */
	private static int retry_check = 0;

	/** Delegated web server */
	private WebServer webServer;

	/** Installer impl */
	private Installer installer;

	/* Make a connect intent */

	public static Intent makeIntent() {
		// Targets the service explicitly by package and class name; the bound manager adds the
		// ISwiftService action so that onBind returns the binder.
		return new Intent().setClassName(Swift.getApplicationName(),
				SwiftService.class.getName());
	}

	/**
	 * Returns the instance recorded by onCreate; when none is recorded it constructs one directly,
	 * which has not gone through onCreate, so its binder and installer stay null.
	 */
	public static synchronized SwiftService instance() {
		if (instance == null) {
			instance = new SwiftService();
		}
		return instance;
	}

	// Service Lifecycle methods
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAGNAME, "A client is binding with intent " + intent.getAction());
		/* verify the action and return binder */
		if (ISwiftService.class.getName().equals(intent.getAction())) {
			Log.d(TAGNAME, "Returning binder " + binder);
			return binder;
		} else {
			// Binds with any other action get no interface.
			return null;
		}
	}

	@Override
	public void onCreate() {
		Log.d(TAGNAME, "onCreate");
		super.onCreate();
		/* Notify context to the Swift */
		if (Swift.getApplicationContext() == null) {
			Swift.setApplicationContext(getApplicationContext());

		}
		// Recorded here so instance() returns the system-created service instead of building one.
		instance = this;
		installer = new Installer();

		// Start, restart, stop and install only queue a job through startJob and return whether it
		// was accepted; the install getters and setter read the Installer directly.
		binder = new ISwiftService.Stub() {
			public String getRootUrl() throws RemoteException {
				return doGetRootUrl();
			}

			public String getCurrentNetworkName() throws RemoteException {
				return doGetCurrentNetworkName();
			}

			public boolean start() throws RemoteException {
				// Resetting the counter gives each fresh request three attempts in doStart.
				retry_check = 0;
				return startJob(startServer, START_EVENT);
			}

			public boolean restart() throws RemoteException {
				retry_check = 0;
				return startJob(restart, START_EVENT);
			}

			public boolean stop() throws RemoteException {
				return startJob(stopServer, STOP_EVENT);
			}

			public boolean install() throws RemoteException {
				// Install runs as a job too, so it cannot overlap a start or stop, and it
				// broadcasts nothing when done.
				return startJob(installer, null);
			}

			public int installProgress() throws RemoteException {
				return installer.getProgress();
			}

			public String installedFile() throws RemoteException {
				return installer.getInstalledFile();
			}

			public void setInstallWorldReadable(boolean worldReadable)
					throws RemoteException {
				installer.setWorld(worldReadable);
			}

			public boolean getInstallWorldReadable() throws RemoteException {

				return installer.isWorld();
			}

			public int installState() throws RemoteException {
				return installer.getState();
			}

			public boolean isServerRunning() throws RemoteException {
				return isRunning();
			}

		};
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAGNAME, "onStart");
		super.onStart(intent, startId);

		/* run the controller */
		Log.v(TAGNAME, "Controller.instance()");
		// Only obtains the Controller instance; the server itself starts only through the binder's
		// start or restart.
		Controller.instance();
	}

	@Override
	public void onDestroy() {
		// Drops the binder first, then stops the server on the calling thread rather than through
		// startJob, so any pending job is neither waited for nor checked.
		Log.d(TAGNAME, "onDestroy");

		/* Reset the binder */
		binder = null;

		/* Assure the server is stopped */
		doStop();

		/* Release instance */
		instance = null;
		super.onDestroy();
	}

	/** internal method for the job */
	private synchronized boolean isRunning() {
		return isRunning;
	}

	private synchronized void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	private synchronized void resetThread() {
		thread = null;
	}

	/**
	 * Starts a new thread.
	 * 
	 * @param runnable
	 *            job to run
	 * @param broadcast
	 *            intent to broadcast after finishing the job. Could be null.
	 * @return true if started, false if there is another job pending.
	 */
	private synchronized boolean startJob(final Runnable runnable,
			final String broadcast) {
		// While a job's thread is set, any new request is refused and the caller gets false.
		if (thread != null) {
			/* there is another thread running */
			Log.e(TAGNAME, "Ignored impatient click");
			return false;
		} else {
			/** Create the new pending operation */
			thread = new Thread(new Runnable() {
				/*
				 * into the pending operation launch the job and reset the thread
				 */
				public void run() {
					try {
						runnable.run();
					} finally {
						// The slot is cleared in finally so a failing job still lets later jobs
						// start; the broadcast comes after the finally, so a job that throws sends
						// none.
						resetThread();
					}
					if (broadcast != null) {
						sendBroadcast(new Intent(broadcast));
					}
				}
			});
			thread.start();
			return true;
		}
	}

	/* Service implementation methods */

	private String doGetRootUrl() {
		WifiStatus ws = NetworkInterface.getUpWifiNetwork();
		return ws == null ? "" : ("http://" + NetworkInterface
				.intToIpAddress(ws.ipaddress) + ":8080");
	}

	private String doGetCurrentNetworkName() {
		WifiStatus ws = NetworkInterface.getUpWifiNetwork();
		return ws == null ? "" : ws.ssid;
	}

	/* jobs executed on the worker thread created by startJob */
	private final Runnable startServer = new Runnable() {
		public void run() {
			try {
				doStart();
			} catch (InstallationCorruptException e) {
				// The checked exception is rethrown as an AssertionError, which ends the worker
				// thread without the START_EVENT broadcast.
				throw new AssertionError(e);
			}
		}
	};
	
	private final Runnable restart = new Runnable() {
		public void run() {
			try {
				doRestartServer();
			} catch (InstallationCorruptException e) {
				throw new AssertionError(e);
			}
		}
	};
	// Stop
	private final Runnable stopServer = new Runnable() {
		public void run() {
			doStop();
		}
	};
	
	/**
	 * Used for client restarts and for retries from doStart; doStop acts only while marked
	 * running, and it nulls webServer so the next doStart builds a new WebServerJNI.
	 */
	private void doRestartServer() throws InstallationCorruptException {
		doStop();
		doStart();
	}
	private void doStart() throws InstallationCorruptException {
		// Counted before the running check, so a call made while already running still uses up an
		// attempt.
		retry_check++;
		if (!isRunning()) {
			Log.d(TAGNAME, "aquire wake locks");
			/* double check */
			if (wakeLock == null) {
				// Locks are created once and reused across restarts; doStop releases them but
				// keeps the objects.
				wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
								"swift CPU");
			}
			if (wifiLock == null) {
				wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
						.createWifiLock(WifiManager.WIFI_MODE_FULL, "swift WiFi");
			}

			wakeLock.acquire();
			wifiLock.acquire();

			/* Ensure state of the objects */
			NativeComponents.instance();
			// Client lists are cleared on each start as well as on stop; encryption follows the
			// useEncryption preference, falling back to the encryption_default resource parsed as
			// a boolean.
			com.samsung.swift.auth.SecurityManager sm = com.samsung.swift.auth.SecurityManager.instance();
			sm.clearShortTermClients();
			sm.clearPendingClients();
			sm.clearBlockedClients();
			sm.setUseEncryption(Swift.getSharedPrefs().getBoolean(
					"useEncryption",
					Boolean.parseBoolean(getResources().getString(
							R.string.encryption_default))));
			LiveNotificationsManager.instance();
			if (webServer == null) {
				webServer = new WebServerJNI();
			}
			if (!webServer.isRunning()) {
				/* Start when needed and not started yet */
				Log.d(TAGNAME, "Start webserver");
				webServer.start();
			}

			// wait for the WebServer to start
			long endWaitTime = new Date().getTime() + 7000;
			// Polls every 50 ms for up to 7000 ms, about 140 checks, until the native server
			// reports running.
			while (!webServer.isRunning() && new Date().getTime() < endWaitTime) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt abandons the start before the service is marked running.
					return;
				}
			}

			// Example: start resets the counter to 0, the first doStart makes it 1, and retries
			// make it 2 and 3. Only on that third failure are the locks released and the exception
			// thrown with the three start-state indexes; earlier failures carry on and are retried
			// below.
			if (!webServer.isRunning() && retry_check == 3) {
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
				if (wifiLock.isHeld()) {
					wifiLock.release();
				}
				throw new RuntimeException("Could not start web server cause of lighttpd start state = " + webServer.getLighttpdLogIndex() + " fastcgi start state = " + webServer.getFastcgiLogIndex() + " main thread start state = " + webServer.getMainLogIndex());
			}

			// Discovery starts only when the discoverable preference, default true, is on and an
			// instance exists.
			boolean discoverable = Swift.getSharedPrefs().getBoolean("discoverable", true);
			if (discoverable && Discovery.getInstance() != null) {
				Discovery.getInstance().startService();
			}

			UploadServer.getInstance(Common.DEFAULT_PORT).startup();

			SystemStatePlugin.getInstance();
			
			
			ServiceOnGoingNotification not = ServiceOnGoingNotification.instance();
			// Runs in the foreground with the ongoing notification until doStop calls
			// stopForeground.
			startForeground(not.getId(), not);

			Log.d(TAGNAME, "************** SWIFT IS RUNNING **************");
			// Marked running before the check below, so the doStop inside doRestartServer tears
			// down this partial start before the next attempt.
			setRunning(true);
			if (!webServer.isRunning()) {
				this.doRestartServer();	
			}
		}
	}

	private void doStop() {
		// Does nothing unless running, so repeated stops and the stop from onDestroy have no
		// effect.
		if (isRunning()) {
			
			stopForeground(true);
			
			if (ServiceOnGoingNotification.instance() != null) {

				ServiceOnGoingNotification not = ServiceOnGoingNotification
						.instance();
				not.removeInstance();
				
			}
			
			/* Release locks */
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			if (wifiLock.isHeld()) {
				wifiLock.release();
			}
			Log.d(TAGNAME, "release wake locks");
			Log.d(TAGNAME, "doStop");

			if (Discovery.getInstance() != null && Discovery.getInstance().isServiceStarted()) {
				Discovery.getInstance().stopService();
			}
			
			if (webServer.isRunning()) {
				/* Release the resources */
				Log.v(TAGNAME, "Stopping webserver...");
				webServer.stop();
				Log.v(TAGNAME, "Joining webserver...");
				// join waits for the server to finish stopping before its reference is dropped and
				// the clients are cleared.
				webServer.join();
			}
			/* clean the webServer reference */
			webServer = null;

			/* Clear the security clients */
			com.samsung.swift.auth.SecurityManager sm = com.samsung.swift.auth.SecurityManager.instance();
			sm.clearShortTermClients();
			sm.clearPendingClients();
			sm.clearBlockedClients();

			// Shuts down the upload server that doStart started on Common.DEFAULT_PORT.
			UploadServer.getInstance().shutdown();

			Log.d(TAGNAME, "************** SWIFT IS SHUTDOWN **************");
			// Cleared last, so isServerRunning reports true until every teardown step above has
			// run.
			setRunning(false);
		}
	}

}
