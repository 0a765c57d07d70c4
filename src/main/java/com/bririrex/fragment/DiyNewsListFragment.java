/*
 * Shows a list of articles fetched by search keyword, or, when the type starts with
 * "AbsFavoritesActivity", the rows of a local favourites table. initData runs a worker thread that
 * first posts cached rows from the database and then replaces them with fresh rows from
 * getDataFromNet, which routes through list_Fromnet to either the favourites table or
 * getJsonString. getJsonString parses the server JSON and rewrites the cache for that type. Rows
 * are drawn by getListItemview with one of two layouts, and itemClick hands the whole adapter list
 * to the article screen. The base class fields oldtype, parttype, data and list_adapter are shared
 * by the worker thread and the UI callbacks.
 */
package com.bririrex.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.bririrex.ui.News_ArticleActivity;
import com.bririrex.ui.Zhengyao_ArticlerActivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyNewsListFragment extends ListFragment<Listitem> {
	/**
	 * Handler that only reveals the "isnull" empty view; initData's worker thread posts to it on a
	 * JSONException so the view change runs on the looper of the thread that built the fragment.
	 */
	Handler hs = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			main_view.findViewById(R.id.isnull).setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Creates the fragment and passes the type to the base class init before the fragment is
	 * attached.
	 */
	public static ListFragment<Listitem> newInstance(String type) {
		DiyNewsListFragment tf = new DiyNewsListFragment();
		tf.init(type);
		return tf;
	}

	/**
	 * Bundle key that keeps parttype across recreation; onCreateView reads it back only when
	 * parttype is still null.
	 */
	private static final String KEY_CONTENT = "DiyNewsListFragment:parttype";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		if (parttype == null) {
			if ((savedInstanceState != null)
					&& savedInstanceState.containsKey(KEY_CONTENT)) {
				parttype = savedInstanceState.getString(KEY_CONTENT);
			}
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
		// In favourites mode a long press offers to delete the row, and the second-level bar is
		// turned off.
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {
					final Listitem li = (Listitem) arg0
							.getItemAtPosition(arg2);
					new AlertDialog.Builder(main_view.getContext())
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The position counts list header views, so the header
											// count is subtracted to index datas. The row leaves
											// the adapter first and is then deleted by nid from the
											// favourites table the list was read from.
											list_adapter.datas
													.remove(arg2
															- listview
																	.getHeaderViewsCount());
											list_adapter
													.notifyDataSetChanged();
											// The table name is the type with its prefix removed,
											// so "AbsFavoritesActivitynews" deletes from table
											// "news".
											DBHelper.getDBHelper()
													.delete_fav(
															oldtype.replace("AbsFavoritesActivity", ""),
															"nid=?",
															new String[] { li.nid });// 从数据库里物理删除
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
					return true;
				}
			});
			setSecond(false);
		}
		// The header image keeps a 480:250 ratio to the screen width; a width of 720 gives 720 *
		// 250 / 480 = 375 pixels.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 250 / 480;
		headparam = new android.widget.FrameLayout.LayoutParams(
				PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		// 调整第二层是否固定
		setSecond(false);
		setsecond_Canscroll(false);
		super.onfindView(view);
	}

	@Override
	public void initData(String type) {
		// Each call restarts at page 0, shows the loading view and hides the empty view before any
		// data arrives.
		loading.setVisibility(View.VISIBLE);
		main_view.findViewById(R.id.isnull).setVisibility(View.GONE);
		oldtype = type;
		page = 0;
		new Thread() {
			// Captures the type this thread was started for, so a result can be dropped if
			// initData has since switched to another type.
			String old;

			public void run() {
				old = oldtype;
				try {
					// Cached rows are posted first with message 1 so the list is filled while the
					// network request is still running.
					data = getDataFromDB(oldtype, 0, count);
					if (data != null && data.list != null && data.list.size() > 0) {
						clearAdapter();
						handler.sendEmptyMessage(1);
					} else {
						// With an empty cache in favourites mode the adapter is cleared on the UI
						// thread, so rows from an earlier list are not left on screen.
						if (parttype
								.startsWith("AbsFavoritesActivity")) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (list_adapter != null) {
										clearAdapter();
										list_adapter.notifyDataSetChanged();
									}
								}
							});
						}
					}
					// A non-null but empty result posts message 0; otherwise any queued cache
					// message 1 is removed and message 1 is sent with arg1 set to 1, so only the
					// fresh data is delivered.
					data = getDataFromNet(Urls.list_url, oldtype, 0, count,
							true, parttype);
					if (data != null) {
						if (data.list == null || data == null
								|| data.list == null || data.list.size() <= 0) {
							handler.sendEmptyMessage(0);
						} else {
							if (!oldtype.equals(old))
								return;// 拒绝修改数据
							handler.removeMessages(1);
							handler.sendMessage(handler.obtainMessage(1, 1, 0));
						}
					}
					onDataLoadComplete(data);
				} catch (Exception e) {
					onDataError(e);
					e.printStackTrace();
					// A JSON parse failure shows the empty view through hs and sends code 10004;
					// every other exception sends code 4.
					if (e instanceof JSONException) {
						hs.sendEmptyMessage(1);
						handler.sendEmptyMessage(10004);
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}
		}.start();
	}

	/**
	 * Base search address; list_Fromnet appends the type as the keyword, followed by the offset
	 * and count parameters.
	 */
	public static String urls_search = "http://search.example/api_v2.php?action=search&keyword=";

	@Override
	public View addSecondViewItem(final part p, int position) {
		TextView v = (TextView) LayoutInflater.from(main_view.getContext())
				.inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	@Override
	public void onSecondChange(View current, View oldview, View move) {
		if (current instanceof TextView) {
			if (oldview != null) {
				((TextView) oldview).setTextColor(getResources().getColor(
						R.color.black));
			}
			((TextView) current).setTextColor(getResources().getColor(
					R.color.red));
		}
	}

	@Override
	public View getListItemview(View itemView, Listitem item, final int position) {
		// In favourites mode, rows whose cid is "liaowang" or all digits use the author layout;
		// every other row uses the news layout.
		return parttype.startsWith("AbsFavoritesActivity")
				&& (item.cid.equals("liaowang") || isNumeric(item.cid)) ? getguandianitem(
				itemView, item, position) : getnewsitem(itemView, item,
				position);
	}

	/**
	 * Matches only when the whole string is digits; because of the star, an empty string also
	 * counts as numeric.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	public View getnewsitem(View itemView, final Listitem item,
			final int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(main_view.getContext()).inflate(
					R.layout.listitem, null);
		}

		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		String des = item.des;
		if (des == null || "null".equals(des)) {
			des = "";
		}
		// Every occurrence of the stored search term in the description is wrapped in a red font
		// tag, so with term "key" the text "a key" renders as "a " followed by a red "key".
		content.setText(Html.fromHtml(des.replace(
				PerfHelper.getStringData("part_diy"), "<font color=\"#ff0000\">"
						+ PerfHelper.getStringData("part_diy") + "</font>")));
		title.setText(item.title);
		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);

		// This layout never shows an icon, so the image view is always hidden.
		iv.setVisibility(View.GONE);

		TextView date = (TextView) itemView.findViewById(R.id.item_date);
		try {
			// A missing or unparsable date leaves the date view empty, so a recycled row does not
			// keep the previous item's date.
			date.setText(item.u_date == null ? "" : convert(item.u_date));
		} catch (ParseException e) {
			date.setText("");
			e.printStackTrace();
		}
		return itemView;
	}

	public View getguandianitem(View itemView, final Listitem item,
			final int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(main_view.getContext()).inflate(
					R.layout.listitem_lz, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		String des = item.des;
		if (des == null || "null".equals(des)) {
			des = "";
		}
		content.setText(Html.fromHtml(des.replace(
				PerfHelper.getStringData("part_diy"), "<font color=\"#ff0000\">"
						+ PerfHelper.getStringData("part_diy") + "</font>")));

		TextView date = (TextView) itemView.findViewById(R.id.item_date);
		// The author layout puts the author name in the view the news layout uses for the date.
		date.setText(item.author);
		title.setText(item.title);
		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		iv.setVisibility(View.GONE);
		TextView view = (TextView) itemView.findViewById(R.id.item_des_from);
		return itemView;
	}

	Drawable defaultimage;
	ColorStateList csl_r;
	ColorStateList csl_n;

	/**
	 * The image view is reset to defaultimage before any load, so a recycled row does not keep the
	 * previous picture. Only icons longer than 10 characters after trimming are loaded, as paths
	 * appended to Urls.main.
	 */
	public View getzhengyaoitem(View itemView, final Listitem item,
			final int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(main_view.getContext()).inflate(
					R.layout.listitem_zy, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		String des = item.des;
		if (des != null && "null".equals(des)) {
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
	 * A single header view is inflated once and refilled for each new head item. It uses headparam
	 * from onfindView, so onfindView must run before this.
	 */
	@Override
	public View getListHeadview(Listitem item) {
		if (listhead == null) {
			listhead = LayoutInflater.from(main_view.getContext()).inflate(
					R.layout.headlist, null);
		}
		ImageView list_head_image = (ImageView) listhead
				.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead
				.findViewById(R.id.head_text);
		list_head_view.setText(item.title);
		list_head_image.setTag(item.icon);
		list_head_image.setLayoutParams(headparam);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon,
				list_head_image);
		return listhead;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		// 点击跳转
		int count = list_adapter.datas.size();
		for (int i = 0; i < count; i++) {
			String cid = list_adapter.datas.get(i).cid;
			list_adapter.datas.get(i).other = PerfHelper
					.getStringData("part_diy");
		}
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (item != null) {
			// The click position includes header views, so the header count is subtracted to get
			// the index into the shared list.
			i.putExtra("current_index", position
					- listview.getHeaderViewsCount());
			if (oldtype.equals("zhengyao")) {
				i.setClass(context, Zhengyao_ArticlerActivity.class);
			} else {
				i.setClass(context, News_ArticleActivity.class);
			}
			i.putExtra("which", "news");
			i.putExtra("item", item);
			context.startActivity(i);
		}
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		if (param != null) {
			param.getJsonInfo(null);
		}
		return list_Fromnet(urls_search, oldtype, page, count, isfirst,
				parttype);
	}

	public Data list_Fromnet(String listUrl, String oldtype, int page,
			int length, boolean isfirstload, String part_type) throws Exception {
		Data data = null;
		// Favourites come a page at a time from the table named by the type without its prefix.
		// Otherwise the offset is page times length, so page 2 with length 20 requests
		// offset=40&count=20.
		if (oldtype.startsWith("AbsFavoritesActivity")) {
			DBHelper db = DBHelper.getDBHelper();
			ArrayList<Listitem> al = db
					.select(oldtype.replace("AbsFavoritesActivity",
							""), Listitem.class, null, page, length);
			data = new Data();
			data.list = al;
		} else {
			data = getJsonString(listUrl + oldtype + "&offset=" + (page * length)
					+ "&count=" + length, oldtype, isfirstload);// 通过web获取内容
		}
		return data;
	}

	public Data getJsonString(String url, String cid, boolean isfirstload)
			throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = JsonDao.getInfo(url);
		JSONObject obj1 = new JSONObject(strs);
		JSONArray json = obj1.getJSONArray("list");
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		int count = json.length();
		// Cached head and article rows for this cid are replaced only on a first load that
		// returned at least one item, so an empty response leaves the old cache in place.
		if (isfirstload) {
			if (count > 0) {
				DataSource.delete("listitemhead", "cid=?", new String[] { cid });
				DataSource.delete("listitemarticle", "cid=?",
						new String[] { cid });
			}
		}
		// The head object is optional; if it is missing or incomplete the failure is logged, d.obj
		// stays unset and the list is still parsed.
		try {
			JSONObject head = obj1.getJSONObject("head");
			Listitem head1 = new Listitem();
			head1.cid = cid;
			head1.nid = head.getString("id");
			// Straight apostrophes in titles and descriptions are replaced by the ‘ character
			// before the rows are stored.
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
		// 普通列表
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = json.getJSONObject(i);
			o.cid = cid;
			o.nid = obj.getString("id");
			o.title = obj.getString("title").replaceAll("'", "‘");
			o.other = PerfHelper.getStringData("part_diy");
			// Description, date and icon are optional per item; a missing icon throws here, but
			// the description and date read before it are kept.
			try {
				if (obj.has("des")) {
					o.des = obj.getString("des").replaceAll("'", "‘");
				}
				if (obj.has("adddate")) {
					o.u_date = obj.getString("adddate");
				}
				o.icon = obj.getString("icon");
			} catch (Exception e) {
			}
			o.getMark();
			al.add(o);
		}
		d.list = al;
		// Every parsed row is written to the article cache, which initData reads on its next start
		// before the network request.
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}

	/**
	 * Reformats a "yyyy-MM-dd HH:mm" string into year, month and day followed by their unit
	 * characters, keeping the time. A string that does not match throws ParseException, and
	 * getnewsitem then leaves the date empty.
	 */
	public String convert(String timecuo) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		return df2.format(df.parse(timecuo));
	}
}
