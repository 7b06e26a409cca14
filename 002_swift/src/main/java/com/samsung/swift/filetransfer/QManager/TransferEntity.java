/*
 * Holds one queued transfer: its source, destination, size, a progress count and a state word that
 * QManager reads and changes from several threads. The key source#destination is fixed at
 * construction and is what the queue uses for lookups. equals and hashCode use the same two
 * fields, so equal objects share a key. The state word keeps control flags in the low byte and
 * stage bits in 0xff00. Its accessors and createProgressData are synchronized so worker and client
 * threads see the same value.
 */
package com.samsung.swift.filetransfer.QManager;

import com.samsung.swift.filetransfer.gui.js.ProgressData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents an item on the download Q
 */
public class TransferEntity
{
    protected final Object lockOjb = new Object();

    // interval between resume points
    static final int RESUME_POINT_INTERVAL = 16384;// 16 KB

    /**
     * bitmask for entity - states the current state of the entity in the Q
     * and selects processing within the run loop.
     */
    public static final int STATE_QUEUED = 0x00000000;
    /**
     * Flag bits live in the low byte; QManager tests HALTED by masking the word with 0xff.
     */
    public static final int STATE_HALTED = 0x00000001;
    public static final int STATE_RETRY  = 0x00000002;
    public static final int STATE_REMOVING = 0x00000004;
    public static final int STATE_RESUMING = 0x00000008;
    public static final int STATE_UNAUTHORIZED = 0x00000010;

    /**
     * Stage bits live in 0xff00. STATE_QUEUED is zero, meaning no stage bit is set yet.
     */
    public static final int STATE_RUNNING = 0x00000100;
    public static final int STATE_DATA_TXFER_COMPLETE = 0x00000200;
    public static final int STATE_COMPLETED          = 0x00000400;

    /**
     * Derived once from the destination and key, e.g. "x.txt" gives "x.txt.part." followed by the
     * key's hash code. The same source and destination pair always yields the same name.
     */
    private String tmpDestination;

    private String source;
    private String destination;
    private String key;
    private long size;
    private long bytesProcessed;
    private boolean overwrite = false;
    private String context;
    /**
     * QManager sets this to -1 at each stage change and when an item starts.
     */
    private int taskCount=-1;

    // flag to indicate the processing state of the entity, used to
    // alter processing cycle.  Ensures each stage of processing is  executed
    private int state = STATE_QUEUED;
    /**
     * Public and returned by QManager.doProgressReport.
     */
    public boolean completed=false;
    private int msgType;
    private int errorCode;
    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Key and tmpDestination are computed here, so a later clearDestination or clearTmpDestination
     * does not change the key.
     */
    public TransferEntity(String source, String destination, long size, String context)
    {
        this.source = source;
        this.destination = destination;
        this.size = size;
        this.context = context;
        key = genKey(source, destination);
        tmpDestination = this.destination + "." + getTmpExtension();
    }

    public String getTmpExtension()
    {
        // String.hashCode can be negative, giving names such as "part.-42".
        return "part." + key.hashCode();
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("source=").append(source).append("\n");
        sb.append("destination=").append(destination).append("\n");
        sb.append("key=").append(key).append("\n");
        sb.append("size=").append(size).append("\n");
        sb.append("bytesProcessed=").append(bytesProcessed).append("\n");
        sb.append("overwrite=").append(overwrite).append("\n");
        sb.append("state=").append(state);
        return sb.toString();
    }

    public static String genKey(String source, String destination)
    {
        // E.g. "a" and "b" give "a#b"; Java string concatenation renders a null part as "null".
        return source + "#" + destination;
    }

    public String getKey()
    {
        return key;
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, keeping the hashCode contract.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((destination == null) ? 0 : destination.hashCode());
        result = prime * result + ((source == null) ? 0 : source.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        // An exact class check, so an instance of a subclass never equals a TransferEntity.
        if (getClass() != obj.getClass()) return false;
        TransferEntity other = (TransferEntity) obj;
        if (destination == null)
        {
            if (other.destination != null) return false;
        } else if (!destination.equals(other.destination)) return false;
        if (source == null)
        {
            if (other.source != null) return false;
        } else if (!source.equals(other.source)) return false;
        return true;
    }

    public String getSource()
    {
        return source;
    }

    public String getDestination()
    {
        return destination;
    }

    public void clearDestination()
    {
        destination = null;
    }

    public long getSize()
    {
        return size;
    }

    public void setBytesProcessed(long bytesProcessed)
    {
        this.bytesProcessed = bytesProcessed;
    }

    public void updateBytesProcessed(int bytesProcessed)
    {
        // Adds one chunk to the running total, unlike setBytesProcessed, which overwrites it.
        this.bytesProcessed += bytesProcessed;
    }

    public long getBytesProcessed()
    {
        return bytesProcessed;
    }

    public String getContext()
    {
        return context;
    }

    public void setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;
    }

    public boolean isOverWrite()
    {
        return overwrite;
    }

    public synchronized ProgressData createProgressData()
        {
            // Copies the identity and message fields only; callers fill in the progress numbers,
            // source tag and counts.
            ProgressData progressData = new ProgressData();
            progressData.msgType = msgType;
            progressData.errorCode = errorCode;
            progressData.context = context;
            progressData.source = source;
            progressData.destination = destination;
            return progressData;
        }

    public synchronized int getState()
    {
        return state;
    }

    public synchronized void setState(int state)
    {
        // Pads single-digit hex values, so 0x1 logs as "01" and 0x100 as "100".
        if (log.isDebugEnabled())
            log.debug("setState(): " + "Current State=0x" +
                ((this.state < 0x10) ? "0" : "") + Integer.toHexString(this.state) +
                "  New State= 0x" + ((state < 0x10) ? "0" : "") + Integer.toHexString(state));
        this.state = state;
    }

    public String currentState(){
        // Not synchronized, unlike getState; it reads the field directly.
        return "Current State=0x" +
            ((this.state < 0x10) ? "0" : "") + Integer.toHexString(this.state);
    }

    public String getTmpDestination()
        {
            return tmpDestination;
        }

    public void clearTmpDestination()
    {
      this.tmpDestination = null;
    }

    public void setMsgType(int msgType){
       this.msgType = msgType;
        }

    public int getMsgType(){
        return msgType;
    }

    public void setErrorCode(int errorCode){
        this.errorCode = errorCode;
    }
    public int getErrorCode(){
        return errorCode;
    }

    public void setTaskCount(int count){
        this.taskCount = count;
    }

    public int getTaskCount(){
        return taskCount;
    }

    public int decTaskCount(){
        // Pre-decrements and returns the new value, e.g. 3 gives 2.
        return --taskCount;
    }

}
