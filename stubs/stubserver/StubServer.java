// Stand-in for the app's server (cms.example, api.example, search.example, cms.news.example): answers by path and query
// from stubs/stubserver/data.json and keeps what is posted in memory. The app reaches it through the JVM HTTP proxy
// setting (http.proxyHost=127.0.0.1, http.proxyPort=getPort()).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer implements HttpHandler {
	public static final String MAIN = "http://cms.example";
	static final String API = MAIN + "/api_v2.php";

	JSONObject data;
	// every article by id: news, zhengyao and issue articles (these carry "issue" and "column")
	Map<String, JSONObject> articles = new LinkedHashMap<String, JSONObject>();
	Map<String, JSONObject> issues = new LinkedHashMap<String, JSONObject>();
	Map<String, JSONObject> picsets = new LinkedHashMap<String, JSONObject>();

	// stored state
	Map<String, List<Map<String, String>>> posted = new HashMap<String, List<Map<String, String>>>();
	List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
	Map<String, String[]> binds = new HashMap<String, String[]>();
	List<Map<String, String>> pushes = new ArrayList<Map<String, String>>();
	Map<String, Set<String>> pushGiven = new HashMap<String, Set<String>>();
	int nextUid = 10001;
	int nextId = 1;

	HttpServer server;
	ExecutorService pool;
	int port;

	public StubServer() throws Exception {
		this(new File(System.getProperty("stubserver.data", "stubs/stubserver/data.json")));
	}

	public StubServer(File dataFile) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
		JSONArray a = data.getJSONArray("articles");
		for (int i = 0; i < a.length(); i++)
			articles.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
		JSONArray is = data.getJSONArray("issues");
		for (int i = 0; i < is.length(); i++) {
			JSONObject issue = is.getJSONObject(i);
			issue.put("icon", "/upload/cover/" + issue.getString("id") + ".jpg");
			issues.put(issue.getString("id"), issue);
			JSONArray ia = issue.getJSONArray("articles");
			for (int j = 0; j < ia.length(); j++) {
				JSONObject art = ia.getJSONObject(j);
				art.put("issue", issue.getString("id"));
				art.put("adddate", issue.getString("cbrq") + " 08:00");
				articles.put(art.getString("id"), art);
			}
		}
		JSONArray ps = data.getJSONArray("picsets");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject set = ps.getJSONObject(i);
			set.put("icon", "/upload/pic/" + set.getString("id") + "_1.jpg");
			picsets.put(set.getString("id"), set);
		}
		JSONArray pu = data.getJSONArray("push");
		for (int i = 0; i < pu.length(); i++)
			addPush(pu.getJSONObject(i).getString("title"), pu.getJSONObject(i).getString("des"),
					pu.getJSONObject(i).getString("nid"));
	}

	/** Starts on a free port of 127.0.0.1 and returns it. */
	public synchronized int start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.start();
		port = server.getAddress().getPort();
		return port;
	}

	public int getPort() {
		return port;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	/** What was posted for an action (reg, suggest, share, bind, apptime, wzpl...), oldest first. */
	public synchronized List<Map<String, String>> posted(String action) {
		List<Map<String, String>> l = posted.get(action);
		return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(l);
	}

	public synchronized String addPush(String title, String des, String nid) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("id", "" + (pushes.size() + 1));
		m.put("title", title);
		m.put("des", des);
		m.put("nid", nid);
		pushes.add(m);
		return m.get("id");
	}

	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> p = new HashMap<String, String>();
			parseParams(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
				parseParams(new String(readAll(ex.getRequestBody()), "ISO-8859-1"), p);
			String lower = path.toLowerCase();
			if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
				send(ex, 200, "image/png", png(path));
			} else if (path.startsWith("/class/check")) {
				send(ex, 200, "application/json; charset=utf-8", partCheck(p.get("lastupdate")).toString().getBytes("UTF-8"));
			} else if (path.startsWith("/class/")) {
				JSONObject parts = partFile(path.substring(7));
				if (parts == null)
					send(ex, 404, "text/plain", "not found".getBytes());
				else
					send(ex, 200, "text/plain; charset=utf-8", parts.toString().getBytes("UTF-8"));
			} else if (path.startsWith("/s/")) {
				ex.getResponseHeaders().set("Location", API + "?action=article&id=" + path.substring(3));
				send(ex, 302, "text/plain", new byte[0]);
			} else if (path.endsWith(".php")) {
				String action = p.get("action") == null ? "" : p.get("action");
				if (action.equals("article") || action.equals("zyarticle")) {
					String html = article(p.get("id"), p.get("fontsize"), p.get("mode"));
					if (html == null)
						send(ex, 404, "text/plain", "no article".getBytes());
					else
						send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
				} else {
					send(ex, 200, "application/json; charset=utf-8", api(action, p).toString().getBytes("UTF-8"));
				}
			} else {
				send(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	JSONObject api(String action, Map<String, String> p) throws Exception {
		if (action.equals("list"))
			return newsList(p.get("sa"), p, false);
		if (action.equals("zhengyaolist"))
			return newsList(p.get("sd"), p, true);
		if (action.equals("search"))
			return search(p.get("keyword"), p);
		if (action.equals("cover"))
			return cover(p.get("id"), p);
		if (action.equals("wangqi"))
			return wangqi(p.get("sa"), p);
		if (action.equals("kanwu"))
			return kanwu();
		if (action.equals("piclist"))
			return piclist(p.get("sa"), p);
		if (action.equals("picture"))
			return picture(p.get("id"));
		if (action.equals("weibolist"))
			return weibolist(p);
		if (action.equals("weibouser"))
			return weibouser(p.get("id"));
		if (action.equals("shorturl")) {
			if (p.get("id") == null || !articles.containsKey(p.get("id")))
				return fail("no article");
			return ok().put("url", MAIN + "/s/" + p.get("id"));
		}
		synchronized (this) {
			if (action.equals("reg") || action.equals("register")) {
				String uid = "" + nextUid++;
				record(action, p).put("uid", uid);
				return ok().put("uid", uid);
			}
			if (action.equals("wzpl"))
				return comment(p);
			if (action.equals("wzpllist"))
				return commentList(p.get("id"), p);
			if (action.equals("suggest")) {
				if (empty(p.get("info")))
					return fail("反馈内容不能为空");
				record(action, p);
				return ok();
			}
			if (action.equals("bind"))
				return bind(p);
			if (action.equals("unbind")) {
				String[] b = binds.get(p.get("uid") + "|" + p.get("sname"));
				if (b == null || (p.get("userid") != null && !b[0].equals(p.get("userid"))))
					return fail("not bound");
				binds.remove(p.get("uid") + "|" + p.get("sname"));
				record(action, p);
				return ok();
			}
			if (action.equals("share"))
				return share(p);
			if (action.equals("push"))
				return push(p.get("uid"), p.get("last"));
			if (action.equals("push_add")) {
				if (empty(p.get("title")))
					return fail("no title");
				return ok().put("id", addPush(p.get("title"), p.get("des"), p.get("nid")));
			}
			if (action.equals("apptime"))
				return apptime(p);
		}
		return fail("unknown action");
	}

	JSONObject partCheck(String lastupdate) throws JSONException {
		String mine = data.getString("lastupdate");
		long theirs = 0;
		try {
			theirs = Long.parseLong(lastupdate);
		} catch (Exception e) {
		}
		if (Long.parseLong(mine) > theirs)
			return new JSONObject().put("code", 1).put("lastupdate", mine).put("class_file", "class_" + mine + ".txt");
		return new JSONObject().put("code", 0).put("lastupdate", lastupdate == null ? "" : lastupdate);
	}

	JSONObject partFile(String file) throws JSONException {
		if (!file.equals("class_" + data.getString("lastupdate") + ".txt") && !file.equals("class.txt"))
			return null;
		JSONArray list = new JSONArray();
		JSONArray s = data.getJSONArray("sections");
		for (int i = 0; i < s.length(); i++)
			list.put(new JSONObject().put("name", s.getJSONObject(i).getString("name")).put("sa", s.getJSONObject(i).getString("sa")));
		return new JSONObject().put("list", list);
	}

	List<JSONObject> newest(List<JSONObject> l) {
		Collections.sort(l, new java.util.Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("adddate").compareTo(a.optString("adddate"));
			}
		});
		return l;
	}

	JSONObject row(JSONObject a, boolean zhengyao) throws JSONException {
		JSONObject o = new JSONObject().put("id", a.getString("id")).put("title", a.getString("title"))
				.put("des", a.optString("des"));
		if (zhengyao)
			o.put("csny", a.optString("csny")).put("guoji", a.optString("guoji"));
		else
			o.put("adddate", a.optString("adddate"));
		return o.put("icon", a.optString("icon"));
	}

	JSONObject newsList(String sa, Map<String, String> p, boolean zhengyao) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : articles.values())
			if (a.optString("sa").equals(sa))
				l.add(a);
		newest(l);
		JSONObject res = new JSONObject();
		JSONObject head = null;
		for (JSONObject a : l)
			if (a.optString("icon").length() > 0) {
				head = a;
				break;
			}
		if (head != null) {
			l.remove(head);
			if (offset(p) == 0)
				res.put("head", new JSONObject().put("id", head.getString("id")).put("title", head.getString("title"))
						.put("des", head.optString("des")).put("icon", head.getString("icon")));
		}
		JSONArray list = new JSONArray();
		for (JSONObject a : page(l, p))
			list.put(row(a, zhengyao));
		return res.put("list", list);
	}

	JSONObject search(String keyword, Map<String, String> p) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		if (!empty(keyword))
			for (JSONObject a : articles.values())
				if (a.getString("title").contains(keyword) || a.optString("des").contains(keyword))
					l.add(a);
		JSONArray list = new JSONArray();
		for (JSONObject a : page(newest(l), p))
			list.put(row(a, false));
		return new JSONObject().put("list", list);
	}

	JSONObject cover(String id, Map<String, String> p) throws JSONException {
		JSONObject issue = issues.get(id);
		JSONArray groups = new JSONArray();
		if (issue == null)
			return new JSONObject().put("list", groups);
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray ia = issue.getJSONArray("articles");
		for (int i = 0; i < ia.length(); i++)
			l.add(ia.getJSONObject(i));
		JSONObject group = null;
		for (JSONObject a : page(l, p)) {
			if (group == null || !group.getString("name").equals(a.getString("column"))) {
				group = new JSONObject().put("name", a.getString("column")).put("list", new JSONArray());
				groups.put(group);
			}
			group.getJSONArray("list").put(new JSONObject().put("id", a.getString("id")).put("title", a.getString("title"))
					.put("des", a.optString("des")).put("adddate", a.getString("adddate")));
		}
		JSONObject head = new JSONObject().put("id", issue.getString("id")).put("title", issue.getString("title"))
				.put("icon", issue.getString("icon"));
		return new JSONObject().put("head", head).put("list", groups);
	}

	JSONObject issueRow(JSONObject issue) throws JSONException {
		return new JSONObject().put("id", issue.getString("id")).put("cbrq", issue.getString("cbrq"))
				.put("title", issue.getString("title")).put("icon", issue.getString("icon"))
				.put("qs", issue.getString("qs")).put("zdqs", issue.getString("zdqs"));
	}

	List<JSONObject> issuesOf(String sa) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject i : issues.values())
			if (i.optString("sa").equals(sa))
				l.add(i);
		Collections.sort(l, new java.util.Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("cbrq").compareTo(a.optString("cbrq"));
			}
		});
		return l;
	}

	JSONObject wangqi(String sa, Map<String, String> p) throws JSONException {
		JSONArray groups = new JSONArray();
		JSONObject group = null;
		for (JSONObject i : page(issuesOf(sa), p)) {
			String year = i.getString("cbrq").substring(0, 4);
			if (group == null || !group.getString("cbnf").equals(year)) {
				group = new JSONObject().put("cbnf", year).put("list", new JSONArray());
				groups.put(group);
			}
			group.getJSONArray("list").put(issueRow(i));
		}
		return new JSONObject().put("icon", "/upload/logo/" + sa + ".png").put("list", groups);
	}

	JSONObject kanwu() throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray pubs = data.getJSONArray("publications");
		for (int i = 0; i < pubs.length(); i++) {
			String sa = pubs.getJSONObject(i).getString("sa");
			List<JSONObject> l = issuesOf(sa);
			if (l.size() > 0)
				list.put(issueRow(l.get(0)).put("sa", sa).put("name", pubs.getJSONObject(i).getString("name"))
						.put("cbnf", l.get(0).getString("cbrq").substring(0, 4)));
		}
		return new JSONObject().put("list", list);
	}

	JSONObject piclist(String sa, Map<String, String> p) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject s : picsets.values())
			if (s.optString("sa").equals(sa))
				l.add(s);
		JSONArray list = new JSONArray();
		for (JSONObject s : page(newest(l), p))
			list.put(new JSONObject().put("id", s.getString("id")).put("title", s.getString("title"))
					.put("des", s.optString("des")).put("icon", s.getString("icon")).put("adddate", s.optString("adddate")));
		return new JSONObject().put("list", list);
	}

	JSONObject picture(String id) throws JSONException {
		JSONObject s = picsets.get(id);
		if (s == null)
			return fail("no picture set");
		JSONArray list = new JSONArray();
		JSONArray pics = s.getJSONArray("pics");
		for (int i = 0; i < pics.length(); i++)
			list.put(new JSONObject().put("id", id + "_" + (i + 1)).put("title", pics.getString(i))
					.put("des", s.optString("des")).put("icon", "/upload/pic/" + id + "_" + (i + 1) + ".jpg"));
		return new JSONObject().put("id", id).put("title", s.getString("title")).put("list", list);
	}

	JSONObject weibolist(Map<String, String> p) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray u = data.getJSONArray("weibousers");
		for (int i = 0; i < u.length(); i++)
			l.add(u.getJSONObject(i));
		JSONArray list = new JSONArray();
		for (JSONObject o : page(l, p))
			list.put(new JSONObject().put("id", o.getString("id")).put("name", o.getString("name"))
					.put("followers_count", o.getString("followers_count")).put("friends_count", o.getString("friends_count"))
					.put("statuses_count", o.getString("statuses_count"))
					.put("profile_image_url", MAIN + "/upload/weibo/" + o.getString("id") + ".png"));
		return new JSONObject().put("list", list);
	}

	JSONObject weibouser(String id) throws JSONException {
		JSONArray u = data.getJSONArray("weibousers");
		for (int i = 0; i < u.length(); i++)
			if (u.getJSONObject(i).getString("id").equals(id))
				return ok().put("id", id).put("name", u.getJSONObject(i).getString("name"))
						.put("des", u.getJSONObject(i).optString("des")).put("icon", MAIN + "/upload/weibo/" + id + ".png");
		return fail("no user");
	}

	JSONObject comment(Map<String, String> p) throws JSONException {
		if (empty(p.get("id")) || empty(p.get("content")))
			return fail("评论内容不能为空");
		Map<String, String> c = record("wzpl", p);
		c.put("cid", "" + nextId++);
		c.put("adddate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		comments.add(0, c);
		return ok().put("msg", "评论成功");
	}

	JSONObject commentList(String id, Map<String, String> p) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Map<String, String> c : comments)
			if (c.get("id").equals(id))
				l.add(new JSONObject().put("id", c.get("cid")).put("name", empty(c.get("name")) ? "网友" : c.get("name"))
						.put("content", c.get("content")).put("adddate", c.get("adddate")));
		JSONArray list = new JSONArray();
		for (JSONObject o : page(l, p))
			list.put(o);
		return new JSONObject().put("total", "" + l.size()).put("list", list);
	}

	JSONObject bind(Map<String, String> p) throws JSONException {
		String sname = p.get("sname");
		if (empty(sname) || empty(p.get("uid")))
			return fail("sname and uid needed");
		String key = p.get("uid") + "|" + sname;
		String[] b = binds.get(key);
		if (b == null) {
			String userid = "" + (5000 + nextId++);
			String name = !empty(p.get("username")) ? p.get("username")
					: ("sina".equals(sname) ? "新浪微博用户" : "qq".equals(sname) ? "腾讯微博用户" : sname + "用户") + userid;
			b = new String[] { userid, name };
			binds.put(key, b);
			record("bind", p).put("userid", userid);
		}
		return ok().put("userid", b[0]).put("username", b[1]);
	}

	JSONObject share(Map<String, String> p) throws JSONException {
		boolean bound = false;
		for (Map.Entry<String, String[]> e : binds.entrySet())
			if (e.getKey().endsWith("|" + p.get("sname")) && e.getValue()[0].equals(p.get("userid")))
				bound = true;
		if (!bound)
			return fail("not bound");
		if (empty(p.get("content")))
			return fail("分享内容不能为空");
		String id = "" + nextId++;
		record("share", p).put("id", id);
		return ok().put("id", id);
	}

	JSONObject push(String uid, String last) throws JSONException {
		int after = 0;
		try {
			after = Integer.parseInt(last);
		} catch (Exception e) {
		}
		String who = uid == null ? "" : uid;
		Set<String> given = pushGiven.get(who);
		if (given == null) {
			given = new HashSet<String>();
			pushGiven.put(who, given);
		}
		JSONArray list = new JSONArray();
		for (Map<String, String> m : pushes)
			if (Integer.parseInt(m.get("id")) > after && given.add(m.get("id")))
				list.put(new JSONObject(m));
		return ok().put("list", list);
	}

	JSONObject apptime(Map<String, String> p) throws JSONException {
		JSONArray a;
		try {
			a = new JSONArray(p.get("data"));
		} catch (Exception e) {
			return fail("bad data");
		}
		if (a.length() == 0)
			return fail("empty data");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Map<String, String> r = record("apptime", p);
			r.remove("data");
			for (String k : new String[] { "nid", "type", "start", "end", "flag", "net" })
				r.put(k, o.optString(k));
		}
		return ok().put("count", a.length());
	}

	String article(String id, String fontsize, String mode) throws JSONException {
		JSONObject a = id == null ? null : articles.get(id);
		if (a == null)
			return null;
		StringBuilder b = new StringBuilder();
		// the title opens the head, so that each page differs from the others within its first characters
		b.append("<!DOCTYPE html><html><head><title>").append(esc(a.getString("title")))
				.append("</title><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><style>")
				.append("body{margin:12px;font-size:16px;background:#fff;color:#222}body.night{background:#000;color:#aaa}")
				.append("h1{font-size:1.3em}.info{color:#888;font-size:.8em}img{width:100%}</style><script>")
				.append("function fontSize(s){document.body.style.fontSize=(s=='b'?'20px':s=='s'?'13px':'16px');}")
				.append("function nightMode(){document.body.className='night';}function dayMode(){document.body.className='';}")
				.append("</script></head><body").append("night".equals(mode) ? " class=\"night\"" : "")
				.append(" onload=\"fontSize('").append(fontsize == null ? "m" : esc(fontsize)).append("')\">");
		b.append("<h1>").append(esc(a.getString("title"))).append("</h1><p class=\"info\">");
		String from = "瞭望";
		if (a.has("issue"))
			from = issues.get(a.getString("issue")).getString("title") + " " + a.getString("column");
		else if (a.has("guoji"))
			from = a.getString("guoji") + " " + a.optString("csny");
		b.append(esc(from)).append(" ").append(esc(a.optString("adddate"))).append("</p>");
		if (a.optString("icon").length() > 0)
			b.append("<img src=\"").append(MAIN).append(a.getString("icon").replaceFirst("^/upload/", "/upload/big/")).append("\"/>");
		b.append("<p>").append(esc(a.optString("des"))).append("</p>");
		for (String para : a.optString("body").split("\\|"))
			if (para.length() > 0)
				b.append("<p>").append(esc(para)).append("</p>");
		return b.append("</body></html>").toString();
	}

	// helpers

	static int offset(Map<String, String> p) {
		return num(p.get("offset"), 0);
	}

	static List<JSONObject> page(List<JSONObject> l, Map<String, String> p) {
		int from = Math.max(0, offset(p));
		int to = Math.min(l.size(), from + Math.max(0, num(p.get("count"), 15)));
		return from >= to ? new ArrayList<JSONObject>() : l.subList(from, to);
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	Map<String, String> record(String action, Map<String, String> p) {
		Map<String, String> r = new LinkedHashMap<String, String>(p);
		List<Map<String, String>> l = posted.get(action);
		if (l == null) {
			l = new ArrayList<Map<String, String>>();
			posted.put(action, l);
		}
		l.add(r);
		return r;
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 1);
	}

	static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("code", 0).put("msg", msg);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** Query or form text, %-encoded UTF-8 or raw; raw bytes that arrived as Latin-1 chars are read again as UTF-8. */
	static void parseParams(String raw, Map<String, String> p) throws Exception {
		if (raw == null || raw.length() == 0)
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(utf8(URLDecoder.decode(k, "UTF-8")), utf8(URLDecoder.decode(v, "UTF-8")));
		}
	}

	static String utf8(String s) throws Exception {
		boolean high = false;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 0xff)
				return s;
			if (s.charAt(i) >= 0x80)
				high = true;
		}
		if (!high)
			return s;
		String t = new String(s.getBytes("ISO-8859-1"), "UTF-8");
		return t.indexOf('\ufffd') >= 0 ? s : t;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A 120x80 PNG of one colour taken from the path, so each image differs. */
	static byte[] png(String path) throws Exception {
		int w = 120, h = 80, c = path.hashCode();
		byte[] rows = new byte[h * (w * 3 + 1)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int o = y * (w * 3 + 1) + 1 + x * 3;
				rows[o] = (byte) (0x40 + ((c >> 16) & 0x7f));
				rows[o + 1] = (byte) (0x40 + ((c >> 8) & 0x7f));
				rows[o + 2] = (byte) (0x40 + (c & 0x7f));
			}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(rows);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws Exception {
		byte[] t = type.getBytes("ISO-8859-1");
		out.write(int4(body.length));
		out.write(t);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.write(int4((int) crc.getValue()));
	}

	static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/** Manual run: java stubserver.StubServer [data.json]; prints the port and serves until killed. */
	public static void main(String[] args) throws Exception {
		StubServer s = args.length > 0 ? new StubServer(new File(args[0])) : new StubServer();
		System.out.println("stub server on 127.0.0.1:" + s.start());
		Thread.currentThread().join();
	}
}
