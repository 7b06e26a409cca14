/*
 * Stand-in for the phone's native discovery server (libdiscoveryserver.so, not in the repo).
 * It answers an SSDP M-SEARCH for the SwiftServer device type with a LOCATION, and serves there
 * the phone's UPnP device description. Run it only inside a network namespace (bin/netns,
 * bin/discovery): it joins 239.255.255.250 on the interface that holds the given address.
 */
package stubs.ssdp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.util.UUID;

public class SsdpResponder implements Runnable, HttpHandler {

	public static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:SwiftServer:1";
	static final String GROUP = "239.255.255.250";
	static final int SSDP_PORT = 1900;

	private final String description;
	private final String location;
	private final String usn = "uuid:" + UUID.randomUUID() + "::" + SEARCH_TARGET;
	private final MulticastSocket socket;
	private final HttpServer http;

	private SsdpResponder(String friendlyName, String model, InetAddress address, int webPort,
			String manufacturer, String modelNumber, String modelDescription) throws IOException {
		String host = address.getHostAddress();
		description = "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n<device>\n"
				+ "<deviceType>" + SEARCH_TARGET + "</deviceType>\n"
				+ "<friendlyName>" + escape(friendlyName) + "</friendlyName>\n"
				+ "<modelName>" + escape(model) + "</modelName>\n"
				+ element("manufacturer", manufacturer) + element("modelNumber", modelNumber)
				+ element("modelDescription", modelDescription)
				+ "<UDN>" + usn.substring(0, usn.indexOf("::")) + "</UDN>\n"
				+ "<presentationURL>http://" + host + ":" + webPort + "/</presentationURL>\n"
				+ "</device>\n</root>\n";
		http = HttpServer.create(new InetSocketAddress(address, 0), 0);
		http.createContext("/description.xml", this);
		http.start();
		location = "http://" + host + ":" + http.getAddress().getPort() + "/description.xml";
		socket = new MulticastSocket(SSDP_PORT); // SO_REUSEADDR: several phones share the port
		socket.joinGroup(new InetSocketAddress(GROUP, 0), NetworkInterface.getByInetAddress(address));
	}

	/**
	 * Starts a stand-in phone: its description names friendlyName and model, and its presentation
	 * URL is http://address:webPort/ (the phone's web server).
	 */
	public static SsdpResponder start(String friendlyName, String model, String address, int webPort)
			throws IOException {
		return start(friendlyName, model, address, webPort, null, null, null);
	}

	/** A stand-in phone whose description also names its maker, model number and description. */
	public static SsdpResponder start(String friendlyName, String model, String address, int webPort,
			String manufacturer, String modelNumber, String modelDescription) throws IOException {
		SsdpResponder responder = new SsdpResponder(friendlyName, model,
				InetAddress.getByName(address), webPort, manufacturer, modelNumber, modelDescription);
		Thread thread = new Thread(responder, "ssdp " + friendlyName);
		thread.setDaemon(true);
		thread.start();
		return responder;
	}

	public String getLocation() {
		return location;
	}

	public void stop() {
		socket.close();
		http.stop(0);
	}

	public void run() {
		byte[] buffer = new byte[2048];
		String answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
				+ "LOCATION: " + location + "\r\nSERVER: stand-in UPnP/1.0\r\nST: " + SEARCH_TARGET
				+ "\r\nUSN: " + usn + "\r\n\r\n";
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				if (isSearch(new String(packet.getData(), 0, packet.getLength(), "UTF-8"))) {
					SocketAddress sender = packet.getSocketAddress();
					byte[] bytes = answer.getBytes("UTF-8");
					socket.send(new DatagramPacket(bytes, bytes.length, sender));
				}
			} catch (IOException e) {
				if (!socket.isClosed()) {
					System.err.println(e);
				}
			}
		}
	}

	static boolean isSearch(String message) {
		if (!message.startsWith("M-SEARCH ")) {
			return false;
		}
		for (String line : message.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("ST")
					&& line.substring(colon + 1).trim().equals(SEARCH_TARGET)) {
				return true;
			}
		}
		return false;
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = description.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String element(String name, String value) {
		return value == null ? "" : "<" + name + ">" + escape(value) + "</" + name + ">\n";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Runs one stand-in phone until killed: NAME MODEL ADDRESS [WEB-PORT, default 8080]. */
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: SsdpResponder NAME MODEL ADDRESS [WEB-PORT]");
			System.exit(2);
		}
		SsdpResponder phone = start(args[0], args[1], args[2],
				args.length > 3 ? Integer.parseInt(args[3]) : 8080);
		System.out.println("stand-in phone " + args[0] + ": " + phone.getLocation());
		Thread.currentThread().join();
	}
}
