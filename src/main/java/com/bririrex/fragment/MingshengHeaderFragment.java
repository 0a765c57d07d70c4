/*
 * Shows a sectioned article list with a pinned section header and a paged footer, filling it from
 * a local cache and from a JSON feed. Worker threads load pages into mData and post codes to
 * mHandler, which builds or extends the adapter on the main thread and shows or hides the footer.
 * mData, page and isLoading are shared between those threads and the UI. getJsonString flattens
 * the feed's sections into rows, stores them in two tables, and list_fromDB reads them back a page
 * at a time. A row click either passes the item to a Loading_newurl_mingsheng callback or opens
 * News_ArticleActivity.
 */
package com.bririrex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.palmtrends.ad.AdAdapter;
import com.palmtrends.ad.ClientShowAd;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.ClientInfo;
import com.palmtrends.dao.DataSource;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.DataTransport;
import com.palmtrends.entity.Listitem;
import com.bririrex.R;
import com.bririrex.ui.News_ArticleActivity;
import com.bririrex.view.PinnedHeaderListView;
import com.bririrex.view.PinnedHeaderSectionIndexer;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers the direct call to this fragment's own onLayout(ViewGroup) from
 * onCreateView, which lint's WrongCall check reports as a call to a layout callback.
 */
@SuppressLint("WrongCall")
public class MingshengHeaderFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "MingshengHeaderFragment";
	private Context mContext;

	private View mLoadingLayout;

	/**
	 * Stays null until the first page arrives; it lives on the fragment, so a recreated view
	 * reuses it in onActivityCreated instead of reloading.
	 */
	public CommonPinnedHeaderAdapter mAdapter;
	/**
	 * Zero-based page index; the feed offset is page * count, so page 2 asks for rows 30 to 44.
	 */
	private int page = 0;
	/**
	 * Written by worker threads and read by updateData on the main thread after a message says it
	 * is ready.
	 */
	private Data mData;

	private String m_type;
	private PinnedHeaderListView mListView;
	private Drawable mPinnedHeaderBackground;
	private int mPinnedHeaderTextColor;
	public String type;
	/**
	 * Page size; a loaded page with at least this many rows shows the "more" footer.
	 */
	private static final int count = 15;
	private View mFooter;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterText;
	/**
	 * Blocks a second footer click while a page is loading; GetDataTask also sets it during a
	 * refresh.
	 */
	private boolean isLoading = false;
	/**
	 * now_id and where belong to this instance, as newInstance gives them.
	 */
	public int now_id = -1;
	/**
	 * "article" turns on row highlighting and sends clicks to the callback; other values open
	 * News_ArticleActivity.
	 */
	public String where = "on";

	// 广告的类型

	public ClientShowAd cad;
	/**
	 * adType and adkeyword are passed to showAdFIXED together with the adapter.
	 */
	public int adType = 1;
	public int adPos = 1;
	public String adkeyword = "";

	/**
	 * list_Fromnet appends the column type as the id, then offset and count.
	 */
	public static String urls_kanwu = "http://cms.news.example/api_v2.php?action=cover&id=";

	/**
	 * Only type goes into the arguments; now_id and where are plain fields and keep their defaults
	 * if the system rebuilds the fragment.
	 */
	public static MingshengHeaderFragment newInstance(String type, int now_idd, String wheree) {
		MingshengHeaderFragment mFragment = new MingshengHeaderFragment();
		mFragment.type = type;
		mFragment.m_type = type;
		mFragment.now_id = now_idd;
		mFragment.where = wheree;
		// type is what a fragment the system recreates loads again.
		Bundle args = new Bundle();
		args.putString("type", type);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// type and m_type are read back from the arguments, so a fragment built without
		// newInstance has no arguments to read here.
		m_type = type = getArguments().getString("type");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows so the highlight follows any change to now_id made while paused.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.common_list, container, false);
		mLoadingLayout = root.findViewById(R.id.loading_layout);

		// Inflated here but attached only by addFooter once a full page has loaded.
		mFooter = inflater.inflate(R.layout.footer, null);
		mFooter.setOnClickListener(mListener);
		mFooterProgressBar = (ProgressBar) mFooter.findViewById(R.id.footer_pb);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterText = (TextView) mFooter.findViewById(R.id.footer_text);
		root.setBackgroundColor(Color.WHITE);
		// The background is applied to the pinned header in configurePinnedHeader.
		mPinnedHeaderBackground = getResources().getDrawable(R.drawable.category_update_time_bg);
		mPinnedHeaderTextColor = getResources().getColor(R.color.blue);
		onLayout(root);
		return root;
	}

	public void onLayout(ViewGroup root) {
		mListView = (PinnedHeaderListView) root.findViewById(android.R.id.list);
		mListView.setTag("" + type);
		// Pull-to-refresh reloads page 0 from the network through GetDataTask.
		mListView.setOnRefreshListener(new PinnedHeaderListView.OnRefreshListener() {

			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A view rebuilt over an existing adapter is wired up again with the rows already held,
		// skipping initData.
		if (mAdapter != null) {
			mLoadingLayout.setVisibility(View.GONE);
			if (cad == null)
				cad = new ClientShowAd();
			// 广告控制类
			cad.showAdFIXED((Activity) mContext, adType, mAdapter, adkeyword);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			mListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.list_item_header, mListView, false));
			mListView.setOnScrollListener(mAdapter);
			mListView.setDividerHeight(0);
		} else {
			initData(type);
		}
	}

	/**
	 * A full page suggests more rows exist: 15 rows send 6 and add the footer, 9 rows send 5 and
	 * remove it.
	 */
	private void updateData() {
		initAdapter();
		if (mData.list.size() >= count) {
			mHandler.sendEmptyMessage(6);
		} else {
			mHandler.sendEmptyMessage(5);
		}
	}

	private void initAdapter() {
		if (mAdapter == null) {
			// The adapter keeps mData.list itself, so later appends and the ad row change that
			// same list.
			mAdapter = new CommonPinnedHeaderAdapter((ArrayList<Listitem>) mData.list,where);
			if (cad == null)
				cad = new ClientShowAd();
			// 广告控制类
			cad.showAdFIXED((Activity) mContext, adType, mAdapter, adkeyword);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			mListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.list_item_header, mListView, false));
			mListView.setOnScrollListener(mAdapter);
			mListView.setDividerHeight(0);
			// now_id is one more than the adapter row it means: now_id 4 selects row 3, the same
			// row getView highlights.
			if (now_id >= 0)
				mListView.setSelection(now_id - 1);
		} else {
			// Later pages are appended, and the notify rebuilds the section index over the longer
			// list.
			mAdapter.addListData((ArrayList<Listitem>) mData.list);
			mAdapter.notifyDataSetChanged();
		}

	}

	public void initData(final String action1) {
		page = 0;
		new Thread() {
			@Override
			public void run() {
				try {
					// Cached rows are shown first (message 1); when the network page arrives,
					// message 1 with arg1 1 clears mAdapter so it is rebuilt from the fresh rows
					// instead of appending to the cached ones.
					mData = list_fromDB(type, page, count);
					if (mData != null && mData.list.size() > 0)
						mHandler.sendEmptyMessage(1);
					// isfirstload true makes getJsonString clear this type's cached head and rows
					// before storing the new ones.
					mData = list_Fromnet(Urls.list_url, type, page, count, true, type);

					if (mData != null && mData.list.size() > 0) {
						// A cached-row message not yet handled is dropped so the list is not built
						// twice.
						mHandler.removeMessages(1);
						mHandler.sendMessage(mHandler.obtainMessage(1, 1, 0));
					} else {
						// An empty network page reports no data, even when cached rows are already
						// on screen.
						mHandler.sendEmptyMessage(10004);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// JSON errors are reported as no data, any other failure as a network error.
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
	 * Runs UI updates for the worker threads: 1 shows mData (arg1 1 rebuilds the adapter), 4
	 * network error, 6 and 5 add or remove the footer, 2 and 10004 no data, DOWNLOAD_OK sets a
	 * loaded image.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int action = msg.what;
			switch (action) {
			case 1:
				mLoadingLayout.setVisibility(View.GONE);
				if (msg.arg1 == 1)
					mAdapter = null;
				updateData();
				break;
			case 4:
				mLoadingLayout.setVisibility(View.GONE);
				Utils.showToast(R.string.network_error);
				break;
			case 6:
				addFooter();
				break;
			case 5:
				removeFooter();
				break;
			case 2:
			case 10004:
				mLoadingLayout.setVisibility(View.GONE);
				Utils.showToast(R.string.no_data);
				break;
			case ImageLoadUtils.DOWNLOAD_OK:
				final DataTransport dt = (DataTransport) msg.obj;
				// Image views carry their URL as tag; a row scrolled out of view yields null and
				// the bitmap is skipped.
				View view = mListView.findViewWithTag(dt.url);
				if (view != null) {
					((ImageView) view).setImageDrawable(dt.bit);
					view.setVisibility(View.VISIBLE);
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	private View.OnClickListener mListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (!isLoading) {
				mFooterText.setText(getActivity().getResources().getString(R.string.loading));
				mFooterProgressBar.setVisibility(View.VISIBLE);
				isLoading = true;
				moreData();
			}
		}
	};

	/**
	 * page 0 is already on screen, so the first "more" click fetches page 1 (offset 15); after a
	 * page loads, page becomes 2.
	 */
	private void moreData() {
		if (page == 0)
			page++;
		new Thread() {
			@Override
			public void run() {

				try {
					// The cache is tried first, and a full page read from it is used without any
					// network call.
					mData = list_fromDB(type, page, count);
					// When the cache holds less than a full page, the network page is fetched and
					// takes the place of the cached rows.
					if (mData == null || mData.list.size() < count) {
						// 数据库中数据不足一页，从网络获取
						if (mData != null) {
							// The partial cached rows for this type are deleted so the network
							// rows that getJsonString stores do not sit beside them twice.
							for (Object o : mData.list)
								DataSource.delete("listitemarticle", "cid=? and nid=?", new String[] { type, ((Listitem) o).nid });
						}
						mData = list_Fromnet(Urls.list_url, type, page, count, false, type);

					}

					// page advances only when rows arrived, so an empty result lets the next click
					// retry the same offset.
					if (mData != null && mData.list != null && mData.list.size() > 0) {
						mHandler.sendEmptyMessage(1);
						page++;
					}
					// The flag is cleared on the worker thread, while the footer views are reset
					// on the main thread through the handler.
					isLoading = false;
					mHandler.post(new Runnable() {
						public void run() {
							mFooterProgressBar.setVisibility(View.GONE);
							mFooterText.setText(getActivity().getResources().getString(R.string.loading_n));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					isLoading = false;
					mHandler.post(new Runnable() {
						public void run() {
							mFooterProgressBar.setVisibility(View.GONE);
							mFooterText.setText(getActivity().getResources().getString(R.string.loading_n));
						}
					});
					if (e instanceof JSONException) {
						mHandler.sendEmptyMessage(2);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				}

			}
		}.start();
	}

	/**
	 * The count check keeps a second footer from being added when several full pages arrive.
	 */
	private void addFooter() {
		if (mListView != null && mFooter != null) {
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mFooter);
			}
		}
	}

	private void removeFooter() {
		if (mListView != null && mFooter != null) {
			if (mListView.getFooterViewsCount() > 0) {
				mListView.removeFooterView(mFooter);
			}
		}
	}

	/**
	 * Refresh goes straight to the network for page 0 and, on rows, rebuilds the adapter through
	 * message 1 with arg1 1.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		protected String[] doInBackground(Void... params) {
			page = 0;
			isLoading = true;
			try {
				mData = list_Fromnet(Urls.list_url, type, page, count, true, type);
				if (mData != null && mData.list.size() > 0) {
					mHandler.sendMessage(mHandler.obtainMessage(1, 1, 0));
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof JSONException) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(4);
				}
			}
			return new String[0];
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the main thread after the load and ends the list's refresh state for this
			// type.
			mListView.onRefreshComplete(type);
			isLoading = false;
			super.onPostExecute(result);
		}
	}

	/**
	 * 从网络获取列表，只有一个请求
	 * 
	 * @param listUrl
	 * @param oldtype
	 * @param page
	 * @param count
	 * @param isfirstload
	 * @param part_type
	 * @return
	 * @throws Exception
	 */
	public static Data list_Fromnet(String listUrl, String oldtype, int page, int count, boolean isfirstload, String part_type) throws Exception {
			// Builds the request from urls_kanwu with oldtype as the id; page 1 with count 15
			// gives offset 15.
			return getJsonString(urls_kanwu + oldtype + "&offset=" + page * count + "&count=" + count, oldtype, isfirstload);
	}

	/**
	 * 从数据库获取列表
	 * 
	 * @param oldtype
	 * @param page
	 * @param length
	 * @return
	 * @throws Exception
	 */
	public static Data list_fromDB(String oldtype, int page, int length) throws Exception {
		// Returns the stored head as data.obj and one page of rows for the column, or null when
		// that page has no rows, which callers treat as nothing cached.
		DBHelper db = DBHelper.getDBHelper();
		Listitem head = (Listitem) db.select_Obj_1("listitemhead", Listitem.class, "cid='" + oldtype + "'");
		ArrayList<Listitem> al = db.select("listitemarticle", Listitem.class, "cid='" + oldtype + "'", page, length);
		Data data = null;
		if (al.size() != 0) {
			data = new Data();
			data.list = al;
			data.obj = head;
		}

		return data;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Expects an object with a "list" of sections, each having a "name" and its own "list" of
	 * items, plus an optional "head"; it stores and returns the flattened rows.
	 */
	public static Data getJsonString(String url, String cid, boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = getInfo(url);
		JSONObject obj = new JSONObject(strs);// 获取json
		JSONArray json = obj.getJSONArray("list");// 获取jsonarry
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		int count = json.length();// 获取json长度
		// Old cache is cleared only when the response has at least one section, so an empty reply
		// keeps what was stored.
		if (isfirstload && count > 0) {// 如果是第一次加载就从数据库删除
			DataSource.delete("listitemhead", "cid=?", new String[] { cid });//删除所有的分栏
			DataSource.delete("listitemarticle", "cid=?", new String[] { cid });
		}
		// A missing or bad head is caught and the rows are still parsed; d.obj then stays null.
		try {
			JSONObject head = obj.getJSONObject("head");
			Listitem head1 = new Listitem();
			head1.cid = cid;
			head1.nid = head.getString("id");
			// Single quotes in titles are replaced with a typographic quote before the row is
			// stored.
			head1.title = head.getString("title").replaceAll("'", "‘");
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

		// Each item becomes one row whose other field holds its section name: sections A with two
		// items and B with one give three rows tagged A, A, B.
		for (int i = 0; i < count; i++) {//第一层json
			JSONObject obj1 = json.getJSONObject(i);
			JSONArray jso2 = obj1.getJSONArray("list");
			int z =jso2.length();
			for(int x = 0;x<z;x++){
				JSONObject obj2 = jso2.getJSONObject(x);
				Listitem o = new Listitem();
				o.cid = cid;
				o.nid = obj2.getString("id");
				o.title = obj2.getString("title").replaceAll("'", "‘");
				o.other = obj1.getString("name");
				// des and adddate are optional; a failure here leaves them unset without dropping
				// the row.
				try {
					if (obj2.has("des"))
						o.des = obj2.getString("des").replaceAll("'", "‘");
					if (obj2.has("adddate"))
						o.u_date = obj2.getString("adddate");
				} catch (Exception e) {

				}
				o.getMark();
				al.add(o);
			}
			
		}
		d.list = al;
		// 保存到数据库
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}

	/**
	 * 网络获取之用 json
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String getInfo(String url) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		return ClientInfo.getinfo(url, param);
	}


	public static class ViewHolder {
		TextView mTitle;
		ImageView mThum;
		TextView mDesc;
		ImageView dangqian_img;
	}

	/**
	 * Builds a section index over the rows, redraws the pinned header on scroll, and takes an ad
	 * view that ClientShowAd places at the top.
	 */
	public class CommonPinnedHeaderAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter, AdAdapter {

		PinnedHeaderSectionIndexer mIndexer;
		public ArrayList<Listitem> listItems;
		View adview;
		String mWhere = "no";
		public CommonPinnedHeaderAdapter(ArrayList<Listitem> objects,String where) {
			super();
			mIndexer = new PinnedHeaderSectionIndexer(objects);
			this.listItems = objects;
			mWhere = where;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// The index is rebuilt on every change so sections follow appended rows and the ad
			// row.
			mIndexer = new PinnedHeaderSectionIndexer(listItems);
		}

		public void addListData(ArrayList<Listitem> items) {
			listItems.addAll(items);
		}

		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int position) {
			return listItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		boolean hasAdview = false;

		public View getView(int position, View convertView, ViewGroup parent) {
			// The ad row returns the ad view itself instead of an inflated row.
			if (listItems.get(position) != null && adview != null && "true".equals(listItems.get(position).isad))
				return adview;
			Listitem item = listItems.get(position);
			// A recycled view that is a FrameLayout is not reused as a row; a new row layout is
			// inflated.
			if (convertView == null || convertView instanceof FrameLayout) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.common_listitem_mingsheng, null);
				ViewHolder mHolder = new ViewHolder();
				mHolder.mTitle = (TextView) convertView.findViewById(R.id.news_item_title);
				mHolder.dangqian_img = (ImageView) convertView.findViewById(R.id.listitem_dangqian_img);
				convertView.setTag(mHolder);
			}
			ViewHolder mHolder = (ViewHolder) convertView.getTag();
			// The current article is marked red only in article mode, on the row now_id - 1.
			if (now_id - 1 == position&&mWhere.equals("article")) {
				mHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.red));
				mHolder.dangqian_img.setVisibility(View.VISIBLE);
			} else {
				mHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.black));
				mHolder.dangqian_img.setVisibility(View.GONE);
			}
			bindSectionHeader(convertView, position);
			mHolder.mTitle.setText(item.title);
			return convertView;
		}

		/**
		 * The first row of a section shows the header text, and the last row of a section hides
		 * its divider: with sections starting at 0 and 3, row 0 gets the header and row 2 has no
		 * divider.
		 */
		private void bindSectionHeader(View itemView, int position) {
			TextView headerView = (TextView) itemView.findViewById(R.id.header_text);
			View dividerView = itemView.findViewById(R.id.list_divider);
			final int section = getSectionForPosition(position);
			if (getPositionForSection(section) == position) {
				String title = (String) mIndexer.getSections()[section];
				headerView.setText(title);
				headerView.setVisibility(View.VISIBLE);
				dividerView.setVisibility(View.GONE);
			} else {
				headerView.setVisibility(View.GONE);
				dividerView.setVisibility(View.VISIBLE);
			}
			if (getPositionForSection(section + 1) - 1 == position) {
				dividerView.setVisibility(View.GONE);
			} else {
				dividerView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 当前view是否需要固定
		 */
		public int getPinnedHeaderState(int position) {

			// With an ad present, the first two list positions show no pinned header.
			if (hasAdview && (position == 1 || position == 0)) {
				return 0; // 不显示
			}

			// The list position is shifted down by one before lookup; position 0 stays 0.
			if (position > 0)
				position = position - 1;
			if (mIndexer == null || getCount() == 0) {
				return 0; // 不显示
			}
			if (position < 0) {
				return 0; // 不显示
			}
			int section = getSectionForPosition(position);
			int nextSectionPosition = getPositionForSection(section + 1);

			// On the last row of a section, state 2 lets the next section's header push the pinned
			// one up.
			if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
				return 2; // 被下一个分组顶上去
			}
			return 1; // 显示
		}

		/**
		 * 配置固定view的
		 */
		public void configurePinnedHeader(View v, int position, int alpha) {

			TextView header = (TextView) v;
			// Uses the same one-row shift as getPinnedHeaderState so header and text match.
			final int pos = position > 0 ? position - 1 : position;
			int section = getSectionForPosition(pos);
			String title = (String) getSections()[section];
			header.setText(title);
			if (alpha == 255) {
				header.setBackgroundDrawable(mPinnedHeaderBackground);
			} else {
				header.setBackgroundDrawable(mPinnedHeaderBackground);
			}
		}

		/**
		 * Each scroll re-evaluates the pinned header against the first visible position.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * -1 stands for no section when no index exists.
		 */
		public int getPositionForSection(int section) {
			return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
		}

		public int getSectionForPosition(int position) {
			return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
		}

		public Object[] getSections() {
			// Without an index, a single blank section keeps callers from indexing an empty array.
			return mIndexer == null ? new String[] { " " } : mIndexer.getSections();
		}

		public void setHasAd(boolean hasAd) {
			this.hasAdview = hasAd;
		}

		/**
		 * The placeholder row at index 0 carries a sentinel u_date, so a second call finds it and
		 * adds no further row.
		 */
		public void setAdview(View adview) {
			if (listItems != null && listItems.size() != 0 && listItems.get(0) instanceof Listitem && !"445555".equals(listItems.get(0).u_date)) {
				if (listItems != null && listItems.get(0) != null) {
					Listitem li = new Listitem();
					li.isad = "true";
					li.u_date = "445555";
					listItems.add(0, li);
				}
				this.adview = adview;
				hasAdview = true;
				notifyDataSetChanged();
			}

		}

		/**
		 * Clears the ad flags and view, then rebuilds the index through notifyDataSetChanged.
		 */
		public void remove() {
			Listitem li = new Listitem();
			li.isad = "true";
			li.u_date = "445555";
			listItems.remove(li);
			hasAdview = false;
			adview = null;
			notifyDataSetChanged();
		}
	}

	/**
	 * The adapter's rows are published to ShareApplication.items; indexes passed on subtract the
	 * list's header views, while now_id keeps the raw position.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Listitem item = (Listitem) parent.getItemAtPosition(position);
		ShareApplication.items = mAdapter.listItems;
		Intent i = new Intent();
		if (item != null) {
			if (where.equals("article")) {
				// In article mode Loading_newurl must already be set through setLoading_newurl.
				Loading_newurl.deal(item,position-mListView.getHeaderViewsCount());
				now_id = position;
				if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
				}
			} else {
				i.putExtra("current_index", position-mListView.getHeaderViewsCount());
				i.putExtra("type", type);
				i.setClass(mContext, News_ArticleActivity.class);
				i.putExtra("item", item);
				i.putExtra("kanwu_id", type);
				i.putExtra("now_id", position);
				i.putExtra("which", "mingsheng");
				mContext.startActivity(i);
			}
		}
		

	}

	/**
	 * where is set to "no" before destruction, which turns off article-mode clicks and
	 * highlighting.
	 */
	@Override
	public void onDestroy() {
		where = "no";
		super.onDestroy();
	}


	/**
	 * Receives the clicked item and its index among the adapter rows.
	 */
	public interface Loading_newurl_mingsheng {
		public void deal(Listitem item,int id);
	}

	public Loading_newurl_mingsheng Loading_newurl = null;

	public void setLoading_newurl(Loading_newurl_mingsheng load_newurl) {
		Loading_newurl = load_newurl;
	}

}
