/*
 * Two-level bitmap store keyed by image address. One level is a size-bounded LRU in memory; the
 * other is files under sdPath/image/, named by FileUtils.converPathToName, the same name
 * ImageLoadUtils.downloadFile writes. A null address is ignored on every path.
 */
package com.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.utils.FileUtils;

import java.io.File;

/**
 * 图片的内存缓存（LRU）与磁盘缓存（sdPath/image/）
 */
public class ImageCache {
	private LruCache<String, Bitmap> memCache;

	public ImageCache() {
		// The budget is in bytes because sizeOf reports getByteCount. It is an eighth of the heap
		// limit, capped at 32 MB: a 128 MB heap gives 16 MB, and a 512 MB heap gives 32 MB.
		int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024);
		memCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return url == null ? null : memCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bm) {
		if (url != null && bm != null) {
			memCache.put(url, bm);
		}
	}

	public Bitmap getBitmapFromDiskCache(String url) {
		if (url == null) {
			return null;
		}
		File f = new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName(url));
		if (!f.exists()) {
			return null;
		}
		// Returns null when the file cannot be decoded. The result is not added to the memory
		// cache here.
		return BitmapFactory.decodeFile(f.getAbsolutePath());
	}

	public void clearMemCache() {
		memCache.evictAll();
	}
}
