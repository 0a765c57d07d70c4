/*
 * Shows a paged list of articles and keeps a cached copy of them. For ordinary types,
 * getDataFromNet builds a URL from urls_kanwu, the type, an offset and a count. getJsonString then
 * flattens the nested JSON groups into Listitems, keeps an optional head item in d.obj, and writes
 * both to the listitemhead and listitemarticle tables. Types that start with
 * "AbsFavoritesActivity" are read from a local table, and in that mode a long press deletes an
 * entry. The static now_id and the where flag together decide which row is highlighted and whether
 * a click calls the Loading_newurl callback or opens News_ArticleActivity.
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
import com.bririrex.ui.News_ArticleActivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MingshengListFragment extends ListFragment<Listitem> {

	/**
	 * Bundle key under which onSaveInstanceState stores parttype and from which onCreateView
	 * restores it.
	 */
	private static final String KEY_CONTENT = "MingshengListFragment";
	/**
	 * Static, so one value is shared by every instance, and each newInstance call overwrites it.
	 * getListItemview tests now_id - 1 == index, so now_id 3 highlights the row at data index 2.
	 */
	public static int now_id = -1;
	/**
	 * getDataFromNet always uses this base URL and ignores its own Url argument; list_Fromnet
	 * appends the type, offset and count.
	 */
	public static String urls_kanwu = "http://cms.example/api_v2.php?action=cover&id=";
	/**
	 * "article" turns on row highlighting and callback clicks; onDestroy sets it to "no".
	 */
	public String where = "on";
	/**
	 * Its other field goes into every parsed item's author text, so it must be set before a
	 * network load runs.
	 */
	public Listitem item;

	ColorStateList csl_r, csl_n;
	Drawable defaultimage;

	public static MingshengListFragment newInstance(String type, int now_id,
			String where, Listitem item) {
		MingshengListFragment tf = new MingshengListFragment();
		tf.init(type);
		MingshengListFragment.now_id = now_id;
		tf.where = where;
		tf.item = item;
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// The saved value is used only when init did not already set parttype, such as after the
		// fragment is recreated.
		if (parttype == null && savedInstanceState != null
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
		Resources resource = getResources();
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View itemView, int position, long id) {
					// Captured as final because the dialog's click handler runs later and reads
					// li.nid.
					final Listitem li = (Listitem) parent
							.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity())
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Subtracting the header count turns the list position
											// into an index in the adapter's data; with one
											// header, position 4 removes datas[3].
											list_adapter.datas
													.remove(position
															- listview
																	.getHeaderViewsCount());
											list_adapter.notifyDataSetChanged();
											// The table name is oldtype with the
											// "AbsFavoritesActivity" prefix removed, and the row
											// is matched by nid.
											DBHelper.getDBHelper().delete_fav(oldtype.replace("AbsFavoritesActivity", ""),
													"nid=?",
													new String[] { li.nid });
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					return true;
				}
			});
			setSecond(false);
		}
		// 头图高度按屏幕宽度 480:210 的比例计算
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 210 / 480;
		headparam = new FrameLayout.LayoutParams(
				PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		// Runs for every type, so the second menu is turned off even outside favorites mode.
		setSecond(false);
		setsecond_Canscroll(false);
		super.onfindView(view);
	}

	@Override
	public View addSecondViewItem(part p, int position) {
		// 手动设置 二级菜单
		TextView v = (TextView) LayoutInflater.from(main_view.getContext())
				.inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	@Override
	public void onSecondChange(View current, View old, View move) {
		// Only TextView tabs are recoloured: the previous tab turns black and the current one red.
		if (current instanceof TextView) {
			if (old != null) {
				((TextView) old).setTextColor(getResources().getColor(
						R.color.black));
			}
			((TextView) current).setTextColor(getResources().getColor(
					R.color.red));
		}
	}

	@Override
	public View getListItemview(View arg0, Listitem info, int index) {
		View view = arg0;
		if (view == null) {
			// The layout is inflated only when there is no row view to reuse.
			view = LayoutInflater.from(main_view.getContext()).inflate(
					R.layout.listitem_mingsheng, null);
		}
		TextView textview = (TextView) view.findViewById(R.id.item_title);
		textview.setText(info.title);
		ImageView iv = (ImageView) view.findViewById(R.id.listitem_dangqian_img);
		// Reused rows get both branches set explicitly, so a recycled view never keeps a stale red
		// title or a visible marker.
		if (now_id - 1 == index && where.equals("article")) {
			textview.setTextColor(main_view.getContext().getResources().getColor(R.color.red));
			iv.setVisibility(View.VISIBLE);
		} else {
			textview.setTextColor(main_view.getContext().getResources().getColor(R.color.black));
			iv.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page,
			int lenth, boolean isfirstload, String parttype) throws Exception {
		if (param != null) {
			param.getJsonInfo(null);
		}
		return list_Fromnet(urls_kanwu, oldtype, page, lenth, isfirstload,
				parttype);

	}

	public Data list_Fromnet(String listUrl, String oldtype, int page,
			int length, boolean isfirstload, String part_type)
			throws Exception {
		Data data = null;
		// 本地收藏
		if (oldtype.startsWith("AbsFavoritesActivity")) {
			DBHelper db = DBHelper.getDBHelper();
			ArrayList al = db.select(oldtype.replace("AbsFavoritesActivity", ""),
					Listitem.class, null, page, length);
			data = new Data();
			data.list = al;
		} else {
			// The offset is page * length, so page 2 with length 20 requests offset=40&count=20.
			data = getJsonString(listUrl + oldtype + "&offset=" + page * length
					+ "&count=" + length, oldtype, isfirstload);
		}
		return data;
	}

	public Data getJsonString(String url, String cid, boolean isfirstload)
			throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = JsonDao.getInfo(url);

		JSONObject obj = new JSONObject(strs);
		JSONArray json = obj.getJSONArray("list");
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		int count = json.length();
		// The cached rows for this cid are cleared only on a first load that returned at least one
		// group. An empty response keeps the old cache.
		if (isfirstload && count > 0) {
			// 清除旧数据
			DataSource.delete("listitemhead", "cid=?", new String[] { cid });
			DataSource.delete("listitemarticle", "cid=?", new String[] { cid });
		}
		// The head object is optional: any failure while reading it is printed and skipped, and
		// d.obj stays null.
		try {
			JSONObject head = obj.getJSONObject("head");
			Listitem head1 = new Listitem();
			head1.cid = cid;
			head1.nid = head.getString("id");
			// Single quotes in the title are replaced with the character ‘; the same is done for
			// each item's title and des.
			head1.title = head.getString("title").replaceAll("'", "‘");
			try { // key如果不存在 设置空值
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

		// Each outer element holds its own "list", and its items are appended in order into one
		// flat list.
		for (int i = 0; i < count; ++i) {
			JSONObject obj1 = json.getJSONObject(i);
			JSONArray jso2 = obj1.getJSONArray("list");
			int z = jso2.length();
			for (int x = 0; x < z; x++) {
				JSONObject obj2 = jso2.getJSONObject(x);
				Listitem o = new Listitem();
				o.cid = cid;
				o.nid = obj2.getString("id");
				o.title = obj2.getString("title").replaceAll("'", "‘");
				o.other= "瞭望E聚焦";
				o.author= "来自瞭望E聚焦:"+item.other;
				// des and adddate are copied only when present, and errors while reading them are
				// ignored.
				try{
					if(obj2.has("des")){
						o.des = obj2.getString("des").replaceAll("'", "‘");
					}
					if(obj2.has("adddate")){
						o.u_date=obj2.getString("adddate");
					}
				}catch(Exception e){}
				o.getMark();
				al.add(o);
			}
		}
		d.list = al;
		// The flattened items are stored under the same cid that the first-load delete cleared.
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}

	/**
	 * Built once and reused by getListHeadview; only its text, tag, size and image change on each
	 * call.
	 */
	View listhead;
	FrameLayout.LayoutParams headparam;

	@Override
	public View getListHeadview(Listitem head) {
		// 绘制 Head VIEW 的地方
		if (listhead == null) {
			listhead = LayoutInflater.from(main_view.getContext()).inflate(
					R.layout.headlist, null);
		}
		ImageView list_head_image = (ImageView) listhead
				.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead
				.findViewById(R.id.head_text);
		list_head_view.setText(head.title);
		list_head_image.setTag(head.icon);
		list_head_image.setLayoutParams(headparam);
		// The image URL is Urls.main followed by the icon path; the tag set above holds the same
		// icon value.
		ShareApplication.mImageWorker.loadImage(Urls.main + (head.icon),
				list_head_image);
		return listhead;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		// Hands the adapter's current list to ShareApplication.items before either branch runs.
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (item != null) {
			if (where.equals("article")) {
				// Relies on setLoading_newurl_s having been called first. now_id stores the raw
				// list position, which matches the now_id - 1 test when there is one header.
				Loading_newurl.deal(item, position - listview.getHeaderViewsCount());
				now_id = position;
				if (list_adapter != null) {
					list_adapter.notifyDataSetChanged();
				}
			} else {
				// current_index is adjusted for headers, while now_id is passed as the raw
				// position.
				i.putExtra("current_index", position - listview.getHeaderViewsCount());
				i.setClass(context, News_ArticleActivity.class);
				i.putExtra("kanwu_id", parttype);
				i.putExtra("type", parttype);
				i.putExtra("now_id", position);
				i.putExtra("which", "mingsheng");
				i.putExtra("item", item);
				context.startActivity(i);
			}
		}

	}
	
	/**
	 * Moves the highlight to a new position and scrolls the list to now_id - 1; a negative value
	 * refreshes the rows but does not scroll.
	 */
	public void change_list(int position){
		now_id = position;
		if (list_adapter != null) {
			list_adapter.notifyDataSetChanged();
		}
		if(now_id >=0){
			listview.setSelection(now_id-1);
		}
	}

	@Override
	public void onDestroy() {
		where = "no";
		super.onDestroy();
	}
	
	/**
	 * Callback that receives the clicked item and its header-adjusted index while in "article"
	 * mode.
	 */
	public interface Loading_newurl_mingsheng_list {
		public void deal(Listitem item,int current_id);
	}
	
	public Loading_newurl_mingsheng_list Loading_newurl = null;
	public void setLoading_newurl_s(Loading_newurl_mingsheng_list load){
		Loading_newurl = load;
	}
}
