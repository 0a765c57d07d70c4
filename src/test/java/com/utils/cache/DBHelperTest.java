/*
 * Exercises DBHelper and DataSource under Robolectric. It covers Listitem rows inserted and read
 * back by table, where clause and page, and part rows reloaded through initparts. It also covers
 * read marks counted once, account lookup by sname, and deleteall sparing favourites.
 */
package com.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.palmtrends.dao.DataSource;
import com.palmtrends.entity.Listitem;
import com.palmtrends.entity.part;
import com.palmtrends.weibo.WeiboUserInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	/**
	 * getMark is called before insert so n_mark is set; for cid redian and nid 3 the test expects
	 * it to read redian_3.
	 */
	private static Listitem item(String cid, String nid) {
		Listitem l = new Listitem();
		l.cid = cid;
		l.nid = nid;
		l.title = "标题" + nid;
		l.getMark();
		return l;
	}

	@Test
	public void pagesAndMapsObjects() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		List<Listitem> al = new ArrayList<Listitem>();
		for (int i = 0; i < 5; i++) {
			al.add(item("redian", String.valueOf(i)));
		}
		al.add(item("guandian", "9"));
		db.insert(al, "listitemarticle", Listitem.class);

		// With five redian rows in insertion order, page 1 of size 2 is nid 2 and 3, so pages
		// count from 0; page 2 holds only nid 4.
		ArrayList<Listitem> page1 = db.select("listitemarticle", Listitem.class, "cid='redian'", 1, 2);
		assertEquals(2, page1.size());
		assertEquals("2", page1.get(0).nid);
		assertEquals("标题3", page1.get(1).title);
		assertEquals("redian_3", page1.get(1).n_mark);
		assertEquals(1, db.select("listitemarticle", Listitem.class, "cid='redian'", 2, 2).size());
		assertEquals(6, db.select("listitemarticle", Listitem.class, null, 0, 20).size());

		part p = new part();
		p.part_name = "热点";
		p.part_index = 7;
		db.insertObject(p, "part_list");
		// initparts is expected to keep the one stored part while part_list has rows, and after
		// delete_parts to fill in five news parts.
		db.initparts();
		List<part> parts = db.select_col("part_list", part.class, null, 0, 100);
		assertEquals(1, parts.size());
		assertEquals(7, parts.get(0).part_index);
		db.delete_parts();
		db.initparts();
		assertEquals(5, db.select_col("part_list", part.class, "part_type='news'", 0, 100).size());

		assertNull(db.select_Obj_1("listitemhead", Listitem.class, "cid='redian'"));
		DataSource.insertRead("redian_1");
		// Inserting the same nid twice must still count as one readitem row.
		DataSource.insertRead("redian_1");
		DataSource.updateac("readitem", "redian_1", "iscache", "true");
		assertEquals(1, DataSource.count("readitem", null));
		assertEquals("true", db.getFieldValue("readitem", "iscache", "nid", "redian_1"));
	}

	@Test
	public void selectOneWithoutAccountIsEmpty() throws Exception {
		// With no sina account stored, select_one is expected to return an object with null fields
		// rather than null, and a qq row must not match sina.
		DBHelper db = DBHelper.getDBHelper();
		WeiboUserInfor none = db.select_one("sina");
		assertNotNull(none);
		assertNull(none.userid);
		WeiboUserInfor qq = new WeiboUserInfor();
		qq.sname = "qq";
		qq.userid = "u1";
		qq.username = "张三";
		db.insertObject(qq, "account");
		assertNull(db.select_one("sina").userid);
		assertEquals("张三", db.select_one("qq").username);
	}

	@Test
	public void deleteallKeepsFavourites() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		db.insertObject(item("redian", "1"), "listitemarticle");
		db.insertObject(item("redian", "1"), "listitemhead");
		db.insertObject(item("redian", "1"), "listitemfa");
		DataSource.insertRead("redian_1");
		// deleteall is expected to empty the article, head and read tables but keep listitemfa
		// rows, which only delete_fav clears.
		db.deleteall();
		assertEquals(0, DataSource.count("listitemarticle", null));
		assertEquals(0, DataSource.count("listitemhead", null));
		assertEquals(0, DataSource.count("readitem", null));
		Listitem fav = (Listitem) db.select_Obj_1("listitemfa", Listitem.class, "nid='1'");
		assertEquals("标题1", fav.title);
		db.delete_fav("listitemfa", "nid=?", new String[] { "1" });
		assertNull(db.select_Obj("listitemfa", Listitem.class, "nid='1'"));
	}
}
