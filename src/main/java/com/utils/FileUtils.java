/*
 * Picks one storage root for the app and builds every cached file under it. init chooses the
 * directory and sets sdPath; isFileExist and both writeToFile methods then join sdPath with
 * relative names, usually made by converPathToName. The stream writer fills a temporary file
 * beside the target and renames it, so a half-written file never sits under the final name. The
 * bitmap writer runs on its own thread and reports through Utils' progress dialog and toasts. init
 * must run before any method that reads sdPath.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bririrex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtils {
	/**
	 * 缓存根目录，以 "/" 结尾；ShareApplication 启动时设置
	 */
	public static String sdPath;

	/**
	 * getExternalFilesDir returns null when external app storage is unavailable, so the internal
	 * cache directory is used instead. The trailing "/" lets callers append names directly.
	 */
	public static void init(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		sdPath = dir.getAbsolutePath() + "/";
	}

	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are powers of 1024, shown with two decimals: 1536 gives "1.50KB" and 1023
		// gives "1023B". Negative sizes fall into this first branch.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 网络地址转为本地文件名，保留扩展名；不计协议和主机，完整地址与相对路径同名
	 */
	public static String converPathToName(String path) {
		// Strips a leading scheme and host, then turns every character other than a letter, digit,
		// dot, underscore or hyphen into "_". The path /img/p 1.png becomes _img_p_1.png, with or
		// without a scheme and host in front of it.
		String name = path.replaceFirst("^[a-zA-Z]+://[^/]*", "");
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public static boolean isFileExist(String name) {
		return new File(sdPath + name).exists();
	}

	/**
	 * The caller keeps ownership of the input stream: it is read to its end but not closed here.
	 * createTempFile needs a name of at least three characters.
	 */
	public static File writeToFile(InputStream is, String dir, String name) throws IOException {
		File d = new File(sdPath + dir);
		d.mkdirs();
		File f = new File(d, name);
		File tmp = File.createTempFile(name, ".tmp", d);
		OutputStream os = new FileOutputStream(tmp);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
		} finally {
			os.close();
		}
		// If the rename fails but the target now exists, the existing file is returned instead of
		// an error.
		if (!tmp.renameTo(f)) {
			tmp.delete();
			if (!f.exists()) {
				throw new IOException("rename failed " + f);
			}
		}
		return f;
	}

	/**
	 * 把图片保存到 download 目录（后台进行），完成后关闭进度框并提示
	 */
	public static void writeToFile(final Bitmap bt, final String name) {
		new Thread() {
			public void run() {
				File d = new File(sdPath + "download/");
				d.mkdirs();
				File f = new File(d, converPathToName(name));
				// An already saved picture is not written again, but the dialog is still closed so
				// the caller's progress indicator always ends.
				if (f.exists()) {
					Utils.dismissProcessDialog();
					Utils.showToast(R.string.have_downloaded_pictures);
					return;
				}
				try {
					OutputStream os = new FileOutputStream(f);
					try {
						// The format follows the saved name's extension: .png stays lossless, and
						// any other name is written as JPEG at quality 100.
						bt.compress(f.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG
								: Bitmap.CompressFormat.JPEG, 100, os);
					} finally {
						os.close();
					}
					Utils.dismissProcessDialog();
					Utils.showToast(R.string.draw_load_imagesuccess);
				} catch (IOException e) {
					e.printStackTrace();
					// Removes the partial file so that the exists check above does not treat it as
					// a finished save next time.
					f.delete();
					Utils.dismissProcessDialog();
					Utils.showToast(R.string.draw_load_toast);
				}
			}
		}.start();
	}
}
