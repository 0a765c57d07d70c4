/*
 * Hosts a two-tab strip, FavoritSecondView, inside a plain LinearLayout that is rebuilt on every
 * onCreateView while the strip itself is kept. initSecondPart takes the tabs from getParts and
 * builds a label and a hidden indicator for each one, with separators between labels. It then
 * selects the first tab. A click compares "sa#index" tags to ignore reselection, then changePart
 * restyles the labels and calls changeFragment, and updataCurView is given the indicator tagged
 * with that index.
 */
package com.bririrex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class WeiboFragment extends Fragment {
	private static final String KEY_CONTENT = "WeiboFragment:parttype";
	public static WeiboFragment newInstance(String type) {
		WeiboFragment fragment = new WeiboFragment();
		fragment.init(type);
		return fragment;
	}
	String parttype;

	public void init(String type) {
		this.parttype = type;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	LinearLayout containers;
	FavoritSecondView main_view;
	LinearLayout.LayoutParams lin_param;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (parttype == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		// main_view is reused across view recreation; it is detached from its old container first
		// because a view can have only one parent.
		if (main_view == null) {
			main_view = new FavoritSecondView(getActivity());
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		} else {
			if (containers != null) {
				containers.removeAllViews();
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		lin_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return containers;
	}

	public class FavoritSecondView extends SecondScrollView {
		LinearLayout img_view;
		ListFragment list_fa1, list_fa2 , list_fa3;
		LinearLayout.LayoutParams llp;

		public FavoritSecondView(Context context) {
			super(context);
		}

		@Override
		public void onFinishInflate() {
			setsecond_Canscroll(false);
			super.onFinishInflate();
		}

		@Override
		public void initSecondPart() {
			second_items = (LinearLayout) this.findViewById(R.id.second_items);
			second_move_items = (LinearLayout) this.findViewById(R.id.move_items);
			second_move_items.removeAllViews();
			second_items.removeAllViews();
			removeView(content);
			parts = getParts();
			int count = parts.size();
			// The content container's id comes from the hash of the first part's type.
			content_id = Math.abs(parts.get(0).part_type.hashCode());
			content.setId(content_id);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// The negative top margin pulls the content 9 px up under the tab strip.
			rl.setMargins(0, -9, 0, 0);
			rl.addRule(RelativeLayout.BELOW, R.id.second_layout);
			content.setLayoutParams(rl);
			this.addView(content);
			test_frag = new Fragment[count];
			boolean isfirst = true;

			for (int i = 0; i < count; i++) {
				View v = getItem(i, parts.get(i));
				// Tags look like "daran#1"; onClick splits on "#" to find the index of the
				// matching indicator.
				v.setTag(parts.get(i).part_sa + "#" + i);
				ImageView img = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.second_text_liaowang, null);
				if (isfirst) {
					this.changePart(v);
					isfirst = false;
				}
				second_items.addView(v);
				// A separator follows every label but the last, so two tabs get one separator.
				if (count  - 1 != i) {
					second_items.addView(img);
				}
				v.setOnClickListener(this);
				v.measure(init_w, init_h);
				int width = v.getMeasuredWidth();
				int height = v.getMeasuredHeight();
				// Each indicator takes the measured width of its label.
				init_layoutparam = getInit_Secondlayoutparam(width, LayoutParams.MATCH_PARENT);
				img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
				View v_Move = getItem_move(i, parts.get(i));
				v_Move.setLayoutParams(init_layoutparam);
				v_Move.setTag(i + "");
				// Every indicator starts hidden; only the one tagged "0" is shown after the loop,
				// matching the first tab selected above.
				v_Move.setVisibility(View.INVISIBLE);
				second_move_items.addView(v_Move);
			}
			old_move_item = second_move_items.findViewWithTag("0");
			if (old_move_item != null) {
				old_move_item.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void changePart(View current) {
			((TextView) current).setTextColor(getResources().getColor(android.R.color.white));
			((TextView) current).setBackgroundResource(R.drawable.list_second_move);

			if (old_item != null) {
				((TextView) old_item).setTextColor(getResources().getColor(R.color.white));
				((TextView) old_item).setBackgroundColor(getResources().getColor(R.color.color_null));
				((TextView) old_item).setShadowLayer(0.5f, 0, 0.5f, getResources().getColor(R.color.black));
			}

			// old_item is updated before changeFragment, so the next change restyles this label
			// back to the unselected look.
			old_item = current;
			((TextView) current).setShadowLayer(0.5f, 0, 0.5f, getResources().getColor(R.color.black));
			changeFragment(current);
		}
		

		@Override
		public View getItem(int index, part info) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.second_text, null);
			// Each label is half the screen width minus 1 px, so both tabs and the separator
			// between them fit on one row.
			view.setLayoutParams(new RelativeLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w) / 2 - 1, LayoutParams.WRAP_CONTENT));
			((TextView) view).setText(info.part_name);
			return view;
		}

		@Override
		public View getItem_move(int index, part info) {
			ImageView iv = new ImageView(getActivity());
			iv.setBackgroundResource(R.drawable.list_second_move);
			return iv;
		}

		@Override
		public void onClick(View v) {
			// Tapping the tab that is already selected does nothing.
			if (!v.getTag().equals(old_item.getTag())) {
				this.changePart(v);
				updataCurView(second_move_items.findViewWithTag((v.getTag().toString()).split("#")[1]));
			}
		}

		@Override
		public List<part> getParts() {
			List<part> parts = new ArrayList<part>();

			part p = new part();
			p.part_name = "瞭望微博";
			p.part_sa = "2477328937";
			p.part_type = "weibo";
			parts.add(p);

			part p1 = new part();
			p1.part_name = "微博集群";
			p1.part_sa = "daran";
			p1.part_type = "weibo";
			parts.add(p1);

			return parts;
		}
	}
}
