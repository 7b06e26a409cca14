package com.samsung.swift.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class for running processes and external binaries
 */
public class ProcessRunner{

    private static final String LOGTAG     = ProcessRunner.class.getSimpleName();

    private String[]              pargs;
    /**
     * Cleared to null by waitFinish(); isRunning() reports false from then on.
     */
    private Process               process;

    /** Set required command line. Should be called before execute()
     */
    public ProcessRunner setCommandLine(String[] args)
    {
        this.pargs = args;
        return this;
    }

    /** Execute process
     */
    public ProcessRunner execute() throws IOException
    {
        Log.d(LOGTAG, "Executing " + this);
        // stderr is merged into stdout, so one stream carries all output and neither pipe fills
        // while the other is read.
        setProcess(new ProcessBuilder(this.pargs).redirectErrorStream(true).start());
        Log.d(LOGTAG, "Process is running");
        return this;
    }

    /** Write process' stream to the log output
     */
    public void logStream(InputStream inp)
    {
        // Lines are split on '\n' only; '\r' is dropped so CRLF output logs without stray carriage
        // returns.
        StringBuffer sb = new StringBuffer();
        try
        {
            int ch;
            while ((ch = inp.read()) != -1)
            {
                if (ch =='\r') continue;
                if (ch =='\n')
                {
                    Log.d(LOGTAG, sb.toString());
                    sb = new StringBuffer();
                }
                // The '\n' is appended to the fresh buffer, so every line after the first is
                // logged with a leading newline.
                sb.append((char) ch);
            }
            // Flushes a trailing line that had no final newline; empty input logs nothing.
            if (sb.length()>0)
                Log.d(LOGTAG, sb.toString());
        }
        catch (IOException e)
        {
            Log.d(LOGTAG, "readStream", e);
        }
    }

    /**
     * Waiting for process finish. Logging all stdout&stderr streams
     * @return process exit code
     */
    public int waitFinish()
    {
        // Stays -1 only if waitFor never returns; an interrupt is logged and the whole wait is
        // retried.
        int ret = -1;
        while (true)
        {
            try
            {
                Log.d(LOGTAG, "Waiting process " + this);
                Log.d(LOGTAG, "STDOUT:");
                // Stdout holds stderr too (execute merges them); the error stream is then empty.
                logStream(process.getInputStream());
                Log.d(LOGTAG, "STDERR:");
                logStream(process.getErrorStream());
                ret = process.waitFor();
                Log.d(LOGTAG, "Process " + this + " returns " + ret);
                break;
            }
            catch (InterruptedException e)
            {
                Log.w(LOGTAG, "Interrupted - ignoring", e);
            }
        }
        // Runs only after waitFor succeeded, marking the runner as no longer running.
        setProcess(null);
        return ret;
    }

    /** Check if the process is running
     */
    public boolean isRunning()
    {
        return (getProcess() != null);
    }

    
    
    private synchronized Process getProcess()
    {
        return process;
    }
    
    private synchronized void setProcess(Process val)
    {
        this.process = val;
    }

    @Override
    public String toString()
    {
        // Lets toString() be logged before setCommandLine() was called.
        if (pargs==null) return "(null)";
        StringBuffer sb = new StringBuffer();
        for (int i=0;i!=pargs.length;i++)
        {
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(pargs[i]);
        }
        return "(" + sb.toString() + ")";
    }

}
