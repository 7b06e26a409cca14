package com.samsung.swift.servicediscovery.network;

import com.samsung.swift.servicediscovery.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;

/**
 *
 * A utility class that sends multicast data.
 * 
 * 
 */
public class MulticastSender extends Multicaster {

	public static final String LOCATION_HEADER = "LOCATION";
	public static final int DEF_TTL = 1; // default TTL
	private int ttl = DEF_TTL; 
	public static final int SO_TIME_OUT = 50; // 50 milliseconds
	// message to be sent
	static String msg = "M-SEARCH * HTTP/1.1\r\nHost:239.255.255.250:1900\r\nST:urn:schemas-upnp-org:device:SwiftServer:1\r\nMan:\"ssdp:discover\"\r\nMX:3\r\n\r\n";
	
	public static void main(String[] args) {

		// instantiate an instance of MulticastSender sender
		// according to the number of arguments passed
		MulticastSender sender = null;
		// More than three arguments prints usage and exits with status 1; a non-numeric port or
		// ttl throws from parseInt.
		switch (args.length) {
		case 0:
			sender = new MulticastSender();
			break;
		case 1:
			sender = new MulticastSender(args[0]);
			break;
		case 2:
			sender = new MulticastSender(args[0], Integer.parseInt(args[1]));
			break;
		case 3:
			sender = new MulticastSender(args[0], Integer.parseInt(args[1]),
					Integer.parseInt(args[2]));
			break;
		default:
			System.out.println("Usage:  java MulticastSender "
					+ "<group> <port> <ttl>\n");
			System.out.println(" defaults are:  "
					+ "239.255.255.250 1900 1\n");
			System.exit(1);
		}

		try {
			byte[] buffer = new byte[1000]; // sending buffer

			// initialize sending socket
			sender.init();
			// read user input from console
			BufferedReader in = new BufferedReader(new InputStreamReader(
					System.in));
			// display message
			System.out.println("Begin typing (return to send, ctrl-C to quit):");
			long count=0;
			// repeat sending data as long as the user does not quit (ctrl-C)
			while ((in.readLine()) != null) {
				System.out
						.println("Starting Scan...");
				// send the search request and fetch the description of each responding service
				msg.getBytes();
				String[] result = sender.send();
				if (result != null) {
					for (int i = 0; i < result.length; i++) {
						Utils.getServiceDescription(result[i]);
					}
				}
				System.out.println("Scan done.");
				System.out
						.println("Begin typing (return to send, ctrl-C to quit):");

			}
			// quit as requested
			sender.cleanUp();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void destroy() {
		cleanUp();
	}

	/**
	 * Constructs an instance having the default parameters: group
	 * 239.255.255.250, port 1900 and DEF_TTL
	 * 
	 */
	public MulticastSender() {
		setup("239.255.255.250", 1900, DEF_TTL);
	}

	/**
	 * Constructs an instance with a given multicast address and default values
	 * for other parameters: port 1900 and DEF_TTL
	 * 
	 * @param address
	 *            The multicast address
	 */
	public MulticastSender(String address) {
		setup(address, 1900, DEF_TTL);
	}

	/**
	 * Constructs an instance with a given multicast address and port and
	 * default values for other parameters
	 * 
	 * @param address
	 *            the multicast address
	 * @param port
	 *            the port number of type int
	 */
	public MulticastSender(String address, int port) {
		setup(address, port, DEF_TTL);
	}

	/**
	 * Constructs an instance with a given parameters
	 * 
	 * @param address
	 *            the multicast address
	 * @param port
	 *            the port number of type int
	 * @param ttl
	 *            the ttl value of type int
	 */
	public MulticastSender(String address, int port, int ttl) {
		setup(address, port, ttl);
	}

	private void setup(String address, int port, int ttl) {
		// An out-of-range port leaves group, port and ttl unset, so the instance keeps ttl at
		// DEF_TTL and no group; only a message is printed.
		if (port >= 1024 && port <= 65535) {
			setGroup(address);
			setPort(port);
			this.ttl = ttl;
		} else {
			System.out.println("Invalid port number " + port);
			System.out.println("port should be in range 1024 to 65535");
		}
	}

	public void cleanUp() {

		try {
			MulticastSocket socket = getSocket();
			if (socket != null && !socket.isClosed()) {
				socket.close();
			}
			// Group, address and socket are cleared so a later init must set them up again.
			setGroup(null);
			setAddress(null);
			setSocket(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initImpl() {
		try {
			MulticastSocket socket = new MulticastSocket();
			// A TTL of 1 by default keeps the search within the local network segment.
			socket.setTimeToLive(ttl);
			socket.setSoTimeout(SO_TIME_OUT);
			setSocket(socket);
		} catch (IOException e) {
			// On failure no socket is set, and a later send will find no socket to use.
			System.err.println(e.toString());
		}
	}
	
	public String[] send() throws IOException {
		// Each response is read into 2048 bytes; a longer datagram is cut to that size.
		byte[] rcv = new byte[2048];
		byte[] snd = msg.getBytes();
		// A set merges locations reported on more than one interface into one entry.
		HashSet<String> rslt = new HashSet<String>();
		try {
			Enumeration<NetworkInterface> eni = NetworkInterface
					.getNetworkInterfaces();
			if (eni != null) {
				for (; eni.hasMoreElements();) {
					NetworkInterface ni = eni.nextElement();
					if (ni.supportsMulticast() && ni.isUp() ) {
						String[] locs=send(ni, snd, snd.length, rcv);
						if (locs != null && locs.length>0) {
							rslt.addAll(Arrays.asList(locs));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// return the service locations collected from all interfaces
		if (rslt.isEmpty()) {
			// Callers get null rather than an empty array when no interface produced any location.
			return null;
		} else {
			return rslt.toArray(new String[0]);
		}

	}

	public String[] send(NetworkInterface ni, byte[] msg, int length,
			byte[] rcvBuffer) throws IOException {

		DatagramPacket packet = new DatagramPacket(msg, length, getAddress(),
				getPort());
		DatagramPacket rcvpacket = new DatagramPacket(rcvBuffer,
				rcvBuffer.length, getAddress(), getPort());
		if (ni != null && !ni.isLoopback() && ni.isUp()
				&& ni.supportsMulticast()) {
			// The shared socket is re-pointed at each interface in turn, so sends on one socket
			// must not overlap.
			getSocket().setNetworkInterface(ni);
			getSocket().send(packet);
			HashSet<String> rslt = new HashSet<String>();
			try {
				// collect responses until the socket read times out
				for (; true;) {
					getSocket().receive(rcvpacket);
					Map receivedHeaders = Utils
							.parseHttpResponseHeader(new String(rcvpacket
									.getData(), rcvpacket.getOffset(),
									rcvpacket.getLength()));
					String servLoc = (String) receivedHeaders.get(LOCATION_HEADER);
					// Responses without a LOCATION header are ignored; the set drops duplicate
					// locations from repeated replies.
					if(servLoc!=null){
						rslt.add(servLoc);
					}
				}
			} catch (final SocketTimeoutException e) {
				// A timeout is the normal exit and returns the locations gathered so far, which
				// may be an empty array when nothing answered.
				return rslt.toArray(new String[0]);
			}
		} else {
			// Null means the interface was skipped: null, loopback, down or without multicast
			// support.
			return null;
		}
	}
}
