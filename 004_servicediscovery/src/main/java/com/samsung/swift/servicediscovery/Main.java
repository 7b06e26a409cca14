/*
 * Runs a Swing window that searches the local network for devices answering a multicast discovery
 * request, then opens the chosen device's presentation URL and exits. main starts a background
 * scan thread that repeatedly calls doUpnpScan and hands each batch to scanCompleted, which merges
 * it into shared collections on the event thread and refreshes the list. A CardLayout switches
 * between a scanning card, a failure card and a result list. Connecting hides the window, signals
 * the scan thread through a volatile flag, opens the document, waits for the scan thread to finish
 * and ends the process.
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
import java.awt.event.MouseEvent;
import java.util.ArrayList;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class Main extends javax.swing.JFrame {
    /**
     * Milliseconds between scans: the short period is used for the first few seconds, the long one
     * after that.
     */
    public static final int SCAN_PERIOD_1 = 500;
    public static final int SCAN_PERIOD_2 = 1500;

    /**
     * Card names, used both to register the panels with the CardLayout and to pick the title in
     * showPanel.
     */
    private static String INIT_PANEL = "initPanel";
    private static String SCAN_FAILED_PANEL = "scanFailedPanel";
    private static String SCAN_SUCCESS_PANEL = "scanSuccessPanel";

    private static Insets defaultInsets = new Insets(3, 20, 3, 20);
    private MulticastSender mc = null;
    String[] multiCastInterfaces;
    /**
     * Used to drop repeats by DiscoveryResponse equality, while discoveredDeviceList keeps
     * discovery order so its indexes match the JList rows; both are filled only through
     * scanCompleted on the event thread.
     */
    private Set<DiscoveryResponse> discoveredDevices = new HashSet<DiscoveryResponse>();
    private List<DiscoveryResponse> discoveredDeviceList = new ArrayList<DiscoveryResponse>();
    private int scan_period = SCAN_PERIOD_1; // ms.
    /**
     * Whole scan duration in seconds; one_network_timeout is the number of seconds after which a
     * single result is opened automatically.
     */
    private int timeout_seconds = 60;
    private int one_network_timeout = 3;
    /**
     * Volatile because the connect thread writes it while the scan thread polls it between sleep
     * slices.
     */
    private volatile boolean exitScanThread = false;
    private Thread scanThread;
    private JButton failedCancel;
    private JTextPane failedMessage;
    private JButton failedScanAgain;
    private JPanel initPanel;
    private JLabel initScanMessage;
    private JScrollPane jScrollPane1;
    private JPanel scanFailedPanel;
    private JList scanResultList;
    private JPanel scanSuccessPanel;
    private JLabel selectDeviceMessage;
    private JButton successCancel;
    private JButton successConnect;

    private void initComponents() {// GEN-BEGIN:initComponents
	initPanel = new JPanel();
	initScanMessage = new JLabel();
	scanSuccessPanel = new JPanel();
	selectDeviceMessage = new JLabel();
	jScrollPane1 = new JScrollPane();
	scanResultList = new JList();
	successConnect = new JButton();
	successCancel = new JButton();
	scanFailedPanel = new JPanel();
	// The failure text comes prebuilt as a styled document rather than being set later.
	failedMessage = new JTextPane(Utils.getStyledString("Failed.Message"));
	failedScanAgain = new JButton();
	failedCancel = new JButton();

	initPanel.setBorder(null);

	initPanel.setLayout(new GridBagLayout());

	initScanMessage.setFont(new Font("Dialog", 0, 12)); // NOI18N
	initScanMessage.setText(Utils.getResourceString("Init.Scanning"));
	initPanel.add(initScanMessage, new GridBagConstraints());

	scanSuccessPanel.setBorder(null);
	scanSuccessPanel.setLayout(new GridBagLayout());

	selectDeviceMessage.setText(Utils.getResourceString("Success.ChooseDeviceLabel"));
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridwidth = 3;
	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new Insets(6, 0, 6, 0);
	scanSuccessPanel.add(selectDeviceMessage, gridBagConstraints);

	scanResultList.setModel(getListModel());
	scanResultList.addMouseListener(new java.awt.event.MouseAdapter() {
	    public void mouseClicked(MouseEvent evt) {
		scanResultListMouseClicked(evt);
	    }
	});
	scanResultList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent evt) {
		scanResultListValueChanged(evt);
	    }
	});
	jScrollPane1.setViewportView(scanResultList);

	GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
	gridBagConstraints_1.gridx = 0;
	gridBagConstraints_1.gridy = 1;
	gridBagConstraints_1.gridwidth = 3;
	gridBagConstraints_1.fill = GridBagConstraints.BOTH;
	gridBagConstraints_1.weightx = 1.0;
	gridBagConstraints_1.weighty = 1.0;
	gridBagConstraints_1.insets = new Insets(5, 0, 10, 0);
	scanSuccessPanel.add(jScrollPane1, gridBagConstraints_1);

	successConnect.setText(Utils.getResourceString("Connect"));
	// Stays disabled until scanResultListValueChanged sees a selection.
	successConnect.setEnabled(false);
	successConnect.setMargin(defaultInsets);
	successConnect.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		successConnectActionPerformed(evt);
	    }
	});
	// Connect and Cancel go in row 2 at columns 0 and 2, below the list that spans all three
	// columns.
	GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
	gridBagConstraints_2.gridx = 0;
	gridBagConstraints_2.gridy = 2;
	gridBagConstraints_2.weightx = 0.75;
	scanSuccessPanel.add(successConnect, gridBagConstraints_2);

	successCancel.setText(Utils.getResourceString("Cancel"));
	successCancel.setMargin(defaultInsets);
	successCancel.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		successCancelActionPerformed(evt);
	    }
	});
	GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
	gridBagConstraints_3.gridx = 2;
	gridBagConstraints_3.gridy = 2;
	gridBagConstraints_3.weightx = 0.75;
	scanSuccessPanel.add(successCancel, gridBagConstraints_3);

	scanFailedPanel.setBorder(null);
	scanFailedPanel.setLayout(new GridBagLayout());

	failedMessage.setBackground(getBackground());
	failedMessage.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	failedMessage.setEditable(false);
	failedMessage.setFocusable(false);
	GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
	gridBagConstraints_4.gridwidth = 2;
	gridBagConstraints_4.fill = GridBagConstraints.BOTH;
	gridBagConstraints_4.weightx = 1.0;
	gridBagConstraints_4.weighty = 0.75;
	gridBagConstraints_4.insets = new Insets(30, 10, 30, 10);
	scanFailedPanel.add(failedMessage, gridBagConstraints_4);

	failedScanAgain.setText(Utils.getResourceString("ScanAgain"));
	failedScanAgain.setMargin(defaultInsets);
	failedScanAgain.setPreferredSize(new Dimension(100, 23));
	failedScanAgain.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		failedScanAgainActionPerformed(evt);
	    }
	});
	GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
	gridBagConstraints_5.gridx = 0;
	gridBagConstraints_5.gridy = 1;
	gridBagConstraints_5.anchor = GridBagConstraints.SOUTH;
	gridBagConstraints_5.weightx = 0.75;
	scanFailedPanel.add(failedScanAgain, gridBagConstraints_5);

	failedCancel.setText(Utils.getResourceString("Cancel"));
	failedCancel.setMargin(defaultInsets);
	failedCancel.setPreferredSize(new Dimension(100, 23));
	failedCancel.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		failedCancelActionPerformed(evt);
	    }
	});
	GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
	gridBagConstraints_6.gridx = 1;
	gridBagConstraints_6.gridy = 1;
	gridBagConstraints_6.anchor = GridBagConstraints.SOUTH;
	gridBagConstraints_6.weightx = 0.75;
	scanFailedPanel.add(failedCancel, gridBagConstraints_6);

	this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	this.setTitle(Utils.getResourceString("Init.Title"));
	// The wait cursor stays until scanCompleted receives its first non-empty batch.
	this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	getContentPane().setLayout(new CardLayout(10, 10));
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	// Centres a fixed 461 by 220 window; for a 1920 by 1080 screen the origin is (729, 430).
	this.setBounds((screenSize.width - 461) / 2, (screenSize.height - 220) / 2, 461, 220);

    } // GEN-END:initComponents

    public Main() {
	initComponents();
	CardLayout c = (CardLayout) getContentPane().getLayout();
	// JFrame.add with a name places each panel in the content pane as a CardLayout card under that
	// name; the first card added, the scanning panel, is the one shown first.
	add(INIT_PANEL, initPanel);
	add(SCAN_FAILED_PANEL, scanFailedPanel);
	add(SCAN_SUCCESS_PANEL, scanSuccessPanel);
        this.setResizable(false);
    }

    /**
     * An unrecognised name returns early, leaving both the title and the visible card unchanged.
     */
    private void showPanel(String panelName) {
	if (panelName.equals(INIT_PANEL)) {
	    setTitle(Utils.getResourceString("Init.Title"));
	} else if (panelName.equals(SCAN_FAILED_PANEL)) {
	    setTitle(Utils.getResourceString("Failed.Title"));
	} else if (panelName.equals(SCAN_SUCCESS_PANEL)) {
	    setTitle(Utils.getResourceString("Success.Title"));
	} else {
	    return;
	}
	CardLayout c = (CardLayout) getContentPane().getLayout();
	c.show(getContentPane(), panelName);
    }

    private void failedScanAgainActionPerformed(ActionEvent evt) {// GEN-
	// FIRST:event_failedScanAgainActionPerformed
	showPanel(INIT_PANEL);
	this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	// Starts a new scan thread; devices found earlier remain in the collections and the list.
	performScan();
    }// GEN-LAST:event_failedScanAgainActionPerformed

    private void failedCancelActionPerformed(ActionEvent evt) {// GEN-
	// FIRST:event_failedCancelActionPerformed
	System.exit(0);
    }// GEN-LAST:event_failedCancelActionPerformed

    private void successCancelActionPerformed(ActionEvent evt) {// GEN-
	// FIRST:event_successCancelActionPerformed
	System.exit(0);
    }// GEN-LAST:event_successCancelActionPerformed

    private void successConnectActionPerformed(ActionEvent evt) {// GEN-
	// FIRST:event_successConnectActionPerformed
	showPage(false);
    }// GEN-LAST:event_successConnectActionPerformed

    /**
     * A double-click opens the selected row, the same path as the Connect button.
     */
    private void scanResultListMouseClicked(MouseEvent evt) {// GEN-FIRST:event_scanResultListMouseClicked
	if (evt.getClickCount() > 1) {
	    showPage(false);
	}
    }// GEN-LAST:event_scanResultListMouseClicked

    private void scanResultListValueChanged(ListSelectionEvent evt) {// GEN-
	// FIRST:event_scanResultListValueChanged
	if (evt.getValueIsAdjusting()) {
	    return;
	}
	JList list = (JList) evt.getSource();
	successConnect.setEnabled(list.getSelectedIndex() != -1);
    }// GEN-LAST:event_scanResultListValueChanged

    /**
     * Wraps text in a fresh document whose default style is centre-aligned.
     */
    private StyledDocument getCenteredStyle(final String text) {

	// Create the styled document
	final StyleContext sc = new StyleContext();
	final StyledDocument doc = new DefaultStyledDocument(sc);

	// Get the default style
	Style style = sc.getStyle(StyleContext.DEFAULT_STYLE);

	// Set the alignment
	StyleConstants.setAlignment(style, StyleConstants.ALIGN_CENTER);

	// Insert the string, centred
	try {
	    doc.insertString(doc.getLength(), text, style);
	} catch (BadLocationException ex) {
	    System.err.println("Oops");
	}

	return doc;
    }

    /**
     * Performs one discovery round and returns the parsed replies, or null when nothing usable
     * came back or any exception was thrown.
     */
    private DiscoveryResponse[] doUpnpScan() {
	DiscoveryResponse[] ret = null;
	try {
	    // The sender is created and initialised once, then reused on every later round until
	    // dispose releases it.
	    if (mc == null) {
		mc = new MulticastSender();
		mc.init();
	    }
	    String[] reps = mc.send();
	    // A local sorted set, not the field of the same name: it orders this round's replies by
	    // natural ordering and merges duplicates within the round only.
	    TreeSet discoveredDevices = new TreeSet();
	    if (reps != null) {
		for (int i = 0; i < reps.length; i++) {
		    if (reps[i] == null)
			continue;
		    // Replies that cannot be turned into a description come back as null and are skipped.
		    DiscoveryResponse srvd = Utils.getServiceDescription(reps[i]);
		    if (srvd != null) {
			discoveredDevices.add(srvd);
		    }
		}
	    }
	    if (!discoveredDevices.isEmpty()) {
		ret = (DiscoveryResponse[]) discoveredDevices
			.toArray(new DiscoveryResponse[0]);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return ret;
    }

    /**
     * Opens one discovered device: the first one when isFirstDevice is true, otherwise the list
     * selection, and does nothing if there are no devices or no selection.
     */
    private void showPage(boolean isFirstDevice) {
	if (discoveredDeviceList.isEmpty()) {
	    return;
	}
	int chosen = 0;
	if (isFirstDevice == false) {
	    chosen = scanResultList.getSelectedIndex();
	}
	if (chosen != -1) {
	    final int i = chosen;
	    System.out.println("Going to document: " + discoveredDeviceList.get(i).getPresentationURL());
	    // The visibility check makes a second request, such as a double-click followed by Connect,
	    // a no-op, because the first request already hid the window.
	    if (isVisible()) {
		setVisible(false);
		(new Thread(new Runnable() {
		    public void run() {
			try {
			    System.out.println("Waiting for scanThread to end");
			    // Setting the flag first lets the scan loop stop within about one 20 ms slice, so
			    // the join below does not wait for the rest of the 60 second scan.
			    exitScanThread = true;
			    System.out.println("calling showDocument");
			    Utils.showDocument(discoveredDeviceList.get(i).getPresentationURL());
			    System.out.println("showDocument returned");
			    scanThread.join();
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}
			System.out.println("Thread end");
			System.exit(0);
		    }
		})).start();
	    }
	}
    }

    /**
     * May be called from the scan thread; all changes to the collections, list and panels are
     * posted to the event thread.
     */
    void scanCompleted(DiscoveryResponse[] tempResults) {
	if (tempResults == null || tempResults.length <= 0)
	    return;
	final DiscoveryResponse[] tempResults_ = tempResults;
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		setCursor(Cursor.getDefaultCursor());
		for (int i = 0; i < tempResults_.length; i++) {
		    // add returns false for a device already seen, so each device gets only one row.
		    boolean added = discoveredDevices.add(tempResults_[i]);
		    if (added) {
			System.out
				.println("Discovered device: "
					+ tempResults_[i].getFriendlyName()
					+ " URL: " + tempResults_[i].getPresentationURL());
			discoveredDeviceList.add(tempResults_[i]);
		    }
		    // Installing a new model clears the selection, so the selected index is read first and
		    // restored afterwards to keep the user's choice.
		    int index = scanResultList.getSelectedIndex();
		    scanResultList.setModel(getListModel());
		    scanResultList.setSelectedIndex(index);
		    showPanel(SCAN_SUCCESS_PANEL);
		}
	    }
	});
    }

    /**
     * Each call builds and starts a new thread stored in scanThread, which showPage later joins.
     */
    void performScan() {
	showPanel(INIT_PANEL);
	scan_period = SCAN_PERIOD_1;
	scanThread = new Thread(new Runnable() {
	    public void run() {
		DiscoveryResponse[] tempResults;
		long start_time = System.currentTimeMillis();
		// With a start at time T, scanning continues until T + 60000 ms, and the one-device check
		// starts at T + 3000 ms.
		long finish_time = start_time + 1000 * timeout_seconds;
		long next_network_timeout = start_time + 1000
			* one_network_timeout;
		boolean alreadyScanPeriod2 = false;
		scan_period = SCAN_PERIOD_1;

		int slices = 20;
		do {
		    long scan_endslice = System.currentTimeMillis();
		    tempResults = doUpnpScan();
		    scanCompleted(tempResults);
		    if (System.currentTimeMillis() >= next_network_timeout) {
			// A single device found: connect to it directly
			if (discoveredDevices.size() == 1) {
			    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    showPage(true);
				}
			    });
			    break;
			} else if (!alreadyScanPeriod2) {
			    alreadyScanPeriod2 = true;
			    scan_period = SCAN_PERIOD_2;
			}
		    }
		    // Wait out the rest of the scan period in small slices so an exit request is noticed quickly
		    int time_left_in_timeslice = scan_period + slices / 2
			    - (int) (System.currentTimeMillis() - scan_endslice);
		    int n_time_segments = time_left_in_timeslice / slices;
		    for (int i = 0; i < n_time_segments; i++) {
			if (exitScanThread) {
			    System.out.println("exitScanThread#1");
			    break;
			}
			try {
			    Thread.sleep(slices);
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}
		    }
		    if (exitScanThread) {
			System.out.println("exitScanThread#2");
			break;
		    }
		} while (finish_time > System.currentTimeMillis());

		// The failure card appears only if the scan ends with no device at all; otherwise the
		// result list stays up.
		if (discoveredDevices.isEmpty()) {
		    SwingUtilities.invokeLater(new Runnable() {
			public void run() {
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
     * Releases the multicast sender before the normal frame disposal; clearing the field makes a
     * later scan create a new sender.
     */
    public void dispose() {
	if (mc != null) {
	    mc.cleanUp();
	    mc = null;
	}
	super.dispose();
    }

    /**
     * The model reads discoveredDeviceList on each call and sends no change events, so
     * scanCompleted installs a fresh model to make the list redraw; each row shows the name
     * followed by the URL in brackets.
     */
    private ListModel getListModel() {
	ListModel aListModel = new AbstractListModel() {
	    public int getSize() {
		return discoveredDeviceList.size();
	    }

	    public Object getElementAt(int i) {
		return (discoveredDeviceList.get(i)).getFriendlyName() + " ["
			+ discoveredDeviceList.get(i).getPresentationURL() + "]";
	    }
	};
	return aListModel;
    }

    public static void main(String args[]) throws Exception {
	// The shortcut request runs even when the offline check below then ends the program.
	checkIcon();
	/*
	 * Only run when started offline through JNLP.
	 */
	if (!Boolean.getBoolean("jnlpx.offline")) {
	    System.exit(0);
	}
	final Main main = new Main();
	/* Wait until displayed. */
	EventQueue.invokeAndWait(new Runnable() {
	    public void run() {
		main.setVisible(true);
	    }
	});
	main.performScan();
    }

    public static void checkIcon() {
	/*
	 * Requests a desktop shortcut for this JNLP if none exists.
	 */
	IntegrationService integrationService = null;
	// The lookup fails outside a JNLP launcher, and the method then just reports the problem and
	// returns.
	try {
	    integrationService = (IntegrationService) ServiceManager
		    .lookup("javax.jnlp.IntegrationService");
	} catch (UnavailableServiceException ue) {
	    System.err
		    .println("IntegrationService not available, cannot check icon");
	    return;
	}
	if (!integrationService.hasDesktopShortcut()) {
	    // Requests a desktop shortcut only, with no menu entry and no submenu.
	    integrationService.requestShortcut(true, false, null);
	}

    }
}
