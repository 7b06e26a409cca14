/*
 * Static helpers for the network layer. They parse the headers of a 200 OK reply, fetch and parse
 * a service description over HTTP with retries, resolve a NetBIOS host name off the calling
 * thread, broadcast an access event, and convert between ASCII hex digits and bytes.
 */
package com.samsung.swift.network;

import android.content.Intent;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.servicediscovery.network.DiscoveryResponse;
import com.samsung.swift.servicediscovery.network.ResponseParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import jcifs.UniAddress;

public class Utils {
	private static final String LOGTAG = Utils.class.getSimpleName();
	
	public static final String HTTP_OK_RESPONSE = "HTTP/1.1 200 OK";
	public static final String RESPONSE_EXTRA = "response";
	public static final String ACCESS_EVENT = Utils.class.getName() + "/Access";

	/**
	 * Returns an empty map unless the text starts with the 200 OK status line. Each later line is
	 * split at its first colon, so "Host: a:80" gives "Host" → "a:80". Lines without a colon are
	 * dropped, and a repeated name keeps its last value.
	 */
	public static Map<String, String> parseHttpResponseHeader(String headerString) {
		HashMap<String, String> headers = new HashMap<String, String>();
		if (headerString.startsWith(HTTP_OK_RESPONSE)) {
			String[] sa = headerString.split("\n");

			for(int i = 1; i < sa.length; i++) {
				String s = sa[i].trim();
				int j = s.indexOf(":");
				if(j != -1) {
					headers.put(s.substring(0, j).trim(), s.substring(j + 1).trim());
				}
			}
		}
		return headers;
	}

	/**
	 * Makes up to three attempts. A checked exception such as a timeout widens the connect timeout
	 * by 250 ms, giving 250, 500 and then 750 ms. A runtime exception or a rejected reply uses up
	 * an attempt at the same timeout. Returns null if every attempt fails.
	 */
	public static DiscoveryResponse getServiceDescription(String urlString) {
		DiscoveryResponse dr = null;
		int connectTimeout = 250; 
		int connectionRetry = 3;

		while(connectionRetry > 0) {
			try {
				URL url = new URL(urlString);
				HttpURLConnection huc = (HttpURLConnection)url.openConnection();
				huc.setConnectTimeout(connectTimeout);
				huc.connect();
				if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// An unknown length reads as -1 and so passes this limit.
					if(huc.getContentLength() < 65536) {
						InputStream ins = huc.getInputStream();
						dr = ResponseParser.parseResponse(ins);
						break;
					}
				}
				// a rejected response also uses up a retry
				connectionRetry--;
			} catch (RuntimeException re) {
				re.printStackTrace();
				connectionRetry--;
			} catch (Exception e) {
				connectionRetry--;
				connectTimeout += 250;
			}
		}
		return dr;
	}

	/**
	 * Returns at once. response.run() is called on the worker thread, and only when a name was
	 * found, so a failed lookup gives no callback.
	 */
	public static void findHostName(final String ip, final HostnameResponse response) {
		final String ipAddress = ip;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Log.v(LOGTAG, "Starting NetBIOS hostname lookup");
					UniAddress addr = UniAddress.getByName(ipAddress);
					String name = addr.firstCalledName();
					if(name == null) {
						Log.v(LOGTAG, "hostName check failed we have null");
					} else {
						name = name.trim();
						// The generic server name is passed over for the next name the host
						// answers to.
						if("*SMBSERVER".equals(name)) {
							name = addr.nextCalledName();
						}
						if(name == null) {
							Log.v(LOGTAG, "hostName check failed we have null");
						} else {
							response.hostname = name;
							response.run();
						}
					}
				} catch (UnknownHostException e) {
					Log.e(LOGTAG, "getHostName failed UnknownHostException");
				} catch (NullPointerException e) {
					Log.e(LOGTAG, "getHostName failed NullPointerException");
				}
			}
		});
		thread.start();
	}

	public static void networkActivity(boolean authorised) {
		Intent intent = new Intent(ACCESS_EVENT);
		intent.putExtra(RESPONSE_EXTRA, authorised);
		Swift.getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * Returns -1 for any byte that is not a hex digit.
	 */
	public static byte hex2nibble(byte bv) {
		byte b = -1;
			if(bv >= '0' && bv <= '9') { b = (byte)(bv - '0'); }
			else if(bv >= 'a' && bv <= 'f') { b = (byte)(bv - 'a' + 10); }
			else if(bv >= 'A' && bv <= 'F') { b = (byte)(bv - 'A' + 10); }
		return(b);
	}

	public static byte nibble2Hex(byte b) {
		b &= 0xf;
		return (byte)((b < 10) ? (b+'0') : (b-10+'A'));
	}

	public static byte hex2byte(byte msb, byte lsb) {
		// 'A' and 'f' give 0xAF. An invalid lsb yields -1 and turns the result into 0xFF.
		return (byte)((hex2nibble(msb) << 4) | hex2nibble(lsb));
	}

	public static void hex2Bytes(byte[] dest, byte[] hex, int destOffset) {
		// hex must hold an even number of digits, and dest needs hex.length / 2 bytes starting at
		// destOffset.
		for(int i = 0; i < hex.length; i += 2) {
			dest[destOffset++] = hex2byte(hex[i], hex[i+1]);
		}
	}

	public static String bytes2Hex(byte[] bin) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < bin.length; i++) {
			// The shift sign-extends negative bytes, but nibble2Hex keeps only four bits, so 0xF0
			// prints "F0".
			sb.append((char)nibble2Hex((byte)(bin[i] >> 4)));
			sb.append((char)nibble2Hex(bin[i]));
		}
		return sb.toString();
	}	
}
