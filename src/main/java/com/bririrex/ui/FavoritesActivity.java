/*
 * Shows saved favourites as a tabbed screen. FavoritesActivity hosts a FavoritSecondView, a
 * SecondScrollView subclass whose scrolling flag is set to false. getParts defines three tabs that
 * share the type "shouchang", and initSecondPart builds one title and one hidden indicator per
 * tab, then selects the first. Clicking a title runs changePart, which restyles the old and new
 * titles and calls changeFragment, and updataCurView moves the indicator. initFragment maps tab
 * index 0, 1 and 2 to a news list, a picture list and a third list fragment, each built from the
 * given info string.
 */
package com.bririrex.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.palmtrends.entity.part;
import com.palmtrends.fragment.ListFragment;
import com.palmtrends.view.SecondScrollView;
import com.bririrex.R;
import com.bririrex.fragment.NewsListFragment;
import com.bririrex.fragment.News_Zhengyao_ListFragment;
import com.bririrex.fragment.TestPicListFragment;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends FragmentActivity {
	LinearLayout.LayoutParams llp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		FavoritSecondView fv = new FavoritSecondView(this);
		setContentView(fv);
		fv.setHeaderView(R.layout.st_title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f;
		// Back closes the activity and consumes the key; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			f = true;
		} else {
			f = super.onKeyDown(keyCode, event);
		}
		return f;

	}

	public class FavoritSecondView extends SecondScrollView {

		ListFragment list_fa1, list_fa2, list_fa3, list_fa4, pic_list;

		ImageView img_lines;
		LinearLayout img_view;

		public FavoritSecondView(Context context) {
			super(context);
		}

		@Override
		public void setHeaderView(int layoutid) {
			// Passing this as root attaches the layout and returns this view itself, so the
			// lookups below search the whole view.
			View h = LayoutInflater.from(getContext()).inflate(layoutid, this);
			OnClickListener headerListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.back) {
						FavoritesActivity.this.finish();
					}
				}
			};
			h.findViewById(R.id.back).setOnClickListener(headerListener);
			((TextView)h.findViewById(R.id.head_ttile)).setText("我的收藏");
		}
		@Override
		public void onFinishInflate() {
			setsecond_Canscroll(false);
			img_lines = new ImageView(FavoritesActivity.this);
			img_lines.setBackgroundResource(R.drawable.second_text_line);
			super.onFinishInflate();
		}

		@Override
		public void initSecondPart() {
			second_items = (LinearLayout) findViewById(R.id.second_items);
			second_move_items = (LinearLayout) findViewById(R.id.move_items);
			// Both rows are emptied and content is removed and then re-added below, so a repeat
			// call does not duplicate views.
			second_move_items.removeAllViews();
			second_items.removeAllViews();
			removeView(content);
			FavoritesActivity.this.llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			parts = getParts();
			int count = parts.size();
			// parts must hold at least one entry. The content id comes from the first part's type,
			// which all parts share.
			content_id = Math.abs(parts.get(0).part_type.hashCode());
			content.setId(content_id);

			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			rl.addRule(RelativeLayout.BELOW, R.id.second_layout);
			// The negative top margin pulls the content 9 px up under the tab bar.
			rl.setMargins(0, -9, 0, 0);
			content.setLayoutParams(rl);
			addView(content);

			test_frag = new Fragment[count];
			boolean isfirst = true;
			for (int i = 0; i < count; i++) {
				View v = getItem(i, parts.get(i));
				// The tag is part_sa, then '#', then the index, for example
				// "AbsFavoritesActivitylistitempicfa#1". onClick reads the part after '#' to find
				// the indicator tagged "1".
				v.setTag(parts.get(i).part_sa + "#" + i);
				ImageView img = (ImageView) LayoutInflater.from(
						FavoritesActivity.this).inflate(
						R.layout.second_text_liaowang, null);
				if (isfirst) {
					// Only the first tab is selected here. This sets old_item, which onClick later
					// reads and needs to be non-null.
					changePart(v);
					isfirst = false;
				}
				second_items.addView(v);
				// Separators go between tabs and not after the last one, so three tabs get two
				// separators.
				if (count - 1 != i) {
					second_items.addView(img);
				}
				v.setOnClickListener(this);
				// Measures the title so its indicator below gets the same width.
				v.measure(init_w, init_h);
				int width = v.getMeasuredWidth();
				init_layoutparam = getInit_Secondlayoutparam(width,
						LinearLayout.LayoutParams.FILL_PARENT);
				img.setLayoutParams(FavoritesActivity.this.llp);
				View v_Move = getItem_move(i, parts.get(i));
				v_Move.setLayoutParams(init_layoutparam);
				v_Move.setTag(i + "");
				// Indicators start hidden; the one tagged "0" is shown after the loop to match the
				// first selected tab.
				v_Move.setVisibility(View.INVISIBLE);
				second_move_items.addView(v_Move);
			}
			old_move_item = second_move_items.findViewWithTag("0");
			if (old_move_item != null) {
				old_move_item.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 对每次的Fragment进行选择时的初始化
		 */
		@Override
		public void changePart(View current) {

			((TextView) current).setTextColor(getResources().getColor(
					android.R.color.white));
			((TextView) current)
					.setBackgroundResource(R.drawable.list_second_move);
			// The previous title goes back to white text on the null colour. The first call has no
			// previous title.
			if (old_item != null) {
				((TextView) old_item).setTextColor(getResources().getColor(
						R.color.white));
				((TextView) old_item).setBackgroundColor(getResources()
						.getColor(R.color.color_null));
				((TextView) old_item).setShadowLayer(0.5f, 0F, 0.5F, getResources()
						.getColor(R.color.black));
			}
			old_item = current;
			((TextView) current).setShadowLayer(0.5f, 0F, 0.5F, getResources()
					.getColor(R.color.black));
			changeFragment(current);
		}

		/**
		 * 子栏目的标题view
		 */
		public View getItem(int index, part info) {
			TextView v = (TextView) LayoutInflater.from(
					FavoritesActivity.this).inflate(R.layout.second_text, null);
			// Each tab is the screen width shared by the tabs from getParts, minus 1. For example,
			// phone_w 720 and three tabs give 239 px.
			v.setLayoutParams(new RelativeLayout.LayoutParams(
					PerfHelper.getIntData(PerfHelper.phone_w) / parts.size() - 1,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			v.setText(info.part_name);
			return v;
		}

		/**
		 * 子栏目滚动条
		 */
		public View getItem_move(int index, part info) {
			ImageView iv = new ImageView(FavoritesActivity.this);
			iv.setBackgroundResource(R.drawable.list_second_move);
			return iv;
		}

		/**
		 * 为栏目标题添加的点击事件
		 */
		public void onClick(View v) {
			// Clicking the tab that is already selected does nothing, because its tag equals
			// old_item's tag.
			if (!v.getTag().equals(old_item.getTag())) {
				changePart(v);
				updataCurView(second_move_items.findViewWithTag(v.getTag()
						.toString().split("#")[1]));
			}
		}

		/**
		 * 子栏目赋值
		 */
		public List<part> getParts() {
			List<part> parts = new ArrayList<part>();
			part p = new part();
			p.part_name = "文章";
			p.part_sa = "AbsFavoritesActivitylistitemfa";
			// The tabs share the type "shouchang" and differ only by part_sa.
			p.part_type = "shouchang";
			parts.add(p);

			part p1 = new part();
			p1.part_name = "图片";
			p1.part_sa = "AbsFavoritesActivitylistitempicfa";
			p1.part_type = "shouchang";
			parts.add(p1);

			part p2 = new part();
			p2.part_name = "政要";
			p2.part_sa = "AbsFavoritesActivitylistitemzhengyao";
			p2.part_type = "shouchang";
			parts.add(p2);
			return parts;
		}

		/**
		 * 实例化Fragment
		 */
		public Fragment initFragment(int index, String fragmentinfo) {
			// Any index other than 0, 1 or 2 also gets a news list, stored in list_fa4.
			Fragment frag = null;
			if (index == 0) {
				list_fa1 = NewsListFragment.newInstance(fragmentinfo);
				list_fa1.setLayoutResource(R.layout.main_list);
				frag = list_fa1;
			} else if (index == 1) {
				list_fa2 = TestPicListFragment.newInstance(fragmentinfo);
				// Only the picture tab uses the picture list layout; the others use
				// R.layout.main_list.
				list_fa2.setLayoutResource(R.layout.main_list_pic);
				frag = list_fa2;
			} else if (index == 2) {
				list_fa3 = News_Zhengyao_ListFragment.newInstance(fragmentinfo);
				list_fa3.setLayoutResource(R.layout.main_list);
				frag = list_fa3;
			} else {
				list_fa4 = NewsListFragment.newInstance(fragmentinfo);
				list_fa4.setLayoutResource(R.layout.main_list);
				frag = list_fa4;
			}
			return frag;
		}
	}
}
