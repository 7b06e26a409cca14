/*
 * Sends file bytes to an upload server over one TCP socket and reads back a framed key=value
 * reply. uploadFile opens or reuses the socket, sendRequest writes a framed request header and
 * then the data, and readResponse parses the reply into a ResponseHeader. A daemon
 * SocketTimeoutMonitor thread is created on the first send and kept until closeConnection; it
 * counts down while data is written and closes the socket when no write completes for about 15
 * seconds, and it stays paused between requests. The socket and the monitor are shared state, so
 * uploads go one at a time under uploadFile's lock, and closeConnection releases both.
 */
package com.samsung.swift.service.fx;

import com.samsung.swift.filetransfer.util.ApplicationDefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client class to send files over a Socket.
 */
public class UploadClient {
    private Socket socket;
    /**
     * netb sets the socket send buffer size and iob sets the chunk size for both file reads and
     * response reads; both are set in init.
     */
    private int    netb;
    private int    iob;
    private InetAddress host;
    private int      port;
    /**
     * Null until the first sendRequest and again after closeConnection; its thread reads the
     * socket field directly.
     */
    SocketTimeoutMonitor timeoutMonitor;

    protected static Log log = LogFactory
            .getLog(UploadClient.class);

		/**
		 * The arguments are host, port, destination directory, then one or more local files. Each
		 * file is sent whole (offset 0, its full length) to the directory plus its name, and the
		 * timing and the four response fields are printed.
		 */
		public static void main(String[] args) throws Exception {
        UploadClient uc = new UploadClient(InetAddress.getByName(args[0]),
                Integer.parseInt(args[1]));
        String destDir = args[2];
        // The slash is added so that destDir plus the name forms a path inside the directory, e.g.
        // "/sdcard" and "a.txt" become "/sdcard/a.txt".
        if (!destDir.endsWith("/")) {
            destDir += "/";
        }
        long begTime = System.currentTimeMillis();
        for (int i = 3; i < args.length; i++) {
            File file = new File(args[i]);
            String destFile = destDir + file.getName();
            long begTimeFile = System.currentTimeMillis();
            ResponseHeader rh = uc.uploadFile(new FileInputStream(file),
                    destFile, 0, file.length());
            System.out.println("Time taken for file = "
                    + (System.currentTimeMillis() - begTimeFile) + "ms");
            System.out.println(rh.getDestFile());
            System.out.println(rh.getFileSize());
            System.out.println(rh.getBytesWritten());
            System.out.println(rh.getError());
            System.out.println();
        }
        System.out.println("Time taken = "
                + (System.currentTimeMillis() - begTime) + "ms");
    }

    /**
     * Creates an empty file named file plus ".part", then overwrites file itself with the single
     * line "ext=part", keyed by Common.PART_FILE_EXT so that Common.load can read it back.
     */
    public static void createDestFiles(String file) throws Exception {
        String ext = "part";
        String data = Common.PART_FILE_EXT + "=" + ext;
        new File(file + "." + ext).createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(data.getBytes());
        fos.close();
    }

    public UploadClient(InetAddress host, int port) {
        init(host, port);
    }

    public UploadClient(String host, int port) throws UnknownHostException {
        init(InetAddress.getByName(host), port);
    }

    /**
     * The system properties "netb" and "iob" override Common.NETB (65536) and Common.IOB (4096); a
     * non-numeric value throws NumberFormatException. No connection is made here, because
     * openConnection connects lazily.
     */
    void init(InetAddress host, int port) {
        netb = Integer.parseInt(System.getProperty("netb", Integer
                .toString(Common.NETB)));
        iob = Integer.parseInt(System.getProperty("iob", Integer
                .toString(Common.IOB)));
        this.host = host;
        this.port = port;
    }
    
    /**
     * The socket is closed first, then the monitor is stopped, which joins its thread. Both fields
     * are nulled, so the next upload builds a fresh connection and monitor, and a second call does
     * nothing.
     */
    public void closeConnection() {
        if(this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException ignored) {
            }
            this.socket = null;
        }
        
        if(this.timeoutMonitor != null) {
            this.timeoutMonitor.stop();
            this.timeoutMonitor = null;
        }
    }
    /**
     * Returns null when sendRequest reports failure, when the socket's input side is shut down, or
     * when the reply is not a valid packet.
     */
    public synchronized ResponseHeader uploadFile(InputStream fileContent,
            String destFile, long offset, long length) throws IOException {
        // Reuses an existing open socket; a closed one is replaced by a new connection.
        openConnection();
        ResponseHeader resp = null;
        if (sendRequest(fileContent, destFile, offset, length)
                && !socket.isInputShutdown()) {
            resp = readResponse();
        }
        return resp;
    }


    protected void openConnection() throws IOException {
        if (socket == null || socket.isClosed()) {
            socket = new Socket(host, port);
            // The send buffer is sized by netb, and TCP_NODELAY turns off Nagle's algorithm so the
            // short header and the last chunk go out without waiting for more data.
            socket.setSendBufferSize(netb);
            socket.setTcpNoDelay(true);
         // SO_TIMEOUT in milliseconds. This may be only in case of read(). But
         // I think this will come in handy if server has some problem and
         // stops responding
         socket.setSoTimeout(ApplicationDefs.SOCKET_TIMEOUT);
        }
    }

    /**
     * Frames the request as the eight magic bytes, a four-byte big-endian byte count, then three
     * key=value lines. For example, destFile=/a, dataStart=0 and dataSize=10 give three 12-byte
     * lines, so the count is 36, written as 00 00 00 24.
     */
    protected byte[] prepareRequestHeader(String destFile, long offset,
            long length) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write((Common.HDR_DEST_FILE + "=" + destFile + "\n").getBytes());
        bos.write((Common.HDR_DATA_START + "=" + offset + "\n").getBytes());
        bos.write((Common.HDR_DATA_SIZE + "=" + length + "\n").getBytes());
        bos.close();
        byte[] data = bos.toByteArray();
        bos = new ByteArrayOutputStream();
        bos.write(Common.PACKET_MAGIC.getBytes());
        int l = data.length;
        bos.write((l >> 24) & 0xFF);
        bos.write((l >> 16) & 0xFF);
        bos.write((l >> 8) & 0xFF);
        bos.write((l >> 0) & 0xFF);
        bos.write(data);
        bos.close();
        data = bos.toByteArray();
        return data;
    }

  /**
   * Writes the framed header, then length bytes from fileContent (fewer if the stream ends first),
   * in chunks of at most iob bytes. Returns false only when a read returns -2, and I/O errors
   * propagate. The monitor runs only inside this method: it is unpaused on entry and paused again
   * in the finally block, whether the send succeeds or throws.
   */
  protected boolean sendRequest(InputStream fileContent, String destFile,
      long offset, long length) throws IOException {
      // The monitor thread is a daemon, so a live monitor does not keep the JVM running. Later
      // calls only unpause it, and setPaused also restarts the countdown.
      if (timeoutMonitor == null) {
          // A single monitor thread is kept for the life of the connection
          timeoutMonitor = new SocketTimeoutMonitor();
          timeoutMonitor.resetRetryTimerCount();
          Thread monitorThread = new Thread(timeoutMonitor);
          monitorThread.setDaemon(true);
          monitorThread.start();
      } else {
          timeoutMonitor.setPaused(false);
      }

      try {
          boolean succ = true;
          OutputStream os = socket.getOutputStream();
          byte[] reqHdr = prepareRequestHeader(destFile, offset, length);

          os.write(reqHdr);
          byte[] buf = new byte[iob];
          if (length > 0) {
              while (true) {
                  // A read never asks for more than the bytes still owed. For example, length
                  // 10000 with iob 4096 reads 4096, 4096, then 1808, after which length is 0 and
                  // the next pass exits.
                  int count = fileContent.read(buf, 0,
                          length > buf.length ? buf.length : (int) length);
                  if ((length == 0) || (count == -1)) {
                      break;
                  } else if (count == 0) {
                      // A zero-byte read is retried without writing anything.
                      continue;
                  } else if (count == -2) {
                      succ = false;
                      break;
                  }

                  try {

                      os.write(buf, 0, count);
                      // reset timeout to default retry value every
                      // write, so the monitor only closes the socket
                      // when a write stalls.
                      timeoutMonitor.resetRetryTimerCount();

                  } catch (IOException e) {
                      // A write failure, for example after the monitor closed the socket, leaves
                      // the connection unusable; it is closed so the next upload opens a new one.
                      try {
                          socket.close();
                      } catch (IOException ignored) {
                      }
                      throw e;
                  }

                  // length counts down to the remaining bytes, and the loop exits once it reaches
                  // zero.
                  length -= count;
              }
          }
          // The caller's stream is closed here, and the output is flushed so all data has left
          // before readResponse starts reading.
          fileContent.close();
          os.flush();
          return succ;
      } finally {
          // Pause the timeout monitor until the next request.
          timeoutMonitor.setPaused(true);
      }

  }

  // read response header and returns ResponseHeader
  // if response header is not obtained, returns null
  protected ResponseHeader readResponse() throws IOException {
      // The reply is framed like the request. cur holds the parser state, mCur the magic bytes
      // matched so far, hCur the header bytes copied, and start..end the unconsumed window of buf.
      // Returns null at end of stream, on a magic mismatch or on a bad length. A read that blocks
      // longer than SOCKET_TIMEOUT throws SocketTimeoutException.
      byte[] buf = new byte[iob];
      InputStream is = socket.getInputStream();
      int cur = 0; // cur = 0 - reading magic number
      // cur = 1 - reading header length
      // cur = 2 - reading header content
      int mCur = 0;
      int hCur = 0;
      byte[] hData = null;
      int count;
      int start = 0;
      int end = 0;
      while (true) {
          count = is.read(buf, end, iob - end);
          if (count == -1)
              return null;
          else if (count == 0)
              continue;
          end += count;
          int e;
          int i;
          switch (cur) {
          case 0: // magic number
              // Bytes are matched one at a time, so the magic may arrive split across several
              // reads; once all eight match, control falls through to the length state.
              while (start < end) {
                  if (buf[start++] != Common.PACKET_MAGIC.charAt(mCur)) {
                      // not a valid packet
                      return null;
                  }
                  mCur++;
                  if (mCur == Common.PACKET_MAGIC.length()) {
                      cur = 1;
                      break;
                  }
              }
              if (cur == 0)
                  break;
              // fall thru if cur == 1
          case 1: // header length int
              e = end - start;
              if (e < 5)
                  break;
              int len = 0;
              for (i = 3; i >= 0; i--) {
                  // Assembles the length big-endian, so bytes 00 00 00 24 give 36; negative
                  // lengths and lengths above Common.NETB (65536) are rejected.
                  len |= (buf[start++] & 0xFF) << (i * 8);
              }
              if (len < 0 || len > Common.NETB) {
                  // not a valid packet
                  return null;
              }
              hData = new byte[len];
              cur = 2;
              // fall thru to case - 2 if all is well
          case 2: // header data
              if (start < end) {
                  int clen = hData.length - hCur;
                  // Copies whatever is buffered, up to what the header still needs, so a header
                  // spread over several reads fills in across passes.
                  int copy = ((clen > (end - start)) ? (end - start) : clen);
                  for (i = 0; i < copy; i++) {
                      hData[hCur++] = buf[start++];
                  }
              }
              if (hCur == hData.length) {
                  // Each of written, fileSize and errorcode must be present and numeric, otherwise
                  // parseLong or parseInt throws NumberFormatException. Any bytes after the header
                  // are discarded along with buf.
                  Properties props = Common.load(hData);
                  ResponseHeader rh = new ResponseHeader();
                  rh.setDestFile(props.getProperty(Common.HDR_DEST_FILE));
                  rh.setBytesWritten(Long.parseLong(props
                          .getProperty(Common.HDR_BYTE_WRITTEN)));
                  rh.setFileSize(Long.parseLong(props
                          .getProperty(Common.HDR_FILE_SIZE)));
                  rh.setError(Integer.parseInt(props
                          .getProperty(Common.HDR_ERROR_CODE)));
                  return rh;
              }
          }
          // no header has been processed
          if (start == end) { // buffer complete written to header
              start = 0;
              end = 0;
          } else { // move unprocessed bytes to the front of the buffer
              int k = 0;
              while (start < end) {
                  buf[k++] = buf[start++];
              }
              start = 0;
              end = k;
          }
      }
  }

  /**
   * A write watchdog driven by a countdown. While unpaused it sleeps THREAD_SLEEP_TIME (20 ms) per
   * tick and decrements retryTimerCount, and each successful write resets the count to
   * SO_COUNTER_DEFAULT_VALUE (750), so about 750 × 20 ms = 15 s without progress closes the
   * socket.
   */
  class SocketTimeoutMonitor implements Runnable {

      /**
       * Guarded by lockObj, which is also the object that run waits on and that setPaused and stop
       * notify.
       */
      int retryTimerCount;

      boolean running =  true;

      boolean paused = false;

      final Object lockObj = new Object();

      /**
       * Set by run so that stop can join the thread; if stop runs before run has started, it is
       * null and stop does not wait.
       */
      Thread myThread;

      SocketTimeoutMonitor() {
          super();
          
          
          if (log.isInfoEnabled()) {
              log
                      .info("SocketTimeoutMonitor.SocketTimeoutMonitor(): Created");
          }
          
      }

      void resetRetryTimerCount() {
          synchronized (lockObj) {
              retryTimerCount = ApplicationDefs.SO_COUNTER_DEFAULT_VALUE;
          }
      }

     
      /**
       * Returns the value before decrementing, so a count of 1 still gives one more sleep, and the
       * timeout fires when 0 is returned.
       */
      int decRetryTimerCount() {
          int value = 0;
          synchronized (lockObj) {
              value = retryTimerCount--;
            
          }
          return value;
      }

      boolean isPaused() {
          return paused;
      }

      /**
       * The countdown is reset first so a resumed monitor starts with a full window; only
       * unpausing notifies, to wake run from its wait.
       */
      void setPaused(boolean paused) {
          resetRetryTimerCount();
          this.paused = paused;
          if (!paused) {
              synchronized (lockObj) {
                  lockObj.notifyAll();
              }
          }
      }

      boolean isRunning() {
          return running;
      }

      /**
       * Clears running, wakes a paused run, and waits for the thread to finish its current tick.
       */
      void stop() {
          if (log.isInfoEnabled()) {
              log
                      .info("SocketTimeoutMonitor.stop(): Stopping");
          }
          running = false;
          synchronized (lockObj) {
              lockObj.notifyAll();
          }
          try {
              if (myThread != null) {
                  myThread.join();
                  
                  myThread = null;
              }
          } catch (InterruptedException ignored) {
          }
      }

      public void run() {
          if (log.isInfoEnabled()) {
              log.info("SocketTimeoutMonitor.run(): Starting");
          }
          myThread = Thread.currentThread();
          while (isRunning()) {
              if (isPaused()) {
                  try {
                      synchronized (lockObj) {
                          // running is checked again under the lock, so a stop that finished
                          // before this block cannot leave the thread waiting for a notify that
                          // will never come.
                          if (isRunning()) {
                              if (log.isInfoEnabled()) {
                                  log
                                          .info("SocketTimeoutMonitor.run(): Going to pause [wait()]");
                              }
                              lockObj.wait();
                          }
                      }
                  } catch (InterruptedException ignored) {
                  }
                  continue;
              }

              // Count down in THREAD_SLEEP_TIME steps instead of comparing
              // against the system clock
              if (decRetryTimerCount() > 0) {
                  ApplicationDefs.threadSleep();
                  // A socket closed elsewhere, e.g. by sendRequest's error path or
                  // closeConnection, takes the same path as a timeout.
                  if (socket != null && socket.isClosed()) {
                      if (log.isInfoEnabled()) {
                          log
                                  .info("SocketTimeoutMonitor.run(): Detected that socket has "
                                          + "closed.");
                      }
                  } else {
                      continue;
                  }

              }
              // Timeout occurred
              if (log.isInfoEnabled()) {
                  log.info("SocketTimeoutMonitor.run(): write Timed out");
              }
              // The monitor pauses itself before closing the socket so it does not close it again
              // on every tick. The close makes a blocked or later write in sendRequest throw
              // IOException, which closes the socket there and rethrows.
              setPaused(true);
              try {
                  if (socket != null) {
                      socket.close();
                      // The closed socket is replaced by the next openConnection().
                  }
              } catch (IOException e) {
                  e.printStackTrace();
              }

          }

          if (log.isInfoEnabled()) {
              log.info("SocketTimeoutMonitor.run(): Ending");
          }
      }
  }

}
