/*
 * Properties loaded once from the app's private file swift.conf.
 */
package com.samsung.swift.util;

import com.samsung.swift.Swift;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class SwiftConfig extends Properties
{

	private static final long serialVersionUID = -8522967088521705519L;

    /**
     * Built when the class is first used, so Swift's application context must exist by then. If
     * the file is missing or unreadable, the load fails with an AssertionError.
     */
    public final static SwiftConfig INSTANCE = new SwiftConfig();
    
    public SwiftConfig()
    {
		try {
			load(Swift.getApplicationContext().openFileInput("swift.conf"));
		} catch (FileNotFoundException e) {
			throw new AssertionError(e);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
    }

    /**
     * A null from the one-argument getProperty (key absent) is replaced by defaultValue.
     */
    @Override
    public String getProperty(String key, String defaultValue)
    {
        String ret = getProperty(key);
        return ret!=null?ret:defaultValue;
    }

}
