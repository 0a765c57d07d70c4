/*
 * Fetches the body at url as a string through ClientInfo.getinfo, sending no parameters.
 */
package com.palmtrends.dao;

public class JsonDao {

	public static String getInfo(String url) throws Exception {
		return ClientInfo.getinfo(url, null);
	}
}
