/*
 * Fetches an image over HTTP into the shared disk cache and, when asked, passes the decoded
 * picture to a UI handler. The file name comes from FileUtils.converPathToName, matching
 * ImageCache's disk lookup. Writing goes through FileUtils.writeToFile, so only complete files
 * appear under that name.
 */
package com.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.palmtrends.dao.ClientInfo;
import com.palmtrends.entity.DataTransport;
import com.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoadUtils {
	public static final int DOWNLOAD_OK = 10005;

	/**
	 * 下载图片到 sdPath/image/（已有则不再下载）。给了 handler 时把 DataTransport 发给它（what 10005）。
	 * 在后台线程调用。
	 */
	public static File downloadFile(String url, Handler handler) {
		File f = new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName(url));
		try {
			// An existing file counts as a finished download. This holds because writeToFile
			// renames only after the whole body is written.
			if (!f.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(ClientInfo.encodeUrl(url)).openConnection();
				conn.setConnectTimeout(ClientInfo.TIMEOUT);
				conn.setReadTimeout(ClientInfo.TIMEOUT);
				try {
					// Any status other than 200 is raised as an error. Like every failure in this
					// block, it ends in a null return with no message sent.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
					}
					InputStream is = conn.getInputStream();
					try {
						f = FileUtils.writeToFile(is, "image/", f.getName());
					} finally {
						is.close();
					}
				} finally {
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (handler != null) {
			// The message is sent only when the file decodes; the file is returned either way.
			Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (bm != null) {
				DataTransport dt = new DataTransport();
				dt.url = url;
				dt.bit = new BitmapDrawable(null, bm);
				Message msg = handler.obtainMessage(DOWNLOAD_OK, dt);
				handler.sendMessage(msg);
			}
		}
		return f;
	}
}
