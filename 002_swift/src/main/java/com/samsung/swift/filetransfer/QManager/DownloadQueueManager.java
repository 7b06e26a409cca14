/*
 * Downloads queued files over HTTP into a temporary file and then moves it onto the requested
 * destination, as the download-side hooks of the queue manager's transfer cycle. doPreTransfer
 * checks the destination and creates empty destination and temporary files. doTransfer starts a
 * ThreadedDownloader on a background thread and, on each call, reads the flags that thread sets on
 * the shared TransferEntity to decide whether to retry, stop or report progress. doPostTransfer
 * swaps the temporary file into place. doRemove and cleanup join the downloader thread before the
 * field is cleared or files are deleted.
 */
package com.samsung.swift.filetransfer.QManager;

import com.samsung.swift.filetransfer.gui.NotificationEmitterIF;
import com.samsung.swift.filetransfer.gui.js.ProgressData;
import com.samsung.swift.filetransfer.network.ConnectionFailureException;
import com.samsung.swift.filetransfer.network.HttpGetRequestResponseIF;
import com.samsung.swift.filetransfer.network.NetworkHelper;
import com.samsung.swift.filetransfer.util.ApplicationDefs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DownloadQueueManager extends QManager {
	/**
	 * Holds the one running downloader; while it is non-null, doTransfer does not start another
	 * thread, and cleanup resets it to null after joining.
	 */
	ThreadedDownloader threadedDownloader = null;

	/**
	 * Constructor: - Passes the notification emitter to the parent's
	 * constructor
	 * 
	 * @param neif
	 *            notification emitter
	 */
	public DownloadQueueManager(NotificationEmitterIF neif) {
		super(neif);
	}

	@Override
	protected void doSessionCleanup() {
		// Closes the downloader's file and aborts its request without joining, so a read blocked
		// in run can end.
		if (threadedDownloader != null) {
			threadedDownloader.cleanup();
		}
	}

	@Override
	protected int getMessageSource() {
		return 1;
	}

	/**
	 * Returns true only when the destination file does not exist yet; otherwise it flags the
	 * entity with a halted, destination-exists error and returns false.
	 */
	protected boolean preTransferCheckDestination(TransferEntity currentEntity) {
		if (this.log.isInfoEnabled()) {
			this.log.info("preTransferCheckDestination(): Starting ...");
		}

		boolean bSuccess = false;
		int state = currentEntity.getState();
		File df = new File(currentEntity.getDestination());

		// Destination file not exists? we're good
		if (!df.exists()) {
			bSuccess = true;
		} else {
			// File already exists and overwrite was not requested
			currentEntity
					.setMsgType(ProgressData.MSG_TYPE_ERROR);
			currentEntity
					.setErrorCode(ProgressData.ERROR_CODE_DESTINATION_EXISTS);
			currentEntity
					.setState(state | TransferEntity.STATE_HALTED);
		}
		return bSuccess;
	}

	// Truncate the destination file
	// Helper method of doPreTransfer
	//
	private void createEmptyFile(String filePath) throws IOException {

		// Delete file first, then recreate
		File f = new File(filePath);

		// Deleting and recreating the file leaves it at zero length whether or not it existed
		// before.
		if (f.exists()) {
			f.delete();
		}

		// Finally create file
		f.createNewFile();
	}

	// Make sure there is a place for the data to reside
	// Helper method of doPreTransfer
	//
	protected boolean preTransferCreateDestinationFiles(
			TransferEntity currentEntity) {
		if (this.log.isInfoEnabled()) {
			this.log.info("preTransferCreateEmptyDestination(): Starting ...");
		}

		boolean success = false;

		int state = currentEntity.getState();

		String datafilePath = null;

		try {
			// Create destination file
			datafilePath = currentEntity.getDestination();
			// The destination is created empty here and deleted again in doPostTransfer; the data
			// itself goes to the temporary file.
			createEmptyFile(datafilePath);

			// Create temporary destination file
			datafilePath = currentEntity.getTmpDestination();
			// A failure on either file lands in the catch below, which logs whichever path was
			// being handled at the time.
			createEmptyFile(datafilePath);
			success = true;

		} catch (Exception e) {
			if (this.log.isWarnEnabled()) {
				this.log.warn("Unexpected error truncating file "
						+ datafilePath, e);
			}

			currentEntity
					.setMsgType(ProgressData.MSG_TYPE_ERROR);
			currentEntity
					.setErrorCode(ProgressData.ERROR_CODE_OTHER);
			// The halted bit is ORed into the state read before the try, so other flags already
			// set are kept.
			currentEntity.setState(state
					| TransferEntity.STATE_HALTED);
		}

		return success;
	}

	@Override
	protected boolean doPreTransfer(TransferEntity currentEntity) {
		if (this.log.isInfoEnabled()) {
			this.log.info("doPreTransfer(): Starting ...");
		}

		boolean bSuccess = false;

		// Only proceed if no failure is flagged yet
		if ((currentEntity.getState() & TransferEntity.STATE_HALTED) == 0) {

			if (this.log.isInfoEnabled()) {
				this.log.info("doPreTransfer(): currentEntity.isOverWrite() = "
						+ currentEntity.isOverWrite());
			}

			// With overwrite set, the existence check is skipped, so an existing destination is
			// truncated rather than reported.
			if (currentEntity.isOverWrite()) {
				if (this.log.isInfoEnabled()) {
					this.log.info("doPreTransfer(): Just go ahead and create the empty destination file");
				}
				bSuccess = preTransferCreateDestinationFiles(currentEntity);
			} else {
				if (this.log.isInfoEnabled()) {
					this.log.info("doPreTransfer(): First check destination file does not exist");
				}

				// If destination file does not exist - create the file
				if (preTransferCheckDestination(currentEntity)) {
					bSuccess = preTransferCreateDestinationFiles(currentEntity);
				}
			}
		}

		// Checked after the work as well, so a halt set by either helper is reported in the same
		// call.
		if ((currentEntity.getState() & TransferEntity.STATE_HALTED) != 0) {
			this.sendErrorNotification(currentEntity);
		}

		return bSuccess;
	}

	@Override
	protected boolean doTransfer(TransferEntity currentEntity) {
		boolean bProceed = true;
		boolean bSuccess = false;
		int result = 0;

		int state = currentEntity.getState();

		/** Start the download in a separate thread */
		if (this.threadedDownloader == null && (state & TransferEntity.STATE_HALTED) == 0) {
			if (this.log.isInfoEnabled()) {
				this.log.info("doTransfer(): Going to create a RandomAccessFileWrapper() and run it in a thread;");
			}

			this.threadedDownloader = new ThreadedDownloader(currentEntity);
			new Thread(this.threadedDownloader, "threadedDownloader").start();
		}

		/** Give the download thread time to run. */
		ApplicationDefs.threadSleep();

		// read again
		state = currentEntity.getState();
		// Check if transfer shall be stopped
		if ((state & TransferEntity.STATE_UNAUTHORIZED) != 0) {
			// Unauthorized returns false with no notification and no join; handling is left to
			// doUnauthorized.
			bProceed = false;
		}

		// Check if any Error occurs
		if (bProceed) {
			if ((state & TransferEntity.STATE_HALTED) != 0) {
				bProceed = false;

				// Check error type
				// Only retry network error.
				if (currentEntity.getErrorCode() == ProgressData.ERROR_CODE_NETWORK) {
					int numberOfTries = this.processNetworkError(currentEntity);

					// The downloader is joined and cleared only for a non-negative try count, and
					// the error is sent only when that count is 1.
					if (numberOfTries >= 0) {
						if (numberOfTries == 1) {

							/**
							 * Send error notification at the first retry only
							 * */
							this.sendErrorNotification(currentEntity);
						}
						this.cleanup();
					}
				} else {
					if (this.log.isInfoEnabled()) {
						this.log.info("doTransfer(): Requires user interaction;");
					}

					// Non-network errors are joined and cleared before the user is notified.
					this.cleanup();

					this.sendErrorNotification(currentEntity);
				}
			}
		}

		if (bProceed) {
			// result is always 0 here; doProgressReport's return decides success.
			bSuccess = this.doProgressReport(currentEntity, result);

			// Monitor for timeouts during the rest of the transfer
			this.needTimeoutMonitor = true;

			if (bSuccess) {
				this.cleanup();
			}
		}

		return bSuccess;
	}

	/**
	 * Blocks until the downloader thread ends, then drops it so the next doTransfer can start a
	 * new one.
	 */
	protected void cleanup() {
		if (this.threadedDownloader != null) {

			try {
				this.threadedDownloader.join();
			} catch (Exception e) {
			}

			this.threadedDownloader = null;
		}
	}

	@Override
	protected boolean doPostTransfer(TransferEntity currentEntity) {
		if (this.log.isInfoEnabled()) {
			this.log.info("doPostTransfer(): Starting ...");
		}

		try {

			File destFile = new File(currentEntity.getDestination());
			// Deletes the empty destination created in doPreTransfer so the temporary file can be
			// renamed onto that path.
			destFile.delete();

			File tmpDestFile = new File(currentEntity.getTmpDestination());
			tmpDestFile.renameTo(destFile);
		} catch (Exception e) {
			if (this.log.isInfoEnabled()) {
				this.log.info("Failed to rename file " + currentEntity.getTmpDestination()
						+ " to " + currentEntity.getDestination(), e);
			}
		}
		// Returns true even when the delete or rename fails; such failures are only logged.
		return true;
	}

	@Override
	protected boolean doRemove(TransferEntity currentEntity) {
		if (this.log.isInfoEnabled()) {
			this.log.info("doRemove(): Starting ...");
		}

		boolean bSuccess = true;
		// Joins the downloader first, so the files below are not deleted while the thread still
		// has the temporary file open.
		this.cleanup();

		int state = currentEntity.getState();

		try {
			// Remove the local files only when a state flag in the 0xf00 range is set
			if ((state & 0xf00) != 0) {
				File tmpDestFile = new File(currentEntity.getTmpDestination());
				tmpDestFile.delete();

				File destFile = new File(currentEntity.getDestination());
				destFile.delete();
			}
		} catch (Exception e) {
			if (this.log.isInfoEnabled()) {
				this.log.info(
						"Error in attempting to remove local files "
								+ currentEntity.getTmpDestination() + " and "
								+ currentEntity.getDestination(), e);
			}
		}
		// Always returns true, even when deleting a file throws.
		return bSuccess;
	}

	@Override
	protected void doUnauthorized(TransferEntity currentEntity) {
		// A 401 answer leads here, which stops the downloader and deletes the local files, subject
		// to the state mask in doRemove.
		this.doRemove(currentEntity);
	}

	/**
	 * Runs one HTTP GET on its own thread and streams the body into the temporary file, talking to
	 * the manager only through flags on the shared TransferEntity.
	 */
	class ThreadedDownloader implements Runnable {
		TransferEntity _transferEntity;
		volatile boolean done = false;
		Thread myThread;
		HttpGetRequestResponseIF httpGetRequestResponse = null;
		RandomAccessFile destFile = null;
		/**
		 * The buffer is 4096 bytes, the same amount run steps back when resuming.
		 */
		byte[] readBuffer = new byte[4096];

		ThreadedDownloader(TransferEntity transferEntity) {
			_transferEntity = transferEntity;
		}

		/**
		 * myThread is set only inside run, so a join made before run has started returns at once.
		 */
		public void join() {
			try {
				if (myThread != null) {
					myThread.join();
				}
			} catch (Exception ex) {
			}
		}

		protected void cleanup() {
			if (destFile != null) {
				try {
					// Closing the file and setting it to null makes the next write in the run loop
					// throw, which the loop's catch turns into a halted, retrying network error.
					destFile.close();
				} catch (Exception e) {
				}

				destFile = null;
			}

			// Abort the http request to unblock streaming
			if (httpGetRequestResponse != null) {
				if (httpGetRequestResponse.getAbortableHttpRequest() != null) {
					httpGetRequestResponse.getAbortableHttpRequest().abort();
					httpGetRequestResponse.setAbortableHttpRequest(null);
				}
				httpGetRequestResponse = null;
			}
		}

		/**
		 * The start point becomes bytesProcessed, which run later uses both for the ranged request
		 * and for the seek.
		 */
		private void setStartPoint(long startPoint) {
			_transferEntity.setBytesProcessed(startPoint);
		}

		public void run() {

			/** Keep reference to our thread so it can be joined */
			myThread = Thread.currentThread();

			if (DownloadQueueManager.this.log.isInfoEnabled()) {
				DownloadQueueManager.this.log.info("run(): Started ...");
			}

			boolean okToWrite = true;

			try {
				// Initialize the start point
				File oldFile = new File(_transferEntity.getTmpDestination());
				long startPoint = 0L;
				// Resumes only when the temporary file is larger than RESUME_THRESHOLD, stepping
				// back 4096 bytes; for a 50000-byte file, startPoint is 45904 and those last 4096
				// bytes are downloaded again and overwritten.
				if (oldFile.length() > ApplicationDefs.RESUME_THRESHOLD) {
					startPoint = oldFile.length() - 4096;
				}
				setStartPoint(startPoint);

				// See if downloading is allowed
				httpGetRequestResponse = NetworkHelper.getInstance().doHttpGet(
						_transferEntity.getSource(),
						startPoint == 0 ? -1 : _transferEntity.getBytesProcessed(),
						startPoint == 0 ? -1 : _transferEntity.getSize());

				if (httpGetRequestResponse == null) {
					_transferEntity.setState(_transferEntity
							.getState()
							| TransferEntity.STATE_HALTED);

					_transferEntity
							.setMsgType(ProgressData.MSG_TYPE_ERROR);
					_transferEntity
							.setErrorCode(ProgressData.ERROR_CODE_OTHER);

					okToWrite = false;
				} else if (httpGetRequestResponse.getHttpCode() == 401) {
					_transferEntity
							.setState(_transferEntity.getState()
									| TransferEntity.STATE_UNAUTHORIZED);

					okToWrite = false;
				}
			} catch (ConnectionFailureException e) {
				// A connection failure marks halted plus retry with a network error code, the one
				// case doTransfer sends to processNetworkError.
				_transferEntity
						.setMsgType(ProgressData.MSG_TYPE_ERROR);
				_transferEntity
						.setErrorCode(ProgressData.ERROR_CODE_NETWORK);
				_transferEntity
						.setState(_transferEntity.getState()
								| TransferEntity.STATE_HALTED
								| TransferEntity.STATE_RETRY);

				okToWrite = false;
			}

			if (okToWrite) {
				try {
					/** Open the temporary file and seek to the resume point */
					destFile = new RandomAccessFile(_transferEntity.getTmpDestination(), "rw");
					// Seeks to bytesProcessed, so a resumed write starts exactly where the ranged
					// request starts.
					destFile.seek(_transferEntity.getBytesProcessed());

					int noOfBytesRead = -1;
					if (_transferEntity.getSize() > 0) {
						DownloadQueueManager.this.needTimeoutMonitor = true;

						/** Continue loop while there is data to download */
						while ((_transferEntity.getState() & TransferEntity.STATE_REMOVING) == 0) {
							try {
								noOfBytesRead = this.httpGetRequestResponse.getInputStream().read(readBuffer);
								if (noOfBytesRead == -1) {
									//
									// End of stream reached
									//
									if (destFile.length() == _transferEntity.getSize()) {
										_transferEntity.completed = true;
										this.httpGetRequestResponse.setAbortableHttpRequest(null);
									} else {
										throw new Exception(
												"End of inputStream reached and we have less data than expected - must be network error");
									}
									break;
								}
								if (noOfBytesRead > 0) {
									// Write the data to the file
									destFile.write(readBuffer, 0, noOfBytesRead);
									// Counts bytes after each write, so bytesProcessed follows
									// what is in the file and feeds progress reports.
									_transferEntity.updateBytesProcessed(noOfBytesRead);
								}
							} catch (Exception ex) {
								_transferEntity
										.setMsgType(ProgressData.MSG_TYPE_ERROR);
								_transferEntity
										.setErrorCode(ProgressData.ERROR_CODE_NETWORK);
								_transferEntity
										.setState(_transferEntity
												.getState()
												| TransferEntity.STATE_HALTED
												| TransferEntity.STATE_RETRY);

								// Network error -- Try to recover.
								break;
							}
						}
					} else {

						/** Empty file; Mark as complete */
						_transferEntity.completed = true;
						// A size of zero or less is treated as complete without reading the
						// response body.
						this.httpGetRequestResponse.setAbortableHttpRequest(null);
					}

				} catch (Exception ex) {
					if (DownloadQueueManager.this.log.isInfoEnabled()) {
						DownloadQueueManager.this.log.info(
								"run(): Error opening file " + _transferEntity.getTmpDestination() +
										" for writing", ex);
					}

					/**
					 * Could not write to file for some reason, set error code appropriately
					 */
					_transferEntity
							.setMsgType(ProgressData.MSG_TYPE_ERROR);
					_transferEntity
							.setErrorCode(ProgressData.ERROR_CODE_OTHER);
					_transferEntity
							.setState(_transferEntity.getState()
									| TransferEntity.STATE_HALTED);
				}

				// Runs after every path that opened the request, closing the file and aborting the
				// request whether the download finished or failed.
				this.cleanup();
			}

			if (DownloadQueueManager.this.log.isInfoEnabled()) {
				DownloadQueueManager.this.log.info("run(): ... Ended");
			}
		}
	}
}
