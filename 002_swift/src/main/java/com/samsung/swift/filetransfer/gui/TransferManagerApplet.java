package com.samsung.swift.filetransfer.gui;

import com.samsung.swift.filetransfer.QManager.DownloadQueueManager;
import com.samsung.swift.filetransfer.QManager.QManagerIF;
import com.samsung.swift.filetransfer.QManager.UploadQueueManager;
import com.samsung.swift.filetransfer.gui.js.ProgressData;
import com.samsung.swift.filetransfer.gui.js.SelectedFile;
import com.samsung.swift.filetransfer.network.NetworkHelper;
import com.samsung.swift.filetransfer.util.ApplicationDefs;
import com.samsung.swift.filetransfer.util.LRUCache;
import com.samsung.swift.filetransfer.util.MimeTypeDb;
import com.samsung.swift.filetransfer.util.Utils;

import java.awt.Color;
import java.awt.HeadlessException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.LinkedList;
import java.util.Locale;
import java.util.NoSuchElementException;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applet exposing TransferManagerIF to page JavaScript. Uploads and downloads each get their own
 * queue manager thread and their own notification emitter thread.
 */
public class TransferManagerApplet extends JApplet implements TransferManagerIF {

	protected Log log; 

	public static final String[] LOG_LEVELS = new String[] { "trace", "debug", "info", "warn", "error", "fatal" };

	private static final long serialVersionUID = 1L;

	/**
	 * 128L * 1024 * 1024 = 134,217,728 bytes. A max heap at or below this turns off the thumbnail
	 * cache and its file.
	 */
	public final static long MIN_MEMORY = 128L * 1024L * 1024L;

	private final Object lock = new Object();
	private Dialogs dialogsHelper;
	private boolean dialogUp = false;
	private String progressNotificationMethod;
	private JSObject jsCallbackObject;

	private ImageFileView imageFileView;

	private File cacheFile = new File(System.getProperty("user.home") + File.separatorChar + ".TransferManager.db");
	private int cacheSize = 10000;

	private QManagerIF uploadQueueManager;
	private QManagerIF downloadQueueManager;

	private NotificationEmitter notificationEmitterDownloads;
	private NotificationEmitter notificationEmitterUploads;

	/**
	 * SimpleLog reads per-logger levels from these system property names. Each name is also looked
	 * up as an applet parameter.
	 */
	private static String[] LOGGERS = new String[] {
		"org.apache.commons.logging.simplelog.log.com.samsung.swift.filetransfer",
			"org.apache.commons.logging.simplelog.log.org.apache.http",
				"org.apache.commons.logging.simplelog.log.org.apache.http.wire" };

	public TransferManagerApplet() throws HeadlessException {
		Locale.setDefault(Locale.ENGLISH);
		System.out.println("Applet Starting");
		System.out.println("OS=" + System.getProperty("os.name"));
		System.out.println("maxMemory=" + Runtime.getRuntime().maxMemory());
	}

	/**
	 * Maps the parameter named by logger to a level, ignoring case. For example "WARN" gives
	 * "warn". An unknown name leaves myLevel at LOG_LEVELS.length, and a missing one gives the
	 * default. Either way defaultLevel is used, so it must be 0..5.
	 */
	protected String logLevel(String logger, int defaultLevel) {
		String level = getParameter(logger);
		int myLevel = 0;
		if (level != null) {
			// Find the logging level matching the parameter. If none,
			// then use the passed in default
			for (myLevel = 0; myLevel < LOG_LEVELS.length; myLevel++) {
				if (level.toLowerCase().equals(LOG_LEVELS[myLevel])) {
					break;
				}
			}
		} else {
			myLevel = defaultLevel;
		}
		myLevel = myLevel < LOG_LEVELS.length ? myLevel : defaultLevel;
		return LOG_LEVELS[myLevel];
	}

	/**
	 * The properties are set before LogFactory.getLog so the log created there sees them. A level
	 * already set as a system property wins over the applet parameter.
	 */
	protected void initLogging() {
		// use apache simple log by default
		System.setProperty("org.apache.commons.logging.Log",
				"org.apache.commons.logging.impl.SimpleLog");
		System.setProperty("org.apache.commons.logging.simplelog.showdatetime","true");
		for (int i = 0; i < LOGGERS.length; i++) {
			if (System.getProperty(LOGGERS[i]) == null) {
				System.setProperty(LOGGERS[i], logLevel(LOGGERS[i], 4));
			}
		}
		log = LogFactory.getLog(getClass());
	}

	@Override
	public void init() {
		super.init();
		// Logging must be set up first because log is used right below.
		initLogging();
		if (log.isInfoEnabled()) {
			log.info("init(): Applet init.");
			// Report read and connection timeouts
			log.info("init(): SOCKET_TIMEOUT=15000ms");
			log.info("init(): CONNECTION_TIMEOUT=300ms");
		}
		// init this at boot time instead of on its own.
		NetworkHelper.getInstance();
		// Force the loading of ImageUtils at startup
		if (ImageUtils.tiffIcon == null && log.isInfoEnabled()) {
			log.info("init(): Tiff icon not loaded");
		}
		// Set system property to build absolute URLs server side
		URL codeBase = getCodeBase();
		System.setProperty("HTTP_SERVER", codeBase.getProtocol() + "://" + codeBase.getHost() + ":" + codeBase.getPort() + "/");
		// Pre-load the mime-type db
		MimeTypeDb.getInstance();
		// now start the queue managers
		notificationEmitterUploads = new NotificationEmitter();
		new Thread(notificationEmitterUploads, "notificationEmitterUploads").start();
		uploadQueueManager = new UploadQueueManager(notificationEmitterUploads);
		new Thread((Runnable) uploadQueueManager, "UploadQueueManager").start();
		notificationEmitterDownloads = new NotificationEmitter();
		new Thread(notificationEmitterDownloads, "notificationEmitterDownloads").start();
		downloadQueueManager = new DownloadQueueManager(notificationEmitterDownloads);
		new Thread((Runnable) downloadQueueManager, "DownloadQueueManager").start();
		UIManager.put("swing.boldMetal", Boolean.FALSE); // avoid bold fonts
		getContentPane().setBackground(new Color(180, 170, 159));

		if (isMinMemorySystem()) {
			if (log.isInfoEnabled()) {
				log.info("init(): Detected low memory for JVM (less than 128M). Turning off thumbnails in File Upload dialog");
			}
			// With a null cache no cache file is read and init() is not called.
			imageFileView = new ImageFileView(null);
		} else {
			// start the load service by restoring the cache
			// if this fails .. then create new
			loadCache();
			if (imageFileView == null) imageFileView = new ImageFileView(new LRUCache<>(cacheSize));
			imageFileView.init();
		}

		// Built last because it needs imageFileView.
		dialogsHelper = new Dialogs(JSObject.getWindow(this), imageFileView);
	}

	protected boolean isMinMemorySystem() {
		return Runtime.getRuntime().maxMemory() <= MIN_MEMORY;
	}

	/**
	 * Only flags the worker threads. setStopping also wakes an emitter waiting for work. The cache
	 * is written only when a view exists.
	 */
	@Override
	public void stop() {
		if (log.isInfoEnabled()) {
			log.info("stop(): Applet Stopping.");
		}
		uploadQueueManager.setStopping(true);
		downloadQueueManager.setStopping(true);
		notificationEmitterDownloads.setStopping(true);
		notificationEmitterUploads.setStopping(true);

		if (imageFileView != null) {
			imageFileView.stopBackgroundLoader();
			saveCache();
		}
		super.stop();
	}

	/**
	 * Any failure, such as a corrupt file or an incompatible class, is printed and ignored, which
	 * leaves imageFileView null.
	 */
	private void loadCache() {
		if (isMinMemorySystem()) {
			return;
		}

		ObjectInputStream stream = null;
		try {
			if (cacheFile.exists()) {
				if (log.isInfoEnabled()) {
					log.info("loadCache(): Reading from " + cacheFile.getAbsolutePath());
				}
				stream = new ObjectInputStream(new FileInputStream(cacheFile));
				imageFileView = (ImageFileView) stream.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only when the view reports changes, replacing the whole file.
	 */
	private void saveCache() {
		if (isMinMemorySystem()) {
			return;
		}

		ObjectOutputStream stream = null;
		try {
			if (imageFileView.isModified()) {
				if (log.isInfoEnabled()) {
					log.info("saveCache(): Writing to  " + cacheFile.getAbsolutePath());
				}
				stream = new ObjectOutputStream(new FileOutputStream(cacheFile));
				stream.writeObject(imageFileView);
				stream.flush();
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Queues progress notifications and sends them to the browser on its own thread.
	class NotificationEmitter implements Runnable, NotificationEmitterIF {

		private volatile boolean isStopping = false;

		final Object localSyncLock = new Object();

		protected LinkedList<ProgressData> progressDataList = new LinkedList<ProgressData>();
		private String threadName;

		public NotificationEmitter() {
		}

		/**
		 * Dropped once stopping. Coalescing looks only at the last queued entry, so for [A
		 * progress, B progress] a new A progress is still appended. The queued source must be
		 * non-null.
		 */
		public void addNotification(ProgressData progressData) {
			if (!isStopping) {
				synchronized (localSyncLock) {
					// we have the lock
					// If the last queued message is of same source and type, replace it
					// instead of queueing another one.
					try {
						ProgressData last = progressDataList.getLast();
						if (last != null && last.msgType == progressData.msgType && last.source.equals(progressData.source)) {
							progressDataList.removeLast(); // removes the last element
						}
					} catch (NoSuchElementException nsee) {
						// List is empty
					}
					progressDataList.add(progressData);
					// Wakes the run loop if it is waiting on an empty list.
					localSyncLock.notify();
				}
			}
		}

		/**
		 * Sending happens outside the lock, so a slow JavaScript call never blocks producers. The
		 * loop ends only through setStopping, and entries still queued then are not sent.
		 */
		public void run() {
			// We have an infinite loop here.
			threadName = Thread.currentThread().getName();
			if (log.isInfoEnabled()) {
				log.info("NotificationEmitter.run(): (" + threadName + ")  " + Thread.currentThread() + " starting.");
			}
			while (!isStopping) {
				// sync on this list
				try {
					ProgressData progressData = null;

					synchronized (localSyncLock) {
						progressData = progressDataList.removeFirst();
					}

					if (log.isDebugEnabled()) {
						log.debug("NotificationEmitter.run(): (" + threadName + ")  " + progressData + "  " + progressData.toStringDecoded());
					}

					// Adding a little sleep for these message types
					if (progressData.msgType == ProgressData.MSG_TYPE_ERROR || progressData.msgType == ProgressData.MSG_TYPE_ALLCOMPLETE) {
						ApplicationDefs.threadSleep();
					}

					sendProgressNotification(progressData);

				} catch (NoSuchElementException nsee) {
					// wait for some more ..
					try {
						synchronized (localSyncLock) {
							// this may throw an InterruptedException but we ignore it
							if (progressDataList.isEmpty() && !isStopping) {
								localSyncLock.wait();
							}
						}
					} catch (InterruptedException ie) {
						
					}
				}
			}
			if (log.isInfoEnabled()) {
				log.info("NotificationEmitter.run(): (" + threadName + ")  " + Thread.currentThread() + " ending.");
			}
		}

		/**
		 * isStopping is volatile so the run loop sees it. The notify is taken under the lock so a
		 * waiting loop wakes and exits.
		 */
		void setStopping(boolean status) {
			isStopping = status;
			synchronized (localSyncLock) {
				// we have the lock
				localSyncLock.notify();
			}
		}
	}

	/**
	 * Runs on the event thread. The folder callback receives the path with a trailing separator,
	 * and the cancel callback name as its second argument.
	 */
	private void showDownloadDialog(String language, String windowTitle, String mimeTypes, String okButtonLabel, String defaultSelectedDir, String cbSelectFolder, String cbCancel) {
		try {
			File dir = dialogsHelper.showDownloadDialog(language, windowTitle, mimeTypes, okButtonLabel, defaultSelectedDir, this);

			Object args[] = new Object[2];
			args[0] = null;
			args[1] = cbCancel;

			if ((dir != null) && cbSelectFolder != null) {
				try {
					// test for writeable.
					File test = File.createTempFile("_writeable_", "_test_", dir);
					test.delete();
					String fileName = dir.getAbsolutePath() + File.separatorChar;
					args[0] = fileName;
				} catch (IOException ioe) {

				}
			}
			// args[0] stays null if no writeable directory was selected
			jsCallbackObject.call(cbSelectFolder, args);
		} finally {
			// Must be cleared here or no further dialog can open.
			dialogUp = false;
			if (log.isInfoEnabled()) {
				log.info("showDownloadDialog(): showDownloadDialog end");
			}
		}
	}

	private void showUploadDialog(String language, String windowTitle, String[] aFileFilters, String okButtonLabel, String cbSelectFiles, String cbCancel) {
		try {
			File[] files = null;
			try {
				imageFileView.setEnableBackgroundLoading(true);
				// it is very important to wrap this in a try finally clause
				// so the background loading is reset on exit
				files = dialogsHelper.showUploadDialog(language, windowTitle, aFileFilters, okButtonLabel, this);
			} finally {
				imageFileView.setEnableBackgroundLoading(false);
			}

			Object args[] = new Object[2];
			args[0] = null;
			args[1] = cbCancel;

			if ((files != null) && cbSelectFiles != null) {
				// Builds a JSON array text with a trailing semicolon, e.g. "[{...},{...}];".
				StringBuffer sb = new StringBuffer("[");
				for (int i = 0; i < files.length; i++) {
					if (i == 0) {
						sb.append(new SelectedFile(files[i].getAbsolutePath(), files[i].length()).toJSON());
					} else {
						sb.append("," + new SelectedFile(files[i].getAbsolutePath(), files[i].length()).toJSON());
					}
				}
				sb.append("];");
				args[0] = sb.toString();
			}
			// args[0] stays null if no files were selected
			jsCallbackObject.call(cbSelectFiles, args);
		} finally {
			// If we fail for any reason we must free this condition here for the GUI.
			dialogUp = false;
			if (log.isInfoEnabled()) {
				log.info("showUploadDialog(): showUploadDialog end");
			}
		}
	}

	/**
	 * Here is where we send progress notifiatios back to the Applet or Application for processing.
	 * 
	 * @param progressData
	 */
	public void sendProgressNotification(ProgressData progressData) {
		try {
			if (progressNotificationMethod != null && jsCallbackObject != null) {
				// on the JS side
				Object args[] = new Object[1];
				args[0] = progressData.toJSON();
				int msgType = progressData.msgType;
				if (log.isInfoEnabled() && progressData.msgType > 0) {
					log.info("sendProgressNotification(): Sending message msgType=" + msgType + " " + progressData);
				}
				jsCallbackObject.call(progressNotificationMethod, args);
				if (log.isInfoEnabled() && progressData.msgType > 0) {
					log.info("sendProgressNotification(): message msgType=" + msgType + " sent " + progressData);
				}
			}
		} catch (Exception e) {
			if (log.isInfoEnabled()) {
				log.info("sendProgressNotification(): Error sending sendProgressNotification", e);
			}
		}
	}

	// Interface implementation

	public boolean selectFiles(String language, final String windowTitle, final String fileFilterAsString, final String okButtonLabel, final String cbSelectFiles, final String cbCancel) {
		try {
			synchronized (lock) {
				if (dialogUp == false) {
					// let it through and lock it
					dialogUp = true;
				} else {
					// we should already be displaying one
					return false;
				}
			}
			AccessController.doPrivileged(new PrivilegedAction<Object>() {
				public Object run() {
					SwingUtilities.invokeLater(new Runnable() {
						// "jpg, gif, png" gives {"jpg","gif","png"}. A null or empty string gives
						// null.
						String[] splitFilter(String f) {
							String[] filter = null;
							if (f != null && f.length() != 0) {
								filter = f.split(",");
								for (int i = 0; i < filter.length; i++) {
									filter[i] = filter[i].trim(); // trim white space.
								}
							}
							return filter;
						}				
						public void run() {
							// fileFilterAsString "jpg, gif, png"; in
							String[] filterArray = splitFilter(fileFilterAsString);
							showUploadDialog(language, windowTitle, filterArray, okButtonLabel, cbSelectFiles, cbCancel);
						}
					});
					return null;
				}
			});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Download sources are URLs and download destinations are local paths. An upload is refused if
	 * its URL is being downloaded or its local file is being written. length must parse as a long,
	 * or NumberFormatException is thrown.
	 */
	public boolean addUpload(String source, String destination, String length, boolean overwrite, String id) {
		String fixedDestination = Utils.fixUrl(destination);
		// Check to see if the destination is in use in the download queue.
		// We cannot execute two transfers simultaneously on the same URL
		if (downloadQueueManager.containsSource(fixedDestination) || downloadQueueManager.containsDestination(source)) {
			return false;
		}
		return uploadQueueManager.add(source, fixedDestination, Long.parseLong(length), overwrite, id);
	}

	public void removeUpload(final String id, final String source) {
		String fixedSource = Utils.fixUrl(source);
		uploadQueueManager.remove(id, fixedSource);
	}
	
	public void resumeUpload(final String id, final String source, final boolean println) {
		String fixedSource = Utils.fixUrl(source);
		uploadQueueManager.resume(id, fixedSource, println);
	}

	public boolean selectFolder(String language, final String windowTitle, final String mimetypes, final String okButtonLabel, final String defaultSelectedDir, final String cbSelectFolder,
			final String cbCancel) {
		synchronized (lock) {
			if (dialogUp == false) {
				// let it through and lock it
				dialogUp = true;
			} else {
				// we should already be displaying one
				return false;
			}
		}
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showDownloadDialog(language, windowTitle, mimetypes, okButtonLabel, defaultSelectedDir, cbSelectFolder, cbCancel);
					}
				});
				return null;
			}
		});
		return true;
	}

	/**
	 * Mirror of addUpload: the local destination is compared with upload sources, and the
	 * normalized URL with upload destinations.
	 */
	public boolean addDownload(String source, String destination, String length, boolean overwrite, String id) {
		String fixedSource = Utils.fixUrl(source);
		// Check to see if the source is in use in the upload queue.
		// We cannot execute two transfers simultaneously on the same URL
		if (uploadQueueManager.containsSource(destination) || uploadQueueManager.containsDestination(fixedSource)) {
			return false;
		}
		return downloadQueueManager.add(fixedSource, destination, Long.parseLong(length), overwrite, id);
	}

	public void removeDownload(final String id, final String destination) {
		// The id goes through fixUrl and is handed to the queue as its first argument.
		String fixedSource = Utils.fixUrl(id);
		downloadQueueManager.remove(fixedSource, destination);
	}

	public void resumeDownload(final String id, final String destination, final boolean println) {
		String fixedSource = Utils.fixUrl(id);
		downloadQueueManager.resume(fixedSource, destination, println);
	}
	
	public void startUpload() {
		uploadQueueManager.startTransfer();
	}
	
	public void startDownload() {
		downloadQueueManager.startTransfer();
	}

	/* (non-Javadoc)
	 * @see com.samsung.swift.filetransfer.gui.TransferManagerIF#setNotficationCallback(java.lang.String, java.lang.String)
	 */
	public void setNotficationCallback(String progressNotificationMethod, String onLoadCallback) {
		// Set this so that we can call back from an applet.
		this.progressNotificationMethod = progressNotificationMethod;
		// the load callback returns the object the callbacks are invoked on
		jsCallbackObject = (JSObject) JSObject.getWindow(this).call(onLoadCallback, null);
	}

}
