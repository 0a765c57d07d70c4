/*
 * Shows the same kind of news list as NewsListFragment, but chooses the row layout from oldtype,
 * uses a 210/480 header, shows no dates, and deletes favorites from a table named after the part
 * type. The ListFragment hooks work the same way: onfindView sizes headparam before the header is
 * built, and in favorites mode it installs a long press that deletes a row. A click shares the
 * list through ShareApplication.items and sends only the clicked item, carrying a category label
 * taken from oldtype.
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
import com.palmtrends.entity.Listitem;
import com.palmtrends.entity.part;
import com.palmtrends.fragment.ListFragment;
import com.bririrex.R;
import com.bririrex.ui.News_ArticleActivity;
import com.bririrex.ui.Zhengyao_ArticlerActivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

public class NewsListShouchangFragment extends ListFragment<Listitem> {

	/**
	 * Same bundle key string as NewsListFragment, used to keep parttype across recreation.
	 */
	private static final String KEY_CONTENT = "NewsListFragment:parttype";

	public static ListFragment<Listitem> newInstance(String type) {
		NewsListShouchangFragment tf = new NewsListShouchangFragment();
		tf.init(type);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// parttype is taken from the saved state only when init has not already set it.
		if ((parttype == null) && (savedInstanceState != null)
				&& (savedInstanceState.containsKey(KEY_CONTENT))) {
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
		Resources resource = getResources();
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		if(parttype.startsWith("AbsFavoritesActivity")){
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
					// The pressed item is read right away, so its nid stays available until the
					// dialog is confirmed.
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Subtracts the header count so that the list position maps onto the
							// adapter data; with one header, position 2 removes index 1.
							list_adapter.datas.remove(position-listview.getHeaderViewsCount());
							list_adapter.notifyDataSetChanged();
							// The table name is oldtype with "AbsFavoritesActivity" stripped out,
							// so "AbsFavoritesActivityredian" deletes from "redian".
							DBHelper.getDBHelper().delete_fav(oldtype.replace("AbsFavoritesActivity", ""), "nid=?", new String[]{li.nid});
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					return true;
				}
			});
			setSecond(false);
		}
		// The header is 210/480 of the phone width; a width of 480 gives 210 and 720 gives 315.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w)*210/480;
		headparam = new FrameLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w),headheight );
		setSecond(false);
		setsecond_Canscroll(false);
		super.onfindView(view);
	}

	@Override
	public View addSecondViewItem(part p, int position) {
		TextView v = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	/**
	 * 这里在刷新，tab栏样式在点击后会发生变化，点击的iten会响应此方法
	 */
	@Override
	public void onSecondChange(View current, View old, View move) {
		// Colours the selected tab red and the one it replaced black, only for TextView tabs.
		if (current instanceof TextView) {
			if (old != null) {
				((TextView) old).setTextColor(getResources().getColor(R.color.black));
			}
			((TextView) current).setTextColor(getResources().getColor(R.color.red));
		}

	}

	Drawable defaultimage;
	ColorStateList csl_n;// 正常状态字体颜色
	ColorStateList csl_r;// 选中状态字体颜色

	/**
	 * ListItem
	 */
	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		// The row layout depends on the part type alone: zhengyao, then guandian, then the news
		// layout for everything else.
		if(oldtype.equals("zhengyao")){
			return getzhengyaoitem(itemView, item, position);
		}else if(oldtype.equals("guandian")){
			return getguandianitem(itemView, item, position);
		}else{
			return getnewsitem(itemView, item, position);

		}
	}
	public View getnewsitem(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		

		String des = item.des;
		// A literal "null" description is shown as empty text.
		if(des != null && "null".equals(des)){
			des = "";
		}
		content.setText(des);

		title.setText(item.title);

		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		iv.setImageDrawable(defaultimage);
		// An icon path longer than 10 trimmed characters is loaded from Urls.main and shown;
		// shorter or missing paths hide the image.
		if (icon != null && icon.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
			iv.setVisibility(View.VISIBLE);
		}else{
			iv.setVisibility(View.GONE);
		}
		return itemView;
	}
	/**
	 * Opinion rows use the listitem_s layout and are otherwise bound exactly like news rows.
	 */
	public View getguandianitem(View itemView, Listitem item, int position) {
			if (itemView == null) {
				itemView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_s, null);
			}
			TextView title = (TextView) itemView.findViewById(R.id.item_title);
			TextView content = (TextView) itemView.findViewById(R.id.item_des);
			

			String des = item.des;
			if(des != null && "null".equals(des)){
				des = "";
			}
			content.setText(des);

			title.setText(item.title);

			String icon = item.icon;
			ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
			iv.setImageDrawable(defaultimage);
			if (icon != null && icon.trim().length() > 10) {
				ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
				iv.setVisibility(View.VISIBLE);
			}else{
				iv.setVisibility(View.GONE);
			}
			return itemView;
		}
	/**
	 * The zhengyao binding loads the icon but never changes the image view's visibility.
	 */
	public View getzhengyaoitem(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_zy, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		

		String des = item.des;
		if(des != null && "null".equals(des)){
			des = "";
		}
		content.setText(des);

		title.setText(item.title);

		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		iv.setImageDrawable(defaultimage);
		if (icon != null && icon.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
		}
		return itemView;
	}

	View listhead;
	FrameLayout.LayoutParams headparam;
	/**
	 * ListHead
	 */
	@Override
	public View getListHeadview(Listitem item) {

		// The header view is inflated once and rebound for each new head item, and its size comes
		// from the headparam set in onfindView.
		if (listhead == null) {
			listhead = LayoutInflater.from(getActivity()).inflate(R.layout.headlist, null);
		}
		ImageView list_head_image = (ImageView) listhead.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead.findViewById(R.id.head_text);
		list_head_view.setText(item.title);
		list_head_image.setTag(item.icon);
		list_head_image.setLayoutParams(headparam);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, list_head_image);
		return listhead;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		// The shared list lets the article screen page through the items starting from
		// current_index, which excludes header rows.
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (item != null) {
			i.putExtra("current_index", position - listview.getHeaderViewsCount());
			if(oldtype.equals("zhengyao")){
				i.setClass(context, Zhengyao_ArticlerActivity.class);
			}else{
				i.setClass(context, News_ArticleActivity.class);
			}
			i.putExtra("which", "news");
			// Unknown part types keep the single-space label.
			String which_part = " ";
			if(oldtype.equals("redian"))
				which_part = "热点";
			else if(oldtype.equals("guandian"))
				which_part = "观点";
			else if(oldtype.equals("chanjing"))
				which_part = "产经";
			else if(oldtype.equals("xinzhi"))
				which_part = "新知";
			else if(oldtype.equals("zhengyao"))
				which_part = "政要";
			
			// The label is set on the item before it goes into the intent, so the extra carries
			// it.
			item.other = which_part;
			i.putExtra("item", item);
			context.startActivity(i);
		}
	}
}
