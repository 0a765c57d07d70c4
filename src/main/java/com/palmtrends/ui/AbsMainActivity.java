/*
 * Base main-screen activity: onCreate sets the main layout, keeps the support FragmentManager and
 * calls beginCreate, which asks the subclass for five selection markers through initMoveView. A
 * tab click is expected to call startSlip with the tab view and its marker. startSlip records the
 * first tab ever passed as home, slides the marker across and hands the content switch to the
 * subclass's changePart. dothings runs only when a slide animation ends, so it never fires for the
 * first selection or for a tap on the marker already shown. onKeyDown uses the recorded home tab
 * to turn Back into a return home when hasHome is set.
 */
package com.palmtrends.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bririrex.R;

/**
 * 主界面基类：底部栏目切换，选中标记（move view）滑到点击的栏目下，再由 changePart 切换内容。
 */
public abstract class AbsMainActivity extends FragmentActivity {

	public FragmentManager fragmentManager;
	public Fragment frag;
	public ImageView[] m_MoveView;
	public boolean hasAnimation = false;
	public boolean hasHome = false;
	// 当前选中的栏目标记，及第一个选中的栏目（首页）
	View current_move;
	/**
	 * Set by the first startSlip call and never reset, so Back always returns to that tab.
	 */
	View home_view;
	View current_view;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.main);
		fragmentManager = getSupportFragmentManager();
		beginCreate();
	}

	public void beginCreate() {
		m_MoveView = initMoveView(5);
	}

	public void sethasHome(boolean hasHome) {
		this.hasHome = hasHome;
	}

	public void setHasAnimation(boolean hasAnimation) {
		this.hasAnimation = hasAnimation;
	}

	/**
	 * 选中标记从原位置滑到 move，结束后调用 dothings；内容立即由 changePart 切换。
	 */
	public void startSlip(final View view, View move) {
		if (home_view == null) {
			home_view = view;
		}
		current_view = view;
		if (move != null) {
			if (current_move != null && current_move != move) {
				current_move.setVisibility(View.INVISIBLE);
				// The marker starts offset by the distance from the old marker to the new one and
				// ends at 0; e.g. old left 200 and new left 50 give a start of +150, so it glides
				// left from the old spot.
				TranslateAnimation ta = new TranslateAnimation(current_move.getLeft() - move.getLeft(), 0, 0, 0);
				ta.setDuration(300);
				ta.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						dothings(view);
					}
				});
				move.setVisibility(View.VISIBLE);
				move.startAnimation(ta);
			} else {
				move.setVisibility(View.VISIBLE);
			}
			current_move = move;
		}
		changePart(view, fragmentManager);
	}

	/**
	 * 有首页时，返回键先回到首页栏目
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && hasHome && home_view != null
				&& current_view != home_view) {
			if (m_MoveView != null && m_MoveView.length > 0) {
				// Going through startSlip keeps the marker, current_view and content in step;
				// without markers only current_view and the content change.
				startSlip(home_view, m_MoveView[0]);
			} else {
				current_view = home_view;
				changePart(home_view, fragmentManager);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 选中标记数组，按栏目顺序
	 */
	public abstract ImageView[] initMoveView(int sum);

	/**
	 * 切换栏目内容
	 */
	public abstract void changePart(View current_view, FragmentManager fragmentManager);

	/**
	 * 选中标记滑动结束后的处理
	 */
	public abstract void dothings(View current_view);
}
