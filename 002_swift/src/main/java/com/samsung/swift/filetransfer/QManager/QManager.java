/*
 * Runs a worker thread that takes source/destination transfer items from a queue one at a time and
 * moves each through queued, running, data-complete and completed stages. Each stage calls a
 * subclass hook, and the stage only advances when that hook returns true; otherwise the same hook
 * is called again on the next loop pass. Other threads add, remove or resume items. Remove and
 * resume set flag bits on the current item that override the stage bits. syncLock guards the
 * queue, the lookup maps and the counters, and it is the monitor the worker waits on. add() never
 * notifies it, so a waiting worker is woken by startTransfer, remove, resume or setStopping.
 */
package com.samsung.swift.filetransfer.QManager;

import com.samsung.swift.filetransfer.gui.NotificationEmitterIF;
import com.samsung.swift.filetransfer.gui.js.ProgressData;
import com.samsung.swift.filetransfer.util.ApplicationDefs;
import com.samsung.swift.filetransfer.util.TimeoutMonitor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generic class for listing source destination pairs of data to transfer through the
 * Q data structure and process them transferring the data.
 * Blind to the mechanism of data transfer, the main thread loop
 * manages the state and transition which occur in the following order
 *
 * STATE_QUEUED--->STATE_RUNNING--->STATE_DATA_TXFER_COMPLETE--->STATE_COMPLETED
 *                    |                          |
 *        STATE_REMOVING( Interrupts the above stages       )
 */
public abstract class QManager implements Runnable, QManagerIF
{
	/**
	 * Keyed by the runtime class, so log lines from a subclass carry the subclass name.
	 */
	protected final Log log = LogFactory.getLog(this.getClass());

	/**
	 * Volatile so the run loop sees a stop request from another thread without taking the lock.
	 */
	private volatile boolean stopping = false;

	/**
	 * The item the run loop is working on; null makes the loop pull the next item from the list.
	 * Client threads read it under syncLock to decide whether a remove or resume targets the
	 * running item.
	 */
	private volatile TransferEntity currentEntity;
	/**
	 * Pending items in processing order. run() takes the head off the list but leaves it in the
	 * map until it completes or is removed.
	 */
	private LinkedList<TransferEntity> transferEntityList = new LinkedList<TransferEntity>();
	/**
	 * Keyed by source#destination and used to reject duplicates. It still holds the current item,
	 * so re-adding an in-progress pair is refused.
	 */
	private HashMap<String, TransferEntity> transferEntityMap = new HashMap<String, TransferEntity>();
	/**
	 * Counts how many mapped items share each source, e.g. a#x and a#y give a=2. remove() drops
	 * the key when the count would reach zero.
	 */
	private HashMap<String, Integer> sources = new HashMap<String, Integer>();
	private HashSet<String> destinations = new HashSet<String>();
	protected final Object syncLock = new Object();
	/**
	 * transferAmount sums the sizes of all items accepted this session; amoutTransferred sums
	 * bytes of completed items. Both feed the total-progress percentage and are zeroed when the
	 * queue drains.
	 */
	protected long transferAmount, amoutTransferred;
	/**
	 * requestedTransfers counts accepted adds; currentTransfer is the 1-based position of the item
	 * taken last. Both drop by one when the current item is removed.
	 */
	protected int requestedTransfers, currentTransfer;
	/**
	 * Set after an unauthorized clear-down so the next empty-queue pass skips the all-complete
	 * message once.
	 */
	protected boolean unAuthorised = false;

	NotificationEmitterIF notificationEmitter;
	/**
	 * Timed retries left for network errors; reset to the default whenever a stage advances or a
	 * new item starts.
	 */
	int retryCounter = ApplicationDefs.RETRY_COUNTER_DEFAULT_VALUE;
	/**
	 * True means the next processNetworkError call starts a fresh retry timer.
	 */
	boolean needTimeoutMonitor = true;
	TimeoutMonitor timeoutMonitor = null;


	/**
	 * QManager constructor sets main notification emitter
	 * and logs the thread sleep time.
	 *
	 * @param notificationEmitter
	 */
	public QManager(NotificationEmitterIF notificationEmitter)
	{
		// Every progress, completion and error notification goes out through this emitter.
		this.notificationEmitter = notificationEmitter;
		if(log.isInfoEnabled())
			log.info("THREAD_SLEEP_TIME=20ms");
	}

	//--- state processing methods -----------------------------------------------

	protected abstract boolean doPreTransfer(TransferEntity transferEntity);

	/**
	 * Like the other stage hooks, true means the work is finished. When it returns true for a
	 * removing item, run() adjusts the counters and drops the item. At shutdown it is called once
	 * more for an unfinished item, and its result is ignored.
	 */
	protected abstract boolean doRemove(TransferEntity transferEntity);

	/**
	 *
	 * @param transferEntity
	 * @return
	 */
	protected boolean doResume(TransferEntity transferEntity)
	{
		// The default only restores the full retry count and forces a new timer, so a resumed item
		// starts retrying from scratch. Returning true makes run() clear STATE_RESUMING and keep
		// the stage bits.
		if(log.isInfoEnabled())
			log.info("doResume():" + " Starting ...");

		//reset retry count
		retryCounter = ApplicationDefs.RETRY_COUNTER_DEFAULT_VALUE;
		needTimeoutMonitor = true;
		return true;
	}

	protected abstract boolean doTransfer(TransferEntity transferEntity);

	protected abstract boolean doPostTransfer(TransferEntity transferEntity);

	/**
	 * Stamped as msgSrc on every notification this class builds.
	 */
	protected abstract int getMessageSource();

	/**
	 * Called each time the worker finds the queue empty, after counters are reset and before it
	 * waits.
	 */
	protected abstract void doSessionCleanup();

	/**
	 * Called with syncLock held, after the queue and maps have already been cleared.
	 */
	protected abstract void doUnauthorized(TransferEntity transferEntity);


	/**
	 * @return 1 : require user interaction
	 * 0     : retry transfer
	 * -1    : waiting for the retry timeout to expire
	 */
	int processNetworkError(TransferEntity transferEntity)
	{
		// Never blocks; callers poll it repeatedly. Trace with retryCounter=1: the first call sets
		// STATE_RETRY, starts the timer and returns -1 until it expires. It then decrements to 0,
		// clears RETRY and HALTED and returns 0. The next error sees 0 and returns 1. A start
		// value of N therefore gives N timed retries before user action is needed.
		int state = transferEntity.getState();

		// handle the retry counter
		if(retryCounter == 0)
		{
			//reset state
			transferEntity.setState((state & ~TransferEntity.STATE_RETRY));
			// Restoring the count and timer flag gives the next user-triggered attempt the full
			// set of retries.
			retryCounter = ApplicationDefs.RETRY_COUNTER_DEFAULT_VALUE;
			needTimeoutMonitor = true;
			timeoutMonitor = null;
			if(log.isInfoEnabled())
				log.info("processNetworkError():" + " Network error, used up retry count, require up need user interaction.");
			return 1;
		}else
			transferEntity.setState((state |
						TransferEntity.STATE_RETRY));

		// The timer is created once per waiting period; later calls only poll it.
		if(needTimeoutMonitor)
		{
			needTimeoutMonitor = false;
			timeoutMonitor = new TimeoutMonitor(ApplicationDefs.RETRY_TIMEOUT_VALUE);
			timeoutMonitor.start();
		}
		if(timeoutMonitor.isExpired())
		{
			//reset state
			retryCounter--;
			// Uses the state read at entry, so the RETRY bit set above is also cleared here.
			needTimeoutMonitor = true;
			timeoutMonitor = null;

			// HALTED is cleared too, so the run loop does not go to sleep and retries the current
			// stage.
			transferEntity.setState((state & ~(TransferEntity.STATE_RETRY |
						TransferEntity.STATE_HALTED)));
			if(log.isWarnEnabled())
				log.warn("processNetworkError():" + " Network error, retry count not used, retrying. retryCounter=" + retryCounter);
			return 0;
		}else
		{
			return -1;
		}
	}

	/**
	 * Waits with no timeout until some notifyAll on syncLock. An interrupt is swallowed and just
	 * wakes the caller, which re-checks state. Callers may already hold syncLock, since monitors
	 * are reentrant.
	 */
	protected void sleepWait()
	{
		synchronized (syncLock)
		{
			try
			{
				syncLock.wait();
			} catch (InterruptedException ie)
			{
			}
		}
	}

	/**
	 * The main thread loop, performing each of the stages, using a state flag.
	 */
	public void run()
	{
		if (log.isInfoEnabled())
			log.info( Thread.currentThread().getName()+ "  " + Thread.currentThread() + " starting.");

		// Each pass handles one step for the current item, then loops. The branch order gives
		// unauthorized, halted, resuming and removing precedence over the stage bits.
		while (!isStopping())
		{
			if (currentEntity != null)
			{
				// State is read once per pass; the flag bits in the low byte are tested before the
				// stage bits in 0xff00.
				int state = currentEntity.getState();

				// Clears the whole queue and reports an authorization error for the current item.
				// The flag set here stops the all-complete message on the following drain.
				if((state & TransferEntity.STATE_UNAUTHORIZED) != 0)
				{
					if (log.isInfoEnabled())
						log.info("run(): STATE_UNAUTHORIZED clearing down the queue");

					synchronized (syncLock)
					{
						clearDataStructures();
						doUnauthorized(currentEntity);
						// error message, authorization failure
						currentEntity.setMsgType(ProgressData.MSG_TYPE_ERROR);
						currentEntity.setErrorCode(ProgressData.ERROR_CODE_UNAUTHORIZED);
						sendErrorNotification(currentEntity);
						unAuthorised = true;
						currentEntity = null;
					}

				} else if ((state & 0xff) == TransferEntity.STATE_HALTED)
				{
					// Only the low byte exactly equal to HALTED sleeps. 0x101 sleeps, but 0x103
					// (halted with retry) falls through to the running branch and keeps calling
					// doTransfer.
					if (log.isInfoEnabled())
					{
						log.info("run(): STATE_HALTED going to sleep");
						log.info("run(): current state = " + currentEntity.currentState());
					}
					synchronized (syncLock)
					{
						// Re-checked under the lock, because remove() and resume() clear HALTED
						// and notify under the same lock. A change made between the first read and
						// here is therefore not slept through.
						if ((currentEntity.getState() & 0xff) == TransferEntity.STATE_HALTED)
							sleepWait();
					}
					if (log.isInfoEnabled())
					{
						log.info("run(): Woken up");
						log.info("run(): current state = " + currentEntity.currentState());
					}

				} else if ((state & TransferEntity.STATE_RESUMING) != 0)
				{
					// XOR clears RESUMING because this branch already knows the bit is set; the
					// stage bits are kept, so processing continues at the same stage.
					if (doResume(currentEntity))
					{
						if (log.isInfoEnabled())
							log.info("run():"+ " Leaving STATE_RESUMING");
						currentEntity.setState((state ^ (TransferEntity.STATE_RESUMING)));
					}
				} else if ((state & TransferEntity.STATE_REMOVING) != 0)
				{
					// Counters are adjusted only once doRemove reports done. currentTransfer also
					// drops so the reported position skips the removed item.
					if (doRemove(currentEntity))
					{
						if (log.isInfoEnabled())
							log.info("run(): Leaving STATE_REMOVING");
						synchronized (syncLock)
						{
							transferAmount -= currentEntity.getSize();
							remove(currentEntity);
							currentEntity = null;
							requestedTransfers--;
							currentTransfer--;
							if (log.isInfoEnabled())
								log.info("run(): Item removed");
						}
					}
				} else if ((state & 0xff00) == 0)
				{
					// no processing stage bit set yet: still queued
					if (doPreTransfer(currentEntity))
					{
						// setState replaces the whole word, so any RETRY flag from the last stage
						// is cleared with the move to RUNNING.
						if (log.isInfoEnabled())
							log.info("run(): state changing from STATE_QUEUED to STATE_RUNNING");
						currentEntity.setState(TransferEntity.STATE_RUNNING);
						currentEntity.setTaskCount(-1);
						retryCounter = ApplicationDefs.RETRY_COUNTER_DEFAULT_VALUE;
					}

				} else if ((state & TransferEntity.STATE_RUNNING) != 0)
				{
					// A false return leaves the state unchanged, so doTransfer is called again on
					// the next pass.
					if (doTransfer(currentEntity))
					{
						if (log.isInfoEnabled())
							log.info("run(): State STATE_RUNNING -> STATE_DATA_TXFER_COMPLETE");

						currentEntity.setState(TransferEntity.STATE_DATA_TXFER_COMPLETE);
						currentEntity.setTaskCount(-1);
						 retryCounter = ApplicationDefs.RETRY_COUNTER_DEFAULT_VALUE;
					}

				} else if ((state & TransferEntity.STATE_DATA_TXFER_COMPLETE) != 0)
				{
					// Same pattern as the running stage: the hook is repeated until it returns
					// true.
					if(doPostTransfer(currentEntity))
					{
						if (log.isInfoEnabled())
							log.info("run(): State STATE_DATA_TXFER_COMPLETE -> STATE_COMPLETED");
						currentEntity.setTaskCount(-1);
						currentEntity.setState(TransferEntity.STATE_COMPLETED);
						 retryCounter = ApplicationDefs.RETRY_COUNTER_DEFAULT_VALUE;
					}
				} else if (state == TransferEntity.STATE_COMPLETED )
				{
					// This branch needs the exact STATE_COMPLETED value, with no flag bits set.
					if (log.isInfoEnabled())
						log.info("run(): Transfer completed. Tidying up");
					// clear down entity just transferred
					synchronized (syncLock)
					{
						remove(currentEntity);
					}
					// Reported before amoutTransferred grows, so the item's bytes are counted
					// once. E.g. transferAmount=300, earlier items 100 bytes, this item 200 bytes
					// gives tP=(200+100)/300=100.
					doProgressReport(currentEntity, ProgressData.MSG_TYPE_COMPLETE);
					amoutTransferred += currentEntity.getBytesProcessed();
					currentEntity = null;
					 retryCounter = ApplicationDefs.RETRY_COUNTER_DEFAULT_VALUE;
				}

			} else
			{
				// With nothing queued it pauses briefly, then removeFirst below throws and the
				// empty-queue path runs.
				if (transferEntityList.size() == 0)
					ApplicationDefs.threadSleep();

				synchronized (syncLock)
				{
					try
					{
						//set current entity from queue
						currentEntity = transferEntityList.removeFirst();
						// Makes currentTransfer the 1-based index of this item within the session.
						currentTransfer++;
						currentEntity.setTaskCount(-1);
						 retryCounter = ApplicationDefs.RETRY_COUNTER_DEFAULT_VALUE;
						needTimeoutMonitor = true;
						if (log.isInfoEnabled()) log.info("run(): Got an entry from the queue " + currentEntity.getKey());

					} catch (NoSuchElementException nsee)
					{
						// The all-complete message goes out only if an item was taken this session
						// and no unauthorized clear-down came first. It reports 100 when any bytes
						// were queued and 0 when all sizes summed to zero.
						if((!unAuthorised) &&(currentTransfer >0))
						{
							if(transferAmount != 0)
								// send a progress 100%
								doSendDoneProgress(100, currentTransfer, requestedTransfers);
							else
								// send a progress  0% zero amount transferred
								doSendDoneProgress(0, currentTransfer, requestedTransfers);

						}

						unAuthorised = false;

						// The list is already empty here; this drops the leftover map and set
						// entries before the counters are zeroed.
						clearDataStructures();
						//reset total and count for next invocation
						amoutTransferred = 0;
						transferAmount = 0;
						requestedTransfers = 0;
						currentTransfer = 0;

						doSessionCleanup();
						if (log.isInfoEnabled())
							log.info("run(): " +  Thread.currentThread().getName() + " : Nothing in queue. Going to sleep");
						// wait releases syncLock while sleeping. A later add() alone does not wake
						// the worker; startTransfer or another notifying call must follow it.
						sleepWait();
					}
				}

			}
		}

		// stopping: clean up the entity still in progress
		if (currentEntity != null)
		{
			// Gives the subclass one chance to tidy up the unfinished item; the result is ignored.
			currentEntity.setTaskCount(-1);
			doRemove(currentEntity);
		}

		if (log.isInfoEnabled())
			log.info("run(): " + Thread.currentThread().getName()+ "  " + Thread.currentThread() + " ending.");
	}


	/**
	 * Update the gui with progress information for a transfer entity
	 * @param transferEntity
	 * @param msgType 1 sends a completion message, otherwise a progress message
	 * @return
	 */
	protected boolean doProgressReport(TransferEntity transferEntity, int msgType)
	{
		// fP comes from the item's own bytes over its size, e.g. 250 of 1000 gives 25. Returns the
		// item's public completed flag, which this method does not change.
		ProgressData progressData = transferEntity.createProgressData();

		long bytesProcesseed = transferEntity.getBytesProcessed();

		// calculate file progress
		int fileProgress = (int) (((double) bytesProcesseed /
				transferEntity.getSize()) * 100.0);

		progressData.fP = fileProgress;

		// calculate total progress
		int totalProgress = (int) (
			     ((double)(bytesProcesseed + amoutTransferred) /
				  transferAmount) * 100.0);

		progressData.tP = totalProgress;

		progressData.cT = currentTransfer;

		progressData.rT = requestedTransfers;


		progressData.msgSrc = getMessageSource();
		if( msgType == ProgressData.MSG_TYPE_COMPLETE)
		{
			// MSG_TYPE_COMPLETE
			progressData.msgType = ProgressData.MSG_TYPE_COMPLETE;
			// A completion message is sent whatever the byte count.
			notificationEmitter.addNotification(progressData);
			if (log.isInfoEnabled())
				log.info("doProgressReport(): send MSG_TYPE_COMPLETE notification");
		}
		else if(transferEntity.getSize() != bytesProcesseed)
		{
			// MSG_TYPE_PROGRESS
			progressData.msgType = ProgressData.MSG_TYPE_PROGRESS;
			// A progress message is sent only while bytes differ from size, so an item at exactly
			// full size sends nothing until its completion report.
			notificationEmitter.addNotification(progressData);
			if (log.isTraceEnabled())
				log.trace("doProgressReport(): send MSG_TYPE_PROGRESS notification" );
		}
		return transferEntity.completed;
	}

	protected void doSendDoneProgress(int totalProgress, int currentTransfer, int requestedTransfers)
	{
		// Built from scratch with no item fields; fP is set to the same value as tP.
		ProgressData progressData = new ProgressData();
		progressData.msgSrc = getMessageSource();
		// MSG_TYPE_ALLCOMPLETE
		progressData.msgType = ProgressData.MSG_TYPE_ALLCOMPLETE;
		progressData.context = null;
		progressData.destination = null;
		progressData.source = null;
		progressData.tP = totalProgress;
		progressData.fP = totalProgress;
		progressData.cT = currentTransfer;
		progressData.rT = requestedTransfers;
		notificationEmitter.addNotification(progressData);
		if(log.isInfoEnabled()) log.info("doSendDoneProgress(): send MSG_TYPE_ALLCOMPLETE notification");
	}

	protected void sendErrorNotification(TransferEntity transferEntity)
	{
		// msgType and errorCode come from the item, so callers set them first, as the unauthorized
		// branch in run() does.
		ProgressData progressData = transferEntity.createProgressData();
		progressData.msgSrc = getMessageSource();
		progressData.cT = currentTransfer;
		progressData.rT = requestedTransfers;
		notificationEmitter.addNotification(progressData);
		if(log.isInfoEnabled())
			log.info("sendErrorNotification():  send MSG_TYPE_ERROR notification");
	}
	// methods for maintaining the state of the Q.

	public void setStopping(boolean stopping)
	{
		// The flag is set before the notify, so woken waiters see it when they re-test the loop
		// condition. A hook already running is not interrupted.
		this.stopping = stopping;
		synchronized (syncLock)
		{
			syncLock.notifyAll();
		}
	}

	public boolean isStopping()
	{
		return stopping;
	}

	/**
	 * Wakes a worker waiting on an empty queue or on a halted item.
	 */
	public void startTransfer()
	{
		synchronized (syncLock)
		{
			syncLock.notifyAll();
		}
	}

	/**
	 * encapsualte removing from the Q and maintainig the
	 * maps and sets which must match the items in the Q.
	 * @param transferEntity
	 */
	protected synchronized TransferEntity remove(TransferEntity transferEntity)
	{
		// Looks up by key only, so a probe object with the same source and destination works. The
		// list is left untouched; callers handle it. This method locks this object's monitor, not
		// syncLock, and the callers here hold syncLock as well.
		TransferEntity transferEntity2Remove = transferEntityMap.remove(transferEntity.getKey());
		if (transferEntity2Remove != null)
		{
			//NO DOING REMOVING FROM TRANSFERENTITY LIST
			// will be handled separately
			destinations.remove(transferEntity2Remove.getDestination());
			Integer count = sources.remove(transferEntity2Remove.getSource());

			// Decrements the shared-source count, dropping the key when this was its last use.
			if (count.intValue() > 1)
			{
				Integer value = new Integer(count.intValue() -1);
				sources.put(transferEntity2Remove.getSource(), value);
			}
		}

		return transferEntity2Remove;
	}

	/**
	 * Tidy up the internal data structures used to hold what is in the Q.
	 */
	protected synchronized void clearDataStructures()
	{
		// Counters and currentEntity are left as they are; run() resets them separately.
		transferEntityList.clear();
		transferEntityMap.clear();
		destinations.clear();
		sources.clear();
	}

	/**
	 * Synchronized on this object, not on syncLock.
	 */
	public synchronized boolean containsSource(String source)
	{
		return sources.containsKey(source);
	}

	public synchronized boolean containsDestination(String destination)
	{
		return destinations.contains(destination);
	}

	/**
	 * Returns false when stopping or when the source#destination key is already mapped. Otherwise
	 * it registers the item in the map, the destination set and the source count, and adds its
	 * size to transferAmount.
	 */
	public boolean add(String source, String destination, long size, boolean append, String transferToken)
	{
		if(isStopping())
			return false;
		boolean ret = false;
		TransferEntity transferEntity = new TransferEntity(source, destination, size,transferToken);
		synchronized (syncLock)
		{
			// check for duplicates
			if (transferEntityMap.get(transferEntity.getKey()) == null)
			{
				transferEntityMap.put(transferEntity.getKey(), transferEntity);
				destinations.add(transferEntity.getDestination());
				// increment the number of times the source has been queued
				Integer count = sources.get(transferEntity.getSource());
				Integer value;
				if (count == null)
					value = new Integer(1);
				else
					value = new Integer(count.intValue() + 1);
				sources.put(transferEntity.getSource(), value);
				// add entity to the queue
				transferAmount += transferEntity.getSize();

				// append=true puts the item at the head, so it runs next; false queues it at the
				// tail.
				if (append)
					transferEntityList.addFirst(transferEntity);
				else
					transferEntityList.addLast(transferEntity);
				if (log.isInfoEnabled())
					log.info("add(): Inserted at "+ ( append? "top ":"end ") + transferEntity.getSource() + " " + transferEntity.getDestination());
				ret = true;
				requestedTransfers++;
			} else
			{
				if (log.isInfoEnabled())
					log.info("add(): Attempt to insert Duplicate " + transferEntity.getSource() + " " + transferEntity.getDestination() + " . Done nothing");
			}
		}
		return ret;
	}

	/**
	 * A running item is only flagged, and run() finishes removing it through doRemove. A pending
	 * item is removed at once; an unknown pair does nothing.
	 */
	public void remove(String source, String destination)
	{
		if(isStopping())
			return;
		String key = TransferEntity.genKey(source, destination);
		synchronized (syncLock)
		{
			//this is current so mark for removal and stop the transfer
			if (currentEntity != null && currentEntity.getKey().equals(key))
			{
				int state = currentEntity.getState();

				// if completed, do nothing processing has finished
				if ((state & TransferEntity.STATE_COMPLETED) == 0)
				{
					// Clearing HALTED keeps the run loop from sleeping again, and the notify wakes
					// it if it is already waiting.
					currentEntity.setState(((state |
							TransferEntity.STATE_REMOVING) &
							~ TransferEntity.STATE_HALTED));

					if (log.isInfoEnabled())
						log.info("remove(): " + source + " " + destination + " is current, marked for remove");
					syncLock.notifyAll();
				}
			} else
			{
				// remove from queue, shift remaining entries up
				TransferEntity transferEntity = remove(new TransferEntity(source, destination, -1,null));
				if (transferEntity != null)
				{
					transferEntityList.remove(transferEntity);
					transferAmount -= transferEntity.getSize();
					requestedTransfers--;
					if (log.isInfoEnabled())
						log.info("remove(): " + source + " " + destination + " removed from queue");
				}
			}
		}
	}

	/**
	 * Acts only on the current item, and only when it is halted without a remove or resume already
	 * pending. E.g. 0x101 becomes 0x108 and the worker is woken. Queued items and unknown pairs
	 * are ignored.
	 */
	public void resume(String source, String destination, boolean overwrite)
	{
		if(isStopping())
			return;
		if(log.isInfoEnabled())
		{
			log.info("resume():" + " Starting ...");
			log.info("resume(): " + source + " " + destination + " request for resume");
		}
		synchronized (syncLock)
		{
			//this is current so mark for resume and wake the transfer thread
			if (currentEntity != null && currentEntity.getKey().equals(TransferEntity.genKey(source, destination)))
			{
				int state = currentEntity.getState();
				if((state & (
						TransferEntity.STATE_REMOVING |
						TransferEntity.STATE_RESUMING |
						TransferEntity.STATE_HALTED)) == TransferEntity.STATE_HALTED)
				{
					currentEntity.setOverwrite(overwrite);
					currentEntity.setState((state |
							TransferEntity.STATE_RESUMING) &
							~TransferEntity.STATE_HALTED);
					if (log.isInfoEnabled())
						log.info("resume(): " + source + " " + destination + " is current, marked for resume");
					syncLock.notifyAll();
				}
			}
		}
	}

}
