package com.samsung.swift.servicediscovery;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.jnlp.UnavailableServiceException;
import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.After;

import stubs.ssdp.SsdpResponder;

/**
 * Runs the program as Java Web Start does, inside bin/test's namespace, against stand-in phones
 * on 192.168.77.1 and .2: records the addresses handed to showDocument and the exit status
 * (a SecurityManager turns System.exit into a SecurityException). A JVM per test class.
 */
public abstract class DiscoveryRun {

	/**
	 * Static and never cleared, so it spans the class's tests. The proxy may add from any thread,
	 * hence the lock on the list.
	 */
	static final List<String> shown = new ArrayList<String>();
	/**
	 * Written by checkExit and read by conditions on the event thread.
	 */
	static volatile Integer exitStatus;
	private final List<SsdpResponder> phones = new ArrayList<SsdpResponder>();
	Main main;

	void phone(String name, String address) throws Exception {
		phones.add(SsdpResponder.start(name, "stand-in", address, 8080));
	}

	void start() throws Exception {
		ServiceManager.setServiceManagerStub(new ServiceManagerStub() {
			// Only BasicService is offered. Each proxy call records its first argument as text and
			// answers true.
			public Object lookup(String name) throws UnavailableServiceException {
				if (!BasicService.class.getName().equals(name)) {
					throw new UnavailableServiceException(name);
				}
				return Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { BasicService.class }, (proxy, method, args) -> {
							synchronized (shown) {
								shown.add(String.valueOf(args[0]));
							}
							return true;
						});
			}

			public String[] getServiceNames() {
				return new String[] { BasicService.class.getName() };
			}
		});
		// All permissions pass, so stop() can remove this manager. Exit is recorded and refused,
		// which keeps the JVM alive for the asserts.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
		System.setProperty("jnlpx.offline", "true");
		Main.main(new String[0]);
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof Main) {
				main = (Main) frame;
			}
		}
	}

	@After
	public void stop() {
		System.setSecurityManager(null);
		for (SsdpResponder phone : phones) {
			phone.stop();
		}
	}

	/** Waits up to seconds for the condition, checked on the event thread. */
	void await(int seconds, Callable<Boolean> condition) throws Exception {
		// With 10 s, end is now + 10 000 ms; the condition is polled every 100 ms.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!onEdt(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; title " + main.getTitle() + ", shown " + shown);
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Never call this on the event thread, where invokeAndWait throws an Error. A failing call
	 * arrives as InvocationTargetException.
	 */
	static <T> T onEdt(final Callable<T> call) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		EventQueue.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	boolean titled(String key) {
		return Utils.getResourceString(key).equals(main.getTitle());
	}

	JList<?> list() {
		return find(main, JList.class, null);
	}

	/** The button on the card shown whose text is the resource string key. */
	AbstractButton button(String key) {
		return find(main, AbstractButton.class, Utils.getResourceString(key));
	}

	/**
	 * Depth first, first showing match, so buttons on hidden cards are skipped. A non-null text is
	 * read as a button's text.
	 */
	private static <T extends Component> T find(Container parent, Class<T> type, String text) {
		for (Component child : parent.getComponents()) {
			if (type.isInstance(child) && child.isShowing()
					&& (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	void click(final String key) throws Exception {
		onEdt(() -> {
			try {
				button(key).doClick();
			} catch (SecurityException exit) {
				// Cancel exits on the event thread; exitStatus holds the status.
			}
			return null;
		});
	}

	static List<String> shown() {
		// A copy taken under the lock.
		synchronized (shown) {
			return new ArrayList<String>(shown);
		}
	}
}
