/*
 * RelativeLayout that builds a horizontally scrolling bar of second-level parts from getParts,
 * with a row of selection markers beneath it and a content container below the bar. Building
 * happens in onFinishInflate, which the constructor calls itself after inflating the bar and the
 * container; subclasses supply getParts, initFragment and, if they like, the item views. A click
 * on a title runs changePart, which swaps the content Fragment through the host's support
 * FragmentManager, and then updataCurView, which slides the marker and scrolls the bar. The
 * context must be a FragmentActivity.
 */
package com.palmtrends.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.palmtrends.entity.part;
import com.bririrex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级栏目：上面一排可横向滚动的栏目（左右箭头、滑动的选中标记），下面的内容区显示所选栏目的 Fragment。
 * 每个栏目的 Fragment 由 initFragment 创建一次，保存在 test_frag 中。
 */
public class SecondScrollView extends RelativeLayout implements View.OnClickListener {

	public View second_layout;
	public HorizontalScrollView second_content;
	public View second_left;
	public View second_right;
	public LinearLayout second_items;
	public LinearLayout second_move_items;
	public View content;
	public int content_id;
	public List<part> parts;
	/**
	 * One slot per part, filled lazily by changeFragment and kept, so reselecting a part reuses
	 * its Fragment; replaced by an empty array on every initSecondPart.
	 */
	public Fragment[] test_frag;
	public View old_item;
	public View old_move_item;
	public int init_w;
	public int init_h;
	public LinearLayout.LayoutParams init_layoutparam;
	public boolean second_canscroll = true;

	public SecondScrollView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.secondscroll, this, true);
		second_layout = findViewById(R.id.second_layout);
		second_content = (HorizontalScrollView) findViewById(R.id.second_content);
		second_left = findViewById(R.id.second_left);
		second_right = findViewById(R.id.second_rigth);
		content = inflater.inflate(R.layout.second_content, this, false);
		addView(content);
		// UNSPECIFIED specs let each title measure to its natural width, which then becomes the
		// width of the marker under it.
		init_w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		init_h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		onFinishInflate();
	}

	/**
	 * 重新生成栏目（子类先设置 setsecond_Canscroll 再调用）
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		second_content.setHorizontalScrollBarEnabled(false);
		// fillViewport is the inverse of second_canscroll, so a non-scrolling bar stretches its
		// items across the full width.
		second_content.setFillViewport(!second_canscroll);
		initSecondPart();
		second_content.scrollTo(0, 0);
		// The arrows need real widths, which exist only after layout, hence the post.
		second_content.post(new Runnable() {
			@Override
			public void run() {
				updateArrows();
			}
		});
	}

	public void setsecond_Canscroll(boolean canscroll) {
		second_canscroll = canscroll;
	}

	/**
	 * 头部视图（如标题栏），栏目条排在它下面
	 */
	public void setHeaderView(int layout) {
		LayoutInflater.from(getContext()).inflate(layout, this);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Any view added later, such as a header from setHeaderView, pushes the bar below it; a
		// view without an id gets a generated one so the BELOW rule can refer to it. second_layout
		// is still null during the constructor's first inflate, so those children are skipped.
		if (second_layout != null && child != second_layout && child != content) {
			if (child.getId() == View.NO_ID) {
				child.setId(View.generateViewId());
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) second_layout.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, child.getId());
			second_layout.setLayoutParams(lp);
		}
	}

	/**
	 * 生成栏目条和选中标记，选中第一个栏目
	 */
	public void initSecondPart() {
		second_items = (LinearLayout) findViewById(R.id.second_items);
		second_move_items = (LinearLayout) findViewById(R.id.move_items);
		second_items.removeAllViews();
		second_move_items.removeAllViews();
		// content is removed and added again so it gets the new id and the BELOW rule; onViewAdded
		// ignores it.
		removeView(content);
		parts = getParts();
		int count = parts.size();
		test_frag = new Fragment[count];
		if (count > 0) {
			// The id is the first part's part_type hash made non-negative; with no parts the
			// container keeps its earlier id.
			content_id = Math.abs(parts.get(0).part_type.hashCode());
			content.setId(content_id);
		}
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rl.addRule(RelativeLayout.BELOW, R.id.second_layout);
		content.setLayoutParams(rl);
		addView(content);
		for (int i = 0; i < count; i++) {
			View v = getItem(i, parts.get(i));
			// Tag "part_sa#index": the number after the last '#' is what changeFragment and
			// onClick parse, and equal tags count as the same part.
			v.setTag(parts.get(i).part_sa + "#" + i);
			if (i == 0) {
				// Selecting the first part here puts its content on screen as soon as the bar is
				// built.
				changePart(v);
			}
			second_items.addView(v);
			v.setOnClickListener(this);
			v.measure(init_w, init_h);
			init_layoutparam = getInit_Secondlayoutparam(v.getMeasuredWidth(),
					LayoutParams.MATCH_PARENT);
			View v_Move = getItem_move(i, parts.get(i));
			v_Move.setLayoutParams(init_layoutparam);
			// Markers carry the bare index, matching the number after '#' on the title tags, which
			// is how onClick finds them.
			v_Move.setTag(i + "");
			v_Move.setVisibility(View.INVISIBLE);
			second_move_items.addView(v_Move);
		}
		old_move_item = second_move_items.findViewWithTag("0");
		if (old_move_item != null) {
			old_move_item.setVisibility(View.VISIBLE);
		}
	}

	public LinearLayout.LayoutParams getInit_Secondlayoutparam(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	/**
	 * 栏目的标题 view
	 */
	public View getItem(int index, part info) {
		TextView v = (TextView) LayoutInflater.from(getContext()).inflate(
				R.layout.second_text, null);
		v.setText(info.part_name);
		return v;
	}

	/**
	 * 栏目下的选中标记
	 */
	public View getItem_move(int index, part info) {
		View v = new View(getContext());
		v.setBackgroundResource(R.drawable.list_second_move);
		return v;
	}

	public List<part> getParts() {
		return new ArrayList<part>();
	}

	/**
	 * 第 index 个栏目的内容 Fragment，fragmentinfo 为该栏目的 part_sa
	 */
	public Fragment initFragment(int index, String fragmentinfo) {
		return null;
	}

	/**
	 * 选中栏目：标记选中状态并切换内容
	 */
	public void changePart(View current) {
		if (old_item != null) {
			// Same tag means the same part, even for a rebuilt view: only the reference is updated
			// and no Fragment transaction runs.
			if (current.getTag().equals(old_item.getTag())) {
				old_item = current;
				return;
			}
			old_item.setSelected(false);
		}
		current.setSelected(true);
		old_item = current;
		changeFragment(current);
	}

	/**
	 * 内容区换成 current 栏目的 Fragment（第一次选中时创建）
	 */
	public void changeFragment(View current) {
		String tag = current.getTag().toString();
		// E.g. tag "abc#3" gives index 3.
		int index = Integer.parseInt(tag.substring(tag.lastIndexOf('#') + 1));
		if (test_frag[index] == null) {
			test_frag[index] = initFragment(index, parts.get(index).part_sa);
		}
		// initFragment may return null, as the default does; the content then stays as it was.
		if (test_frag[index] == null) {
			return;
		}
		((FragmentActivity) getContext()).getSupportFragmentManager()
				.beginTransaction().replace(content_id, test_frag[index])
				.commit();
	}

	@Override
	public void onClick(View v) {
		if (old_item == null || !v.getTag().equals(old_item.getTag())) {
			changePart(v);
			String tag = v.getTag().toString();
			updataCurView(second_move_items.findViewWithTag(tag.substring(tag.lastIndexOf('#') + 1)));
		}
	}

	/**
	 * 选中标记从原栏目滑到 cur，并把栏目条滚到能看到它
	 */
	public void updataCurView(View cur) {
		if (cur == null) {
			return;
		}
		if (old_move_item != null && old_move_item != cur) {
			old_move_item.setVisibility(View.INVISIBLE);
			TranslateAnimation ta = new TranslateAnimation(
					old_move_item.getLeft() - cur.getLeft(), 0, 0, 0);
			ta.setDuration(200);
			cur.setVisibility(View.VISIBLE);
			cur.startAnimation(ta);
		} else {
			cur.setVisibility(View.VISIBLE);
		}
		old_move_item = cur;
		if (second_canscroll) {
			// Centres the marker: with a bar 480 wide, item left 600 and width 80, x = 600 - 200 =
			// 400; a negative x near the left edge is clamped to 0.
			int x = cur.getLeft() - (second_content.getWidth() - cur.getWidth()) / 2;
			second_content.smoothScrollTo(Math.max(0, x), 0);
		}
		updateArrows();
	}

	/**
	 * 左右箭头：能向该方向滚动时显示
	 */
	void updateArrows() {
		if (!second_canscroll) {
			second_left.setVisibility(View.GONE);
			second_right.setVisibility(View.GONE);
			return;
		}
		int x = second_content.getScrollX();
		second_left.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		// Shown while the items reach past the right edge: items 900 wide, scroll 400 and viewport
		// 480 give 900 > 880, so it is visible.
		second_right.setVisibility(second_items.getWidth() > x + second_content.getWidth() ? View.VISIBLE : View.INVISIBLE);
	}
}
