/*
 * Returns the freshest last known location across all enabled providers, using the application
 * context stored by init. It never requests a new fix. Before init it gives null; if a location
 * permission check throws, it gives whatever it found before that.
 */
package com.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class GpsUtils {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	/**
	 * 最近一次已知位置（取各定位源中最新的），没有时为 null
	 */
	public static Location getLocation() {
		if (context == null) {
			return null;
		}
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = lm.getProviders(true);
			for (String p : providers) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return best;
	}
}
