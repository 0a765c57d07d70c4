// Stand-in for the native key library (libjni), which cannot be had: the key is empty; the stub server needs none.
package com.utils;

public class JniUtils {
	public static String getkey() {
		return "";
	}
}
