package com.samsung.swift.util;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads the platform's system properties. SystemProperties is a hidden class, so it is reached by
 * reflection; a property that is absent or can't be read gives the default.
 */
public class AndroidSystemProperties {
	private static final String LOGTAG = AndroidSystemProperties.class.getSimpleName();

	public static String getNativeProperty(String key, String def) {
		return (String) get("get", key, def, String.class);
	}

	public static int getNativeProperty(String key, int def) {
		// getInt declares an int parameter, so the lookup uses int.class; invoke unboxes def.
		return (Integer) get("getInt", key, def, int.class);
	}

	private static Object get(String getter, String key, Object def, Class<?> type) {
		try {
			Method method = Class.forName("android.os.SystemProperties").getMethod(getter, String.class, type);
			return method.invoke(null, key, def);
		} catch (Exception e) {
			Log.w(LOGTAG, "reading " + key + ": " + e.toString());
			return def;
		}
	}
}
