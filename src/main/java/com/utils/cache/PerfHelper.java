/*
 * Static wrapper over one SharedPreferences file named P_NAME. getPerferences binds sp and must
 * run before any get or set, since they all use sp. Reads go through getAll, so a key stored under
 * one type can be read as another.
 */
package com.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class PerfHelper {
	public static final String phone_w = "phone_w";
	public static final String phone_h = "phone_h";
	public static final String P_NAME = "palmtrends_perf";
	private static SharedPreferences sp;
	private static Context bound;

	public static SharedPreferences getPerferences(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// Rebinds when called with a different application context; otherwise reuses the
		// preferences already open.
		if (sp == null || bound != app) {
			bound = app;
			sp = app.getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
		}
		return sp;
	}

	public static String getStringData(String key) {
		Object v = sp.getAll().get(key);
		// A missing key gives "". Non-string values are turned into text: a stored int 5 gives
		// "5".
		return v == null ? "" : String.valueOf(v);
	}

	public static boolean getBooleanData(String key) {
		Object v = sp.getAll().get(key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		// Apart from a real boolean, only the string "true" counts as true.
		return v != null && "true".equals(String.valueOf(v));
	}

	public static int getIntData(String key) {
		Object v = sp.getAll().get(key);
		if (v instanceof Integer) {
			return (Integer) v;
		}
		try {
			// Missing or unparsable values give 0: "12" gives 12 and "x" gives 0.
			return v == null ? 0 : Integer.parseInt(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void setInfo(String key, String value) {
		// commit writes synchronously, so the value can be read as soon as this returns.
		sp.edit().putString(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
