/*
 * Accepts TCP clients on one port and writes uploaded byte ranges into an existing part file
 * beside a destination file, then renames the part file over the destination. The accept loop in
 * run admits at most five clients at once, and each admitted client gets a ConnectionHandler
 * thread. That thread parses a stream framed as a magic marker, a 4-byte big-endian length, a
 * properties header and raw data, and replies using the same framing. Each handler starts a
 * SocketTimeoutMonitor that counts down only while a reply is being written and closes the socket
 * if the write stalls. A handler that fails after opening the part file waits up to 90 seconds in
 * failedConnections, where a new request for the same destination can cancel the cleanup;
 * otherwise it deletes both files.
 */
package com.samsung.swift.service.fx;

import com.samsung.swift.service.systemstate.SystemStatePlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

// Generic Upload File Server
public class UploadServer implements Runnable {

	
    /**
     * Number of monitor ticks allowed while a reply is being written: 750 ticks of
     * THREAD_SLEEP_TIME (20 ms) gives about 15 seconds before the socket is closed.
     */
    public static final int SO_COUNTER_DEFAULT_VALUE = 750;
    public static final long THREAD_SLEEP_TIME = 20L;

    /**
     * Read timeout in milliseconds applied to each accepted socket, so a silent client makes the
     * blocking read in readRequest throw after 15 seconds.
     */
    public static final int SOCKET_TIMEOUT = 15 * 1000;
    /**
     * Monitor loop iterations between the periodic log line in SocketTimeoutMonitor.run; at about
     * 20 ms per paused iteration, that is roughly once a minute.
     */
    public static final int ACCESS_INTENT_COUNTER = 3000;
    
    /**
     * Used both as the cap on concurrently handled clients and as the listen backlog passed to
     * bind.
     */
    static final int MAX_CONNECTIONS = 5;

	/**
	 * Shared instance; getInstance creates it lazily, and shutdown clears it so that the next
	 * getInstance builds a fresh server.
	 */
	private static UploadServer _instance;

    private ServerSocket server;
	private Thread serverThread;
	
	private int port;

    private boolean running = true;

    /**
     * netb sets the server socket's receive buffer size, and iob sets the size of each handler's
     * read buffer; both are read once in the constructor.
     */
    private int netb;
    private int iob;

    /**
     * Count of reserved client slots, changed only inside the synchronized maxConnectionExceeded
     * and connectionReleased so that increments and decrements do not race.
     */
    int activeConnections = 0;

    /**
     * Handlers currently serving a socket, with each one mapped to itself so that
     * shutdownActiveConnections can iterate them; entries are removed in connectionReleased.
     */
    Map<ConnectionHandler,ConnectionHandler> activeConnectionList = Collections.synchronizedMap(new HashMap<ConnectionHandler,ConnectionHandler>());
    /**
     * Handlers whose upload failed after the part file was opened, keyed by destination file name;
     * they stay here while waiting to see whether a retry arrives.
     */
    Map<String,ConnectionHandler> failedConnections = Collections.synchronizedMap(new HashMap<String,ConnectionHandler>());
    

    /**
     * @param  port
     */
    private UploadServer(int port)
    {
        super();
        this.port = port;

        // A system property overrides the Common default. A value that is not an integer makes
        // parseInt throw, so the constructor fails.
        netb = Integer.parseInt(System.getProperty("netb", Integer.toString(Common.NETB) ));
        iob = Integer.parseInt(System.getProperty("iob", Integer.toString(Common.IOB) ));
    }

    /**
     * @param  procArgs
     * @throws Exception
     */
	public static void main(String[] procArgs) throws Exception {

		// The optional first argument replaces the default port. Because getInstance only uses the
		// port when it creates the instance, this must run before any other getInstance call.
		int pt = Common.DEFAULT_PORT;
		if (procArgs.length > 0)
			pt = Integer.parseInt(procArgs[0]);
		UploadServer srv = UploadServer.getInstance(pt);
		srv.startup();
	}

    public static void threadSleep() {
        try {
            Thread.sleep(THREAD_SLEEP_TIME);
        }
        catch(Exception e) {}
    }

    /**
     * @param  fileName
     * @return the file name extended with the extension given by the "ext=" entry at the start of the file, or null
     */
    public static String getTmpFilename(String fileName) throws IOException {
        // Reads at most the first 256 bytes of the destination file; if they begin with "ext=",
        // everything after the tag becomes the suffix. For example, "/d/a" containing "ext=part"
        // yields "/d/a.part". Any newline in those bytes stays in the suffix.
        FileInputStream fos = new FileInputStream(fileName);
        try {
            byte[] input = new byte[256];
            int i = fos.read(input);
            if(i > 0) {
                String header = new String(input,0,i);
                final String extTag = "ext=";
                if(header.startsWith(extTag)) {
                    return fileName + "." + header.substring(extTag.length());
                }
            }
            // The file is empty or does not start with the tag, so there is no part file name;
            // readRequest treats null as a missing part file.
            return null;
        }
        catch(Exception e) {}
        finally {
            // Closes the stream on every path, including the early return inside the try.
            if(fos != null) fos.close();
        }
        return null;
    }

    /**
     * @param  port
     * @return the server instance
     */
    public static synchronized UploadServer getInstance(int port)
    {
    	// The port argument is ignored once an instance exists.
    	if(_instance == null)
    		_instance = new UploadServer(port);
		return _instance;    	
    }

    /**
     * @return the server instance
     */
    public static synchronized UploadServer getInstance()
    {
    	if(_instance == null)
    		_instance = new UploadServer(Common.DEFAULT_PORT);
		return _instance;    	
    }

    /**
     * @return true if a server instance is running
     */
    public static boolean isRunning() {
        // Reports false after shutdown has cleared the instance, without creating a new one,
        // because the null check comes before getInstance.
        return _instance!=null?getInstance().running:false;
    }

    /**
     * @return the server port
     */
    public int getPort() {
        return port;
    }

    public void startup() {
        // Starting is a no-op while the accept thread is alive; run clears serverThread when it
        // exits, which allows a restart. A bind failure is only logged and leaves serverThread
        // null.
        if(serverThread == null) {
            try {
                Common.Log(this.toString(),"startup() ##### ***** startup ...");
                server = new ServerSocket();
                // The receive buffer size is set before bind so that it can apply to accepted
                // connections.
                server.setReceiveBufferSize(netb);
                server.bind(new InetSocketAddress(port), MAX_CONNECTIONS);
                serverThread = new Thread(this, "UploadServerThread");
                serverThread.start();
            }
            catch (IOException e) {
                Common.Log(this.toString(),"startup() ##### ***** " + e.getMessage());
            }
        }
    }

    public void shutdownActiveConnections() {
        Common.Log(this.toString(),"shutdownActiveConnections() ##### ***** Shutdown of Active connections ");
        // Copies the keys before iterating because each handler's run removes itself from the
        // synchronized map when its socket closes.
        Iterator<ConnectionHandler>connectionHandlerItr = new ArrayList<ConnectionHandler>(activeConnectionList.keySet()).iterator();
        while(connectionHandlerItr.hasNext()) {
            connectionHandlerItr.next().close();
        }
        Common.Log(this.toString(),"shutdownActiveConnections() ##### ***** Cleanup of failed requests ");
        // Waking with join makes this call block until each parked handler has finished its
        // cleanup.
        connectionHandlerItr = new ArrayList<ConnectionHandler>(failedConnections.values()).iterator();
        while(connectionHandlerItr.hasNext()) {
            connectionHandlerItr.next().wakeup(true);
        }
    }

    /**
     * @param  ipAddress
     * @return true if the ipaddress is allowed to connect to the server
     */
    public boolean isAllowedConnection(String ipAddress) {
        // Every address is accepted, so only the connection cap filters clients.
        return true;
    }

    public void shutdown() {
        try
        {
            if(serverThread != null) {
                Common.Log(this.toString(),"shutdown() ##### ***** shutdown ...");
                // Clearing the instance and flag first, then closing the socket, makes the blocked
                // accept throw; run sees the closed socket and leaves its loop. Handler loops that
                // test running also stop after their current read.
                _instance = null;
                running = false;
                server.close();
            }
        }
        catch (Exception e) {
        }
    }

    public void run() {
        running = true;
        while(running) {
            try {
                Common.Log(this.toString(),"run() ##### ***** Waiting for client");
                // Requests garbage collection before each accept, which also lets finalize run on
                // handlers that are no longer referenced.
                Runtime.getRuntime().gc();
                Socket socket = server.accept();
                Common.Log(this.toString(),"run() ##### ***** Got a client");

                // See if we're allowed to handle a connection from this source
                // (max number of connections and whether the address is allowed)
                if(!maxConnectionExceeded(socket) && 
                    (socket.getInetAddress() != null) && isAllowedConnection(socket.getInetAddress().getHostAddress()) )  { 

                    socket.setTcpNoDelay(true);
                    socket.setSoTimeout(SOCKET_TIMEOUT); //milliseconds

                    // pass process to another separate thread for this connection
                    ConnectionHandler connectionHandler = new ConnectionHandler(socket);

                    // The handler's thread is already running when it is added here.
                    activeConnectionList.put(connectionHandler,connectionHandler);
                }
                else { //just close connection
                    socket.close();
                    continue;
                }
            }
            catch (IOException e) {
                Common.Log(this.toString(),"run() ##### ***** " + e.getMessage());
                // An accept failure on an open socket is logged and the loop retries; only a
                // closed socket ends the loop.
                if(server.isClosed()) {
                    server = null;
                    break;
                }
            }
        }
        // Clearing serverThread allows startup to create a new accept thread later.
        running = false;
        serverThread = null;
    }
	
    /**
     * @param  socket
     * @return true if the maximum number of active connections has already been reached
     */
    private synchronized boolean maxConnectionExceeded(Socket socket)
    {
        boolean ret = false;
        // Check and increment happen under the instance lock, so two accepts cannot both take the
        // last of the five slots.
        if(activeConnections < MAX_CONNECTIONS) {
            activeConnections++;
        }
        else {
            ret = true;
        }
        return ret;
    }

    /**
     * @param  connectionHandler
     */
    private synchronized void connectionReleased(ConnectionHandler connectionHandler)
    {
        activeConnectionList.remove(connectionHandler);
        // The count is clamped at zero, so an extra release cannot push it negative.
        activeConnections--;
        activeConnections = (activeConnections < 0)?0:activeConnections;
    }

    /**
     * Serves one client socket on its own thread, which is started in the constructor. It may
     * serve several framed requests in sequence before the stream ends.
     */
    class ConnectionHandler implements Runnable {
        private Thread connectionHandlerThread;
        SocketTimeoutMonitor timeoutMonitor;
        String destFilename = null;
        String partFilename = null;

        private final Object connectionHandlerLockObj = new Object();

        private Socket socket;
        String remoteSocketAddress;
        /**
         * Becomes true once the part file is open and is cleared when the reply is sent or when a
         * retry takes over; while it is true, the failed-upload wait deletes the files.
         */
        private boolean requiresDelete = false;
        
		/**
		 * @param socket
		 */
		public ConnectionHandler(Socket socket) {
			this.socket = socket;
			// Cached so that logging and identification still work after the socket field is set
			// to null.
			this.remoteSocketAddress = socket.getRemoteSocketAddress().toString();
			Thread t = new Thread(this);
			t.start();
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#finalize()
		 */
		@Override
        protected void finalize() {
            // Wakes a parked wait without joining, because the finalizer must not block.
            Common.Log(this.toString(),"finalize() ##### ***** About to get Garbage collected for " + destFilename);
            wakeup(false);
        }

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {

            Common.Log(this.toString(),"run() ##### ***** Starting...");

            // Published so that wakeup can find the thread to notify and join; it is cleared at
            // the end of run.
            connectionHandlerThread = Thread.currentThread();

            timeoutMonitor = new SocketTimeoutMonitor();
            timeoutMonitor.resetRetryTimerCount();
            // The monitor starts paused and is only unpaused around reply writes, so slow uploads
            // are limited by the socket read timeout rather than by the monitor.
            timeoutMonitor.setPaused(true);

            // create thread to monitor socket write for timeout
            new Thread(timeoutMonitor).start();

            try {
                readRequest(socket);
            }
            catch(Exception ee) {
                Common.Log(this.toString(),"run() ##### ***** exception thrown by readRequest :" + ee.getMessage());
            }

            // Stops and joins the monitor thread before the socket is closed, so the monitor
            // cannot close a socket that is being released.
            timeoutMonitor.stop();
            timeoutMonitor = null;
            
            close();
            // The slot is freed before any failed-upload wait, so a retry for the same file can
            // connect during the 90 seconds.
            connectionReleased(this);

            if(requiresDelete) {
                // Registering under the destination name lets a new request for that name find
                // this handler and cancel the deletion.
                failedConnections.put(destFilename,this);
                // thread going to sleep, but failure recovery may need to wakeup early
                try {
                    Common.Log(this.toString(),"run() ##### ***** Thread started going to sleep/wait for 90s");
                    synchronized(connectionHandlerLockObj) {
                        // Bounded wait: wakeup ends it early, from a retry,
                        // shutdownActiveConnections or finalize, and otherwise it times out after
                        // 90 seconds.
                        connectionHandlerLockObj.wait(90 * 1000);
                    }
                }
                catch(InterruptedException e) { }
                Common.Log(this.toString(),"run() ##### ***** woken up or timeout expired");
        
                // If the time has expired and nothing is done,
                // delete the file for this request ...
                if(requiresDelete) { //still requires deletion
                    // Deletes both the part file and the destination; requiresDelete is checked
                    // again because a retry may have cleared it while this thread waited.
                    Common.Log(this.toString(),"run() ##### ***** Will attempt to delete files");
                    deleteFile(destFilename);
                    deleteFile(partFilename);
                }
                failedConnections.remove(destFilename);
            }

            connectionHandlerThread = null;

            Common.Log(this.toString(),"run() ##### ***** ...ending");
		}

        /**
         * @param  join
         */
        void wakeup(boolean join) {

            // Copied to a local because run sets the field to null when it finishes, and join
            // needs a non-null thread.
            Thread t = connectionHandlerThread;

            if(t != null) {
                synchronized(connectionHandlerLockObj) {
                    connectionHandlerLockObj.notifyAll();
                }
                // Joining makes the caller wait until the woken handler has checked requiresDelete
                // and removed itself from failedConnections.
                if(join) {
                    try {
                        Common.Log(this.toString(),"wakeup() ##### ***** join the thread before exiting");
                        t.join();
                    }
                    catch(Exception e){}
                }
            }
        }

        private void deleteFile(String f) {
            if(f != null) {
                try {
                    Common.Log(this.toString(),"deleteFile() ##### ***** deleting file " + f);
                    new File(f).delete();
                } catch(Exception e){}
            }
        }

        void close()
        {
            if(socket != null) {
                if(socket.isConnected()) {
                    try {
                        Common.Log(this.toString(),"close() ##### ***** closing socket");
                        socket.close();
                    }
                    catch (IOException e) {
                    }
                }
            }
            // Cleared even if closing failed; the timeout monitor also tests and clears this
            // field.
            socket = null;
        }

        /**
         * @param  destFile
         * @param  datawritten
         * @param  filesize
         * @param  errorCode
         * @return the response header
         * @throws IOException
         */
        protected byte[] prepareResponseHeader(String destFile,long datawritten,long filesize,int errorCode) throws IOException {
            // The body consists of key=value lines, each ending in a newline, built from the
            // destination, the bytes written, the file size and the error code.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write((Common.HDR_DEST_FILE + "=" + destFile + "\n").getBytes());
            baos.write((Common.HDR_BYTE_WRITTEN + "=" + datawritten + "\n").getBytes());
            baos.write((Common.HDR_FILE_SIZE + "=" + filesize + "\n").getBytes());
            baos.write((Common.HDR_ERROR_CODE + "=" + errorCode + "\n").getBytes());
            baos.close();
            byte[] header = baos.toByteArray();
            baos = new ByteArrayOutputStream();
            baos.write(Common.PACKET_MAGIC.getBytes());
            // Frames the body as magic bytes followed by its length in four big-endian bytes; a
            // 60-byte body, for example, is preceded by 00 00 00 3C.
            int j = header.length;
            baos.write((j >> 24) & 0xFF);
            baos.write((j >> 16) & 0xFF );
            baos.write((j >> 8) & 0xFF);
            baos.write((j) & 0xFF);
            baos.write(header);
            baos.close();
            return baos.toByteArray();
        }

        /**
         * @param  socket
         * @throws Exception
         */
        public void readRequest(Socket socket) throws Exception {
            // Parses framed requests with a small state machine whose cases fall through, so that
            // a single read can advance several states. iobOffset counts header bytes copied so
            // far, bbIndex is the next unparsed byte and bbEnd is the end of buffered data.
            byte[] byteBuffer = new byte[iob];
            int state = 0;
            int iobOffset = 0;
            int hdrMarkerIndex = 0;
            byte[] header = null;
            RandomAccessFile outfile = null;

            long dataStart = 0L;
            long dataSize = 0L;
            long amountWritten = 0L;
            int bbIndex = 0; // index for byteBuffer 
            int bbEnd = 0; // end for byteBuffer 
            InputStream in = socket.getInputStream();
            try {
                // Exits when the peer closes the stream or the server stops. A read timeout throws
                // out of this method, and run logs it.
                while (running) {
                    // Appends new bytes after any leftover bytes that the compaction step moved to
                    // the front of the buffer.
                    int i = in.read(byteBuffer, bbEnd, iob-bbEnd);
                    if(i == -1) {
                        break;
                    }
                    if(i == 0) {
                        continue;
                    }    
                    bbEnd += i;
                    switch(state) {
                        case 0: /* find header marker */
                            while(bbIndex < bbEnd) {
                                // Matches the marker one byte at a time, and hdrMarkerIndex
                                // carries across reads. Any mismatched byte ends the connection,
                                // after the part file from a previous request is closed.
                                if(byteBuffer[bbIndex++] != Common.PACKET_MAGIC.charAt(hdrMarkerIndex)) {
                                    if(outfile != null) {
                                        outfile.close();
                                        outfile = null;
                                    }
                                    return;
                                }
                                hdrMarkerIndex++;
                                if(hdrMarkerIndex == Common.PACKET_MAGIC.length()) {
                                    state++;
                                    // This break leaves only the inner while; the state test below
                                    // decides whether to fall into case 1.
                                    break;
                                }
                            }
                            if(state == 0)  {
                                break;
                            }
                        case 1: /* extract header size (4 bytes) */
                            // Waits while fewer than five bytes are buffered, then reads the
                            // length as four big-endian bytes.
                            if((bbEnd - bbIndex) < 5) {
                                break;
                            }
                            int headerSize = 0;
                            for(int j=3;j >= 0;j--) {
                                headerSize |= (byteBuffer[bbIndex++] & 0xFF) << (j * 8);
                            }
                            header = new byte[headerSize];
                            state++;
                        case 2: // extract header
                            if(header != null) {
                                if(bbIndex < bbEnd) {
                                    // Copies whichever is smaller: the rest of the header or the
                                    // buffered bytes, so a header may arrive across several reads.
                                    int k = header.length - iobOffset;
                                    if(k > (bbEnd - bbIndex)) k = (bbEnd - bbIndex);
                                    for(int j=0;j < k;j++) {
                                        header[iobOffset++] = byteBuffer[bbIndex++];
                                    }
                                }
                                if(iobOffset != header.length) {
                                    break;
                                }
                                // The header is parsed as Properties. A missing start or size
                                // property makes parseLong throw, which aborts this connection.
                                Properties hdrDetail = Common.load(header);
                                header = null;

                                destFilename = Common.decodeUri(hdrDetail.getProperty(Common.HDR_DEST_FILE));
                                dataStart = Long.parseLong(hdrDetail.getProperty(Common.HDR_DATA_START));
                                dataSize = Long.parseLong(hdrDetail.getProperty(Common.HDR_DATA_SIZE));

                                // A retry for a file whose earlier upload failed cancels that
                                // handler's pending deletion and waits for it to finish, so the
                                // part file survives and can be resumed at dataStart.
                                ConnectionHandler failedUpload = failedConnections.get(destFilename);
                                if(failedUpload != null) {
                                    try {
                                        if(failedUpload.requiresDelete) {
                                            String tmpFile = destFilename;
                                            if(tmpFile.equals(failedUpload.destFilename)) {
                                                failedUpload.requiresDelete = false;
                                                failedUpload.wakeup(true);
                                            }
                                        }
                                    }
                                    catch(Exception e) { }
                                }

                                state++;
                            }
                        // Both the destination and its part file, whose name comes from the
                        // destination's "ext=" header, must already exist. Otherwise the client
                        // receives an error code and the connection ends.
                        case 3: // open the part file
                            boolean delete = false;
                            int rc = 0;
                            File testFile = new File(destFilename);
                            if(!testFile.exists()) {
                                delete = true;
                                rc = Common.HDR_ERROR_NO_DEST;
                            }
                            else {
                                partFilename = getTmpFilename(destFilename);
                                if(partFilename == null || !(new File(partFilename).exists()) ) {
                                    delete = true;
                                    rc = Common.HDR_ERROR_NO_TMPDEST;
                                }
                            }
                            if(delete) {
                                sendErrorResponse(socket.getOutputStream(),in,prepareResponseHeader(destFilename,0,0,rc));
                                if(outfile != null) {
                                    outfile.close();
                                }
                                return;
                            }
                            // From here on a failure leaves this handler responsible for cleanup
                            // in run.
                            requiresDelete = true;
                            outfile = new RandomAccessFile(partFilename, "rw");
                            // Writing starts at the requested offset, so chunks can be sent in any
                            // order or resumed.
                            outfile.seek(dataStart);
                            state++;
                        case 4: // write the data
                            // A request with zero size skips writing and goes straight to the
                            // rename.
                            if(dataSize > 0) {
                                int avb = bbEnd - bbIndex;
                                
                                // Nothing is buffered beyond the header yet, so another read is
                                // needed.
                                if(avb < 1) break;
                                
                                try {
                                    outfile.write(byteBuffer, bbIndex, avb);
                                }
                                catch(IOException e) {
                                    try { outfile.close(); } catch(Exception ee){}
                                    // The disk error is classified as out of space or general I/O
                                    // and reported to the client before returning.
                                    processDiskIoError(socket.getOutputStream(),in,destFilename,dataSize,amountWritten);
                                    if(outfile != null) {
                                        outfile.close();
                                        outfile = null;
                                    }
                                    return;
                                }
                                bbIndex += avb;
                                amountWritten += (long)avb;
                                
                                // Stays in this state until the bytes written reach the declared
                                // size; later reads continue writing here.
                                if(amountWritten != dataSize) {
                                    break;
                                }
                            }
                            state++;
                        case 5: 
                            // Replaces the destination with the completed part file.
                            new File(partFilename).renameTo(new File(destFilename));
                            state++;
                        case 6:
                            // Only the reply write is timed: the monitor gets a fresh 15-second
                            // budget and is paused again afterwards.
                            timeoutMonitor.setPaused(false);

                            // Cleared before replying so that a failure during the reply does not
                            // delete the completed file.
                            requiresDelete = false;
                            header = prepareResponseHeader(destFilename,amountWritten,(new File(destFilename)).length(),0);
                            OutputStream os = socket.getOutputStream();
                            os.write(header);
                            os.flush();
                            timeoutMonitor.setPaused(true);
                        default:
                            // reset for the next request, dropping any buffered bytes
                            hdrMarkerIndex = 0;
                            iobOffset = 0;
                            state = 0;
                            bbEnd = 0;
                            bbIndex = 0;
                            amountWritten = 0L;
                            dataSize = 0L;
                            dataStart = 0L;
                    }
                    // Moves unparsed bytes to the front so the next read appends after them; for
                    // example, bbIndex 10 and bbEnd 14 leave 4 bytes at 0 to 3 with bbEnd 4.
                    if(bbIndex != bbEnd) {
                        int j=0;
                        while(bbIndex < bbEnd) {
                            byteBuffer[j++] = byteBuffer[bbIndex++];
                        }
                        bbIndex=0;
                        bbEnd=j;
                    }
                    else {
                        bbIndex=0;
                        bbEnd=0;
                    }
                }        
                // Closes the part file when the loop ends because the stream ended or the server
                // stopped.
                if(outfile != null) {
                    outfile.close();
                }
            }
            catch(Throwable e) {
                // Closes the part file on any failure, then rethrows so that run logs the error
                // and performs the cleanup.
                if(outfile != null) {
                    outfile.close();
                }
                throw e;
            }
		}

        /**
         * @param  os
         * @param  in
         * @param  destFilename
         * @param  dataSize
         * @param  amountWritten
         * @throws IOException
         */
        private void processDiskIoError(OutputStream os,InputStream in,String destFilename,long dataSize,long amountWritten) throws IOException {
            File f = new File(destFilename);
            // Free blocks and block size for the destination's directory come from
            // SystemStatePlugin.
            long availabeSpaceBlocks = SystemStatePlugin.getAvailableBlocksPath(f.getParent());
            long blockSize = SystemStatePlugin.getBlockSizePath(f.getParent());
            // Both counts are rounded up to whole blocks; for example, a size of 10000 with
            // 4096-byte blocks needs 3 blocks.
            long block_required = (dataSize / blockSize); 
            if((dataSize % blockSize) != 0)
                block_required++;
            long usedBlocks = (amountWritten / blockSize); 
            if((amountWritten % blockSize) != 0)
                usedBlocks++;
            // Blocks already written are added back to the free blocks, since they hold part of
            // this request. For example, 0 free blocks plus 2 used blocks is at most the 3
            // required, so the error is reported as lack of disk space.
            long fs = availabeSpaceBlocks + usedBlocks;
            int rc = Common.HDR_ERROR_IO; // unknown error
            if(fs <= block_required) {
                rc = Common.HDR_ERROR_DISKSPACE;
            }
            // In an error reply, the size field holds the bytes still missing rather than the file
            // length.
            sendErrorResponse(os,in,prepareResponseHeader(destFilename,amountWritten,(dataSize - amountWritten),rc));
        }

        /**
         * @param  os
         * @param  in
         * @param  header
         */
        void sendErrorResponse(OutputStream os, InputStream in, byte[] header) {
            try {
                // enable the write timeout while sending
                timeoutMonitor.setPaused(false);
                os.write(header);
                os.flush();
                // Closing the input before the pause stops further reads while the reply drains;
                // the 500 ms sleep delays closing the output.
                in.close();
                // delay closing output stream ...
                Thread.sleep(500L);
                timeoutMonitor.setPaused(true);
                os.close();
            }
            catch(Exception ee) {
                ee.printStackTrace();
            }
        }

        /**
         * Ticks about every 20 ms on its own thread. While unpaused, it counts down
         * retryTimerCount and closes the enclosing handler's socket when the count runs out, which
         * unblocks a stalled write.
         */
        class SocketTimeoutMonitor implements Runnable {
            Thread myThread;
            int retryTimerCount;
            int accessIntentCountDown = ACCESS_INTENT_COUNTER;
            boolean running = true;
            boolean paused = false;
            final Object lockObj = new Object();

            SocketTimeoutMonitor() {
                Common.Log(this.toString(),"SocketTimeoutMonitor() ##### ***** Created");
                resetRetryTimerCount();
            }

            void resetRetryTimerCount() {
                synchronized(lockObj) {
                    retryTimerCount = SO_COUNTER_DEFAULT_VALUE;
                }
            }

            /**
             * @return the counter left
             */
            int decRetryTimerCount() {
                synchronized(lockObj) {
                    // Returns the value before decrementing, so a count of 750 allows 750 sleeps
                    // before the timeout fires on the value 0.
                    return retryTimerCount--;
                }
            }

            /**
             * @return true if the thread is paused
             */
            boolean isPaused() {
                return paused;    
            }

            /**
             * @param  b
             */
            void setPaused(boolean b) {
                // Resets the count on every pause change, so each unpaused window gets the full
                // budget.
                resetRetryTimerCount();
                paused = b;
                if(!b) {
                    // try to wakeup the thread
                    synchronized(lockObj) {
                        lockObj.notifyAll();
                    }                        
                }
            }

            /**
             * @return true if the timeout thread has not been cancelled
             */
            boolean isRunning() {
                return running;
            }

            void stop() {
                Common.Log(this.toString(),"stop() ##### ***** Stopping");
                running = false;
                // Notifying wakes a paused wait at once, and join then waits for run to finish.
                synchronized(lockObj) {
                    lockObj.notifyAll();
                }
                if(myThread != null) {
                    try {
                        myThread.join();
                    }
                    catch(InterruptedException e) {}
                    myThread = null;
                }
            }

            public void run() {
                Common.Log(this.toString(),"run() ##### ***** Starting");
                myThread = Thread.currentThread();
                
                while(isRunning()) {

                    accessIntentCountDown--;
                    if(accessIntentCountDown < 0) {
                        accessIntentCountDown = ACCESS_INTENT_COUNTER;
                        Common.Log(this.toString(),"run() ##### ***** Firing access event to security manager");
                    }
                    
                    if(isPaused()) {
                        try {
                            synchronized(lockObj) {
                                // The running flag is checked again under the lock, so a stop
                                // issued before the wait is not missed; otherwise the wait lasts
                                // at most one 20 ms tick.
                                if(isRunning()) {
                                    lockObj.wait(THREAD_SLEEP_TIME);
                                }
                            }
                        }
                        catch(InterruptedException e) {}
                        continue;
                    }
                    else {
                        int i = decRetryTimerCount();
                        if(i > 0) {
                            threadSleep();
                            continue;
                        }
                    }
                    // Reached only when unpaused and the count has run out.
                    Common.Log(this.toString(),"run() ##### ***** Write Timed out");
                    // Pausing again first, which also resets the count, stops the monitor from
                    // firing repeatedly.
                    setPaused(true);
                    // The socket here is the enclosing ConnectionHandler's field; closing it makes
                    // the blocked write or read in readRequest throw.
                    if(socket != null) {
                        try {
                            socket.close();
                        }
                        catch(IOException e) {
                        }
                        socket = null;
                    }
                }
                Common.Log(this.toString(),"run() ##### ***** Ending");
            }
        }
    }
}
