/*
 * Checks that packing splits five pictures into rows of two, with a short last row holding the
 * same object. It also checks that unboxing restores the original order and that a null list packs
 * into no rows.
 */
package com.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.palmtrends.entity.PicItem;
import com.palmtrends.entity.Pictorial;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PictorialOperateTest {

	@Test
	public void packsRowsWithShortLastRowAndUnboxesInOrder() {
		List<PicItem> pics = new ArrayList<PicItem>();
		for (int i = 0; i < 5; i++) {
			PicItem p = new PicItem();
			p.nid = String.valueOf(i);
			pics.add(p);
		}
		List<Pictorial> rows = PictorialOperate.packing(pics, 2);
		assertEquals(3, rows.size());
		assertEquals(2, rows.get(0).piclist.size());
		assertEquals(1, rows.get(2).piclist.size());
		assertSame(pics.get(4), rows.get(2).piclist.get(0));
		assertEquals(pics, PictorialOperate.unboxing(rows));
		assertEquals(0, PictorialOperate.packing(null, 2).size());
	}
}
