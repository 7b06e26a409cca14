/*
 * Uploads local files to a remote host as queued transfers by overriding the QManager hooks for
 * the pre-transfer, transfer, post-transfer, removal and unauthorized steps of each
 * TransferEntity. Before upload, NetworkHelper HTTP calls check for or create the destination and
 * its temporary file. The upload itself runs on its own thread in RandomAccessFileWrapper, which
 * feeds the source file to an UploadClient as an InputStream while the queue thread sleeps and
 * polls progress. Afterwards the destination size is verified and supported media types are
 * registered under a /ws/content/files path. Steps pass results through the entity's state bit
 * flags, error code, message type and task count, and a failing step sets STATE_HALTED so later
 * checks turn it into notifications, sleeps or network-error handling.
 */
package com.samsung.swift.filetransfer.QManager;

import com.samsung.swift.filetransfer.gui.NotificationEmitterIF;
import com.samsung.swift.filetransfer.gui.js.ProgressData;
import com.samsung.swift.filetransfer.network.ConnectionFailureException;
import com.samsung.swift.filetransfer.network.NetworkHelper;
import com.samsung.swift.filetransfer.util.ApplicationDefs;
import com.samsung.swift.filetransfer.util.MimeTypeDb;
import com.samsung.swift.filetransfer.util.Utils;
import com.samsung.swift.service.fx.Common;
import com.samsung.swift.service.fx.ResponseHeader;
import com.samsung.swift.service.fx.UploadClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.UnknownHostException;

public class UploadQueueManager extends QManager {

    /**
     * Non-null while an upload thread exists for the current entity: doTransfer only creates one
     * when this is null, and cleanup joins the thread and resets it to null.
     */
    RandomAccessFileWrapper randomAccessFileWrapper;
    /**
     * Created lazily by the upload thread for the destination host and reused for later files; the
     * thread closes it and sets it to null whenever an upload does not end with error 0.
     */
    UploadClient swiftUploadClient;

    

    public UploadQueueManager(NotificationEmitterIF neif) {

        super(neif);

    }
    @Override
    protected int getMessageSource() { return 0; }

    @Override
    protected void doSessionCleanup() {
        // Closes the connection and the source file but leaves both fields set.
        if (swiftUploadClient != null)
            swiftUploadClient.closeConnection();
        if (randomAccessFileWrapper != null)
            randomAccessFileWrapper.forceClose();
    }



    /**
     * Returns 0 when the HEAD reports no destination file (-1), -1 when it reports unauthorized
     * (-2), and 1 otherwise. A result of 1 means the entity was halted either because the
     * destination exists (ERROR_CODE_DESTINATION_EXISTS) or because the connection failed
     * (ERROR_CODE_NETWORK plus STATE_RETRY).
     */
    protected  int preTransferCheckDestination(TransferEntity currentEntity) {
     // First check destination file does not exist
        int rc = 1;

        if (log.isInfoEnabled())
            log.info("preTransferCheckDestination(): Starting ...") ;

        
        // The state is read once here, so the flags set below are OR-ed onto this snapshot.
        int state = currentEntity.getState();
        
        try {
            long destinationFileSize = NetworkHelper.getInstance().doHttpHead(currentEntity.getDestination());
            if (destinationFileSize == -1) {
                needTimeoutMonitor = true;
                currentEntity.setMsgType(ProgressData.MSG_TYPE_PROGRESS);
                currentEntity.setErrorCode(ProgressData.ERROR_CODE_NONE);
                if (log.isInfoEnabled())
                    log.info("preTransferCheckDestination(): Destination file " + currentEntity.getDestination() + " does not exists ...");
                return 0;
            }
            else if (destinationFileSize == -2) {
                currentEntity.setState(state | TransferEntity.STATE_UNAUTHORIZED);
                return -1;
            }
            // Any other HEAD result is a file size, meaning the destination is already there and
            // the user has to decide.
            currentEntity.setErrorCode(ProgressData.ERROR_CODE_DESTINATION_EXISTS);
            if (log.isInfoEnabled())
                log.info("preTransferCheckDestination(): Destination file " + currentEntity.getDestination() + "  exists need to request action from user...");
        }
        catch (ConnectionFailureException cfe) {
            currentEntity.setErrorCode(ProgressData.ERROR_CODE_NETWORK);
            state |= TransferEntity.STATE_RETRY;

        }
        currentEntity.setMsgType(ProgressData.MSG_TYPE_ERROR);
        currentEntity.setState(state | TransferEntity.STATE_HALTED);

        return rc;        
    }

     /**
      * Returns 1 on success, -1 on unauthorized, and 0 when it has halted the entity with an error
      * code. The destination is created first with an "ext=" body naming the temporary extension,
      * and the empty temporary file is created only if that first PUT returned 0, so a failure
      * there skips the second request.
      */
     protected  int preTransferCreateDestinationFiles(TransferEntity currentEntity) {

        
        int rc = 0;
        if (log.isInfoEnabled())
            log.info("preTransferCreateDestinationFiles(): Starting ...") ;

        int state = currentEntity.getState() ;
        try {
            rc = NetworkHelper.getInstance().doPutString(currentEntity.getDestination(), "ext=" + currentEntity.getTmpExtension());
            if (rc == 0) {
                rc = NetworkHelper.getInstance().doPutString(currentEntity.getTmpDestination(), null);
            }
            // Codes from either PUT map as: 0 success, -2 unauthorized, 1 disk space, 2 missing
            // destination path, anything else ERROR_CODE_OTHER.
            switch (rc) {
                case 0: {
                    needTimeoutMonitor = true;
                    currentEntity.setMsgType(ProgressData.MSG_TYPE_PROGRESS);
                    currentEntity.setErrorCode(ProgressData.ERROR_CODE_NONE);
                    if (log.isInfoEnabled())
                        log.info("preTransferCreateDestinationFiles(): destination file " + currentEntity.getDestination() + " created");
                    return 1 ;
                }
                case -2:
                    currentEntity.setState(state | TransferEntity.STATE_UNAUTHORIZED);
                    return -1;
                case 1:
                    currentEntity.setErrorCode(ProgressData.ERROR_CODE_DISK_SPACE);
                    break;                
                case 2:
                    currentEntity.setErrorCode(ProgressData.ERROR_CODE_DESTINATION_PATH_NOT_EXIST);
                    break;
                default:
                    currentEntity.setErrorCode(ProgressData.ERROR_CODE_OTHER);
                }
        }
        catch (ConnectionFailureException cfe) {
            currentEntity.setErrorCode(ProgressData.ERROR_CODE_NETWORK);
            state |= TransferEntity.STATE_RETRY;
        }
        currentEntity.setMsgType(ProgressData.MSG_TYPE_ERROR);
        currentEntity.setState(state | TransferEntity.STATE_HALTED);
        // Every path that reaches here has halted the entity, and the caller reads 0 as "not
        // ready, check the halted state".
        return 0;

    }


    /**
     * Returns true only when the destination files were created; every other outcome returns
     * false, after notifying or sleeping if the entity is halted.
     */
    @Override
    protected boolean doPreTransfer(TransferEntity currentEntity) {
        int step = 0;

        int state = currentEntity.getState();

        // A count of -1 is treated as unset and replaced by 2, the count doPostTransfer expects to
        // start its verify step.
        if ( currentEntity.getTaskCount() == -1)
            currentEntity.setTaskCount(2);

        
        if ((state & TransferEntity.STATE_HALTED) == 0) {

            if (log.isInfoEnabled()) {
                log.info("doPreTransfer(): Starting ...");
                log.info("doPreTransfer(): currentEntity.isOverWrite() = " + currentEntity.isOverWrite());
            }
            if (currentEntity.isOverWrite()) {
                if (log.isInfoEnabled())
                    log.info("doPreTransfer(): Just go ahead and create the empty destination file") ;

                step = preTransferCreateDestinationFiles(currentEntity);
                if (step == 1)
                    return true;
                if (step == -1)
                    return false;
            }
            else {
                if (log.isInfoEnabled())
                    log.info("doPreTransfer(): First check destination file does not exist") ;
                // Example: the destination already exists, so this returns 1 with STATE_HALTED and
                // ERROR_CODE_DESTINATION_EXISTS set; creation is skipped, and the halted block
                // below sends the error notification.
                step = preTransferCheckDestination(currentEntity);
                if (step == 0) {
                    step = preTransferCreateDestinationFiles(currentEntity);
                    if (step == 1)
                        return true;
                }
                if (step == -1)
                    return false;
            }
        }
        
        // The state is read again here rather than using the local copy, because the helpers above
        // may have just set STATE_HALTED.
        if ((currentEntity.getState() & TransferEntity.STATE_HALTED) != 0) {
            if (currentEntity.getErrorCode() == ProgressData.ERROR_CODE_NETWORK) {
                // Requires Network connection rectification;
                //Post a notification and go into a sleep;
                if (processNetworkError(currentEntity) == 1)
                    sendErrorNotification(currentEntity);
                // Sleeps whatever processNetworkError returns, so the queue thread does not retry
                // a failed network step at once.
                ApplicationDefs.threadSleep();

            }
            else {
                sendErrorNotification(currentEntity);
            }
        }

        return false;
    }


    /**
     * Called repeatedly for one entity: the first call starts the upload thread, and each call
     * sleeps, then reports progress or handles a halt that either thread set.
     */
    @Override
    protected boolean doTransfer(TransferEntity currentEntity) {

        int state =  currentEntity.getState();

        // The null check keeps a second upload thread from starting on later calls for the same
        // entity.
        if ((randomAccessFileWrapper == null) && ((state & TransferEntity.STATE_HALTED) == 0)) {
            if (log.isInfoEnabled())
                log.info("doTransfer(): Going to create a RandomAccessFileWrapper() and run it in a thread;");

            try {
                randomAccessFileWrapper = new RandomAccessFileWrapper(currentEntity);
                new Thread(randomAccessFileWrapper, "randomAccessFileWrapper").start();
            }
            catch (IOException e) {
                if (log.isInfoEnabled())
                    log.info("Error opening source file " + currentEntity.getSource(), e) ;

                currentEntity.setMsgType(ProgressData.MSG_TYPE_ERROR);
                // A failure to open the local source file is also reported under the network error
                // code.
                currentEntity.setErrorCode(ProgressData.ERROR_CODE_NETWORK);
                currentEntity.setState(state | TransferEntity.STATE_HALTED);
            }
        }
        // Gives the upload thread time to progress or fail before its state is inspected.
        ApplicationDefs.threadSleep();
        if ((currentEntity.getState() & TransferEntity.STATE_HALTED) != 0) {
            if (currentEntity.getErrorCode() == ProgressData.ERROR_CODE_NETWORK) {
            // Requires Network connection rectification;
            //Post a notification and go into a sleep;
                int reason = processNetworkError(currentEntity);
                // A negative reason returns without cleanup, so the wrapper and its thread are
                // left in place.
                if (reason < 0) return false;
                if (reason == 1) {
                    sendErrorNotification(currentEntity);
                }
                // cleanup joins the upload thread, so this waits for the thread's run method to
                // finish before the wrapper is dropped.
                cleanup();
            }
            else {
            // call the notification interface
                if (log.isInfoEnabled())
                    log.info("doTransfer(): Requires user interaction;");
                cleanup();
                sendErrorNotification(currentEntity);
            }
            return false;
        }

        boolean completed = doProgressReport(currentEntity, ProgressData.MSG_TYPE_PROGRESS);
        // Set after each progress report, as the upload thread and the pre-transfer steps also do
        // while work is moving.
        needTimeoutMonitor = true;
        if (completed) {
            // Completed... clean up and continue
            cleanup();
            return true;
        }

        return false;
    }
    /**
     * Waits for the upload thread to exit, closes the source file if it is still open, and clears
     * the field so the next doTransfer starts a fresh wrapper.
     */
    protected void cleanup() {
        if (randomAccessFileWrapper != null) {
            try {
                randomAccessFileWrapper.join();
                randomAccessFileWrapper.forceClose();
            }
            catch (Exception ignore) {}
            randomAccessFileWrapper = null;
        }
       
    }

    /**
     * Returns true when the file type needs no registration or registration returned 0;
     * unauthorized (-2) sets STATE_UNAUTHORIZED and returns false, and other failures halt the
     * entity with STATE_RETRY and an error code.
     */
    protected boolean registerUploadedFile(TransferEntity currentEntity) {

        int state = currentEntity.getState();
        int rc = -1;

        if ((state & TransferEntity.STATE_HALTED) == 0) {
            try {
                if (log.isInfoEnabled())
                    log.info("registerUploadedFile(): Starting ...");
                // Only extensions the MimeTypeDb supports are registered; any other upload counts
                // as done here.
                if (!MimeTypeDb.getInstance().isSupportedTypeByExtension(Utils.getExtension(currentEntity.getSource()))) {
                    if (log.isInfoEnabled())
                        log.info("registerUploadedFile(): File type does not require registering");
                    return true;
                }
                // The following will specify how to register the uploaded files
                //  http://host:port/tmp/abc.mp3 -> http://host:port/ws/content/files/tmp/abc.mp3
                String regFile = currentEntity.getDestination();
                int pos = regFile.indexOf("/", regFile.indexOf("/") + 2);
                String regFileSuffix = regFile.substring(pos);
                String regFilePrefix = regFile.substring(0, pos);
                regFile = regFilePrefix + "/ws/content/files" + regFileSuffix;

                if (log.isInfoEnabled())
                    log.info("registerUploadedFile: Going to register File " + regFileSuffix);

                rc = NetworkHelper.getInstance().registerUploadedFile(regFile);
                if (rc == 0) {
                    if (log.isInfoEnabled())
                        log.info("registerUploadedFile: ... File Registered");
                    return true;
                }
                else if (rc == -2) {
                    currentEntity.setState(state | TransferEntity.STATE_UNAUTHORIZED);
                    return false;
                }
                // Non-zero codes map as in preTransferCreateDestinationFiles: 1 disk space, 2
                // missing path, anything else ERROR_CODE_OTHER.
                switch (rc) {
                    case 1:
                        currentEntity.setErrorCode(ProgressData.ERROR_CODE_DISK_SPACE);
                        break;
                    case 2:
                        currentEntity.setErrorCode(ProgressData.ERROR_CODE_DESTINATION_PATH_NOT_EXIST);
                        break;
                    default:
                        currentEntity.setErrorCode(ProgressData.ERROR_CODE_OTHER);
                }
            }
            catch (ConnectionFailureException e) {
                currentEntity.setErrorCode(ProgressData.ERROR_CODE_NETWORK);
                if (log.isInfoEnabled())
                    log.info("registerUploadedFile: Connection Failue in registerUploadedFile, could not happen", e);
            }
            currentEntity.setMsgType(ProgressData.MSG_TYPE_ERROR);
            currentEntity.setState(state | TransferEntity.STATE_HALTED | TransferEntity.STATE_RETRY );
           
        }
        // Uses the state as read on entry, so this block handles an entity that was already halted
        // when the method was called.
        if ((state & TransferEntity.STATE_HALTED) != 0) {
            if (currentEntity.getErrorCode() == ProgressData.ERROR_CODE_NETWORK) {
                int reason = processNetworkError(currentEntity);
                if (reason == 1) {
                    sendErrorNotification(currentEntity);
                }
                ApplicationDefs.threadSleep();
            }
            else {
                // Exception register failure, just send notification...
                currentEntity.setState(currentEntity.getState() & ~TransferEntity.STATE_RETRY);
                sendErrorNotification(currentEntity);
            }

        }
        return false;
    }

    /**
     * Returns true only when a HEAD on destinationFile reports exactly the entity's size. A
     * different size, including the -1 "not found" result, sleeps once and returns false so the
     * caller polls again later.
     */
    protected boolean verifyDestinationFileSize(TransferEntity currentEntity, String destinationFile) {
        int state = currentEntity.getState();

        if ((state & TransferEntity.STATE_HALTED) == 0) {
            try {

                if (log.isInfoEnabled()) {
                    log.info("verifyDestinationFileSize(): Starting ...");
                    log.info("verifyDestinationFileSize(): Checking the size of destination file " + destinationFile);
                }
                long destinationSize = NetworkHelper.getInstance().doHttpHead(destinationFile);
                if (destinationSize == -2) {
                    currentEntity.setState(state | TransferEntity.STATE_UNAUTHORIZED);
                    return false;
                }
                if (destinationSize == currentEntity.getSize()) {
                    if (log.isInfoEnabled())
                        log.info("verifyDestinationFileSize(): Destination file size matches expected value");
                    return true;
                }
                if (log.isDebugEnabled())
                    log.debug("verifyDestinationFileSize(): Destination file not match will sleep and try again");

                ApplicationDefs.threadSleep();                
                return false;
            }
            catch (ConnectionFailureException cfe) {
                currentEntity.setMsgType(ProgressData.MSG_TYPE_ERROR);
                currentEntity.setErrorCode(ProgressData.ERROR_CODE_NETWORK);
                currentEntity.setState(state | TransferEntity.STATE_HALTED | TransferEntity.STATE_RETRY );
            }
        }
        if ((state & TransferEntity.STATE_HALTED) != 0) {
            if (currentEntity.getErrorCode() == ProgressData.ERROR_CODE_NETWORK) {                
                if (processNetworkError(currentEntity) == 1) {
                    sendErrorNotification(currentEntity);
                }             
                ApplicationDefs.threadSleep();
            }
        }

        return false;

    }


    /**
     * Runs as a small state machine keyed on the task count: -1 sets it to 2, 2 runs size
     * verification and decrements on a match, and any other count runs registration, decrementing
     * and returning true on success. Only that last branch can return true, so each post-transfer
     * needs at least two successful calls.
     */
    @Override
    protected boolean doPostTransfer(TransferEntity currentEntity) {

        if (currentEntity.getTaskCount() == -1)
            currentEntity.setTaskCount(2);
        else if (currentEntity.getTaskCount() == 2) {
            if (verifyDestinationFileSize(currentEntity, currentEntity.getDestination()))
                currentEntity.decTaskCount();
        }
        else {
            if (registerUploadedFile(currentEntity)) {
                currentEntity.decTaskCount();
                return true;
            }
        }
        return false;
    }

    /**
     * Joins and drops any upload thread, then deletes the temporary and final destination files
     * over HTTP and clears them on the entity. Each delete is done only when the state has a bit
     * set in the 0xf00 mask and the path is non-null.
     */
    @Override
    protected boolean doRemove(TransferEntity currentEntity) {

        int state = currentEntity.getState();

        if ((state & TransferEntity.STATE_HALTED) == 0) {
            try {
                if (log.isInfoEnabled())
                    log.info("doRemove(): Starting ...");

                // Runs before the deletes so the upload thread has finished with the files first.
                cleanup();
                if (currentEntity.getTmpDestination() != null) {
                    if ((state & 0xf00) != 0) {
                        NetworkHelper.getInstance().doHttpDelete(currentEntity.getTmpDestination());
                        currentEntity.clearTmpDestination();
                    }
                }

                if (currentEntity.getDestination() != null) {
                    if ((state & 0xf00) != 0) {
                        NetworkHelper.getInstance().doHttpDelete(currentEntity.getDestination());
                        currentEntity.clearDestination();
                    }
                }
                return true;
            }
            catch (ConnectionFailureException e) {
                currentEntity.setMsgType(ProgressData.MSG_TYPE_ERROR);
                currentEntity.setErrorCode(ProgressData.ERROR_CODE_NETWORK);
                currentEntity.setState(state | TransferEntity.STATE_HALTED | TransferEntity.STATE_RETRY );
            }
        }
        if ((state & TransferEntity.STATE_HALTED) != 0) {
            if (currentEntity.getErrorCode() == ProgressData.ERROR_CODE_NETWORK) {
                int reason = processNetworkError(currentEntity);
                if (reason == 1) {
                    // A reason of 1 reports the removal as done even though the deletes did not
                    // complete.
                    return true;
                }
                else ApplicationDefs.threadSleep();

            }
        }

        return false;
    }

    /**
     * Only releases the upload thread and source file.
     */
    @Override
    protected void doUnauthorized(TransferEntity currentEntity) {
        cleanup();
    }

    String[] splitHostFilename(String url) {

        // url = http://[userinfo@host:port/][queryString]
        String[] elements = new String[2];
        int qmPos = url.indexOf("//") + 2;
        int filenamePos = url.indexOf('/', qmPos);
        String filename = url.substring(filenamePos);
        String host = url.substring(qmPos, filenamePos);
        int pos = host.indexOf(":");
        if (pos != -1)
            host = host.substring(0, pos);
        elements[0] = host;
        elements[1] = filename;

        return elements;
    }

    /**
     * Reads the entity's source file as an InputStream for the UploadClient and runs the upload on
     * its own thread. Reads stop at the entity's size and update its byte count, which is how the
     * queue thread sees progress.
     */
    class RandomAccessFileWrapper extends InputStream implements Runnable{

        RandomAccessFile randomAccessFile;
        /**
         * Volatile because the upload thread and the queue thread both read this entity.
         */
        volatile TransferEntity transferEntity;
        /**
         * Set once the file is closed, so later forceClose calls do nothing.
         */
        volatile boolean done = false;

        /**
         * Recorded when run starts so join can wait for it; it stays null until then, so an
         * earlier join returns at once.
         */
        Thread myThread;
        RandomAccessFileWrapper (TransferEntity tfe) throws IOException {
            transferEntity = tfe;
            randomAccessFile = new RandomAccessFile(new File(transferEntity.getSource()), "r");
        }
        /**
         * Sets the processed count to the seek point, so progress and the remaining-byte limit in
         * read both count from the resume offset. A failed seek is ignored.
         */
        private void setStartPoint(long seekPoint) {
            try {
                transferEntity.setBytesProcessed(seekPoint);
                randomAccessFile.seek(seekPoint);
            }
            catch (IOException ignore) {}
        }
        public void join() {
            try {
                if (myThread != null)
                    myThread.join();
            }
            catch (Exception ignore) {}
        }

        /**
         * Body of the upload thread: it uploads the remaining bytes from a resume offset, then
         * records the outcome on the entity as completed or halted with an error code.
         */
        public void run() {

            myThread = Thread.currentThread();
            
            String[] elements;
            String url;
            int rc = -1;

            if (log.isInfoEnabled())
                log.info("run(): Started ...");

            try {
                // The host is taken from the encoded destination URL, and the UploadClient
                // connects to Common.DEFAULT_PORT, not to any port in the URL.
                url= NetworkHelper.encodeFileUrl(transferEntity.getDestination());
                elements = splitHostFilename(url);

                if (swiftUploadClient == null)
                    swiftUploadClient = new UploadClient(elements[0], Common.DEFAULT_PORT);

                // The HEAD on the temporary file gives how much of an earlier upload already
                // reached the server.
                long destinationFileSize = NetworkHelper.getInstance().doHttpHead(transferEntity.getTmpDestination());

                // Resume a partially uploaded temp file a little before its current end
                long restartOffset = 0;
                // Example: if the HEAD returns 100000 and that exceeds RESUME_THRESHOLD, the
                // restart offset is 95904, so the last 4096 bytes already sent are uploaded again.
                // At or below the threshold the upload starts at 0.
                if (destinationFileSize > ApplicationDefs.RESUME_THRESHOLD)
                    restartOffset = destinationFileSize - 4096L;

                needTimeoutMonitor = true;
                setStartPoint(restartOffset);
                ResponseHeader rcall = swiftUploadClient.uploadFile(this,
                        elements[1], restartOffset, transferEntity.getSize() - restartOffset);
                // When the entity is being removed or no response came back, nothing is recorded
                // and rc stays -1, which closes the connection below.
                if (((transferEntity.getState() & TransferEntity.STATE_REMOVING) == 0) && (rcall != null)) {
                    rc = rcall.getError();
                    if (log.isInfoEnabled())
                        log.info("run():  uploadFile() completed rc=" +  rc);

                    // Success needs both error 0 and a server file size equal to the entity's
                    // size; either mismatch halts the entity.
                    if (rc == 0
                        && rcall.getFileSize() == transferEntity.getSize()) {
                        transferEntity.completed = true;
                    }
                    else {
                        transferEntity.setMsgType(ProgressData.MSG_TYPE_ERROR);
                        transferEntity.setState(transferEntity.getState() | TransferEntity.STATE_HALTED);
                        switch (rc) {
                        case Common.HDR_ERROR_NO_DEST:
                        case Common.HDR_ERROR_NO_TMPDEST:
                            transferEntity.setErrorCode(ProgressData.ERROR_CODE_DESTINATION_PATH_NOT_EXIST);
                            break;
                        case Common.HDR_ERROR_DISKSPACE:
                            transferEntity.setErrorCode(ProgressData.ERROR_CODE_DISK_SPACE);
                            break;
                        case Common.HDR_ERROR_IO:
                            transferEntity.setErrorCode(ProgressData.ERROR_CODE_OTHER);
                            break;
                        default:
                            // An unmapped error code is thrown into the generic catch below, which
                            // records it as a retryable network error.
                            throw new Exception("Unknown network error");
                        }
                    }
                }
            }
            catch (UnknownHostException uhe) {
                // An unknown host halts the entity with a network error but without STATE_RETRY.
                log.error("Host not known", uhe);
                transferEntity.setMsgType(ProgressData.MSG_TYPE_ERROR);
                transferEntity.setErrorCode(ProgressData.ERROR_CODE_NETWORK);
                transferEntity.setState(transferEntity.getState() | TransferEntity.STATE_HALTED);
            }
            catch (Exception e) {
                // Failures during removal are not recorded, as the entity is being torn down
                // anyway.
                if ((transferEntity.getState() & TransferEntity.STATE_REMOVING) == 0) {
                    transferEntity.setMsgType(ProgressData.MSG_TYPE_ERROR);
                    transferEntity.setErrorCode(ProgressData.ERROR_CODE_NETWORK);
                    transferEntity.setState(transferEntity.getState() | TransferEntity.STATE_HALTED  | TransferEntity.STATE_RETRY );
                }
             }
            // A connection that did not end with error 0 is discarded, so the next run creates a
            // new UploadClient.
            if (rc != 0 && swiftUploadClient != null) {
                swiftUploadClient.closeConnection();
                swiftUploadClient = null;
             }
            // Closes the source file here, so cleanup's own forceClose after join does nothing.
            forceClose();
        }
        /*
         *  this will block the I/O thread ..
         */

        public int read() throws IOException {

            // Returns -2 once removal starts, a value distinct from the -1 end-of-stream result.
            if ((transferEntity.getState() & TransferEntity.STATE_REMOVING) != 0)
                return -2;
            int rc = -1;
            
            // Stops at the entity's size even if the file on disk is longer.
            if ((transferEntity.getSize() - transferEntity.getBytesProcessed()) > 0) {
                rc = randomAccessFile.read();
                if (rc != -1)
                    transferEntity.updateBytesProcessed(1);
            }
            return rc;
        }
        public int read(byte[] b) throws IOException {
            return read(b, 0, b.length);
        }
        public int read(byte[] b, int off, int len) throws IOException {

            if ((transferEntity.getState() & TransferEntity.STATE_REMOVING) != 0)
                return -2;
            long bytesRemaining = transferEntity.getSize() - transferEntity.getBytesProcessed();
            // Clamps the request to the bytes left. Example: size 10000 with 9000 processed and
            // len 8192 gives transferSize 1000; with nothing left the read asks for zero bytes.
            int transferSize = (len < bytesRemaining) ? len : (int)bytesRemaining;
            
            int rc = randomAccessFile.read(b, off, transferSize);
            if (rc != -1)
                transferEntity.updateBytesProcessed(rc);
            return rc;
        }
        /**
         * Never moves the file position, so a caller that skips gets 0 and must read the bytes
         * instead.
         */
        public long skip(long n) throws IOException {
            // Do Nothing
            return 0;
        }
        /**
         * Reports the bytes left, capped at 8192 (0x2000): 3000 left gives 3000 and 100000 left
         * gives 8192.
         */
        public int available() throws IOException {

            long bytesRemaining = transferEntity.getSize()  - transferEntity.getBytesProcessed();
            return  (bytesRemaining > 0x2000) ? 0x2000 : (int)bytesRemaining;
        }
        public boolean markSupported() {
            return false;
        }
        /**
         * No-ops, which matches markSupported returning false.
         */
        public synchronized void mark(int readLimit) {
            // do nothing
        }
        public synchronized void reset() throws IOException {
            // Do Nothing

        }
        /**
         * Called from the end of run, from cleanup and from session cleanup; the done flag makes
         * only the first call close the file.
         */
        public void forceClose() {
            if (!done) {
                if (log.isInfoEnabled())
                    log.info("forceClose(): Closing input file " + transferEntity.getSource());
                try {randomAccessFile.close();
                }
                catch (IOException ignore) { }
                done = true;
             }
        }
        
        /**
         * Only logs, so the file stays open until forceClose; a reader closing this stream cannot
         * close the file under the upload thread.
         */
        public void close() throws IOException {
            if (log.isInfoEnabled())
                log.info("close(): Called on  " + transferEntity.getSource());
        }
    }
}
