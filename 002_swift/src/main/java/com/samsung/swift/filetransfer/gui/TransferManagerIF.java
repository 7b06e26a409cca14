/*
 * Declares what a page calls to pick files or a folder, queue, resume, remove and start uploads
 * and downloads, and register the progress callback. In TransferManagerApplet, selectFiles and
 * selectFolder return false while another dialog is open, and the add methods return false when
 * the same URL is already busy in the opposite queue.
 */
package com.samsung.swift.filetransfer.gui;

/**
 * Plain java interface of the transfer manager.
 */
public interface TransferManagerIF {

	public abstract boolean selectFiles(String language, final String windowTitle,
			final String mimetypes, final String okButtonLabel, final String cbSelectFiles,
			final String cbCancel);

	public abstract boolean addUpload(String source, String destination, String length,
			boolean overwrite, String id);

	public abstract void removeUpload(final String source, String destination);

	public abstract void resumeUpload(final String id, final String source,
			final boolean println);
	
	public abstract void startUpload();

	public abstract boolean selectFolder(String language, final String windowTitle,
			final String mimetypes, final String okButtonLabel,
			final String defaultSelectedDir, final String cbSelectFolder, final String cbCancel);

	/**
	 * Length is a decimal string; TransferManagerApplet parses it with Long.parseLong before
	 * queueing.
	 */
	public abstract boolean addDownload(String source, String destination, String length,
			boolean overwrite, String id);

	public abstract void resumeDownload(final String id, final String destination,
			final boolean println);		

	public abstract void removeDownload(final String id, final String destination);
	
	public abstract void startDownload();

	/**
	 * Sets the progress notification method and calls the load callback,
	 * whose result receives the callbacks.
	 */
	public abstract void setNotficationCallback(final String progressNotificationMethod,
			final String onLoadCallback);
}
