/*
 * Shows pictures as a grid-like list in which each list row is one Pictorial holding up to size
 * PicItems side by side. Both loaders fetch flat PicItem lists and regroup them with
 * PictorialOperate.packing by size, so the adapter works on rows rather than single pictures.
 * onfindView must run before rows are built, because it derives every cell dimension from the
 * stored screen width using a 720-pixel baseline. Each image carries its PicItem as a tag, and a
 * click flattens the adapter rows back into ShareApplication.draw_items before ImageDetailActivity
 * opens at that item's index. parttype is saved in and restored from the instance state Bundle.
 */
package com.bririrex.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.DataSource;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.PicItem;
import com.palmtrends.entity.Pictorial;
import com.palmtrends.entity.part;
import com.palmtrends.fragment.ListFragment;
import com.bririrex.R;
import com.bririrex.ui.ImageDetailActivity;
import com.bririrex.view.RoundAngleImageView;
import com.utils.Urls;
import com.utils.cache.PerfHelper;
import com.utils.cache.PictorialOperate;

public class TestPicListFragment extends
		com.palmtrends.fragment.ListFragment<Pictorial> {

	private static final String KEY_CONTENT = "TestPicListFragment:parttype";
	/**
	 * Column count per row; it also multiplies the page size passed to both loaders.
	 */
	private int size = 2;// 可调，图片列数
	Drawable defaultimage;

	public static ListFragment<Pictorial> newInstance(String parttype) {
		TestPicListFragment mListFragment = new TestPicListFragment();
		mListFragment.init(parttype);
		return mListFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// Restore only when init did not already set parttype, so a fresh newInstance value is
		// never overwritten by saved state.
		if ((parttype == null) && (savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	@Override
	public void onfindView(View view) {
		getResources();
		setSecond(false);
		// 按屏幕宽度（以720为基准）计算各项尺寸
		int itemh = PerfHelper.getIntData(PerfHelper.phone_w) * 254 / 720;
		list_param = new AbsListView.LayoutParams(
				PerfHelper.getIntData(PerfHelper.phone_w) / size, itemh + 30);
		int linpatam_w = PerfHelper.getIntData(PerfHelper.phone_w) * 320 / 720;
		int linpatam_h = PerfHelper.getIntData(PerfHelper.phone_w) * 290 / 720;
		lin_param = new LinearLayout.LayoutParams(linpatam_w,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int linpatam_fw = PerfHelper.getIntData(PerfHelper.phone_w) * 280 / 720;
		int linpatam_fh = PerfHelper.getIntData(PerfHelper.phone_w) * 210 / 720;
		fra_param = new LinearLayout.LayoutParams(linpatam_fw, linpatam_fh);
		// For phone_w 480, linpatam_h is 193 and linpatam_fh is 140, so the height is
		// (193-140)+(140-30) = 163; wider screens get linpatam_fh + 45 instead.
		if (PerfHelper.getIntData(PerfHelper.phone_w) <= 500) {
			flin_param = new LinearLayout.LayoutParams(linpatam_fw,
					(linpatam_h - linpatam_fh) + (linpatam_fh - 30));
		} else {
			flin_param = new LinearLayout.LayoutParams(linpatam_fw,
					linpatam_fh + 45);// 适应UI
		}
		setsecond_Canscroll(false);
		if (parttype.startsWith("AbsFavoritesActivity")) {
			setSecond(false);
		}
		// 每页请求数量可调
		count = 4;
	}

	@Override
	public View addSecondViewItem(part curpart, int position) {
		TextView myChannel = (TextView) LayoutInflater.from(getActivity())
				.inflate(R.layout.second_text, null);
		myChannel.setText(curpart.part_name);
		return myChannel;
	}

	@Override
	public void onSecondChange(View second_current_item, View second_old_item,
			View firstitem) {
		// Only TextView items are recoloured; second_old_item is null on the first selection, so
		// only the new item turns red then.
		if (second_current_item instanceof TextView) {
			if (second_old_item != null)
				((TextView) second_old_item).setTextColor(getResources()
						.getColor(R.color.black));
			((TextView) second_current_item).setTextColor(getResources()
					.getColor(R.color.red));
		}
	}

	@Override
	public View getListHeadview(Pictorial allPictorial) {
		return null;
	}

	@Override
	public void itemClick(Pictorial allPictorial, int position) {

	}

	@Override
	public View getListItemview(View listitemview, Pictorial allPictorial,
			int position) {
		int num = allPictorial.piclist.size();
		hold hld = null;
		if (listitemview != null) {
			hld = (hold) listitemview.getTag();
		}
		// Rebuild when there is no holder, when the holder's cell count differs from size, or when
		// this row is short; e.g. a last row with one picture gets a one-cell layout, and that
		// view is rebuilt again when reused for a full row because 1 != 2.
		if (hld == null || hld.vs.length != size || num != size) {
			listitemview = new LinearLayout(getActivity());
			hld = new hold();
			hld.vs = new Viewitem[num];
			for (int i = 0; i < num; i++) {
				Viewitem vi = new Viewitem();
				View convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listitem_pic, null);
				convertView.setLayoutParams(list_param);
				convertView.findViewById(R.id.image_background)
						.setLayoutParams(lin_param);
				vi.image = (RoundAngleImageView) convertView
						.findViewById(R.id.image_icon);
				vi.image.setLayoutParams(fra_param);
				vi.image_bg = (LinearLayout) convertView
						.findViewById(R.id.image_icon_bg);
				vi.text = (TextView) convertView.findViewById(R.id.image_text);
				hld.vs[i] = vi;
				// The PicItem tag on the image is what clickListener reads to know which picture
				// was tapped.
				vi.image.setTag(allPictorial.piclist.get(i));
				((LinearLayout) listitemview).addView(convertView);
				vi.image.setOnClickListener(clickListener);
			}
			listitemview.setTag(hld);
		}

		for (int i = 0; i < num; i++) {

			PicItem pitem = allPictorial.piclist.get(i);
			Viewitem vi = hld.vs[i];

			vi.text.setText(pitem.title);
			// Re-tag on every bind because a reused row view now shows different items, and a
			// stale tag would open the wrong picture.
			vi.image.setTag(allPictorial.piclist.get(i));
			ShareApplication.mImageWorker.loadImage(Urls.main + pitem.icon,
					vi.image);

		}

		return listitemview;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Relies on the PicItem tag set in getListItemview; a view without that tag would give
			// null here.
			PicItem pitem = (PicItem) v.getTag();
			jump(pitem);
		}
	};

	/**
	 * View holder kept as the row's tag so reused rows skip the findViewById lookups; vs has one
	 * entry per cell in the row.
	 */
	static class hold {
		public Viewitem[] vs;
	}

	static class Viewitem {
		RoundAngleImageView image;
		LinearLayout image_bg;
		TextView text;
	}

	public void jump(PicItem pitem) {
		Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
		intent.putExtra("extra_image", 0);
		// Rows are unpacked into one flat list so the detail screen can page through every
		// picture; indexOf gives -1 if pitem is not found in it.
		ShareApplication.draw_items = PictorialOperate
				.unboxing(list_adapter.datas);
		intent.putExtra("current_index",
				ShareApplication.draw_items.indexOf(pitem));
		intent.putExtra("content", pitem);
		startActivity(intent);
	}

	@Override
	public void initfooter() {
		// Posted through handler so the footer views are changed on the handler's thread, not the
		// caller's.
		handler.post(new Runnable() {

			@Override
			public void run() {
				footer_info.setBackgroundColor(context.getResources().getColor(
						R.color.color_null));
				footer_text.setText(context.getResources().getString(
						R.string.loading_n));
				footer_text.setTextColor(context.getResources().getColor(
						R.color.white));
				footer_pb.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public Data getDataFromDB(String id, int p, int bu) throws Exception {
		// Asks for size * bu items, e.g. 2 * 4 = 8 when bu is 4, so that packing by size yields bu
		// rows.
		Data data = DataSource.getPicListDataByDB("listitempic", id, p, size
				* bu, PicItem.class);
		// 重新封装附加数据
		if (data != null && data.list != null && data.list.size() > 0) {

			data.list = PictorialOperate
					.packing(data.list, size);

		}

		return data;
	}

	@Override
	public Data getDataFromNet(String url, String id, int p, int bu,
			boolean isReflash, String parttype) throws Exception {
		Data data = DataSource.getPicListByNet(Urls.draw_list, id, p, size * bu,
				isReflash);
		// 重新封装附加数据
		if (data != null && data.list != null && data.list.size() > 0) {
			data.list = PictorialOperate
					.packing(data.list, size);
		}
		return data;
	}

	/**
	 * lin_param, fra_param and list_param are set in onfindView and applied to each new cell in
	 * getListItemview.
	 */
	LinearLayout.LayoutParams lin_param;
	LinearLayout.LayoutParams fra_param;
	LinearLayout.LayoutParams flin_param;
	FrameLayout.LayoutParams fras_param;
	AbsListView.LayoutParams list_param;
	View listhead;
}
