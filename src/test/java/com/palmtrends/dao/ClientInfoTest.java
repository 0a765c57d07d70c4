/*
 * Runs client registration, a keyword search and a network fetch of picture lists against the stub
 * server. Registration must store a user id in preferences. The picture list fetched from the
 * network must be cached, so a database read returns the same first item.
 */
package com.palmtrends.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bririrex.TestServer;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.PicItem;
import com.utils.Urls;
import com.utils.cache.PerfHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoTest {

	@Test
	public void registersSearchesAndCachesPictureSets() throws Exception {
		TestServer.start();
		Activity a = Robolectric.buildActivity(Activity.class).create().get();
		ClientInfo.sendClient_UserInfo("1", a);
		assertFalse("".equals(PerfHelper.getStringData("set_user")));

		String json = JsonDao.getInfo("http://search.example/api_v2.php?action=search&keyword=春季&offset=0&count=5");
		assertTrue(new JSONObject(json).getJSONArray("list").length() > 0);

		Data net = DataSource.getPicListByNet(Urls.draw_list, "shijie", 0, 1, true);
		assertEquals(1, net.list.size());
		Data db = DataSource.getPicListDataByDB("listitempic", "shijie", 0, 4, PicItem.class);
		assertEquals(((PicItem) net.list.get(0)).nid, ((PicItem) db.list.get(0)).nid);
		// A type with nothing cached yields null, not an empty Data.
		assertEquals(null, DataSource.getPicListDataByDB("listitempic", "none", 0, 4, PicItem.class));
	}
}
