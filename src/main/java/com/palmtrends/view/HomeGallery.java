/*
 * Gallery that turns every fling, whatever its speed, into a single D-pad key press, so one swipe
 * moves exactly one item.
 */
package com.palmtrends.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 帮助页用的 Gallery：一次滑动只翻一页。
 */
public class HomeGallery extends Gallery {

	public HomeGallery(Context context) {
		super(context);
	}

	public HomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 向左滑看下一页，向右滑看上一页
		if (e1 != null && e2 != null && e2.getX() > e1.getX()) {
			// A null event falls to the else branch and steps right; returning true keeps the
			// Gallery's own fling from scrolling further.
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		return true;
	}
}
