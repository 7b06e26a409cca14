package com.samsung.swift.filetransfer.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.AbortableHttpRequest;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Wraps up some apache httpclient operations into methods. Its goal is to perform generic HTTP operations, thus allowing developers not to clutter
 * their code with new/release/reset/abort of apache httpclient objects.
 * <p>
 * 
 */
public class NetworkHelper {
	protected static Log log = LogFactory.getLog(NetworkHelper.class);

	protected static NetworkHelper instance;

	/**
	 * Lazy creation is not synchronized; two threads calling first at once can build two clients.
	 */
	public static NetworkHelper getInstance() {
		if (instance == null)
			instance = new NetworkHelper();
		return instance;
	}

	public static final String HEADER_RANGE = "Range";
	public static final String HEADER_ACCEPT = "Accept";
	public static final String HEADER_CONTENT_RANGE = "Content-Range";
	public static final String HEADER_CONTENT_RANGE_PREFIX = "bytes ";

	/**
	 * Escapes characters that URI.toASCIIString leaves as they are; "/" and "%" stay untouched, so
	 * existing escapes and path separators survive.
	 */
	static String tidyPart(String part) {
		// replaceAll takes a regex, hence the backslashes before metacharacters such as #, $, +
		// and ?.
		String escapedPart = part.replaceAll("\\#", "%23"); // #
		escapedPart = escapedPart.replaceAll("\\$", "%24"); // $
		escapedPart = escapedPart.replaceAll("&", "%26"); // &
		escapedPart = escapedPart.replaceAll("\\+", "%2B"); // +
		escapedPart = escapedPart.replaceAll(",", "%2C"); // ,
		escapedPart = escapedPart.replaceAll(":", "%3A"); // :
		escapedPart = escapedPart.replaceAll(";", "%3B"); // ;
		escapedPart = escapedPart.replaceAll("=", "%3D"); // =
		escapedPart = escapedPart.replaceAll("\\?", "%3F"); // ?
		escapedPart = escapedPart.replaceAll("@", "%40"); // @
		escapedPart = escapedPart.replaceAll("\\[", "%5B"); // [
		escapedPart = escapedPart.replaceAll("\\]", "%5D"); // ]
		escapedPart = escapedPart.replaceAll("~", "%7E"); // ~
		return escapedPart;

	}

	/**
	 * 
	 * Tidy up URLs for use in requests. In particular the space character gets encoded as %20 and reserved characters
	 * in the path, query and fragment are percent-encoded.
	 * 
	 * @param url
	 *            to encode
	 * 
	 * @return url with the 'wrong' characters replaced with encodings, or null if the url cannot be parsed
	 */
	public static String encodeFileUrl(String url) {
		// Any parse failure yields null, which the request constructors then receive.
		try {
			URL stillUrlObj = new URL(url);

			// encode URI parts separately - so we don't encode "/" in the path
			URI tidyScheme = new URI(stillUrlObj.getProtocol(), null, stillUrlObj.getHost(), stillUrlObj.getPort(), null, null, null);
			String tidiedScheme = tidyScheme.toASCIIString();
			// The query and fragment are also passed through tidyPart, so their "?", "#", "=" and
			// "&" end up percent-encoded as well; for example "/a b?x=1" becomes "/a%20b%3Fx%3D1".
			URI tidyPath = new URI(null, null, stillUrlObj.getPath(), stillUrlObj.getQuery(), stillUrlObj.getRef());
			String tidiedPath = tidyPath.toASCIIString();
			tidiedPath = tidyPart(tidiedPath);

			String newUrl = tidiedScheme + tidiedPath;
			if (log.isInfoEnabled()) {
				log.info("encodeFileUrl(): Encoded " + url + " => " + newUrl);
			}
			return newUrl;
		} catch (Exception e) {
			return null;
		}
	}
	
	// Inserts "ws/fcgiphp/julf" right after the host part of the url
	public static String fixUrl(String url) {
		int startIdx = url.startsWith("https://") ? 9: 8;
		
        int endHeader = url.indexOf("/", startIdx);

        StringBuffer sb = new StringBuffer(url.substring(0, endHeader+1));
        sb.append("ws/fcgiphp/julf");
        sb.append(url.substring(endHeader));
        
        return sb.toString();
	}

	DefaultHttpClient httpClient;

	protected NetworkHelper() {
		HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.USER_AGENT, "Apache-HttpClient/4.0.1");
        params.setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, "ISO-8859-1");
        params.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);
        params.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 64 * 1024);
       	// 300 ms to connect; an unreachable peer fails fast and shows up as
       	// ConnectionFailureException.
       	params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 300); // Connection timeout in milliseconds.
        // The read timeout bounds how long a blocked read holds up cancellation.
        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 15*1000); // Keeping this down so we can cancel jobs without too much delay
        
        // Set the specified protocol version for this set of parameters 
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                    		
        // Set the maximum number of connections per host.        
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(20));

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // For HTTPS
        schemeRegistry.register(
                new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // Creates a new connection manager 
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        // Create a new HttpClient 
		httpClient = new DefaultHttpClient(cm, params);
	}

	/**
	 * Shuts down the shared pool, so later requests through the singleton will fail.
	 */
	public static void shutdown() {
		getInstance().httpClient.getConnectionManager().shutdown();
	}

	/**
	 * 
	 * Decode the Content-Range header into startOffset, endOffset and totalBytes values
	 * 
	 */
	HttpGetRequestResponseIF decodeRangeHeader(GetRequestResponse response, String headerValue) {

		// Expects "bytes start-end/total", e.g. "bytes 100-199/1000" gives 100, 199, 1000. Any
		// other prefix leaves all three at 0. A "*" total or a missing "/" makes parsing throw.
		if (!headerValue.startsWith(HEADER_CONTENT_RANGE_PREFIX)) {
			return response;
		}
		int end = headerValue.indexOf("-");
		response.startOffset = Long.parseLong(headerValue.substring(HEADER_CONTENT_RANGE_PREFIX.length(), end));
		// Searching from the "-" makes the "/" found be the one before the total.
		int bytes = headerValue.indexOf("/", end);
		response.endOffset = Long.parseLong(headerValue.substring(end + 1, bytes));
		response.totalBytes = Long.parseLong(headerValue.substring(bytes + 1));
		return response;
	}

	/**
	 * isRange is never set to true within this class.
	 */
	public class GetRequestResponse implements HttpGetRequestResponseIF {
		
		private InputStream inputStream;
		private boolean isRange = false;
		private long startOffset;
		private long endOffset;
		private long totalBytes;
		private int httpCode;
		private HttpEntity httpEntity;
		private AbortableHttpRequest abortableHttpRequest;
		
		GetRequestResponse(HttpGet request, int httpCode) {
			this.abortableHttpRequest = request;
			this.httpCode = httpCode;			
		}
		
		public long getStartOffset() {
			return this.startOffset;
		}

		public long getEndOffset() {
			return this.endOffset;
		}

		public long getTotalBytes() {
			return this.totalBytes;
		}

		public InputStream getInputStream() {
			return this.inputStream;
		}

		public boolean isRange() {
			return this.isRange;
		}

		public HttpEntity getHttpEntity() {
			return this.httpEntity;
		}
		
		public int getHttpCode() {
			return this.httpCode;
		}

		public AbortableHttpRequest getAbortableHttpRequest() {
			return this.abortableHttpRequest;
		}
		
		public void setAbortableHttpRequest(AbortableHttpRequest request) {
			this.abortableHttpRequest = request;
		}
	}

	/**
	 * The Entity should always be aware that the network connection is maintained until released - read to end of stream or close stream.
	 * 
	 * @param httpEntity
	 */

	public static void consumeEntity(HttpEntity httpEntity) {
		// Reading the entity to its end returns the connection to the pool; an error is only
		// logged, because this runs from finally blocks.
		try {
			if (httpEntity != null) {
				httpEntity.consumeContent();
			} 
		} catch (IOException e) {
			if (log.isInfoEnabled()) {
				log.info("consumeEntity(): Error consuming HttpEntity ", e);
			}
		}
	}
	
	public boolean doHttpDelete(String url) throws ConnectionFailureException {

		HttpEntity httpEntity = null;
		try {
			// DELETE and HEAD add the service prefix through fixUrl; GET and registerUploadedFile
			// use the URL as given.
			HttpDelete httpDelete = new HttpDelete(NetworkHelper.encodeFileUrl(NetworkHelper.fixUrl(url)));
			HttpResponse response = httpClient.execute(httpDelete);
			int httpCode = response.getStatusLine().getStatusCode();
			if (log.isInfoEnabled()) {
				log.info("doHttpDelete(): HTTP response code = " + httpCode);
			}
			httpEntity = response.getEntity();

			// A 404 counts as success because the resource is already gone.
			return httpCode == 204 || httpCode == 404;
		} catch (Exception e) {
			if (log.isInfoEnabled()) {
				log.info("doHttpDelete(): Connection failure", e);
			}
			throw new ConnectionFailureException("Connection URL " + url + " failed");
		} finally  {
			consumeEntity(httpEntity);
		}

	}

	/**
	 * Issues an HTTP HEAD request.
	 * 
	 * @return the Content-Length on 200 (0 if not exactly one such header), -2 on 401, -1 otherwise
	 */
	public long doHttpHead(String url) throws ConnectionFailureException {

		HttpEntity httpEntity = null;
		try {
			// A missing or unparsable Content-Length throws and is reported as
			// ConnectionFailureException.
			HttpHead httpHead = new HttpHead(NetworkHelper.encodeFileUrl(NetworkHelper.fixUrl(url)));
			HttpResponse response = httpClient.execute(httpHead);
			int httpCode = response.getStatusLine().getStatusCode();
			if (log.isInfoEnabled()) {
				log.info("doHttpHead(): HTTP response code = " + httpCode);
			}
			long fileSize = -1l; // File not exists
			
			if (httpCode == 200) {
				// Get the Content-Length header
				Header lengthHeaders[] = response.getHeaders(HTTP.CONTENT_LEN);
				if (lengthHeaders.length == 1) {
					fileSize = Long.parseLong(lengthHeaders[0].getValue());
				} else {
					fileSize = 0;
				}
			}
			else if (httpCode == 401) {
				fileSize = -2l; // Unauthorized
			}

			
			httpEntity = response.getEntity();

			return fileSize;
		} catch (Exception e) {
			if (log.isInfoEnabled()) {
				log.info("doHttpHead(): Connection failure", e);
			}
			throw new ConnectionFailureException("Connection URL " + url + " failed");
		} finally  {
			consumeEntity(httpEntity);
		}

	}


	/**
	 * 
	 * If the request succeeds then an instance of GetRequestResponse will be returned, on 401 an instance carrying only the
	 * status code, otherwise null.
	 * 
	 */
	public HttpGetRequestResponseIF doHttpGet(String url, long fromByte, long toByte) throws ConnectionFailureException {

		// The entity is not consumed on success here; the caller owns the stream and must read or
		// close it to free the connection.
		try {

			HttpGet httpGet = new HttpGet(NetworkHelper.encodeFileUrl(url));
			// A range is sent only when both bounds are given; -1 in either means the whole file.
			if (fromByte != -1 && toByte != -1) {
				httpGet.addHeader(HEADER_RANGE, "bytes=" + fromByte + "-" + toByte);
				if (log.isInfoEnabled()) {
					Header rangeHeader = httpGet.getHeaders(HEADER_RANGE)[0];
					log.info("doHttpGet(): A partial GET,  added header " + rangeHeader.getName() + ": " + rangeHeader.getValue());
				}
			}
			HttpResponse response = httpClient.execute(httpGet);
			int httpCode = response.getStatusLine().getStatusCode();
			if (log.isInfoEnabled()) {
				log.info("doHttpGet(): HTTP response code = " + httpCode);
			}
			if (httpCode == 200 || httpCode == 206) {
				GetRequestResponse result = new GetRequestResponse(httpGet, httpCode);				

				if (httpCode == 206) {
					// Get the Content-Range header
					Header rangeHeaders[] = response.getHeaders(HEADER_CONTENT_RANGE);
					// A 206 without a Content-Range header throws and is reported as a connection
					// failure.
					Header range = rangeHeaders[0];
					decodeRangeHeader(result, range.getValue());
					if (log.isInfoEnabled()) {
						log.info("doHttpGet(): A partial GET,  Found header " + range.getName() + ": " + range.getValue());
					}
				}
				result.httpEntity = response.getEntity();
				result.inputStream = result.httpEntity.getContent();
				return result;
			} 
			else if (httpCode == 401) {
				// Non-null but carrying no stream, entity or request; callers must check the code
				// before reading.
				consumeEntity(response.getEntity());
				return new GetRequestResponse(null, httpCode);
			}

			else {
				// On any other status the response entity is consumed and null is returned.
				consumeEntity(response.getEntity());
				return null;
			}

		} catch (Exception e) {
			if (log.isInfoEnabled()) {
				log.info("doHttpGet(): Connection failure", e);
			}
			// assume connection failure
			throw new ConnectionFailureException("Connection URL " + url + " failed");
		} 

	}

	/**
	 * 
	 * Registers uploaded file by doing PUT request with empty Entity.
	 * 
	 * @param url
	 * 
	 * @return - 0 status code success (or socket timeout), 1 status code 507, 2 status code 403 or 409, -2 status code 401,
	 *           -1 other status code
	 * @throws ConnectionFailureException
	 * 
	 */
	public int registerUploadedFile(String url) throws ConnectionFailureException {

		HttpEntity httpEntity = null; // used to consume content, needed to properly release httpResponse
		try {

			HttpPut httpPut = new HttpPut(NetworkHelper.encodeFileUrl(url));
			httpPut.setEntity(null);
			
			HttpResponse response = httpClient.execute(httpPut);
			int statusCode = response.getStatusLine().getStatusCode();
			if (log.isInfoEnabled()) {
				log.info("registerUploadedFile(): HTTP response code = " + statusCode);
			}
			int ret = -1;
			switch (statusCode) {
			case 200:
			case 202:
			case 201:
			case 204:
				ret = 0;
				break;
			case 507:
				ret = 1;
				break;
			case 403:
			case 409:
				ret = 2;
				break;
			case 401:
				ret = -2;
				break;
			default:
				break;
			}

			httpEntity = response.getEntity();

			return ret;
		} catch (SocketTimeoutException e) {
			if (log.isInfoEnabled()) {
				log.info("registerUploadedFile(): SocketTimeoutException assuming success, probably slow device");
			}
			return 0;
		} catch (Exception e) {
			if (log.isInfoEnabled()) {
				log.info("registerUploadedFile(): Connection failure", e);
			}
			// assume connection failure
			throw new ConnectionFailureException("Connection URL " + url + " failed");
		} finally {
			consumeEntity(httpEntity);
		}
	}

	public int doPutString(String url, String theString) throws ConnectionFailureException {

		HttpEntity httpEntity = null; // used to consume content, needed to properly release httpResponse
		try {

			HttpPut httpPut = new HttpPut(NetworkHelper.encodeFileUrl(fixUrl(url)));
			// A null body is sent as an empty string. Unlike registerUploadedFile, 403 and 409 map
			// to distinct codes here.
			StringEntity stringEntity = new StringEntity(theString == null ? "" : theString);
			httpPut.setEntity(stringEntity);
			
			HttpResponse response = httpClient.execute(httpPut);
			int statusCode = response.getStatusLine().getStatusCode();
			if (log.isInfoEnabled()) {
				log.info("doPutString(): HTTP response code = " + statusCode);
			}
			int ret = -1;
			switch (statusCode) {
			case 200:
			case 202:
			case 201:
			case 204:
				ret = 0;
				break;
			case 507:
				ret = 1;
				break;
			case 403:
				ret = 2;
				break;
			case 409:
				ret = 3;
				break;
			case 400:
				ret = 4;
				break;
			case 401:
				ret = -2;
				break;
			default:
				break;
			}

			httpEntity = response.getEntity();

			return ret;
		} catch (Exception e) {
			if (log.isInfoEnabled()) {
				log.info("doPutString(): Connection failure", e);
			}
			// assume connection failure
			throw new ConnectionFailureException("Connection URL " + url + " failed");
		} finally {
			consumeEntity(httpEntity);
		}
	}
	
	/**
	 * Failures never throw; they yield an empty or partially filled map.
	 */
	public Map<String, String> getMimeTypeDb(String url) {

		HttpEntity httpEntity = null; // used to consume content, needed to properly release httpResponse
		Map<String, String> map = new HashMap<String, String>();
		if (log.isInfoEnabled()) {
			log.info("getMimeTypeDb(): Starting loading of mimeDB");
		}

		try {
			HttpGet httpGet = new HttpGet(NetworkHelper.encodeFileUrl(url));
			httpGet.addHeader(HEADER_ACCEPT, "text/plain");

			HttpResponse response = httpClient.execute(httpGet);
			int httpCode = response.getStatusLine().getStatusCode();
			if (log.isInfoEnabled()) {
				log.info("getMimeTypeDb(): HTTP response code = " + httpCode);
			}

			if (httpCode == 200) {
				httpEntity = response.getEntity();

				LineNumberReader in = new LineNumberReader(new InputStreamReader(httpEntity.getContent()));
				String line = null;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0) {
						continue;
					}
					// Only lines of exactly two single-space-separated words are kept; a later
					// duplicate key overwrites an earlier one.
					String[] words = line.split(" ");
					if (words.length == 2) {
						map.put(words[0], words[1]);
					}
				}
				in.close();
			}

		} catch (Exception e) {
			if (log.isInfoEnabled()) {
				log.info("getMimeTypeDb(): Failed to load mimeDB", e);
			}
		} finally  {
			consumeEntity(httpEntity);
		}

		if (log.isInfoEnabled()) {
			log.info("getMimeTypeDb(): Loading of mimeDB ended.");
		}
		return map;
	}
	
}
