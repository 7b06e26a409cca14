/*
 * One-method contract through which each ProgressData update is passed to its implementer.
 */
package com.samsung.swift.filetransfer.gui;

import com.samsung.swift.filetransfer.gui.js.ProgressData;

/**
 * Receives progress notifications.
 */

public interface NotificationEmitterIF {
	public void addNotification(ProgressData data);
}
