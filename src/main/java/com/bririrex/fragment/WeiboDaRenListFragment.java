/*
 * Shows a paged list of accounts, each row with a name, an avatar and three counters, topped by
 * one header banner. getDataFromNet passes the work to list_Fromnet. When the type starts with
 * "AbsFavoritesActivity", list_Fromnet reads the local favorites table; otherwise it asks
 * getJsonString for a paged JSON feed, which parses the header and rows and caches both in local
 * tables. getListItemview splits the des string built by getJsonString back into counters, and
 * itemClick hands the adapter's list to ShareApplication.items before opening WeiboDarenActivity.
 * parttype is saved and restored so it survives fragment recreation.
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
import com.palmtrends.dao.JsonDao;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;
import com.palmtrends.entity.part;
import com.palmtrends.fragment.ListFragment;
import com.bririrex.R;
import com.bririrex.ui.WeiboDarenActivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiboDaRenListFragment extends ListFragment<Listitem> {
	/**
	 * Bundle key that carries parttype across fragment recreation.
	 */
	private static final String KEY_CONTENT = "WeibodarenListFragment:parttype";

	ColorStateList csl_r, csl_n;
	Drawable defaultimage;
	View listhead ;
	FrameLayout.LayoutParams headparam ;
	public static ListFragment<Listitem> newInstance(String type) {
		WeiboDaRenListFragment fragment = new WeiboDaRenListFragment();
		fragment.init(type);
		return fragment;
	}

	String str_url = "http://api.example/api_v2.php?action=weibolist&sa=";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		// Restores only when init has not already set the type, so a value passed to newInstance
		// wins over saved state.
		if (parttype == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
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

		// In favorites mode, a long press asks for confirmation and then removes the row from both
		// the adapter and the favorites table.
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Adapter indexes leave out header views, so the header count
									// is subtracted; with one header, a press at position 3
									// removes datas index 2.
									list_adapter.datas.remove((position - listview.getHeaderViewsCount()));
									list_adapter.notifyDataSetChanged();
									// The table name is oldtype with the prefix stripped, and the
									// row is matched by its nid.
									DBHelper.getDBHelper().delete_fav(oldtype.replace("AbsFavoritesActivity", ""), "nid=?", new String[] { li.nid });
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
		// Keeps the header at a 480:210 width-to-height ratio; a screen 720 px wide gives 720 *
		// 210 / 480 = 315 px.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 210 / 480;
		headparam = new FrameLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		setSecond(false);
		setsecond_Canscroll(false);
		super.onfindView(view);
	}

	@Override
	public View addSecondViewItem(part info, int position) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.second_text, null);
		((TextView) view).setText(info.part_name);
		return view;
	}

	@Override
	public void onSecondChange(View current, View oldview, View move) {
		if (current instanceof TextView) {
			if (oldview != null) {
				((TextView) oldview).setTextColor(getResources().getColor(R.color.black));
			}
			((TextView) current).setTextColor(getResources().getColor(R.color.red));
		}
	}

	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_weibo_qinyou, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView gz = (TextView) itemView.findViewById(R.id.wbdr_gz);
		TextView fs = (TextView) itemView.findViewById(R.id.wbdr_fs);
		TextView wb = (TextView) itemView.findViewById(R.id.wbdr_wb);
		// des holds "followers,friends,statuses" as built in getJsonString, so index 0 goes to fs,
		// 1 to gz and 2 to wb.
		String[] des = item.des.split(",");
		if(des != null){
			fs.setText(des[0]);
			gz.setText(des[1]);
			wb.setText(des[2]);
		}
		title.setText(item.title);
		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		// A recycled view is reset to the default image first, so the previous row's avatar does
		// not show while the new one loads.
		iv.setImageDrawable(defaultimage);
		// Only icon strings longer than ten characters after trimming are loaded; any shorter
		// value hides the avatar.
		if (icon != null && icon.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(icon, iv);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
		return itemView;
	}

	@Override
	public View getListHeadview(Listitem item) {
		// One header view is inflated once and reused; each call only refreshes its text, tag and
		// image.
		if(listhead == null){
			listhead = LayoutInflater.from(getActivity()).inflate(R.layout.headlist, null);
		}
		ImageView list_head_image = (ImageView) listhead.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead.findViewById(R.id.head_text);
		list_head_view.setText(item.title);
		list_head_image.setTag(item.icon);
		list_head_image.setLayoutParams(headparam);
		// The header icon is joined to Urls.main, while row avatars are loaded from the value as
		// given.
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, list_head_image);
		return listhead;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		// Shares the whole adapter list so the detail screen can move between rows; current_index
		// is header-adjusted the same way as deletion.
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (item != null) {
			i.putExtra("current_index", position - listview.getHeaderViewsCount());
			i.setClass(context, WeiboDarenActivity.class);
			i.putExtra("wb_id", item.nid);
			context.startActivity(i);
		}
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count, boolean isfirst,String parttype) throws Exception {
		if (param != null) {
			param.getJsonInfo(null);
		}
		// Always requests str_url; the Url argument is not used here.
		return list_Fromnet(str_url, oldtype, page, count, isfirst, parttype);
	}

	public static Data list_Fromnet(String listUrl, String oldtype, int page, int length, boolean isfirstload,String part_type)
			throws Exception {
		Data data = null;

		if (oldtype.startsWith("AbsFavoritesActivity")) {
			DBHelper db = DBHelper.getDBHelper();
			ArrayList<Listitem> al = db.select(oldtype.replace("AbsFavoritesActivity", ""), Listitem.class, null, page,
					length);
			data = new Data();
			data.list = al;
		} else {
			// The offset counts items, not pages: page 2 with length 20 requests offset 40 and
			// count 20, and oldtype is appended as the sa value.
			data =  getJsonString(listUrl + oldtype + "&offset=" + (page * length)
					+ "&count=" + length, oldtype, isfirstload);
		}
		return data;
	}

	public static Data getJsonString(String url, String cid, boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = JsonDao.getInfo(url);
		JSONObject obj1 = new JSONObject(strs);
		JSONArray json = obj1.getJSONArray("list");
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		int count = json.length();
		// The section's cached rows are cleared only on a first load that returned at least one
		// item, so an empty refresh keeps the old cache.
		if (isfirstload && count > 0) {
			DataSource.delete("listitemhead", "cid=?", new String[] { cid });
			DataSource.delete("listitemarticle", "cid=?", new String[] { cid });
		}

		// A missing or malformed head is logged and skipped; the list is still parsed and
		// returned, with d.obj left unset.
		try {
			JSONObject head = obj1.getJSONObject("head");
			Listitem head1 = new Listitem();
			head1.cid = cid;
			head1.nid = head.getString("id");
			// Straight single quotes in the title are replaced by a typographic quote before the
			// item is stored.
			head1.title = head.getString("title").replaceAll("'", "‘");
			head1.des = head.getString("des");
			try {
				head1.icon = head.getString("icon");
			} catch (Exception e) {

			}
			head1.getMark();

			head1.ishead = "true";
			d.obj = head1;
			db.insertObject(head1, "listitemhead");
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = json.getJSONObject(i);
			o.nid = obj.getString("id");
			o.title = obj.getString("name");
			// The counters are joined in the order that getListItemview reads back.
			o.des = obj.getString("followers_count") + "," + obj.getString("friends_count") + "," + obj.getString("statuses_count") ;
			o.icon = obj.getString("profile_image_url");
			o.getMark();
			al.add(o);
		}
		d.list = al;
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}
}
