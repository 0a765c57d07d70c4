/*
 * Hosts a horizontal tab bar of news sections inside one FavoritSecondView. Each tab opens its own
 * child list fragment. The tabs are the "news" rows of part_list plus one custom tab named from
 * the part_diy preference. Each tab view carries the tag "part_sa#index", and the index after '#'
 * finds the matching indicator view in second_move_items. The selected tag is saved in onPause. If
 * part_diy has changed by onResume, the bar is rebuilt and that tab is selected again.
 */
package com.bririrex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.palmtrends.entity.part;
import com.palmtrends.fragment.ListFragment;
import com.palmtrends.view.SecondScrollView;
import com.bririrex.R;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment {
	/**
	 * Bundle key used to save and restore parttype.
	 */
	private static final String KEY_CONTENT = "TianxiaFragment:parttype";
	/**
	 * Kept across onCreateView calls, so the tab bar and its state outlive view recreation.
	 */
	FavoritSecondView main_view;

	public static NewsFragment newInstance(String type) {
		NewsFragment tf = new NewsFragment();
		tf.init(type);
		return tf;
	}

	String parttype;
	String part_diy = "";

	/**
	 * Takes a snapshot of part_diy, which onResume compares with the current preference to detect
	 * a change.
	 */
	public void init(String type) {
		parttype = type;
		part_diy = PerfHelper.getStringData("part_diy");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		if (main_view == null) {
			main_view = new FavoritSecondView(getActivity());
			containers = new LinearLayout(inflater.getContext());
			containers.addView(main_view);
		} else {
			// A View can have only one parent, so main_view is removed from the old container
			// before it is added to the new one.
			if (containers != null) {
				containers.removeAllViews();
			}
			containers = new LinearLayout(inflater.getContext());
			containers.addView(main_view);
		}
		lin_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		return containers;
	}

	// 重新选中暂停前所在的栏目
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clicks the tab whose tag equals the id saved in onPause.
			main_view.onClick(main_view.findViewWithTag(id));
			System.out.println("切换来：" + id);
		}
	};
	/**
	 * Tag of the tab that was selected at the last pause; it stays empty until the first onPause.
	 */
	String id = "";

	@Override
	public void onPause() {
		// old_item must exist here; initSecondPart sets it by selecting the first tab.
		id = main_view.old_item.getTag().toString();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Nothing is rebuilt unless the part_diy preference differs from the snapshot.
		if (!PerfHelper.getStringData("part_diy").equals(part_diy)) {
			main_view.onFinishInflate();
			if (!id.equals("")) {
				// The last tab's tag is built from part_diy, so a match against the old value
				// means the custom tab was selected. part_diy is refreshed here before the new
				// custom tab is selected, and after this block for the other tabs.
				if (id.equals(part_diy + "#" + (main_view.getParts().size() - 1))) {
					part_diy = PerfHelper.getStringData("part_diy");
					// A name ending in "自定义" leaves no tab clicked after the rebuild.
					if (!PerfHelper.getStringData("part_diy").endsWith("自定义")) {
						main_view.onClick(main_view
								.findViewWithTag(part_diy + "#"
										+ (main_view.getParts().size() - 1)));
					}
				} else {
					// Any other saved tab is selected again 50 ms later through hand, not at once.
					hand.sendMessageDelayed(new Message(), 50);
				}
			}
			part_diy = PerfHelper.getStringData("part_diy");
		}
		super.onResume();
	}

	public LoadMore_pager loadmore_pager = null;

	public void setloadmore_pager(LoadMore_pager loadmores) {
		loadmore_pager = loadmores;
	}

	/**
	 * Tab bar that fills the base SecondScrollView rows: tab texts in second_items, indicator
	 * images in second_move_items, and the page in content.
	 */
	public class FavoritSecondView extends SecondScrollView {
		// 每个fragment 的 布局
		ListFragment list_fa1, pic_list, diy_fa, list_fa2, list_fa3, list_fa4;
		Fragment diys;
		LinearLayout.LayoutParams llp;
		LinearLayout img_view;

		@Override
		public void onFinishInflate() {
			// Turns on tab scrolling before the base class finishes inflation. onResume calls this
			// again to rebuild the tabs.
			setsecond_Canscroll(true);
			super.onFinishInflate();
		}

		public FavoritSecondView(Context context) {
			super(context);
		}

		@Override
		public void initSecondPart() {
			llp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			second_items = (LinearLayout) this.findViewById(R.id.second_items);
			second_move_items = (LinearLayout) this.findViewById(R.id.move_items);
			// Both rows are cleared and content is removed and re-added, so a rebuild does not
			// duplicate any views.
			second_move_items.removeAllViews();
			second_items.removeAllViews();
			removeView(content);
			parts = getParts();
			int count = parts.size();
			// The content id comes from the first part's type, which takes the first element of
			// getParts.
			content_id = Math.abs(parts.get(0).part_type.hashCode());
			content.setId(content_id);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Placed below second_layout with a -9 top margin, so it overlaps the tab row
			// slightly.
			rl.setMargins(0, -9, 0, 0);
			rl.addRule(RelativeLayout.BELOW, R.id.second_layout);
			content.setLayoutParams(rl);
			this.addView(content);

			boolean isfirst = true;
			test_frag = new Fragment[count];
			for (int i = 0; i < count; i++) {
				View v = this.getItem(i, parts.get(i));
				// onClick splits this tag on '#' and uses the second piece to find the move view
				// tagged with the same index.
				v.setTag(parts.get(i).part_sa + "#" + i);
				System.out.println("YG:" + parts.get(i).part_sa + "#" + i);
				ImageView img_view = (ImageView) LayoutInflater
						.from(getActivity()).inflate(
								R.layout.second_text_liaowang, null);
				// Only the first tab is selected during the build, through changePart.
				if (isfirst) {
					changePart(v);
					isfirst = false;
				}
				second_items.addView(v);
				v.setOnClickListener(this);

				// Move view 的生成
				v.measure(init_w, init_h);
				int width = v.getMeasuredWidth();
				int height = v.getMeasuredHeight();

				init_layoutparam = getInit_Secondlayoutparam(width,
						LayoutParams.MATCH_PARENT);

				// 栏目之间的分隔图，最后一项之后不加
				img_view.setLayoutParams(llp);
				// Separators go between tabs, so count tabs get count - 1 separators.
				if (count - 1 != i) {
					second_items.addView(img_view);
				}

				View v_Move = this.getItem_move(i, parts.get(i));
				v_Move.setLayoutParams(init_layoutparam);
				v_Move.setTag(i + "");
				v_Move.setVisibility(View.INVISIBLE);
				second_move_items.addView(v_Move);
			}

			// Only the first indicator starts visible; the rest stay INVISIBLE.
			old_move_item = second_move_items.findViewWithTag("0");
			if (old_move_item != null) {
				old_move_item.setVisibility(View.VISIBLE);
			}

			final GestureDetector mGestureDetector = new GestureDetector(
					new UIGestureListener());

			second_content.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mGestureDetector.onTouchEvent(event);

					// Returning false lets the scroll view keep handling the touch; the detector
					// only watches it to update the arrows.
					return false;
				}
			});
		}

		// 根据滚动位置显示或隐藏左右箭头
		class UIGestureListener extends
				GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// At the right end the right arrow hides, at scroll 0 the left arrow hides, and in
				// between both show.
				if (second_items.getWidth() == (second_content.getScrollX() + second_content
						.getWidth())) {
					second_right.setVisibility(View.INVISIBLE);
				} else if (second_content.getScrollX() == 0) {
					second_left.setVisibility(View.INVISIBLE);
				} else {
					second_left.setVisibility(View.VISIBLE);
					second_right.setVisibility(View.VISIBLE);
				}
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

		}

		@Override
		public void changePart(View current) {

			((TextView) current).setTextColor(getResources().getColor(
					android.R.color.white));
			((TextView) current)
					.setBackgroundResource(R.drawable.list_second_move);

			if (old_item != null) {
				// Selecting the tab that is already selected only refreshes old_item and does not
				// change the fragment.
				if (current.getTag().equals(old_item.getTag())) {
					old_item = current;
					return;
				} else {
					((TextView) old_item).setTextColor(getResources().getColor(
							R.color.white));
					((TextView) old_item)
							.setBackgroundColor(getResources().getColor(
									R.color.color_null));

					((TextView) old_item).setShadowLayer(0.5f, 0f, 0.5f,
							getResources().getColor(R.color.black));
				}
			}
			old_item = current;
			((TextView) current).setShadowLayer(0.5f, 0f, 0.5f,
					getResources().getColor(R.color.black));
			this.changeFragment(current);

		}

		@Override
		public View getItem(int index, part info) {
			TextView v = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.second_text, null);
			// 设置 按钮的界面
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(lp1);

			v.setText(info.part_name);
			return v;
		}

		@Override
		public View getItem_move(int index, part info) {
			ImageView iv = new ImageView(getActivity());
			iv.setBackgroundResource(R.drawable.list_second_move);
			return iv;
		}

		@Override
		public void onClick(View v) {
			// A click on the current tab does nothing; otherwise the tab is selected and the
			// indicator moves to the view for its index.
			if (!v.getTag().equals(old_item.getTag())) {

				changePart(v);
				View temp = second_move_items.findViewWithTag(v.getTag()
						.toString().split("#")[1]);
				updataCurView(temp);
			}
		}

		@Override
		public List<part> getParts() {
			List<part> parts = new ArrayList<part>();
			// 读取 news 栏目列表，最后追加自定义栏目
			DBHelper db = DBHelper.getDBHelper();
			try {
				// Reads at most 100 "news" rows. If the read fails, the list stays empty and only
				// the custom tab is added.
				parts = db.select_col("part_list", part.class, "part_type='news'", 0, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String part_string = PerfHelper.getStringData("part_diy");
			part p = new part();
			// The custom tab always comes last; its part_index equals the number of rows read and
			// its name comes from part_diy.
			p.part_index = parts.size();
			p.part_sa = part_string;
			p.part_name = part_string;
			p.part_type = "news";
			parts.add(p);
			return parts;
		}

		@Override
		public Fragment initFragment(int index, String fragmentinfo) {
			Fragment frag = null;
			// Indices 0 to 2 get their own fields only when they are not the last tab, and the
			// last index gets the custom fragment. With 5 parts: 0–2 go to list_fa1–3, 3 to
			// pic_list and 4 to the custom one. With 2 parts: 0 goes to list_fa1 and 1 to the
			// custom one.
			if (index == 0 && index < parts.size() - 1) {
				list_fa1 = NewsListFragment.newInstance(fragmentinfo);
				list_fa1.setLayoutResource(R.layout.main_list);
				frag = list_fa1;
			} else if (index == 1 && index < parts.size() - 1) {
				list_fa2 = NewsListFragment.newInstance(fragmentinfo);
				list_fa2.setLayoutResource(R.layout.main_list);
				frag = list_fa2;
			} else if (index == 2 && index < parts.size() - 1) {
				list_fa3 = NewsListFragment.newInstance(fragmentinfo);
				list_fa3.setLayoutResource(R.layout.main_list);
				frag = list_fa3;
			} else if (index == parts.size() - 1) {
				// The value "自定义" opens MainDiyFragment; any other value opens a custom news list
				// with its own layout.
				if (fragmentinfo.equals("自定义")) {
					diys = MainDiyFragment.newInstance(fragmentinfo);
					frag = diys;
				} else {
					diy_fa = DiyNewsListFragment.newInstance(fragmentinfo);
					diy_fa.setLayoutResource(R.layout.main_list_diy);
					frag = diy_fa;
				}
			} else {
				pic_list = NewsListFragment.newInstance(fragmentinfo);
				pic_list.setLayoutResource(R.layout.main_list);
				frag = pic_list;
			}
			return frag;
		}

		public void setFrnull() {
			// Clears test_frag's slot for the last, custom tab.
			test_frag[parts.size() - 1] = null;
		}

	}

	LinearLayout containers;
	LinearLayout.LayoutParams lin_param;

	public void setnull() {
		main_view.setFrnull();
	}

	public interface LoadMore_pager {
		void up_loadmore_pager();
	}

}
