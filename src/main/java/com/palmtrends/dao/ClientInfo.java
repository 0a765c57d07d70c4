/*
 * Does the app's HTTP work. getinfo passes the address through encodeUrl, sends a GET or a form
 * POST, checks for a 2xx status and returns the body decoded as UTF-8. sendClient_UserInfo uses
 * getinfo to register the device with its model, screen size and last known location. It stores
 * the returned user id under set_user for later requests such as the reading-time upload.
 */
package com.palmtrends.dao;

import android.app.Activity;
import android.location.Location;
import android.os.Build;

import com.utils.GpsUtils;
import com.utils.Urls;
import com.utils.cache.PerfHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ClientInfo {
	/**
	 * Milliseconds, applied to both connecting and reading.
	 */
	public static final int TIMEOUT = 15000;

	/**
	 * 无参数时 GET，有参数时 POST 表单；返回 UTF-8 正文
	 */
	public static String getinfo(String url, List<NameValuePair> params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (params != null && params.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (NameValuePair p : params) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					// Names and values are form-encoded, so "a b" is sent as "a+b"; a null value
					// goes out empty.
					sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
				byte[] body = sb.toString().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length streaming with the exact byte count sets Content-Length and sends
				// the body without buffering it again.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = conn.getResponseCode();
			// A non-2xx status throws an IOException naming the status and address before any body
			// is read.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The whole body is collected before decoding, so a multi-byte character split across
			// 4 KB reads still decodes correctly.
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			// Runs on errors too, so the connection is always released.
			conn.disconnect();
		}
	}

	/**
	 * 地址中的非 ASCII 字符和空格按 UTF-8 百分号编码（如搜索关键字）
	 */
	public static String encodeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII from 0x21 to 0x7E is copied as is, % and reserved characters
			// included, so an address that is already encoded passes unchanged. A space becomes
			// %20 and 中 becomes %E4%B8%AD.
			if (c > 0x20 && c < 0x7f) {
				sb.append(c);
			} else {
				int end = i + 1;
				// A high surrogate is taken together with the next character, so the pair encodes
				// as one 4-byte UTF-8 sequence.
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				byte[] b = url.substring(i, end).getBytes("UTF-8");
				for (int j = 0; j < b.length; j++) {
					sb.append('%').append(String.format("%02X", b[j] & 0xff));
				}
				// Skips past the characters just encoded; the loop's i++ then moves to the next
				// one.
				i = end - 1;
			}
		}
		return sb.toString();
	}

	/**
	 * 向服务器注册本机，保存返回的用户id（set_user）
	 */
	public static void sendClient_UserInfo(String pid, Activity activity) throws Exception {
		// Loads the preferences with this activity before the screen size is read from them.
		PerfHelper.getPerferences(activity);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pid", pid));
		param.add(new BasicNameValuePair("platform", "a"));
		param.add(new BasicNameValuePair("mobile", Build.MODEL));
		param.add(new BasicNameValuePair("width", String.valueOf(PerfHelper.getIntData(PerfHelper.phone_w))));
		param.add(new BasicNameValuePair("height", String.valueOf(PerfHelper.getIntData(PerfHelper.phone_h))));
		Location l = GpsUtils.getLocation();
		// Latitude and longitude are sent only when a location is known.
		if (l != null) {
			param.add(new BasicNameValuePair("lat", String.valueOf(l.getLatitude())));
			param.add(new BasicNameValuePair("lng", String.valueOf(l.getLongitude())));
		}
		JSONObject json = new JSONObject(getinfo(Urls.register, param));
		// A code other than 1 throws with the server's msg, and getInt throws when code is
		// missing; set_user is written only after success.
		if (json.getInt("code") != 1) {
			throw new Exception("register failed: " + json.optString("msg"));
		}
		PerfHelper.setInfo("set_user", json.getString("uid"));
	}
}
