/*
 * Stand-in for Java Web Start, the host of the discovery program (003). It does the host's part
 * of a launch: installs the JNLP services (BasicService only: showDocument opens the address in
 * the desktop's browser where there is one, else prints it), sets jnlpx.offline as the host sets
 * it for a launch from the desktop shortcut (offline), then calls the program's main.
 */
package stubs.jnlp;

import com.samsung.swift.servicediscovery.Main;

import java.awt.Desktop;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.jnlp.UnavailableServiceException;

public class WebStartLauncher implements ServiceManagerStub, BasicService {

	public static void main(String[] args) throws Exception {
		ServiceManager.setServiceManagerStub(new WebStartLauncher());
		System.setProperty("jnlpx.offline", "true");
		Main.main(args);
	}

	public Object lookup(String name) throws UnavailableServiceException {
		if (!BasicService.class.getName().equals(name)) {
			throw new UnavailableServiceException(name);
		}
		return this;
	}

	public String[] getServiceNames() {
		return new String[] { BasicService.class.getName() };
	}

	public boolean showDocument(URL url) {
		try {
			if (isWebBrowserSupported()) {
				Desktop.getDesktop().browse(url.toURI());
				return true;
			}
		} catch (Exception e) {
			System.err.println(e);
		}
		System.out.println("Open in a browser: " + url);
		return false;
	}

	public boolean isWebBrowserSupported() {
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
	}

	public boolean isOffline() {
		return Boolean.getBoolean("jnlpx.offline");
	}

	/**
	 * Always null in this stub, unlike Java Web Start, which gives the application's codebase URL.
	 */
	public URL getCodeBase() {
		return null;
	}
}
