package com.samsung.swift.filetransfer.QManager;

/**
 * Interface defining the methods which can be used by the client
 * to manipulate the data structures of the QManager implementations
 *
 */
public interface QManagerIF
{
	/**
	 * Passing true makes the worker thread leave its loop and causes later add, remove and resume
	 * calls to be ignored.
	 */
	public void setStopping(boolean stopping);

	/**
	 * Returns false when the manager is stopping or the source/destination pair is already queued.
	 */
	public boolean add(String source, String destination, long size, boolean append, String transferToken);

	public void remove(String source, String destination);

	public void resume(String source, String destination, boolean overwrite);

	public void startTransfer();

	public boolean containsSource(String source);

	public boolean containsDestination(String destination);
}
