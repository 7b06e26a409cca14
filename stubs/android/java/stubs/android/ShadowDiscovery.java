// Stand-in for the phone's native discovery server (libdiscoveryserver.so, which can't be had).
// The constructor loads no library; the state (start: RUNNING, stop: STOPPED) and the values
// that Discovery hands to the server are kept here.
package stubs.android;

import android.content.BroadcastReceiver;

import com.samsung.swift.service.discovery.Discovery;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
        put("state", Discovery.RUNNING);
        return true;
    }

    @Implementation
    protected boolean stop()
    {
        put("state", Discovery.STOPPED);
        return true;
    }

    @Implementation
    protected boolean update()
    {
        return getState() == Discovery.RUNNING;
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
