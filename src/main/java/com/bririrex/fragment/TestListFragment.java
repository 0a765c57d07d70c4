/*
 * Renders each Listitem with its description and icon, and colours the title by whether the item's
 * nid appears in the readitem table. It also supplies a reusable banner header view and
 * second-level tab views. parttype is kept across recreation through the saved bundle, and a tap
 * hands the whole list to News_ArticleActivity. onfindView loads the two title colour lists and
 * computes the banner size that later rendering uses.
 */
package com.bririrex.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.DataSource;
import com.palmtrends.entity.Listitem;
import com.palmtrends.entity.part;
import com.palmtrends.fragment.ListFragment;
import com.bririrex.R;
import com.bririrex.ui.News_ArticleActivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

/**
 * General news list. Favourites mode (parttype starting with "AbsFavoritesActivity") adds
 * long-press deletion from the favourites table it lists.
 */
public class TestListFragment extends ListFragment<Listitem> {
	/**
	 * Bundle key that keeps parttype across fragment recreation.
	 */
	private static final String KEY_CONTENT = "TestListFragment:parttype";
	ColorStateList csl_n,csl_r;
	FrameLayout.LayoutParams headparam;
	Drawable defaultimage;
	View listhead;
	public static ListFragment<Listitem> newInstance(String type) {

		TestListFragment tf = new TestListFragment();
		tf.init(type);
		return tf;

	}
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
							 Bundle savedInstanceState) {
		// Restores parttype from the bundle only if init has not set it, e.g. after the system
		// recreates the fragment.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}
	public void onfindView(View view) {
		Resources resource = getResources();
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		// Favourites mode: a long press asks for confirmation before deleting the row.
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(
						AdapterView<?> parent,
						View itemView,
						final int position, long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity())
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int which) {
											// Subtracts header views so the list position maps to
											// the datas index; the visible row is removed before
											// the table delete runs.
											list_adapter.datas.remove(position - listview.getHeaderViewsCount());
											list_adapter.notifyDataSetChanged();
											// Deletes by nid from the table named by oldtype with
											// the AbsFavoritesActivity prefix stripped.
											DBHelper.getDBHelper().delete_fav(oldtype.replace("AbsFavoritesActivity", ""), "nid=?", new String[]{li.nid});
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int which) {

										}
									}).show();
					// Consumes the long press, so no item click follows it.
					return true;
				}
			});
			setSecond(false);
		}
		// Banner height is width*210/480 in integer arithmetic, e.g. a 480-pixel width gives 210.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 210 / 480;
		headparam = new FrameLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w), headheight);

		// Tab scrolling is turned off for every part type, while setSecond(false) applies only in
		// favourites mode; both are set before the base onfindView runs.
		setsecond_Canscroll(false);
		super.onfindView(view);
	}
    public View addSecondViewItem(part p, int position) {
        TextView v= (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.second_text, null);
        v.setText(p.part_name);
        return v;
    }
    /**
     * Highlights the selected tab red and resets the previous one to black.
     */
    public void onSecondChange(View current, View oldview, View move) {
        if (current instanceof TextView) {
            if (oldview != null) {
                ((TextView) oldview).setTextColor(getResources().getColor(
                        R.color.black));
            }
            ((TextView) current).setTextColor(getResources().getColor(R.color.red));
        }
    }
	public View getListItemview(View itemView, Listitem item, int position) {
		// Reuses the recycled row when one is given, then rewrites its title, description, title
		// colour and image.
		if (itemView == null)
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.listitem, null);
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		String des = item.des;
		if (des != null) {
			if ("null".equals(des)) {
				des = "";
			}
		}
		content.setText(des);
		title.setText(item.title);
		// quotes in the id are doubled so it stays inside the SQL literal
		if (DataSource.count("readitem", "nid='"+String.valueOf(item.nid).replace("'", "''")+"'") >0) {
			if (csl_r != null) title.setTextColor(csl_r);
		}else {
			if (csl_n != null) title.setTextColor(csl_n);
		}
		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		// Clears any picture left by a recycled row before an icon loads.
		iv.setImageDrawable(defaultimage);
		// Icons are fetched only when the trimmed path is longer than 10 characters.
		if (icon != null && icon.trim().length()>10) {
			ShareApplication.mImageWorker.loadImage(Urls.main+icon, iv);
		}
		return itemView;
	}
	@Override
	public  View getListHeadview(Listitem item) {if ( listhead == null) {
		listhead = LayoutInflater.from(
				getActivity()).inflate(R.layout.headlist,
				null);
	}
		ImageView list_head_image = (ImageView) listhead.findViewById(
				R.id.head_image);
		TextView list_head_view = (TextView) listhead
				.findViewById(R.id.head_text);
		list_head_view.setText(
				item.title);
		list_head_image.setTag(item.icon);
		list_head_image.setLayoutParams(headparam);
		ShareApplication.mImageWorker.loadImage(Urls.main+item.icon,
				list_head_image);
		return listhead;

	}
	@Override
	public void itemClick(Listitem item, int position) {
		// Shares the full adapter list and passes the tapped item plus its header-adjusted index;
		// a null item opens nothing.
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (null != item) {			i.putExtra("current_index", position-listview.getHeaderViewsCount());
			i.setClass(context, News_ArticleActivity.class);
			i.putExtra("item",item);
			context.startActivity(i);
		}

	}


}
