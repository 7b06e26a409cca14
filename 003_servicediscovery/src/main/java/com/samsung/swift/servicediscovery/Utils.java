/*
 * Static helpers for the discovery window: localised resource strings, a styled message document,
 * launching a URL through the JNLP browser service, parsing SSDP response headers and fetching a
 * device description over HTTP. Resource strings are loaded once into a shared Properties object,
 * layering a base file with language and country variants. getServiceDescription downloads a
 * description with a growing connect timeout and hands the stream to ResponseParser.
 */
package com.samsung.swift.servicediscovery;

import com.samsung.swift.servicediscovery.network.DiscoveryResponse;
import com.samsung.swift.servicediscovery.network.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class Utils {
	static final String resourceBundleName = "com/samsung/swift/servicediscovery/resources/ResourceStrings";

	/**
	 * Filled on the first loadBundle call and returned on every later call, whatever bundle name
	 * is passed.
	 */
	private static Properties resourceStrings;
	private static Utils instance;

	public static final String HTTP_OK_RESPONSE = "HTTP/1.1 200 OK";

	/**
	 * Created lazily on the first call; used only to reach the instance loaders.
	 */
	public static Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	// Used to launch a browser instance.Currently in JNLP mode.
	public static void showDocument(String strURL) {
		URL url = null;
		try {
			System.out.println("showDocument() :: " + strURL);
			url = new URL(strURL);
			showDocument(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public static void showDocument(URL url) {
		try {
			BasicService bs = (BasicService) ServiceManager
					.lookup("javax.jnlp.BasicService");

			// Any failure of the service is printed, not thrown, so callers get no signal that no
			// browser opened.
			bs.showDocument(url);
		} catch (UnavailableServiceException ue) {
			System.err
					.println("IntegrationService not available, cannot check icon");
		} catch (Exception ue) {
			ue.printStackTrace();
		}
	}

	private void loadProps(String name, Properties p) {
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream(name);
			// A name without a leading slash resolves relative to this class's package, so the
			// class-loader fallback resolves it from the classpath root; if neither finds it, p is
			// left unchanged.
			if (in == null) {
				in = getClass().getClassLoader().getResourceAsStream(name);
				if (in == null) {
					return;
				}
			}
			// UTF-8 is set explicitly, since loading from a raw stream would read ISO-8859-1.
			InputStreamReader isReader = new InputStreamReader(in, "UTF-8");
			if (isReader != null) {
				p.load(isReader);
				isReader.close();
			}
		} catch (IOException ex) {
		} finally {
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (Exception ex) {
				}
			}
		}
	}

	private Properties loadBundle(Properties properties, String strBundleName,
			Locale locale) {
		String language = locale == null ? null : locale.getLanguage();
		if (language == null) {
			return properties;
		}

		// Later files overwrite keys of earlier ones: locale fr_CA loads
		// ResourceStrings.properties, then ResourceStrings_fr.properties, then
		// ResourceStrings_fr_CA.properties.
		loadProps(strBundleName + "_" + language.toLowerCase()
				+ ".properties", properties);
		String country = locale.getCountry();
		if (country == null || country.length() == 0) {
			return properties;
		}
		loadProps(strBundleName + "_" + language.toLowerCase() + "_"
				+ country.toUpperCase() + ".properties", properties);
		return properties;
	}

	public static Properties loadBundle(String strBundleName) {
		if (resourceStrings == null) {
			Properties result = new Properties();
			getInstance().loadProps(strBundleName + ".properties", result);
			resourceStrings = getInstance().loadBundle(result, strBundleName, Locale.getDefault());
		}
		return resourceStrings;
	}
	
	/**
	 * Returns string text.
	 * 
	 * @param resourceName
	 *            a resource to search for in the ResourceStrings properties
	 * @return string value or null if no value in the ResourceStrings
	 *         properties for given resource name
	 */
	public static String getResourceString(String resourceName) {
		Properties props = loadBundle(resourceBundleName);
		// A missing key yields null.
		return props.getProperty(resourceName);
	}

	public static StyledDocument getStyledString(String resourceName) {
		StyleContext sc = new StyleContext();
		StyledDocument doc = new DefaultStyledDocument(sc);
		// The default style is set to left alignment, and the resource text is inserted with it.
		Style defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
		if (defaultStyle != null) {
			StyleConstants.setAlignment(defaultStyle,
					StyleConstants.ALIGN_LEFT);
		}
		try {
			doc.insertString(doc.getLength(), getResourceString(resourceName), defaultStyle);
		} catch(BadLocationException ble) {
			System.err.println("Oops");
		}
		return doc;
	}

	// Parses the SSDP Header and returns a hashmap of key value pairs
	public static Map<String, String> parseHttpResponseHeader(String headerText) {
		Map<String, String> headerMap = new HashMap<String, String>();
		// Only a response starting with the 200 status line is parsed; anything else yields an
		// empty map.
		if (headerText.startsWith(HTTP_OK_RESPONSE)) {
			String[] strLines = headerText.split("\n");
			// The status line is skipped, and trim removes each line's trailing carriage return.
			for (int i = 1; i < strLines.length; i++) {
				String line = strLines[i].trim();
				int index = line.indexOf(":");
				if (index != -1) {
					String key = line.substring(0, index).trim();
					String value = line.substring(index + 1).trim();
					headerMap.put(key, value);
				}
			}
		}
		return headerMap;
	}

	public static DiscoveryResponse getServiceDescription(String strDeviceXmlLocation) {
		DiscoveryResponse response = null;
		HttpURLConnection connection = null;

		final int MULTIPLIER = 250;
		// At most three attempts are made; a null return means none produced a parsed description.
		final int MAX_RETRIES = 3;
		int timeout = 250;
		int retryCount = MAX_RETRIES;

		while (retryCount > 0) {
			try {
				URL url = new URL(strDeviceXmlLocation);
				connection = (HttpURLConnection)url.openConnection();
				connection.setConnectTimeout(timeout);
				connection.connect();
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// A reply of 64 KiB or more is not parsed; an unknown length (-1) passes this
					// check.
					if (connection.getContentLength() < 64 * 1024) {
						response = ResponseParser.parseResponse(connection
								.getInputStream());
						break;
					} else {
						// Do not parse file, more than 64 kb !!
					}
				}
				// A rejected response still counts as an attempt
				retryCount--;
			} catch (RuntimeException re) {
				// Runtime errors use up an attempt without raising the timeout.
				retryCount--;
			} catch (Exception ex) {
				// Checked failures such as connect timeouts use up an attempt and raise the
				// timeout by 250 ms, giving 250, 500 and 750 ms.
				retryCount--;
				timeout += MULTIPLIER;
			}
		}

		return response;
	}
}
