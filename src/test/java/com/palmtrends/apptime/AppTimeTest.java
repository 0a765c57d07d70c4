/*
 * Checks that page-time records are kept one per page, and that upload posts them to the stub
 * server and then deletes them.
 */
package com.palmtrends.apptime;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import android.database.Cursor;

import com.bririrex.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppTimeTest {
	StubServer s = TestServer.start();

	int rows() {
		Cursor c = SetApptime.db().rawQuery("select count(*) from apptime", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void recordsOnePerPageThenUploadsAndRemoves() throws Exception {
		Date start = new Date(1000);
		SetApptime t = new SetApptime(start, "article", "1001", "net");
		t.up_end_time(start, new Date(4000), "1001", "1");
		// A second end time for the same page updates that page's row, so two pages give two rows.
		// The later call's end of 9000 and flag of 0 are what gets posted.
		t.up_end_time(start, new Date(9000), "1001", "0");
		new SetApptime(new Date(9000), "article", "1002", "net").up_end_time(new Date(9000), new Date(12000), "1002", "0");
		assertEquals(2, rows());
		assertEquals(2, AppTimeStatisticsService.upload());
		assertEquals(0, rows());
		java.util.List<java.util.Map<String, String>> l = s.posted("apptime");
		assertEquals("1001", l.get(l.size() - 2).get("nid"));
		assertEquals("9000", l.get(l.size() - 2).get("end"));
		assertEquals("0", l.get(l.size() - 2).get("flag"));
		// With the table empty, a second upload sends nothing.
		assertEquals(0, AppTimeStatisticsService.upload());
	}
}
