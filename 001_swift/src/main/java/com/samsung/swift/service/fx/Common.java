/*
 * Holds shared constants for a file transfer protocol: header key names, bit-flag error codes,
 * buffer sizes and a default port. It also has helpers to URL-decode a string and to parse a
 * header block of key=value lines into Properties.
 */
package com.samsung.swift.service.fx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URLDecoder;
import java.util.Properties;

public class Common {
	static final public String PACKET_MAGIC = "SWIFTFTP";
	static final public String PART_FILE_EXT = "ext=";
	static final public String HDR_DEST_FILE = "destFile";
	static final public String HDR_DATA_START = "dataStart";
	static final public String HDR_DATA_SIZE = "dataSize";

	static final public String HDR_ERROR_CODE = "errorcode";
	static final public String HDR_BYTE_WRITTEN = "written";
	static final public String HDR_FILE_SIZE = "fileSize";

	/**
	 * Each error code occupies its own bit, so combined values such as 0x05 (no destination plus
	 * no disk space) stay distinguishable.
	 */
	static final public int HDR_ERROR_NO_DEST = 0x01;
	static final public int HDR_ERROR_NO_TMPDEST = 0x02;
	static final public int HDR_ERROR_DISKSPACE = 0x04;
	static final public int HDR_ERROR_IO = 0x08;
	// buffer sizes for file and network I/O
	static final public int IOB = (4 * 1024);
	/**
	 * 64 × 4096 gives 262144 bytes.
	 */
	static final public int NETB = 64 * IOB;
	// default port for file transfer
	static final public int DEFAULT_PORT = 6790;

	/**
	 * Returns null instead of throwing when decoding fails, for example on a malformed % escape.
	 */
	public static String decodeUri(String uri) {
		String ret = null;
		try {
			ret = URLDecoder.decode(uri, "UTF-8");
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Each line is split at its first '=' and both sides are trimmed. "a = b=c" gives key "a" and
	 * value "b=c". Lines without '=' are skipped, and a repeated key keeps its last value. Bytes
	 * are read in the platform default charset.
	 */
	public static Properties load(byte[] bytes) throws IOException {
		LineNumberReader lnr = new LineNumberReader(new InputStreamReader(new ByteArrayInputStream(
				bytes)));

		Properties props = new Properties();
		while (true) {
			String line = lnr.readLine();
			if (line == null) {
				break;
			}

			int i = line.indexOf("=");
			if (i != -1) {
				String key = line.substring(0, i).trim();
				String value = line.substring(i + 1).trim();
				props.put(key, value);
			}
		}
		lnr.close();

		return props;
	}

	/**
	 * Writes to standard output, not to the Android log.
	 */
	static void Log(String who, String msg) {
		System.out.println(who + " :: " + msg);
	}
}
