/*
 * Backs the web server contract with native methods, so start, join, stop, the running check and
 * the log index getters all run in native code. Construction first obtains the NativeComponents
 * singleton. Then, only when the TEST_LIGHTTPD_CONFIG setting parses as true, it runs the bundled
 * lighttpd binary in config-test mode and fails hard if that test reports an error.
 */
package com.samsung.swift.service.webserver;

import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.service.NativeComponents;
import com.samsung.swift.util.ProcessRunner;
import com.samsung.swift.util.SwiftConfig;

import java.io.IOException;

public class WebServerJNI implements WebServer {
    private static final String TAGNAME = WebServerJNI.class.getSimpleName();

    public WebServerJNI()
    {
        NativeComponents.instance();

        // Boolean.parseBoolean gives true only for a case-insensitive "true", so a missing setting
        // or any other value skips the test.
        boolean testConfig=Boolean.parseBoolean(SwiftConfig.INSTANCE.getProperty("TEST_LIGHTTPD_CONFIG", "false"));
        if( testConfig )
        	this.testConfiguration();
    }

    private void testConfiguration()
    {
    	Log.d(TAGNAME, "Testing configuration");
    	ProcessRunner processRunnerTest = new ProcessRunner();
    	// Runs lighttpd from the app's private files directory, with -f pointing at lighttpd.conf
    	// in the same directory and -t, which asks lighttpd to check the config and exit.
    	String[] TEST_ARGS=new String[]
    	       { 
    			Swift.getApplicationContext().getFileStreamPath("lighttpd").getAbsolutePath(), 
    			"-f", 
    			Swift.getApplicationContext().getFileStreamPath("lighttpd.conf").getAbsolutePath(), 
    			"-t"
    			};
    	processRunnerTest.setCommandLine(TEST_ARGS);
    	try
    	{
			processRunnerTest.execute();
			// The result of waitFinish is taken as the exit code. Anything but 0, or an
			// IOException, surfaces as an AssertionError, an Error that passes through the
			// constructor unchecked.
			int rc=processRunnerTest.waitFinish();
			Log.d(TAGNAME, "Test process returns "+rc);
			if(rc!=0)
				throw new AssertionError("Error in lighttpd_android_jni.conf");
    	}
    	catch(IOException ex)
    	{
    		throw new AssertionError(ex);
    	}
    }

    public native void start();

    public native void join();

    public native void stop();

    public native boolean isRunning();

    public native int getMainLogIndex();

    public native int getFastcgiLogIndex();

    public native int getLighttpdLogIndex();
}
