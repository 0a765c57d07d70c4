/*
 * Serializable picture row, either a gallery entry or one image in a gallery, grouped by cid.
 */
package com.palmtrends.entity;

import java.io.Serializable;

public class PicItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nid;
	public String cid;
	public String title;
	public String des;
	public String icon;
}
