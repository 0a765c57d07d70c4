package com.palmtrends.apptime;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import android.database.Cursor;

import com.palmtrends.AuxServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppTimeTest {
	StubServer s;

	@After
	public void down() {
		s.stop();
	}

	int rows() {
		Cursor c = SetApptime.db().rawQuery("select count(*) from apptime", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void recordsOnePerPageThenUploadsAndRemoves() throws Exception {
		s = AuxServer.start();
		Date start = new Date(1000);
		SetApptime t = new SetApptime(start, "article", "1001", "net");
		t.up_end_time(start, new Date(4000), "1001", "1");
		t.up_end_time(start, new Date(9000), "1001", "0");
		new SetApptime(new Date(9000), "article", "1002", "net").up_end_time(new Date(9000), new Date(12000), "1002", "0");
		assertEquals(2, rows());
		assertEquals(2, AppTimeStatisticsService.upload());
		assertEquals(0, rows());
		assertEquals("9000", s.posted("apptime").get(0).get("end"));
		assertEquals("0", s.posted("apptime").get(0).get("flag"));
		assertEquals(0, AppTimeStatisticsService.upload());
	}
}
