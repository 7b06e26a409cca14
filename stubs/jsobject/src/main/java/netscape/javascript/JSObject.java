/*
 * Stand-in for the browser Java plug-in's netscape.javascript.JSObject: the page's JavaScript
 * objects as the applet sees them. JDK 17's copy (module jdk.jsobject) lacks getWindow(Applet);
 * code that uses this one runs with --limit-modules java.se. Holds only what the applet calls;
 * the host (the browser's part) hands in the page window with setWindow.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class JSObject {
    private static final Map<Applet, JSObject> windows = new WeakHashMap<Applet, JSObject>();

    /** Calls the object's method {@code methodName}; {@code args} may be null (no arguments). */
    public abstract Object call(String methodName, Object[] args);

    /** Evaluates a JavaScript expression in this object's context. */
    public abstract Object eval(String s);

    /** The window of the page that holds {@code applet}. */
    public static JSObject getWindow(Applet applet) {
        synchronized (windows) {
            return windows.get(applet);
        }
    }

    /** Host side: the page that holds {@code applet} is {@code window}. */
    public static void setWindow(Applet applet, JSObject window) {
        synchronized (windows) {
            windows.put(applet, window);
        }
    }
}
