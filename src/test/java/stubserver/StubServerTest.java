/*
 * Each test runs a StubServer on a free loopback port and routes HttpURLConnection requests
 * through it as an HTTP proxy, so full URLs of named hosts reach it. The tests check list paging
 * with a head item and keyword search. They also check that a stored comment is listed and that a
 * push is given once per uid.
 */
package stubserver;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StubServerTest {
	StubServer s;
	Proxy proxy;

	@Before
	public void up() throws Exception {
		s = new StubServer();
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", s.start()));
	}

	@After
	public void down() {
		s.stop();
	}

	JSONObject get(String url, String post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
		if (post != null) {
			c.setDoOutput(true);
			OutputStream o = c.getOutputStream();
			o.write(post.getBytes("UTF-8"));
			o.close();
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	@Test
	public void pagesListsAndSearches() throws Exception {
		JSONObject first = get("http://cms.example/api_v2.php?action=list&sa=redian&offset=0&count=3", null);
		assertEquals("1001", first.getJSONObject("head").getString("id"));
		assertEquals("1002", first.getJSONArray("list").getJSONObject(0).getString("id"));
		// Past offset 0 no head is sent, and a single remaining row means the test expects four
		// non-head redian rows in all.
		JSONObject next = get("http://cms.example/api_v2.php?action=list&sa=redian&offset=3&count=3", null);
		assertEquals(false, next.has("head"));
		assertEquals(1, next.getJSONArray("list").length());
		JSONObject found = get("http://search.example/api_v2.php?action=search&keyword=%E5%A4%96%E8%B4%B8", null);
		assertEquals("1011", found.getJSONArray("list").getJSONObject(0).getString("id"));
	}

	@Test
	public void storedCommentComesBackOnce() throws Exception {
		String url = "http://cms.example/api_v2.php";
		// Empty content fails with code 0; the filled comment succeeds, and getString reads its
		// numeric code 1 as "1".
		assertEquals(0, get(url, "action=wzpl&id=1001&name=a&content=").getInt("code"));
		assertEquals("1", get(url, "action=wzpl&id=1001&name=a&content=%E5%A5%BD").getString("code"));
		JSONObject l = get(url + "?action=wzpllist&id=1001", null);
		assertEquals("1", l.getString("total"));
		assertEquals("好", l.getJSONArray("list").getJSONObject(0).getString("content"));
		// The first poll for uid 7 is expected to return the one pending push and mark it given,
		// so the same poll again returns none.
		assertEquals(1, get(url + "?action=push&uid=7&last=0", null).getJSONArray("list").length());
		assertEquals(0, get(url + "?action=push&uid=7&last=0", null).getJSONArray("list").length());
	}
}
