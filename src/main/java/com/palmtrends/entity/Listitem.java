/*
 * Serializable article row that is stored in the list tables and passed in intents.
 */
package com.palmtrends.entity;

import java.io.Serializable;

public class Listitem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nid;
	public String cid;
	public String title;
	public String des;
	public String icon;
	public String u_date;
	public String other;
	public String author;
	public String isad;
	public String ishead;
	public String n_mark;

	/**
	 * 文章标识：栏目id + 文章id
	 */
	public void getMark() {
		// cid 12 with nid 345 gives 12_345. Set both fields first, because a null field becomes
		// the text null.
		n_mark = cid + "_" + nid;
	}
}
