/*
 * Binds images to ImageViews in the background. A memory hit is shown at once. Otherwise a
 * three-thread pool tries the disk cache, then downloadFile, then decodes again from disk. pending
 * records the last address each view asked for and is checked before the work starts and again on
 * the main thread, so a reused row never shows an older request's picture. A memory hit is set
 * directly, so loadImage must be called on the main thread.
 */
package com.utils.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台加载图片：先内存缓存，再磁盘缓存，最后网络下载
 */
public class ImageWorker {
	public ImageCache mImageCache;
	private ExecutorService pool = Executors.newFixedThreadPool(3);
	private Handler h = new Handler(Looper.getMainLooper());
	// 每个 ImageView 最后一次要求显示的地址，列表行复用时旧的结果不再显示
	private Map<ImageView, String> pending = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageWorker() {
		mImageCache = new ImageCache();
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void loadImage(final String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		Bitmap bm = mImageCache.getBitmapFromMemCache(url);
		if (bm != null) {
			// Clearing the entry stops a task still running for an older address from overwriting
			// this picture.
			pending.remove(imageView);
			imageView.setImageBitmap(bm);
			return;
		}
		pending.put(imageView, url);
		pool.execute(new Runnable() {
			public void run() {
				if (!url.equals(pending.get(imageView))) {
					return;
				}
				Bitmap b = mImageCache.getBitmapFromDiskCache(url);
				// downloadFile's return value only signals success; the bitmap is decoded from the
				// file it wrote.
				if (b == null && ImageLoadUtils.downloadFile(url, null) != null) {
					b = mImageCache.getBitmapFromDiskCache(url);
				}
				if (b == null) {
					return;
				}
				// The bitmap is cached even if the view has moved on, so the next request for this
				// address is a memory hit.
				mImageCache.addBitmapToMemCache(url, b);
				final Bitmap fb = b;
				h.post(new Runnable() {
					public void run() {
						// Example: a row asks for A, is reused, and asks for B before A finishes.
						// pending now says B, so A is cached but not shown.
						if (url.equals(pending.get(imageView))) {
							pending.remove(imageView);
							imageView.setImageBitmap(fb);
						}
					}
				});
			}
		});
	}
}
