/*
 * Runs a script file with the system shell in verbose mode, reusing ProcessRunner to start the
 * process.
 */
package com.samsung.swift.util;

import java.io.File;

/**
 * Class for executing sh script file
 */
public class ShellScript extends ProcessRunner
{
    public ShellScript setPath(File path)
    {
        this.setCommandLine(new String[]
                { PathSettings.getSystemPath() + "/bin/sh" , "-v", path.getAbsolutePath() });
        return this;
    }
    
}
