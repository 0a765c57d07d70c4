/*
 * Calls WangqiFragment's static loaders for the tuxiu back issues. Groups from TestServer are
 * flattened into one list in which each issue carries its group's year label. Later pages are read
 * by offset, both from the network and from the cache.
 */
package com.bririrex.fragment;

import static org.junit.Assert.assertEquals;

import com.bririrex.TestServer;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WangqiFragmentTest {

	@Test
	public void groupsFlattenWithYearLabelsAndPagesByOffset() throws Exception {
		TestServer.start();
		WangqiFragment.newInstance("tuxiu");
		// Offset 0 and length 15 return both issues: other holds the group label, isad the issue
		// number and des the total number.
		Data d = WangqiFragment.list_Fromnet(null, "tuxiu", 0, 15, true, "tuxiu");
		assertEquals(2, d.list.size());
		Listitem first = (Listitem) d.list.get(0);
		assertEquals("322", first.nid);
		assertEquals("2024年《瞭望E周刊·图讯》", first.other);
		assertEquals("第1期", first.isad);
		assertEquals("总第97期", first.des);
		assertEquals("2023年《瞭望E周刊·图讯》", ((Listitem) d.list.get(1)).other);
		assertEquals("/upload/logo/tuxiu.png", WangqiFragment.head_icon);
		// page 1 of length 1 asks for offset 1: the second issue only
		d = WangqiFragment.list_Fromnet(null, "tuxiu", 1, 1, false, "tuxiu");
		assertEquals(1, d.list.size());
		assertEquals("321", ((Listitem) d.list.get(0)).nid);
		// the cache keeps both pages in order
		assertEquals("321", ((Listitem) WangqiFragment.list_fromDB("tuxiu", 1, 1).list.get(0)).nid);
	}
}
