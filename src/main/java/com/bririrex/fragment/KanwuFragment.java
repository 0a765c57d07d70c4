package com.bririrex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.ClientInfo;
import com.palmtrends.entity.Listitem;
import com.bririrex.R;
import com.bririrex.ui.LWshouYeCommentsActivity;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The latest issue of each publication (瞭望, 瞭望E聚焦, 瞭望E图讯). The last answer is kept and shown
 * first; a tap opens that contents.
 */
public class KanwuFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static String urls_kanwu = "http://cms.example/api_v2.php?action=kanwu";
	private static final String CACHE_KEY = "kanwu_list";
	private Context mContext;
	private ListView mListView;
	private View mLoadingLayout;
	private KanwuAdapter mAdapter;
	private ArrayList<Listitem> items;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLoadingLayout.setVisibility(View.GONE);
				items = (ArrayList<Listitem>) msg.obj;
				if (mAdapter == null) {
					mAdapter = new KanwuAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 4:
				mLoadingLayout.setVisibility(View.GONE);
				Utils.showToast(R.string.network_error);
				break;
			case 10004:
				mLoadingLayout.setVisibility(View.GONE);
				Utils.showToast(R.string.no_data);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.kanwu, container, false);
		mLoadingLayout = root.findViewById(R.id.loading_layout);
		mListView = (ListView) root.findViewById(R.id.list_content);
		mListView.setOnItemClickListener(this);
		mAdapter = null;
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A recreated view shows the issues already loaded instead of loading again.
		if (items != null) {
			mHandler.obtainMessage(1, items).sendToTarget();
		} else {
			initData("");
		}
	}

	public void initData(String type) {
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.VISIBLE);
		}
		new Thread() {
			public void run() {
				try {
					String cache = PerfHelper.getStringData(CACHE_KEY);
					if (cache != null && cache.length() > 0) {
						ArrayList<Listitem> al = parse(cache);
						if (al.size() > 0) {
							mHandler.obtainMessage(1, al).sendToTarget();
						}
					}
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					String json = ClientInfo.getinfo(urls_kanwu, param);
					ArrayList<Listitem> al = parse(json);
					if (al.size() > 0) {
						PerfHelper.setInfo(CACHE_KEY, json);
						mHandler.obtainMessage(1, al).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(10004);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						mHandler.sendEmptyMessage(10004);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				}
			}
		}.start();
	}

	/**
	 * Each entry becomes an issue as WangqiFragment maps back issues; cid holds the publication.
	 */
	public static ArrayList<Listitem> parse(String json) throws JSONException {
		JSONArray list = new JSONObject(json).getJSONArray("list");
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject entry = list.getJSONObject(i);
			Listitem item = new Listitem();
			item.cid = entry.getString("sa");
			item.nid = entry.getString("id");
			item.u_date = entry.getString("cbrq");
			item.title = entry.getString("title").replaceAll("'", "‘");
			item.other = entry.optString("cbnf") + "年《" + label(item.cid) + "》";
			item.icon = entry.getString("icon");
			if (entry.has("qs")) {
				item.isad = entry.getString("qs").replaceAll("'", "‘");
			}
			if (entry.has("zdqs")) {
				item.des = entry.getString("zdqs");
			}
			item.getMark();
			al.add(item);
		}
		return al;
	}

	private static String label(String sa) {
		if ("liaowang".equals(sa)) {
			return "瞭望";
		} else if ("mingsheng".equals(sa)) {
			return "瞭望E周刊·聚焦";
		}
		return "瞭望E周刊·图讯";
	}

	private static String name(String sa) {
		if ("liaowang".equals(sa)) {
			return "瞭望";
		} else if ("mingsheng".equals(sa)) {
			return "瞭望E聚焦";
		}
		return "瞭望E图讯";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Listitem item = (Listitem) parent.getItemAtPosition(position);
		Intent i = new Intent();
		i.setClass(mContext, LWshouYeCommentsActivity.class);
		i.putExtra("name", item.cid);
		i.putExtra("item", item);
		startActivity(i);
	}

	private class KanwuAdapter extends BaseAdapter {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.main_kanwu, null);
			}
			Listitem item = items.get(position);
			((TextView) convertView.findViewById(R.id.liaowang_shouji_text)).setText(name(item.cid));
			((TextView) convertView.findViewById(R.id.kanwu_text_1)).setText(item.title);
			((TextView) convertView.findViewById(R.id.kanwu_text_3)).setText(item.isad);
			String date = item.u_date;
			try {
				date = sdf2.format(sdf.parse(item.u_date));
			} catch (Exception e) {
			}
			((TextView) convertView.findViewById(R.id.kanwu_text_time_1)).setText(date);
			ImageView cover = (ImageView) convertView.findViewById(R.id.kanwu_flow_1);
			cover.setImageResource(R.drawable.kanwu_item_img_mr);
			if (item.icon != null && item.icon.length() > 5) {
				ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, cover);
			}
			return convertView;
		}
	}
}
