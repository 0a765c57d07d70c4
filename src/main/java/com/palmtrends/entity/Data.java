/*
 * Holder for one loaded page: list carries the rows and obj an optional head item shown above
 * them.
 */
package com.palmtrends.entity;

import java.util.List;

public class Data {
	public List list;
	public Object obj;
	public String date;
}
