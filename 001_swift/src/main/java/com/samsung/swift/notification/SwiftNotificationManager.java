/*
 * Singleton wrapping the system NotificationManager. It gives each SwiftNotification a stable id
 * on its first show, so later shows update the same entry and cancel removes it.
 */
package com.samsung.swift.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.samsung.swift.Swift;

public class SwiftNotificationManager {
	private static SwiftNotificationManager instance;

	private NotificationManager notificationManager;

	/**
	 * Ids start at 0, increase by one for each new notification and are never reused.
	 */
	private int nextId = 0;

	private synchronized int nextId() {
		return this.nextId++;
	}

	public static synchronized SwiftNotificationManager instance() {
		if (instance == null) {
			instance = new SwiftNotificationManager();
		}
		return instance;
	}

	private SwiftNotificationManager() {
		this.notificationManager = (NotificationManager) Swift.getApplicationContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public synchronized void show(final SwiftNotification notification) {
		// If an ID is set use it, else generate a new one.
		int id = notification.getId();
		if (id == SwiftNotification.NULL_ID) {
			id = this.nextId();
		}
		this.notificationManager.notify(id, notification);
		// Stored after posting, so a second show of the same object keeps, for example, id 0
		// instead of taking 1.
		notification.setId(id);
	}

	/**
	 * Cancels by the stored id; an object that was never shown still holds NULL_ID.
	 */
	public synchronized void cancel(final SwiftNotification notification) {
		this.notificationManager.cancel(notification.getId());
	}

}
