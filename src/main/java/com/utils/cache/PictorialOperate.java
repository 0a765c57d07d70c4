/*
 * Splits a flat list of pictures into rows of n and flattens rows back into a list; null input
 * gives an empty list.
 */
package com.utils.cache;

import com.palmtrends.entity.PicItem;
import com.palmtrends.entity.Pictorial;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表按行打包（每行 n 张，最后一行可不满）与拆包
 */
public class PictorialOperate {

	public static ArrayList<Pictorial> packing(List<PicItem> list, int n) {
		ArrayList<Pictorial> rows = new ArrayList<Pictorial>();
		if (list == null) {
			return rows;
		}
		Pictorial row = null;
		for (int i = 0; i < list.size(); i++) {
			// A new row starts at every multiple of n: 7 items with n = 3 give rows of 3, 3 and 1.
			// n must be positive, since n = 0 makes the modulo throw.
			if (i % n == 0) {
				row = new Pictorial();
				rows.add(row);
			}
			row.piclist.add(list.get(i));
		}
		return rows;
	}

	public static ArrayList<PicItem> unboxing(List<Pictorial> rows) {
		ArrayList<PicItem> list = new ArrayList<PicItem>();
		if (rows == null) {
			return list;
		}
		for (Pictorial p : rows) {
			// Rows are joined in order, so unboxing(packing(list, n)) returns the items in their
			// original order.
			list.addAll(p.piclist);
		}
		return list;
	}
}
