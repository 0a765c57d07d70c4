/*
 * Holds a gallery's picture list, which starts empty rather than null.
 */
package com.palmtrends.entity;

import java.util.ArrayList;
import java.util.List;

public class Pictorial {
	public List<PicItem> piclist = new ArrayList<PicItem>();
}
