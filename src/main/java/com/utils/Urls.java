/*
 * Endpoint strings on one base address. list_url and draw_list end with "sa=", so callers append a
 * section value.
 */
package com.utils;

public class Urls {
	public static final String main = "http://cms.example";
	public static final String list_url = main + "/api_v2.php?action=list&sa=";
	public static final String draw_list = main + "/api_v2.php?action=piclist&sa=";
	public static final String register = main + "/api_v2.php?action=reg";
}
