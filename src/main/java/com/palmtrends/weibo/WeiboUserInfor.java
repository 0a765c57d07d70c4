/*
 * Bound account record: the key sname plus the server's userid and username.
 */
package com.palmtrends.weibo;

public class WeiboUserInfor {
	public String sname;
	public String userid;
	public String username;
}
