package com.palmtrends.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.palmtrends.dao.DataSource;
import com.palmtrends.dao.JsonDao;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;
import com.palmtrends.entity.part;
import com.bririrex.R;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表 Fragment：先显示本地缓存，再从网络取第一页；列表底部的 footer 取下一页接在后面。
 * parttype 以 "AbsFavoritesActivity" 开头时读本地收藏表。
 */
public abstract class ListFragment<T> extends Fragment {

	/**
	 * 取到列表 json 时回调（子类在开始取数据时以 null 调用）
	 */
	public interface JsonParam {
		void getJsonInfo(JSONObject json);
	}

	public String parttype;
	public String oldtype = "";
	public int page = 0;
	public int count = 15;
	public Data data;
	public JsonParam param;
	public View main_view;
	public ListView listview;
	public View loading;
	public ListFragmentAdapter list_adapter;
	public Context context;
	public View footer_info;
	public TextView footer_text;
	public View footer_pb;
	int layout_id = R.layout.main_list;
	boolean hasSecond = false;
	boolean second_canscroll = true;
	View headview;
	boolean hasFooter = false;
	boolean isloading = false;
	View second_old;

	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (main_view == null) {
				return;
			}
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// 没有数据：列表为空时显示提示，否则说明没有更多了
				if (list_adapter == null || list_adapter.datas.size() == 0) {
					View isnull = main_view.findViewById(R.id.isnull);
					if (isnull != null) {
						isnull.setVisibility(View.VISIBLE);
					}
				} else if (msg.arg2 == 1) {
					Utils.showToast(R.string.no_more_data);
				}
				setFooter(false);
				break;
			case 1:
				show(msg.obj != null ? (Data) msg.obj : data, msg.arg1 == 1);
				break;
			case 4:
				Utils.showToast(R.string.network_error);
				break;
			case 10004:
				Utils.showToast(R.string.no_data);
				break;
			}
		}
	};

	public void init(String type) {
		parttype = type;
	}

	public void setLayoutResource(int layout) {
		layout_id = layout;
	}

	/**
	 * 是否显示本栏目的二级栏目条
	 */
	public void setSecond(boolean second) {
		hasSecond = second;
	}

	/**
	 * 二级栏目条能否横向滚动
	 */
	public void setsecond_Canscroll(boolean canscroll) {
		second_canscroll = canscroll;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		if (main_view != null) {
			// 再次显示时沿用已有的 view 和数据
			if (main_view.getParent() != null) {
				((ViewGroup) main_view.getParent()).removeView(main_view);
			}
			return main_view;
		}
		main_view = inflater.inflate(layout_id, container, false);
		onfindView(main_view);
		String first = parttype;
		if (hasSecond) {
			first = initSecond(first);
		}
		initData(first);
		return main_view;
	}

	/**
	 * 找到列表等 view，子类在此之前设置好 setSecond 等
	 */
	public void onfindView(View view) {
		listview = (ListView) view.findViewById(R.id.list_content);
		loading = view.findViewById(R.id.loading);
		footer_info = LayoutInflater.from(view.getContext()).inflate(R.layout.footer, null);
		footer_text = (TextView) footer_info.findViewById(R.id.footer_text);
		footer_pb = footer_info.findViewById(R.id.footer_pb);
		footer_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		initfooter();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Object o = parent.getItemAtPosition(position);
				if (o != null) {
					itemClick((T) o, position);
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && hasFooter
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 本栏目（part_type 为 parttype）的二级栏目条，放在列表上面；返回第一个栏目的 sa
	 */
	String initSecond(String type) {
		List<part> parts = null;
		try {
			parts = DBHelper.getDBHelper().select("part_list", part.class,
					"part_type=?", new String[] { parttype }, 0, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (parts == null || parts.size() == 0 || !(main_view instanceof ViewGroup)) {
			return type;
		}
		LinearLayout row = new LinearLayout(context);
		final View[] first = new View[1];
		for (int i = 0; i < parts.size(); i++) {
			final part p = parts.get(i);
			View v = addSecondViewItem(p, i);
			if (!second_canscroll) {
				v.setLayoutParams(new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			if (i == 0) {
				first[0] = v;
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v != second_old) {
						onSecondChange(v, second_old, first[0]);
						second_old = v;
						initData(p.part_sa);
					}
				}
			});
			row.addView(v);
		}
		View bar = row;
		if (second_canscroll) {
			HorizontalScrollView hs = new HorizontalScrollView(context);
			hs.setHorizontalScrollBarEnabled(false);
			hs.addView(row);
			bar = hs;
		}
		((ViewGroup) main_view).addView(bar, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		onSecondChange(first[0], null, first[0]);
		second_old = first[0];
		return parts.get(0).part_sa;
	}

	/**
	 * 二级栏目的标题 view
	 */
	public View addSecondViewItem(part p, int position) {
		TextView v = (TextView) LayoutInflater.from(context).inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	/**
	 * 二级栏目切换时改变标题样式
	 */
	public void onSecondChange(View current, View old, View move) {
		if (old != null) {
			old.setSelected(false);
		}
		current.setSelected(true);
	}

	/**
	 * 读取 type 栏目的第一页：先缓存，后网络
	 */
	public void initData(final String type) {
		loading.setVisibility(View.VISIBLE);
		View isnull = main_view.findViewById(R.id.isnull);
		if (isnull != null) {
			isnull.setVisibility(View.GONE);
		}
		oldtype = type;
		page = 0;
		new Thread() {
			public void run() {
				try {
					Data db = getDataFromDB(type, 0, count);
					if (db != null && db.list != null && db.list.size() > 0 && type.equals(oldtype)) {
						data = db;
						handler.sendMessage(handler.obtainMessage(1, 1, 0, db));
					}
					Data net = getDataFromNet(Urls.list_url, type, 0, count, true, parttype);
					if (!type.equals(oldtype)) {
						return;
					}
					if (net == null || net.list == null || net.list.size() == 0) {
						handler.sendEmptyMessage(0);
					} else {
						data = net;
						handler.sendMessage(handler.obtainMessage(1, 1, 0, net));
					}
					onDataLoadComplete(net);
				} catch (Exception e) {
					e.printStackTrace();
					onDataError(e);
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	/**
	 * 取下一页，接在列表后面
	 */
	public void loadMore() {
		if (isloading) {
			return;
		}
		isloading = true;
		footer_text.setText(R.string.loading);
		footer_pb.setVisibility(View.VISIBLE);
		final String type = oldtype;
		final int next = page + 1;
		new Thread() {
			public void run() {
				try {
					Data more = getDataFromNet(Urls.list_url, type, next, count, false, parttype);
					if (type.equals(oldtype)) {
						if (more == null || more.list == null || more.list.size() == 0) {
							handler.sendMessage(handler.obtainMessage(0, 0, 1));
						} else {
							page = next;
							handler.sendMessage(handler.obtainMessage(1, 0, 0, more));
						}
					}
					onDataLoadComplete(more);
				} catch (Exception e) {
					e.printStackTrace();
					onDataError(e);
					handler.sendEmptyMessage(4);
				}
				isloading = false;
				initfooter();
			}
		}.start();
	}

	/**
	 * 显示数据：replace 或还没有 adapter 时重建列表（含头图），否则接在后面。
	 * 取到满一页时列表底部有 footer，不满一页说明没有更多。
	 */
	@SuppressWarnings("unchecked")
	void show(Data d, boolean replace) {
		if (d == null || d.list == null) {
			return;
		}
		List<T> rows = new ArrayList<T>();
		for (Object o : d.list) {
			rows.add((T) o);
		}
		View isnull = main_view.findViewById(R.id.isnull);
		if (isnull != null) {
			isnull.setVisibility(View.GONE);
		}
		if (list_adapter == null || replace) {
			if (headview != null) {
				listview.removeHeaderView(headview);
				headview = null;
			}
			if (d.obj != null) {
				headview = getListHeadview((T) d.obj);
				if (headview != null) {
					listview.addHeaderView(headview, d.obj, false);
				}
			}
			list_adapter = new ListFragmentAdapter(new ArrayList<T>(rows));
			setFooter(rows.size() >= count);
			listview.setAdapter(list_adapter);
		} else {
			list_adapter.datas.addAll(rows);
			setFooter(rows.size() >= count);
			list_adapter.notifyDataSetChanged();
		}
	}

	void setFooter(boolean show) {
		if (show && !hasFooter) {
			listview.addFooterView(footer_info, null, false);
			hasFooter = true;
		} else if (!show && hasFooter) {
			listview.removeFooterView(footer_info);
			hasFooter = false;
		}
	}

	/**
	 * footer 恢复为“加载更多”
	 */
	public void initfooter() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				footer_text.setText(R.string.loading_n);
				footer_pb.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 清空列表数据（在主线程上）
	 */
	public void clearAdapter() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (list_adapter != null) {
					list_adapter.datas.clear();
					list_adapter.notifyDataSetChanged();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	/**
	 * 本地缓存的列表（listitemarticle），第一页带缓存的头图（listitemhead）
	 */
	public Data getDataFromDB(String id, int p, int bu) throws Exception {
		Data d = DataSource.getPicListDataByDB("listitemarticle", id, p, bu, Listitem.class);
		if (d != null && p == 0) {
			Data h = DataSource.getPicListDataByDB("listitemhead", id, 0, 1, Listitem.class);
			if (h != null && h.list.size() > 0) {
				d.obj = h.list.get(0);
			}
		}
		return d;
	}

	/**
	 * 网络列表：url + type + offset/count，解析 head 和 list 并缓存；收藏类型读本地收藏表
	 */
	public Data getDataFromNet(String url, String type, int p, int bu,
			boolean isfirst, String parttype) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		Data d = new Data();
		if (type.startsWith("AbsFavoritesActivity")) {
			d.list = db.select(type.replace("AbsFavoritesActivity", ""), Listitem.class, null, p, bu);
			return d;
		}
		JSONObject obj = new JSONObject(JsonDao.getInfo(url + type + "&offset=" + (p * bu) + "&count=" + bu));
		if (param != null) {
			param.getJsonInfo(obj);
		}
		JSONArray json = obj.getJSONArray("list");
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		if (isfirst && json.length() > 0) {
			DataSource.delete("listitemhead", "cid=?", new String[] { type });
			DataSource.delete("listitemarticle", "cid=?", new String[] { type });
		}
		JSONObject head = obj.optJSONObject("head");
		if (head != null) {
			Listitem h = new Listitem();
			h.cid = type;
			h.nid = head.getString("id");
			h.title = head.getString("title").replaceAll("'", "‘");
			h.des = head.optString("des");
			h.icon = head.optString("icon");
			h.getMark();
			h.ishead = "true";
			d.obj = h;
			db.insertObject(h, "listitemhead");
		}
		for (int i = 0; i < json.length(); i++) {
			JSONObject o = json.getJSONObject(i);
			Listitem item = new Listitem();
			item.cid = type;
			item.nid = o.getString("id");
			item.title = o.getString("title").replaceAll("'", "‘");
			item.des = o.optString("des").replaceAll("'", "‘");
			item.u_date = o.optString("adddate");
			item.icon = o.optString("icon");
			item.getMark();
			al.add(item);
		}
		db.insert(al, "listitemarticle", Listitem.class);
		d.list = al;
		return d;
	}

	/**
	 * 一次读取完成后（后台线程）
	 */
	public void onDataLoadComplete(Data data) {
	}

	/**
	 * 读取出错（后台线程）
	 */
	public void onDataError(Exception e) {
	}

	public abstract View getListHeadview(T item);

	public abstract View getListItemview(View itemView, T item, int position);

	public abstract void itemClick(T item, int position);

	public class ListFragmentAdapter extends BaseAdapter {
		public ArrayList<T> datas;

		public ListFragmentAdapter(ArrayList<T> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getListItemview(convertView, datas.get(position), position);
		}
	}
}
