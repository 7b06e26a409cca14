// The native auth host's part in the runs (its libraries can't be had): it records a PC's client
// in the stand-in client table and calls the hooks that the native side calls, as it would.
package swift.auth;

import android.app.Notification;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.swift.auth.Client;
import com.samsung.swift.auth.SecurityManager;
import com.samsung.swift.network.Utils;
import com.samsung.swift.service.auth.AuthPlugin;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.android.PhoneStart;
import stubs.android.ShadowClient;
import stubs.android.ShadowSecurityManager;

public final class NativeAuthHost
{
    /** The PC at 127.0.0.1 asks for access; the PC's user has to type this PIN there. */
    public static Client pcAsks(String clientId, String pin, boolean remember)
    {
        // checkForPendingClients opens the popup for an INPROGRESS client. remember becomes the
        // client's long-term flag.
        Client client = ShadowSecurityManager.addClient(clientId, "127.0.0.1",
                Client.AUTHSTATUS_INPROGRESS, remember);
        ((ShadowClient) Shadow.extract(client)).put("pin", pin);
        AuthPlugin.checkForPendingClients();
        // Runs the queued UI work, so the popup exists before the caller looks for it.
        PhoneStart.settle();
        return client;
    }

    /** The PC's user typed the PIN: the native side authorises the client and tells the app. */
    public static void pinTyped(Client client)
    {
        client.setAuthStatus(Client.AUTHSTATUS_AUTHORISED);
        // setIsConnectedByPC is private; reflection calls it the way native code would.
        ReflectionHelpers.callStaticMethod(SecurityManager.class, "setIsConnectedByPC",
                ClassParameter.from(boolean.class, true));
        Utils.networkActivity(true);
        // Status and the PC flag are set first. This check then finds no client in progress and
        // closes the popup.
        AuthPlugin.checkForPendingClients();
        PhoneStart.settle();
    }

    /** Calls one of AuthPlugin's private hooks. */
    public static boolean authPlugin(String hook, ClassParameter<?>... arguments)
    {
        return ReflectionHelpers.<Boolean>callStaticMethod(AuthPlugin.class, hook, arguments);
    }

    /** A screenshot with the notification drawn as the shade shows it, at the top. */
    public static void screenshot(String name, Notification notification) throws Exception
    {
        // Rebuilding the builder lets its content view be inflated outside the status bar.
        View shade = Notification.Builder.recoverBuilder(PhoneStart.front(), notification)
                .createContentView().apply(PhoneStart.front(), null);
        ViewGroup screen = (ViewGroup) PhoneStart.front().getWindow().getDecorView();
        shade.setBackgroundColor(0xFFEEEEEE);
        // Full screen width and a sixth of the screen height, laid out at the top left.
        shade.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight() / 6, View.MeasureSpec.EXACTLY));
        shade.layout(0, 0, shade.getMeasuredWidth(), shade.getMeasuredHeight());
        screen.getOverlay().add(shade);
        PhoneStart.screenshot(name);
        // Removed after the shot so that later screenshots don't include it.
        screen.getOverlay().remove(shade);
    }
}
