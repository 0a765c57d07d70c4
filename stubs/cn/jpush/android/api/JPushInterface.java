// Stand-in for the JPush push SDK (a push cloud that cannot be had here): it only records its settings; no messages arrive through it.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	static boolean debugMode;
	static Context context;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * The JPush SDK starts its push service in init; here init only keeps the application context.
	 */
	public static void init(Context c) {
		context = c.getApplicationContext();
	}
}
