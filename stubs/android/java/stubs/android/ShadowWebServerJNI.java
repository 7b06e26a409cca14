// Stand-in for the phone's native web server (lighttpd with FastCGI, reached through
// libwebserver.so), which the package zip held and which can't be had. WebServerJNI's natives get
// one process-wide running flag: start sets it, stop clears it, join returns at once. It is
// static because the app asks throw-away WebServerJNI objects whether the server runs.
package stubs.android;

import com.samsung.swift.service.webserver.WebServerJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = WebServerJNI.class, isInAndroidSdk = false)
public class ShadowWebServerJNI
{
    private static volatile boolean running;

    @Implementation
    protected void start()
    {
        running = true;
    }

    @Implementation
    protected void stop()
    {
        running = false;
    }

    @Implementation
    protected void join()
    {
    }

    @Implementation
    protected boolean isRunning()
    {
        return running;
    }
}
