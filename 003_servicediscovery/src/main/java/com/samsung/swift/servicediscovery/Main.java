/*
 * Runs a window that repeatedly multicasts a discovery request, lists the devices that answer from
 * the same local network and opens the chosen device's presentation URL in a browser. A background
 * scan thread loops over doUpnpScan and scanCompleted, and scanCompleted hands each batch to the
 * event thread to update the device set, the list and the visible card. The scan and the selection
 * flow share state: the discovered devices, the volatile exitScanThread flag and the scan thread
 * itself. Selection sets the flag and joins the scan thread before launching the browser, and
 * dispose ends the process.
 */
package com.samsung.swift.servicediscovery;

import com.samsung.swift.servicediscovery.network.DiscoveryResponse;
import com.samsung.swift.servicediscovery.network.MulticastSender;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.jnlp.IntegrationService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// The main Service Discovery class.
@SuppressWarnings("serial")
public class Main extends JFrame {

	// Scan periods in milliseconds
	public static final int SCAN_PERIOD_1 = 500;
	/**
	 * The slower period, used once three seconds of scanning pass without exactly one device
	 * found.
	 */
	public static final int SCAN_PERIOD_2 = 1500;

	// Cards to show in the gui.
	private static String INIT_PANEL = "initPanel";
	private static String SCAN_FAILED_PANEL = "scanFailedPanel";
	private static String SCAN_SUCCESS_PANEL = "scanSuccessPanel";
	private static String BLANK_PANEL = "blankPanel";

	private static Insets defaultInsets = new Insets(3, 20, 3, 20);
	
		
	/**
	 * Created on first use in doUpnpScan, reused by every later scan, and released in dispose.
	 */
	private MulticastSender mc = null;

	String[] multiCastInterfaces;

	// The result set from scan will contain the devices which were discovered
	// so far.
	private Set<DiscoveryResponse> discoveredDevices = new HashSet<DiscoveryResponse>();

	/**
	 * Holds the same devices as the set in arrival order; the list model and the selected index
	 * read this list, while the set only rejects repeats.
	 */
	private List<DiscoveryResponse> discoveredDeviceList = new ArrayList<DiscoveryResponse>();

	// Default scan period to 500 ms
	private int scan_period = SCAN_PERIOD_1;

	// Default timeout_seconds at which scanning stops
	private int timeout_seconds = 60;
	
	// Network scan timeout 
	private int one_network_timeout = 3;
	

	/**
	 * Volatile because the selection worker thread writes it and the scan thread polls it between
	 * sleep slots.
	 */
	private volatile boolean exitScanThread = false;

	/**
	 * Replaced on each performScan call and joined by the selection worker before the browser
	 * opens.
	 */
	private Thread scanThread;

	/**
	 * Written by the selection worker just before the join and read by openUrlInBrowser on that
	 * same thread.
	 */
	private String selectedServer = null;

	private final Object myLock = new Object();

	private JPanel blankPanel;

	private JButton failedCancel;

	private JTextPane failedMessage;

	private JButton failedScanAgain;

	private JPanel initPanel;

	private JLabel initScanMessage;

	private JScrollPane jScrollPane1;

	private JPanel scanFailedPanel;

	private JList  scanResultList;

	private JPanel scanSuccessPanel;

	private JLabel selectDeviceMessage;

	private JButton successCancel;

	private JButton successConnect;

	/** Creates new form Main */
	public Main() {
		// initComponents must run first because it installs the CardLayout; each add below then
		// registers a panel as a card under the name showPanel passes.
		initComponents();

		// Register all panel present in the card layout
		CardLayout cardLayout = (CardLayout) getContentPane().getLayout();
		add(INIT_PANEL, initPanel);
		add(SCAN_FAILED_PANEL, scanFailedPanel);
		add(SCAN_SUCCESS_PANEL, scanSuccessPanel);
		add(BLANK_PANEL, blankPanel);

		setResizable(false);
	}

	private void initComponents() {
		initPanel = new JPanel();
		initScanMessage = new JLabel();
		scanSuccessPanel = new JPanel();
		selectDeviceMessage = new JLabel();
		jScrollPane1 = new JScrollPane();
		scanResultList = new JList();
		successConnect = new JButton();
		successCancel = new JButton();
		scanFailedPanel = new JPanel();
		failedMessage = new JTextPane(Utils.getStyledString("Failed.Message"));
		failedScanAgain = new JButton();
		failedCancel = new JButton();
		blankPanel = new JPanel();

		initPanel.setLayout(new GridBagLayout());

		initScanMessage.setFont(new Font("Dialog", 0, 12));

		initScanMessage.setText(Utils.getResourceString("Init.Scanning"));

		initPanel.add(initScanMessage, new GridBagConstraints());

		scanSuccessPanel.setLayout(new GridBagLayout());

		selectDeviceMessage.setText(Utils.getResourceString("Success.ChooseDeviceLabel"));

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(6, 0, 6, 0);
		scanSuccessPanel.add(selectDeviceMessage, gridBagConstraints);

		scanResultList.setModel(getListModel());
		scanResultList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				scanResultListMouseClicked(evt);
			}
		});
		scanResultList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				scanResultListValueChanged(evt);
			}
		});

		jScrollPane1.setViewportView(scanResultList);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 10, 0);
		scanSuccessPanel.add(jScrollPane1, gridBagConstraints);

		successConnect.setText(Utils.getResourceString("Connect"));
		successConnect.setEnabled(false);
		successConnect.setMargin(defaultInsets);
		successConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				successConnectActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.weightx = 0.75;
		scanSuccessPanel.add(successConnect, gridBagConstraints);

		successCancel.setText(Utils.getResourceString("Cancel"));
		successCancel.setMargin(defaultInsets);
		successCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				successCancelActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.weightx = 0.75;
		scanSuccessPanel.add(successCancel, gridBagConstraints);

		scanFailedPanel.setLayout(new GridBagLayout());

		failedMessage.setBackground(getBackground());
		failedMessage.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		failedMessage.setEditable(false);
		failedMessage.setFocusable(false);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.75;
		gridBagConstraints.insets = new Insets(30, 10, 30, 10);
		scanFailedPanel.add(failedMessage, gridBagConstraints);

		failedScanAgain.setText(Utils.getResourceString("ScanAgain"));
		failedScanAgain.setMargin(defaultInsets);
		failedScanAgain.setPreferredSize(new Dimension(100, 23));
		failedScanAgain.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				failedScanAgainActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 0.75;
		scanFailedPanel.add(failedScanAgain, gridBagConstraints);

		failedCancel.setText(Utils.getResourceString("Cancel"));
		failedCancel.setMargin(defaultInsets);
		failedCancel.setPreferredSize(new Dimension(100, 23));
		failedCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				failedCancelActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 0.75;
		scanFailedPanel.add(failedCancel, gridBagConstraints);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(Utils.getResourceString("Init.Title"));
		// The wait cursor stays until a result batch, the failed card or an auto-selection
		// restores the default.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		getContentPane().setLayout(new CardLayout(10, 10));

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a fixed 461x220 window; on a 1920x1080 screen the origin is (729, 430).
		setBounds((screenSize.width - 461) / 2, (screenSize.height - 220) / 2,
				461, 220);
	}

	/**
	 * An unknown card name returns early, leaving both the title and the visible card unchanged.
	 */
	private void showPanel(String panel) {
		// Set the title of the window
		if (panel.equals(INIT_PANEL)) {
			setTitle(Utils.getResourceString("Init.Title"));
		} else if (panel.equals(SCAN_FAILED_PANEL)) {
			setTitle(Utils.getResourceString("Failed.Title"));
		} else if (panel.equals(SCAN_SUCCESS_PANEL)) {
			setTitle(Utils.getResourceString("Success.Title"));
		} else if (panel.equals(BLANK_PANEL)) {
			setTitle(Utils.getResourceString("Auth.Title"));
		} else {
			return;
		}

		CardLayout cardLayout = (CardLayout) getContentPane().getLayout();
		cardLayout.show(getContentPane(), panel);
	}

	private void failedScanAgainActionPerformed(ActionEvent evt) {
		showPanel(INIT_PANEL);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// A new scan thread is started, and the failed card only appears after the previous thread
		// has left its loop, so two scans never run at once.
		performScan();
	}

	private void failedCancelActionPerformed(ActionEvent evt) {
		// dispose also ends the process through System.exit.
		dispose();
	}

	private void successCancelActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void successConnectActionPerformed(ActionEvent evt) {
		deviceSelected(false);
	}

	private void scanResultListMouseClicked(MouseEvent evt) {
		// A double click acts like Connect and opens the highlighted device.
		if (evt.getClickCount() > 1) {
			deviceSelected(false);
		}
	}

	private void scanResultListValueChanged(ListSelectionEvent evt) {
		// Intermediate events during a drag are skipped; Connect is enabled only while a row is
		// selected.
		if (!evt.getValueIsAdjusting()) {
			JList result = (JList) evt.getSource();
			successConnect.setEnabled(result.getSelectedIndex() != -1);
		}
	}

	/*
	 * This takes care of running the Multicast_Sender to send a multicast
	 * discovery message and return the responses received 
	 */
	private DiscoveryResponse[] doUpnpScan() {
		DiscoveryResponse[] responses = null;
		try {
			// The sender is initialised once and then reused for every later send.
			if(mc == null) {
				mc = new MulticastSender();
				mc.init();
			}
			String[] deviceLocations = mc.send();

			// A TreeSet drops responses that compare equal and gives the returned array a sorted
			// order.
			TreeSet<DiscoveryResponse> responseTreeSet = new TreeSet<DiscoveryResponse>();

			DiscoveryResponse response;
			// Process the response
			if(deviceLocations != null) {
				for (int i = 0; i < deviceLocations.length; i++) {
					if(deviceLocations[i] != null) {
						response = Utils.getServiceDescription(deviceLocations[i]);
						if (response != null) {
							responseTreeSet.add(response);
						}
					}
				}
			}
			if (!(responseTreeSet.isEmpty())) {
				responses = responseTreeSet.toArray(new DiscoveryResponse[0]);
			}
		} catch (Exception ex) {
			// Any failure, including sender setup, leaves the result null, which scanCompleted
			// ignores.
			ex.printStackTrace();
		}
		return responses;

	}

	private void openUrlInBrowser() {
		// The browser request has to go out before dispose, because dispose exits the process.
		Utils.showDocument(selectedServer);
		dispose();
	}

	private void deviceSelected(boolean singleDeviceAvailable) {
		// With singleDeviceAvailable set, index 0 is used; otherwise the list selection is used,
		// and -1 (nothing selected) does nothing.
		if (!discoveredDeviceList.isEmpty()) {
			final int index;
			if(!singleDeviceAvailable) {
				index = scanResultList.getSelectedIndex();
			} else {
				index = 0;
			}
			if (index != -1) {
				showPanel(BLANK_PANEL);
				// A separate thread is used so that joining the scan thread never blocks the event
				// thread this method runs on.
				new Thread(new Runnable() {
					public void run() {
						try {
							// Stop the scanning thread
							exitScanThread = true;
							selectedServer = discoveredDeviceList.get(index)
									.getPresentationURL();
							scanThread.join();

							openUrlInBrowser();
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	// Called from the thread doing mSearch
	void scanCompleted(final DiscoveryResponse[] tempResults) {
		// Null or empty batches are ignored; the rest are applied on the event thread, since the
		// list and its model belong to Swing.
		if (tempResults != null && tempResults.length > 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setCursor(Cursor.getDefaultCursor());

					String localServerIp = getLocalServerIp();
					int localMaskAt = 0;
					if(localServerIp != null) {
						localMaskAt = localServerIp.lastIndexOf(".");
					}
					for (DiscoveryResponse tempResult : tempResults) {
						// Only devices on the local network are accepted
						if(localServerIp != null) {
							String devicePort = tempResult.getPresentationURL();
							String deviceNetwork = devicePort.substring(7, localMaskAt + 7);
							String localNetwork = localServerIp.substring(0, localMaskAt);
							// add returns false for a response equal to one already held, so each
							// device is printed and listed only once.
							if(deviceNetwork.equals(localNetwork) && discoveredDevices.add(tempResult)) {
								System.out.println("Discovered device: "
										+ tempResult.getFriendlyName()
										+ " URL: "
										+ tempResult.getPresentationURL());
								discoveredDeviceList.add(tempResult);
							}
						}
						// Each time the model is replaced, the saved index is restored; new
						// devices are only appended, so the index still points at the same device.
						int idx = scanResultList.getSelectedIndex();
						scanResultList.setModel(getListModel());
						scanResultList.setSelectedIndex(idx);
	
						showPanel(SCAN_SUCCESS_PANEL);
					}
				}
			});
		}
	}
	
	/**
	 * Returns the first non-loopback, non-link-local, site-local address in interface enumeration
	 * order (for IPv4, the 10/8, 172.16/12 and 192.168/16 ranges), or null when none exists or the
	 * interfaces cannot be read.
	 */
	private String getLocalServerIp() {
		String localServerIp = null;
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			if(networkInterfaces != null) {
				while(networkInterfaces.hasMoreElements()) {
					NetworkInterface networkInterface = networkInterfaces.nextElement();
					Enumeration<InetAddress> ipAddrs = networkInterface.getInetAddresses();
					while(ipAddrs.hasMoreElements()) {
						InetAddress inetAddress = ipAddrs.nextElement();
						if(!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
							// If the host has more than one site local address
							// then choose the first one of them
							if(inetAddress.isSiteLocalAddress()) {
								localServerIp = inetAddress.getHostAddress().toString();
								return localServerIp;
							}
						}
					}
				}
			}
		} catch(SocketException sEx) {
			return null;
		}
		
		return localServerIp;
	}

	// The UPnP scanning happens here
	void performScan() {
		// Runs on the caller's thread, which is the main thread at start-up and the event thread
		// on a rescan.
		showPanel(INIT_PANEL);
		// The first scan is for 500ms
		scan_period = SCAN_PERIOD_1;

		scanThread = new Thread(new Runnable() {
			public void run() {
				boolean periodChanged = false;
				final int SLEEP_SLOT = 20;
				long scanStart = System.currentTimeMillis();
				// The whole scan stops 60 seconds after it starts, given the default
				// timeout_seconds.
				long end = scanStart + timeout_seconds * 1000;
				long now;
				scan_period = SCAN_PERIOD_1;
				while(true) {
					long startTime = System.currentTimeMillis();
					DiscoveryResponse[] responses = doUpnpScan();
					scanCompleted(responses);
					now = System.currentTimeMillis();
					// The auto-open check starts after three seconds, so devices that answer late
					// still have a chance to appear before one is picked.
					if (now >= (scanStart + (1000 * one_network_timeout))) {
						// Exactly one device opens it at once; more or none switches to the slower
						// period a single time.
						if(discoveredDevices.size() == 1) {
							// If only one device discovered select and open it in browser
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									setCursor(Cursor.getDefaultCursor());
									deviceSelected(true);
								}
							});
							// The empty-check below still runs but finds one device, and the
							// selection worker joins this thread.
							break;
						} else {
							if(!periodChanged) {
								periodChanged = true;
								scan_period = SCAN_PERIOD_2;
							}
						}
					}
					long endTime = System.currentTimeMillis();
					
					// Leftover period time is rounded to the nearest 20 ms slot: a 500 ms period
					// after a 130 ms scan gives (500+10-130)/20 = 19 slots; a scan longer than the
					// period gives no sleep.
					int delay = (scan_period + SLEEP_SLOT / 2 - (int) (endTime - startTime)) / SLEEP_SLOT;
					for (int i = 0; i < delay; i++) {
						// Polling in 20 ms slots lets a selection stop the scan within about one
						// slot.
						if (exitScanThread) {
							System.out.println ("exitScanThread#1");
							break;
						}
						try {
							Thread.sleep (SLEEP_SLOT);
						} catch (InterruptedException ex) {
							ex.printStackTrace ();
						}
					}
					if (exitScanThread) {
						System.out.println ("exitScanThread#2");
						break;
					}

					now = System.currentTimeMillis ();
					if (end <= now) {
						break;
					}
				}
				// The failed card is shown only when the scan ended with no accepted device.
				if (discoveredDevices.isEmpty()) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							setCursor(Cursor.getDefaultCursor());
							showPanel(SCAN_FAILED_PANEL);
						}
					});
				}
				System.out.println("Scan thread exiting");
			}
		});

		scanThread.start();
	}

	/**
	 * DISPOSE_ON_CLOSE routes a window close here too, so every way of closing releases the sender
	 * and exits the process.
	 */
	public void dispose() {
		if(mc != null) {
			mc.cleanUp();
			mc = null;
		}
		super.dispose();
		System.exit(0);
	}

	/**
	 * Each call builds a fresh model over the live list, showing rows as "name [url]".
	 */
	private ListModel getListModel() {
		return new AbstractListModel() {
			public int getSize() {
				return discoveredDeviceList.size();
			}

			public Object getElementAt(int index) {
				return discoveredDeviceList.get(index).getFriendlyName() + " ["
						+ discoveredDeviceList.get(index).getPresentationURL()
						+ "]";
			}
		};
	}

	protected void finalize() throws Throwable
	{
		super.finalize ();
	}

	public static void main(String[] args) throws Exception {
		
		checkIcon();

		// Exit unless the jnlpx.offline property is set.
		if (!Boolean.getBoolean("jnlpx.offline")) {
			System.exit(0);
		}

		final Main main = new Main();
		
		// invokeAndWait makes the frame visible before the scan starts its first card change.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				
				main.setVisible(true);
			}
		});
		main.performScan();
	}
	
	// Checks whether the Service Discovery Shortcut is present.
	// If not present, it will ask user to Create the shortcut
	public static void checkIcon() {
		// Asks the JNLP integration service for a desktop shortcut (not a menu entry) when none
		// exists, and returns quietly if the service is absent.
		IntegrationService is = null;

		try {
			is = (IntegrationService) ServiceManager
					.lookup("javax.jnlp.IntegrationService");
		} catch (UnavailableServiceException ue) {
			System.err
					.println("IntegrationService not available, cannot check icon");
			return;
		}

		if (!is.hasDesktopShortcut()) {
			is.requestShortcut(true, false, null);
		}
	}
}
