/*
 * Checks the section indexer. It must group items by their other field into sections in order of
 * first appearance, and map between section numbers and their start positions.
 */
package com.bririrex.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.palmtrends.entity.Listitem;

import java.util.ArrayList;

import org.junit.Test;

public class PinnedHeaderSectionIndexerTest {

	@Test
	public void sectionsInFirstOrderAndTheirStartPositions() {
		ArrayList<Listitem> l = new ArrayList<Listitem>();
		String[] others = { "封面文章", "封面文章", "经济", "文化", "文化" };
		for (int i = 0; i < others.length; i++) {
			Listitem li = new Listitem();
			li.other = others[i];
			l.add(li);
		}
		PinnedHeaderSectionIndexer ix = new PinnedHeaderSectionIndexer(l);
		assertArrayEquals(new Object[] { "封面文章", "经济", "文化" }, ix.getSections());
		assertEquals(0, ix.getPositionForSection(0));
		assertEquals(2, ix.getPositionForSection(1));
		assertEquals(3, ix.getPositionForSection(2));
		// one past the last section is the end of the list: its last row hides the divider
		assertEquals(5, ix.getPositionForSection(3));
		// A position maps to the section whose run contains it. For example, position 4 falls in
		// the run starting at 3, which is section 2.
		assertEquals(0, ix.getSectionForPosition(1));
		assertEquals(1, ix.getSectionForPosition(2));
		assertEquals(2, ix.getSectionForPosition(4));
	}
}
