// Stand-in for the phone's native discovery server (libdiscoveryserver.so, which can't be had).
// The constructor loads no library; the state (start: RUNNING, stop: STOPPED) and the values
// that Discovery hands to the server are kept here. While running, it answers SSDP searches as
// the server did, through the stand-in responder (stubs/ssdp), with the friendly name and model
// set and the address of the Wi-Fi network that is up; update() answers anew with the values set
// since. Only inside a network namespace (bin/netns, bin/discovery).
package stubs.android;

import android.content.BroadcastReceiver;

import com.samsung.swift.service.discovery.Discovery;
import com.samsung.swift.service.network.NetworkInterface;
import com.samsung.swift.service.network.WifiStatus;
import com.samsung.swift.util.SwiftConfig;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.ssdp.SsdpResponder;

@Implements(value = Discovery.class, isInAndroidSdk = false)
public class ShadowDiscovery extends PeerValues
{
    @RealObject
    private Discovery discovery;

    @Implementation
    protected void __constructor__() throws ClassNotFoundException
    {
        // The real constructor only loads the library; its field initialiser, the Wi-Fi and
        // device-name receiver (Discovery's one anonymous class), is made here.
        Class<?> receiver = Class.forName(Discovery.class.getName() + "$1", true,
                Discovery.class.getClassLoader());
        ReflectionHelpers.setField(discovery, "connectionInfoReceiver", (BroadcastReceiver)
                ReflectionHelpers.callConstructor(receiver, ClassParameter.from(Discovery.class, discovery)));
    }

    @Implementation
    protected int getState()
    {
        return get("state", Discovery.NOT_RUNNING);
    }

    @Implementation
    protected boolean start()
    {
        answer(null);
        WifiStatus wifi = NetworkInterface.getUpWifiNetwork();
        try
        {
            if (wifi == null)
            {
                throw new IOException("no Wi-Fi network is up");
            }
            answer(SsdpResponder.start(get("userFriendlyName", ""), get("modelName", ""),
                    NetworkInterface.intToIpAddress(wifi.ipaddress),
                    Integer.parseInt(SwiftConfig.INSTANCE.getProperty("SERVER_PORT", "8080")),
                    get("manufacturer", ""), get("modelNumber", ""), get("deviceDescription", "")));
        }
        catch (IOException e)
        {
            put("state", Discovery.ERROR);
            System.err.println("Discovery stand-in: " + e);
            return false;
        }
        put("state", Discovery.RUNNING);
        return true;
    }

    @Implementation
    protected boolean stop()
    {
        answer(null);
        put("state", Discovery.STOPPED);
        return true;
    }

    @Implementation
    protected boolean update()
    {
        return getState() == Discovery.RUNNING && start();
    }

    /** Stops the responder that answers, if any, and keeps the next one. */
    private void answer(SsdpResponder next)
    {
        SsdpResponder responder = get("responder", null);
        if (responder != null)
        {
            responder.stop();
        }
        put("responder", next);
    }

    @Implementation
    protected void setUserFriendlyName(String name)
    {
        put("userFriendlyName", name);
    }

    @Implementation
    protected void setDeviceDescription(String description)
    {
        put("deviceDescription", description);
    }

    @Implementation
    protected void setManufacturer(String manufacturer)
    {
        put("manufacturer", manufacturer);
    }

    @Implementation
    protected void setModelNumber(String modelNumber)
    {
        put("modelNumber", modelNumber);
    }

    @Implementation
    protected void setModelName(String modelName)
    {
        put("modelName", modelName);
    }

    @Implementation
    protected void setApplicationName(String applicationName)
    {
        put("applicationName", applicationName);
    }
}
