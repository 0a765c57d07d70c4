/*
 * Shows one type's back issues as a paged list grouped into sections, fetched from a JSON endpoint
 * and cached in a local database. initData runs on a worker thread: it posts any cached first
 * page, then replaces it with the network result. Later pages come from moreData when the footer
 * is clicked, and pull-to-refresh runs GetDataTask. Worker threads write the shared mData and page
 * fields and post codes to mHandler, which builds or extends CommonPinnedHeaderAdapter on the UI
 * thread. Item clicks build an Intent and pass it to the Wq_back callback, which must be set
 * through setWq_back before any click.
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
import android.view.Gravity;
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
import com.bririrex.ui.LWshouYeCommentsActivity;
import com.bririrex.view.PinnedHeaderListView;
import com.bririrex.view.PinnedHeaderSectionIndexer;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WangqiFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "WangqiFragment";
	/**
	 * Page size for every request, so page n asks for offset n * 15. A batch of at least 15 rows
	 * keeps the load-more footer; a smaller batch hides it.
	 */
	private static final int count = 15;
	/**
	 * Index of the next page to fetch, shared by the worker threads and GetDataTask, which reset
	 * it to 0.
	 */
	private int page = 0;
	/**
	 * Static, so all instances share it; getJsonString reads it to pick the year label, and
	 * onItemClick sends it as the "name" extra.
	 */
	public static String which;
	/**
	 * Set by getJsonString from the response's top-level "icon"; message 1 loads it into headImg
	 * only when it is longer than five characters.
	 */
	public static String head_icon = "";
	private Context mContext;
	private PinnedHeaderListView mListView;
	private View mLoadingLayout;
	private CommonPinnedHeaderAdapter mAdapter;
	private Data mData;
	private View mFooter;
	private String type;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterText;
	/**
	 * Lets only one footer-triggered moreData run at a time; cleared by the moreData worker and by
	 * GetDataTask.onPostExecute.
	 */
	private boolean isLoading = false;
	private Drawable mPinnedHeaderBackground;
	private int mPinnedHeaderTextColor;
	/**
	 * Created lazily and given the adapter, which it drives through the AdAdapter methods
	 * setAdview, setHasAd and remove.
	 */
	public ClientShowAd cad;
	public int adType = 1;
	public int adPos = 1;
	public String adkeyword = "";
	/**
	 * list_Fromnet appends the type, then "&offset=" and "&count=" to this base.
	 */
	public static String urls_kanwu = "http://cms.example/api_v2.php?action=wangqi&sa=";
	/**
	 * Looked up in the host activity's view by R.id.title_img, not in this fragment's own layout.
	 */
	public ImageView headImg;

	public WangqiFragment() {
	}

	/**
	 * The type is also written to the static which, so the fragment created last decides the
	 * labels and the name passed on item click. The arguments keep type for a fragment the system
	 * recreates.
	 */
	public static WangqiFragment newInstance(String type) {
		final WangqiFragment mFragment = new WangqiFragment();
		mFragment.type = type;
		which = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		mFragment.setArguments(args);
		return mFragment;
	}

	/**
	 * mContext holds the activity and is later cast back to Activity for the ad call.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		type = getArguments().getString("type");
	}

	/**
	 * Codes: 1 shows loaded data, 2 and 10004 mean no data, 4 a request error, 5 hides the footer,
	 * DOWNLOAD_OK delivers an image. Code 6, sent by updateData after a full page, falls to
	 * default and leaves the footer as it is.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 初始化界面
				mLoadingLayout.setVisibility(View.GONE);
				// arg1 1: a first page, which replaces the adapter
				if (msg.arg1 == 1)
					mAdapter = null;
				// Urls.main is prefixed because the icon value is joined to it to form the image
				// address.
				if (!head_icon.equals("") && head_icon.length() > 5) {
					ShareApplication.mImageWorker.loadImage(Urls.main
							+ head_icon, headImg);
				}
				updateData();
				break;
			case 2:
			case 10004:// 没有数据
				mLoadingLayout.setVisibility(View.GONE);
				Utils.showToast(R.string.no_data);
				break;
			case 4:// 请求出错
				mLoadingLayout.setVisibility(View.GONE);
				Utils.showToast(R.string.network_error);
				break;
			case 5:// 没有更多数据 隐藏 加载按纽
				removeFooter();
				break;
			// The image is matched to its ImageView by a tag equal to its URL. If no view carries
			// that tag any more, for example because the row was recycled, the image is dropped.
			case ImageLoadUtils.DOWNLOAD_OK:
				DataTransport dt = (DataTransport) msg.obj;
				View view = mListView.findViewWithTag(dt.url);

				if (view != null) {
					((ImageView) view).setImageDrawable(dt.bit);
					view.setVisibility(View.VISIBLE);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Redraws existing rows on return without fetching anything.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * WrongCall is suppressed because this method calls its own onLayout, a name lint checks as a
	 * View callback.
	 */
	@SuppressLint("WrongCall")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.common_list,
				container, false);
		mLoadingLayout = root.findViewById(R.id.loading_layout);
		// The footer is inflated detached; it joins the list only through addFooter.
		mFooter = inflater.inflate(R.layout.footer, null);
		mFooter.setOnClickListener(mListener);
		mFooterProgressBar = (ProgressBar) mFooter.findViewById(R.id.footer_pb);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterText = (TextView) mFooter.findViewById(R.id.footer_text);
		root.setBackgroundColor(Color.WHITE);
		mPinnedHeaderBackground = getResources().getDrawable(
				R.drawable.category_update_time_bg);
		mPinnedHeaderTextColor = getResources().getColor(R.color.blue);
		onLayout(root);
		headImg = (ImageView) getActivity().findViewById(R.id.title_img);
		return root;
	}
	
	public	void	onLayout(ViewGroup root)
	{
		// The refresh listener starts a network-only reload of page 0.
		mListView = (PinnedHeaderListView) root.findViewById(android.R.id.list);
		mListView.setTag("" + type);
		mListView
		.setOnRefreshListener(new PinnedHeaderListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
	
	}

	/**
	 * When mAdapter survived, for example when the view is recreated for the same fragment
	 * instance, the new list view is wired to the existing adapter instead of reloading. The
	 * footer returns only if the last batch was full. This path inflates list_item_header_wangqi
	 * for the pinned header, while initAdapter inflates list_item_header.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mAdapter != null) {
			if (mData != null && mData.list.size() >= count) {
				addFooter();
			} else {
				removeFooter();
			}
			mLoadingLayout.setVisibility(View.GONE);
			if (cad == null) {
				cad = new ClientShowAd();
			}
			cad.showAdFIXED((Activity) mContext, adType, mAdapter, adkeyword);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			mListView.setPinnedHeaderView(LayoutInflater.from(mContext)
					.inflate(R.layout.list_item_header_wangqi, mListView, false));
			mListView.setOnScrollListener(mAdapter);
			mListView.setDividerHeight(0);
		} else {
			initData(type);
		}

	}

	// 更新数据
	private void updateData() {
		// Runs on the UI thread from message 1. For example, 15 rows send code 6 and keep the
		// footer, while 9 rows send code 5 and remove it.
		initAdapter();
		if (mData.list.size() >= count) {
			mHandler.sendEmptyMessage(6);
		} else {
			mHandler.sendEmptyMessage(5);
		}
	}

	// 初始化适配器
	private void initAdapter() {
		// The adapter takes mData.list itself as its backing list, so it shares that ArrayList
		// rather than a copy. Both list_fromDB and getJsonString build an ArrayList, which the
		// cast relies on.
		if (mAdapter == null) {
			mAdapter = new CommonPinnedHeaderAdapter(
					(ArrayList<Listitem>) mData.list);
			addFooter();
			if (cad == null) {
				cad = new ClientShowAd();
			}
			cad.showAdFIXED((Activity) mContext, adType, mAdapter, adkeyword);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			mListView
					.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(
							R.layout.list_item_header, mListView, false));
			mListView.setOnScrollListener(mAdapter);
			mListView.setDividerHeight(0);
		} else {
			// The adapter's notifyDataSetChanged also rebuilds the section indexer, so appended
			// rows get their section headers.
			mAdapter.addListData((ArrayList<Listitem>) mData.list);
			mAdapter.notifyDataSetChanged();
		}
	}

	// 数据初始化
	private void initData(String action) {
		// Always starts from page 0 and reads the type field.
		page = 0;
		new Thread() {
			public void run() {
				try {
					// Posting cached rows first keeps the list filled while the network request
					// runs; if that request then throws, the cached rows stay and only a toast
					// appears.
					mData = list_fromDB(type, page, count);
					if (mData != null && mData.list.size() > 0) {
						mHandler.sendEmptyMessage(1);
					}
					mData = list_Fromnet(Urls.list_url, type, page, count,
							true, type);
					if (mData != null && mData.list.size() > 0) {
						// arg1 1 drops the adapter, so message 1 builds a new adapter from the
						// network list. Otherwise the network rows would be appended to the cached
						// rows shown a moment earlier.
						mHandler.removeMessages(1);
						mHandler.sendMessage(mHandler.obtainMessage(1, 1, 0));
					} else {
						// The network gave no rows; any cached rows already shown stay in place.
						mHandler.sendEmptyMessage(10004);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A JSONException is reported as no data; any other failure, such as a network
					// error, as a request error.
					if (e instanceof JSONException) {
						mHandler.sendEmptyMessage(10004);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				}
			}
		}.start();
	}

	// 加载更多
	private void moreData() {
		// initData and refresh leave page at 0 after showing the first page, so the first footer
		// click loads page 1, which is offset 15. Each successful batch then advances page, so the
		// next click asks for offset 30.
		if(page==0)
		{
			page++;
		}
		new Thread() {
			public void run() {
				try {
					mData = list_fromDB(type, page, count);
					// If the cache has fewer than count rows, the network is asked for the same
					// page, and its rows take the place of the cached ones.
					if (mData == null || mData.list.size() < count) {
						if (mData != null)
							for (Object o : mData.list)
								DataSource.delete("listitemarticle", "cid=? and nid=?",
										new String[] { type, ((Listitem) o).nid });
						// isfirstload false means getJsonString inserts these rows without first
						// clearing the type's cache.
						mData = list_Fromnet(Urls.list_url, type, page, count,
								false, type);
					}
					if (mData != null && mData.list != null
							&& mData.list.size() > 0) {
						// Sent without arg1, so the handler appends mData.list to the current
						// adapter.
						mHandler.sendEmptyMessage(1);
						page++;
					}
					// The footer text goes back to its idle string on both the success and the
					// failure path.
					isLoading = false;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mFooterProgressBar.setVisibility(View.GONE);
							mFooterText
									.setText(getActivity().getResources()
											.getString(R.string.loading_n));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					isLoading = false;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mFooterProgressBar.setVisibility(View.GONE);
							mFooterText.setText(getActivity().getResources()
									.getString(R.string.loading_n));
						}
					});

					if (e instanceof JSONException) {
						// Here a JSONException gives code 2, the same no-data toast as 10004.
						mHandler.sendEmptyMessage(2);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				}
			}
		}.start();
	}

	/**
	 * The footer count check stops the one footer view from being added twice.
	 */
	private void addFooter() {
		if (mListView != null && mFooter != null) {
			if (mListView.getFooterViewsCount() == 0)
				mListView.addFooterView(mFooter);
		}
	}

	// 移除尾部
	private void removeFooter() {
		if (mListView != null && mFooter != null) {
			if (mListView.getFooterViewsCount() > 0) {
				mListView.removeFooterView(mFooter);
			}
		}
	}
	
	// 下拉刷新任务
		private class GetDataTask extends AsyncTask<Void, Void, String[]> {
			@Override
			protected String[] doInBackground(Void... params) {
				page = 0;
				isLoading = true;
				try {
					mData = list_Fromnet(Urls.list_url, type, page, count, true,
							type);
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
				// Runs on the UI thread after doInBackground, including after a failed request.
				mListView.onRefreshComplete(type);
				isLoading = false;
				super.onPostExecute(result);
			}
		}

		/**
		 * For example, type t, page 2 and length 15 request urls_kanwu + "t&offset=30&count=15".
		 */
		public static Data list_Fromnet(String listUrl, String oldtype,int page,
				int length, boolean isfirstload, String part_type)
				throws Exception {
			System.out.println("修改:" + urls_kanwu
					+ oldtype + "&offset=" + page * length + "&count=" + length);
			return WangqiFragment.getJsonString(urls_kanwu+oldtype+ "&offset=" + (page
					* length) + "&count=" + length, oldtype, isfirstload);
		}

		/**
		 * Returns null rather than an empty Data when the cache has no rows for the type, which is
		 * what callers check. The cached head row, if any, goes into obj.
		 */
		public static Data list_fromDB(String oldtype, int page, int length)
				throws Exception {
			DBHelper db = DBHelper.getDBHelper();
			Listitem head = (Listitem) db.select_Obj_1("listitemhead",
					Listitem.class, "cid='" + oldtype + "'");
			ArrayList<Listitem> al = db.select("listitemarticle",
					Listitem.class, "cid='" + oldtype + "'", page, length);
			Data d = null;
			if (al.size() != 0) {
				d = new Data();
				d.list = al;
				d.obj = head;
			}
			return d;
		}

		@Override
		public void onDetach() {
			super.onDetach();
		}

		/**
		 * The response holds a "list" of groups, each with a "cbnf" value and its own "list" of
		 * entries. The head object is parsed in its own try, so a missing "head" leaves obj null
		 * without stopping the entries.
		 */
		public static Data getJsonString(String url, String cid,
				boolean isfirstload) throws Exception {
			DBHelper db = DBHelper.getDBHelper();
			String strs = getInfo(url);
			System.out.println("请求返回:" + strs);
			JSONObject root = new JSONObject(strs);
			if (root.has("icon")) {
				head_icon = root.getString("icon");
			}
			JSONArray list = root.getJSONArray("list");
			Data d = new Data();
			Listitem item;
			ArrayList<Listitem> al = new ArrayList<Listitem>();
			// This local count is the number of groups and hides the static page size of the same
			// name.
			int count = list.length();
			// 删除原有数据
			if (isfirstload && count > 0) {
				DataSource.delete("listitemhead", "cid=?", new String[] { cid });
				DataSource.delete("listitemarticle", "cid=?",
						new String[] { cid });
			}
			try {
				JSONObject head = root.getJSONObject("head");
				Listitem ii = new Listitem();
				ii.cid = cid;
				ii.nid = head.getString("id");
				ii.title = head.getString("title").replaceAll("'", "‘");
				try {
				ii.icon = head.getString("icon");
				} catch (Exception e) {
					
				}
				ii.getMark();
				ii.ishead = "true";
				d.obj = ii;
				db.insertObject(ii, "listitemhead");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failure anywhere in a group stops the loop at that group, keeping the rows parsed
			// before it.
			for (int i = 0; i < count; i++) {
				try {
					JSONObject group = list.getJSONObject(i);
					JSONArray groupList = group.getJSONArray("list");
					int conts = groupList.length();
					for (int z = 0; z < conts; z++) {
						JSONObject entry = groupList.getJSONObject(z);
						item = new Listitem();
						item.cid = cid;
						item.nid = entry.getString("id"); // id
						item.u_date = entry.getString("cbrq");
						item.title = entry.getString("title").replaceAll("'",
								"‘");
						// Any type other than the two named values gets the third label.
						if (which.equals("liaowang")) {
							item.other = group.getString("cbnf") + "年《瞭望》";
						} else if (which.equals("mingsheng")) {
							item.other = group.getString("cbnf") + "年《瞭望E周刊·聚焦》";
						} else {
							item.other = group.getString("cbnf") + "年《瞭望E周刊·图讯》";
						}

						// icon has no has() check, so an entry without it throws into the group's
						// catch and ends parsing.
						item.icon = entry.getString("icon");
						try {
							if (entry.has("qs")) {
								// qs is stored in isad, which the adapter shows as the row
								// description.
								item.isad = entry.getString("qs").replaceAll(
										"'", "‘");
							}
							if (entry.has("zdqs")) {
								item.des = entry.getString("zdqs");
							}
						} catch (Exception e) {
						}
						item.getMark();
						al.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			d.list = al;
			System.out.println("消息:" + d.list.size());
			// Rows are inserted on every call, so later pages add to the cache.
			db.insert(al, "listitemarticle", Listitem.class);
			return d;
		}

		public static String getInfo(String url) throws Exception {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The parameter list is empty; the request carries all of its data in the URL.
			return ClientInfo.getinfo(url, param);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer view maps to a null item, so the null check below ignores footer clicks.
			Listitem item = (Listitem) parent.getItemAtPosition(position);
			// The next screen gets the adapter's whole list, and current_index is the clicked
			// row's index in it once list headers are subtracted.
			ShareApplication.items = mAdapter.listItems;
			Intent i = new Intent();
			if (item != null) {
				i.putExtra("current_index", position
						- mListView.getHeaderViewsCount());
				i.putExtra("type", "news");
				i.putExtra("name", which);
				i.setClass(mContext, LWshouYeCommentsActivity.class);
				i.putExtra("item", item);
				wq.wq_back(i);
			}
		}

		/**
		 * Holds a row's child views and is stored as the row's tag, so recycled rows skip the
		 * findViewById lookups.
		 */
		public static class ViewHolder {
			TextView mTitle;// 标题
			TextView mDesc;// 描述
			ImageView mThum;// 缩略图
			TextView mDate;// 日期
		}

		/**
		 * Groups rows into sections through PinnedHeaderSectionIndexer and pins the current
		 * section title. The indexer is rebuilt on every notifyDataSetChanged, so appended rows
		 * and an inserted ad row are always indexed.
		 */
		private class CommonPinnedHeaderAdapter extends BaseAdapter implements
				SectionIndexer, AbsListView.OnScrollListener,
				PinnedHeaderListView.PinnedHeaderAdapter, AdAdapter {
			PinnedHeaderSectionIndexer mIndexer;
			ArrayList<Listitem> listItems;
			View adview;
			
			/**
			 * sdf reads u_date in yyyy-MM-dd form and sdf2 writes the same date with Chinese year,
			 * month and day marks.
			 */
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
			boolean hasAdview = false;

			public CommonPinnedHeaderAdapter(ArrayList<Listitem> objects) {
				mIndexer = new PinnedHeaderSectionIndexer(objects);
				listItems = objects;
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				mIndexer = new PinnedHeaderSectionIndexer(listItems);
			}

			public void addListData(ArrayList<Listitem> items) {
				listItems.addAll(items);
			}

			@Override
			public int getCount() {
				return listItems.size();
			}

			@Override
			public Object getItem(int position) {
				return listItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (listItems.get(position) != null) {
					// The ad row is marked by isad "true" and is drawn with the single adview.
					if (adview != null && "true".equals(listItems.get(position).isad)) {
						return adview;
					}
				}
				Listitem item = listItems.get(position);
				ViewHolder mHolder;
				// A recycled FrameLayout is not taken as a row layout, so a fresh row is inflated.
				if (convertView == null || convertView instanceof FrameLayout) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.common_listitem_wangqi, null);
					mHolder = new ViewHolder();
					mHolder.mTitle = (TextView) convertView
							.findViewById(R.id.news_item_title);
					mHolder.mDesc = (TextView) convertView
							.findViewById(R.id.news_item_des);
					mHolder.mThum = (ImageView) convertView
							.findViewById(R.id.news_item_thum);
					mHolder.mDate = (TextView) convertView
							.findViewById(R.id.news_item_date);
					convertView.setTag(mHolder);
				} else {
					mHolder = (ViewHolder) convertView.getTag();
				}
				bindSectionHeader(convertView, position);
				mHolder.mTitle.setText(item.title);
				
				mHolder.mDesc.setText(item.isad);
				// 修改时间格式
				System.out.println("shiji："+item.u_date);
				// If u_date fails to parse, the date view keeps whatever text a recycled row had.
				try {
					mHolder.mDate.setText(sdf2.format(sdf.parse(item.u_date)));
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return convertView;
			}

			/**
			 * For example, with sections starting at rows 0 and 4, row 0 shows the title and row 3
			 * hides its divider. The second check overwrites the divider set by the first, so a
			 * section's first row still shows a divider unless it is also the last row.
			 */
			private void bindSectionHeader(View itemView, int position) {
				TextView headerView = (TextView) itemView
						.findViewById(R.id.header_text);
				View dividerView = itemView
						.findViewById(R.id.list_divider);
				final int section = getSectionForPosition(position);
				// 如果是本组第一项，显示组标题
				if (getPositionForSection(section) == position) {
					String title = (String) mIndexer.getSections()[section];
					headerView.setText(title);
					headerView.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.GONE);
				} else {
					headerView.setVisibility(View.GONE);
					dividerView.setVisibility(View.VISIBLE);
				}

				// 如果是分割条的上一个条目，要去掉分割条
				if ((getPositionForSection(section + 1) - 1) == position) {
					dividerView.setVisibility(View.GONE);
				} else {
					dividerView.setVisibility(View.VISIBLE);
				}
			}

			// 0: 隐藏, 1: 显示, 2: 被下一组标题顶起
			@Override
			public int getPinnedHeaderState(int position) {
				// With an ad present, the first two positions hide the pinned header.
				if (hasAdview && (position == 1||position == 0)) {
					return 0;
				}
				// Positions are moved back by one before lookup. For example, if the next section
				// starts at 5, position 5 becomes 4, which is 5 - 1, so state 2 pushes the header
				// up.
				if (position > 0) {
					position--;
				}
				if (mIndexer == null || getCount() == 0) {
					return 0;
				}
				if (position < 0) {
					return 0;
				}
				final int section = getSectionForPosition(position);
				final int nextSectionPosition = getPositionForSection(section + 1);
				if (nextSectionPosition != -1
						&& position == nextSectionPosition - 1) {
					return 2;
				}
				return 1;
			}

			@Override
			public void configurePinnedHeader(View v, int position, int alpha) {
				TextView header = (TextView) v;
				header.setGravity(Gravity.CENTER);
				// Uses the same one-position shift as getPinnedHeaderState.
				final int section = getSectionForPosition(position > 0 ? position - 1
						: position);
				final String title = (String) getSections()[section];
				header.setText(title);
				if (alpha == 255)
					header.setBackgroundDrawable(mPinnedHeaderBackground);
				else {
					header.setBackgroundDrawable(mPinnedHeaderBackground);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passing the first visible item lets the list reposition the pinned header on
				// every scroll.
				if (view instanceof PinnedHeaderListView) {
					((PinnedHeaderListView) view)
							.configureHeaderView(firstVisibleItem);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public int getPositionForSection(int section) {
				// -1 with no indexer, which getPinnedHeaderState treats as having no next section.
				return (mIndexer == null) ? -1 : mIndexer
						.getPositionForSection(section);
			}

			@Override
			public int getSectionForPosition(int position) {
				return (mIndexer == null) ? -1 : mIndexer
						.getSectionForPosition(position);
			}

			@Override
			public Object[] getSections() {
				// Without an indexer there is one blank section, so index 0 can still be read.
				return (mIndexer == null) ? new String[] { " " }
						: mIndexer.getSections();
			}

			@Override
			public void setHasAd(boolean flag) {
				hasAdview = flag;
			}
			@Override
			public void setAdview(View v) {
				// An ad row is added only when the list has rows, and only once. The marker u_date
				// on row 0 stops a second insertion when a new ad view arrives.
				if (listItems != null && listItems.size() != 0
						&& listItems.get(0) instanceof Listitem
						&& !"445555".equals(listItems.get(0).u_date)) {
					if (listItems != null && listItems.get(0) != null) {
						Listitem li = new Listitem();
						li.isad = "true";
						li.u_date = "445555";
						listItems.add(0,li);
					}
					this.adview = v;
					hasAdview = true;
					notifyDataSetChanged();
				}
			}
			
			@Override
			public void remove() {
				// Builds a marker row with the same fields as the one setAdview inserts, then
				// clears the ad state and redraws.
				Listitem li = new Listitem();
				li.isad = "true";
				li.u_date = "445555";
				listItems.remove(li);
				hasAdview = false;
				adview = null;
				notifyDataSetChanged();
			}
		}
		
		private View.OnClickListener mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks during a load are ignored. Otherwise the footer shows progress and
				// moreData fetches the next page.
				if (!isLoading) {
					mFooterText.setText(getActivity().getResources().getString(
							R.string.loading));
					mFooterProgressBar.setVisibility(View.VISIBLE);
					isLoading = true;
					moreData();
				}
			}
		};
		/**
		 * The host gets the Intent already filled with the item, its index, type and name, and
		 * decides how to start it.
		 */
		public	interface	Wq_back
		{
			void	wq_back(Intent i);
		}
		/**
		 * Stays null until setWq_back is called.
		 */
		public	Wq_back	wq=null;
		public	void	setWq_back(Wq_back wq)
		{
			this.wq=wq;
		}
}
