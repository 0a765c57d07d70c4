/*
 * Holds one shared string constant, pid, for the rest of the app.
 */
package com.utils;

public class FinalVariable {
	public static final String pid = "1";
}
