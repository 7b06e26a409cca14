/*
 * Example host of the file-transfer applet (002_swift): does the browser Java plug-in's part and
 * no more. A frame holds the applet; an AppletStub gives the page's address (the phone's, with an
 * explicit port) as code base; then init and start. The page's window object (Page) takes the
 * applet's callbacks and shows them. The page's script is a console: each line of standard input
 * names one of the applet's JavaScript-facing methods (TransferManagerIF) and its arguments,
 * separated by tabs, e.g. "setNotficationCallback<TAB>progress<TAB>pageLoaded".
 * Usage (with --limit-modules java.se): AppletHost http://127.0.0.1:<port>/
 */
package stubs.applet;

import com.samsung.swift.filetransfer.gui.TransferManagerApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

public class AppletHost implements AppletStub {
    final URL page;
    public final TransferManagerApplet applet = new TransferManagerApplet();
    public final Page window = new Page();
    final JFrame frame = new JFrame("Transfer Manager");
    final JTextArea text = new JTextArea(12, 70);

    public AppletHost(URL page) throws Exception {
        this.page = page;
        applet.setStub(this);
        JSObject.setWindow(applet, window);
        SwingUtilities.invokeAndWait(() -> {
            frame.add(applet, BorderLayout.NORTH);
            frame.add(new JScrollPane(text), BorderLayout.CENTER);
            applet.setPreferredSize(new java.awt.Dimension(600, 40));
            frame.pack();
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setVisible(true);
        });
        applet.init();
        applet.start();
    }

    /** The page's window: each call of a page function is recorded and shown. */
    public class Page extends JSObject {
        public final List<String> calls = new ArrayList<String>();

        /** The page's functions: "pageLoaded" returns the object the callbacks go to (this page). */
        @Override
        public Object call(String function, Object[] args) {
            String call = function + (args == null ? "()" : Arrays.deepToString(args));
            synchronized (calls) {
                calls.add(call);
            }
            System.out.println("page: " + call);
            SwingUtilities.invokeLater(() -> text.append(call + "\n"));
            return function.equals("pageLoaded") ? this : null;
        }

        /** The user agent, or the screen position of the window's centre. */
        @Override
        public Object eval(String script) {
            // No script runs: only the user agent and the window's centre are answered, unlike a
            // browser.
            if (script.contains("userAgent")) return "Mozilla/5.0 (AppletHost; Java " + System.getProperty("java.version") + ")";
            Point p = frame.getLocationOnScreen();
            return script.contains("screenX") || script.contains("screenLeft") ? p.x + frame.getWidth() / 2 : p.y + frame.getHeight() / 2;
        }
    }

    /** Runs one console line: the applet's method by name, its arguments as JavaScript passes them. */
    public Object run(String line) throws Exception {
        String[] words = line.split("\t");
        for (Method m : applet.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(words[0]) || types.length != words.length - 1) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < args.length; i++)
                args[i] = types[i] == boolean.class ? (Object) Boolean.valueOf(words[i + 1]) : words[i + 1];
            return m.invoke(applet, args);
        }
        throw new NoSuchMethodException(words[0]);
    }

    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost(new URL(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!line.isEmpty()) System.out.println("> " + line + " = " + host.run(line));
            } catch (Exception e) {
                System.out.println("> " + line + ": " + e);
            }
        }
        host.applet.stop();
        System.exit(0);
    }

    /**
     * Always true, unlike a browser plug-in, which answers false once the applet stops.
     */
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return page; }
    public URL getCodeBase() { return page; }
    /**
     * Null here, where a browser plug-in gives the applet's param tags and an applet context.
     */
    public String getParameter(String name) { return null; }
    public AppletContext getAppletContext() { return null; }
    public void appletResize(int width, int height) { }
}
