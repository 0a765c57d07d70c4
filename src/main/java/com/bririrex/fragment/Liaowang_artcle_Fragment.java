/*
 * Shows one issue's articles as a list grouped under pinned section headers, with pull-to-refresh
 * and a tap-to-load footer for further pages. Worker threads fill the shared mData from the local
 * cache (list_fromDB) or from the network (getJsonString, which also rewrites the cache), then
 * post message 1 to mHandler. On the main thread the handler builds or extends
 * CommonPinnedHeaderAdapter through updateData and initAdapter. The adapter rebuilds its section
 * indexer on every data change and answers the pinned-header callbacks of PinnedHeaderListView,
 * and it can put an ad row at its top. Tapping a row opens the article screen and hands it the
 * whole list.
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
 * Fragment that owns the list, its loading and footer views, the paging state and the click
 * handling for one issue id.
 */
@SuppressLint("WrongCall")
public class Liaowang_artcle_Fragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "Liaowang_artcle_Fragment";
	private PinnedHeaderListView mListView;
	private CommonPinnedHeaderAdapter mAdapter;
	private Data mData;
	/**
	 * Page size for both cache and network reads; a batch of at least this many rows makes
	 * updateData show the load-more footer.
	 */
	private static final int count = 15;
	private Context mContext;
	public static String urls_kanwu = "http://cms.example/api_v2.php?action=cover&id=";
	private View mLoadingLayout;
	/**
	 * Index of the next page to fetch; initData and GetDataTask reset it to 0, and moreData
	 * advances it only after a non-empty batch.
	 */
	private int page = 0;
	public ClientShowAd cad;
	public int adType = 1;
	public int adPos = 1;
	public String adkeyword = "";
	private String type;
	/** 读取更多 */
	private View mFooter;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterText;
	/**
	 * Set while a refresh or load-more is in progress so that a footer tap does not start a second
	 * moreData thread.
	 */
	private boolean isLoading = false;

	private String m_type;

	private Drawable mPinnedHeaderBackground;
	private int mPinnedHeaderTextColor;
	/**
	 * Runs on the main thread and turns the codes posted by the worker threads into UI changes: 1
	 * shows a batch, 4 reports a network error, 2 and 10004 report no data, 6 and 5 add or remove
	 * the footer.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLoadingLayout.setVisibility(View.GONE);
				// arg1 1: a first page, which replaces the adapter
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
			// The image loader posts the finished drawable; the target ImageView is found by its
			// tag, which must equal the image URL, and nothing happens if the row is no longer on
			// screen.
			case ImageLoadUtils.DOWNLOAD_OK:
				DataTransport ft = (DataTransport) msg.obj;
				View view = mListView.findViewWithTag(ft.url);
				if (view != null) {
					((ImageView) view).setImageDrawable(ft.bit);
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
	 * type and m_type hold the same value; type is used for loading and the list tag, m_type is
	 * passed on as kanwu_id. The arguments keep type for a fragment the system recreates.
	 */
	public static Liaowang_artcle_Fragment newInstance(String type) {
		Liaowang_artcle_Fragment mFragment = new Liaowang_artcle_Fragment();
		mFragment.type = type;
		mFragment.m_type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		mFragment.setArguments(args);
		return mFragment;
	}

	/**
	 * Reads type back from the arguments, so a fragment the system recreates without newInstance
	 * still knows which issue it shows.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		m_type = type = getArguments().getString("type");
	}

	/**
	 * Redraws the rows on return to the screen; the adapter's notifyDataSetChanged also rebuilds
	 * its section indexer.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.common_list,
				container, false);
		// The loading view goes inside the list's empty view, so it is visible while the list has
		// no rows, and the handler hides it after the first result or error.
		inflater.inflate(R.layout.list_load,
				(ViewGroup) root.findViewById(android.R.id.empty), true);
		mLoadingLayout = root.findViewById(R.id.loading_layout);
		// The footer is built here but added to the list only when message 6 arrives; tapping it
		// runs mListener.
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
		return root;
	}

	/**
	 * Finds the list, tags it with the issue type, and makes pull-to-refresh start a GetDataTask.
	 */
	public void onLayout(ViewGroup root) {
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the adapter is still there, the view was recreated over data already loaded, so the
		// list is rewired to it (the same steps as initAdapter) without reloading; otherwise the
		// first load starts.
		if (mAdapter != null) {
			mLoadingLayout.setVisibility(View.GONE);
			if (cad == null) {
				cad = new ClientShowAd();
			}
			cad.showAdFIXED((Activity) mContext, adType, mAdapter, adkeyword);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			mListView.setPinnedHeaderView(LayoutInflater.from(mContext)
					.inflate(R.layout.list_item_header, mListView, false));
			mListView.setOnScrollListener(mAdapter);
			mListView.setDividerHeight(0);
		} else {
			initData(type);
		}
	}

	/**
	 * Shows the footer only when the last batch was a full page. For example, 15 rows add the
	 * footer, while 12 rows mean the end was reached and the footer is removed.
	 */
	private void updateData() {
		initAdapter();
		if (mData.list.size() >= count) {
			mHandler.sendEmptyMessage(6);
		} else {
			mHandler.sendEmptyMessage(5);
		}

	}

	/**
	 * With no adapter, a new one is made around mData.list itself and the ad, click, pinned-header
	 * and scroll hooks are attached. Otherwise the batch is appended and notifyDataSetChanged
	 * rebuilds the indexer over the longer list.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new CommonPinnedHeaderAdapter((ArrayList<Listitem>) mData.list);
			if (cad == null) {
				cad = new ClientShowAd();
			}
			cad.showAdFIXED((Activity) mContext, adType, mAdapter, adkeyword);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			mListView.setPinnedHeaderView(LayoutInflater.from(mContext)
					.inflate(R.layout.list_item_header, mListView, false));
			mListView.setOnScrollListener(mAdapter);
			mListView.setDividerHeight(0);
		} else {
			mAdapter.addListData((ArrayList<Listitem>) mData.list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the first page from the cache at once if there is one, then replaces it with the first
	 * page from the network. An empty network result sends 10004 even when cached rows are on
	 * screen.
	 */
	private void initData(final String action) {
		page = 0;
		new Thread() {
			public void run() {
				try {
					mData = list_fromDB(type, page, count);
					if (mData != null && mData.list.size() > 0)
						mHandler.sendEmptyMessage(1);
					mData = list_Fromnet(Urls.list_url, type, page, count, true,
							type);
					if (mData != null && mData.list.size() > 0) {
						// arg1 1 makes the handler clear the adapter, so initAdapter builds a new
						// one from the network list instead of appending it to the cached rows.
						mHandler.removeMessages(1);
						mHandler.sendMessage(mHandler.obtainMessage(1, 1, 0));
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
			};
		}.start();
	}

	/**
	 * Page 0 is already on screen, so the first load-more reads page 1.
	 */
	private void moreData() {
		if (page == 0) {
			page++;
		}
		new Thread() {
			public void run() {
				try {
					mData = list_fromDB(type, page, count);
					// The network is asked only when the cache holds fewer than a full page; the
					// network rows then take the place of the partial cached rows.
					if (mData == null || mData.list.size() < count) {
						if (mData != null)
							for (Object o : mData.list)
								DataSource.delete("listitemarticle", "cid=? and nid=?",
										new String[] { type, ((Listitem) o).nid });
						mData = list_Fromnet(Urls.list_url, type, page, count,
								false, type);
					}

					// page advances only after a non-empty batch, so an empty or failed load asks
					// for the same page again on the next tap.
					if (mData != null && mData.list != null
							&& mData.list.size() > 0) {
						mHandler.sendEmptyMessage(1);
						page++;
					}
					// Whatever the result, the footer goes back to its idle text on the main
					// thread and isLoading is cleared so the next tap is accepted.
					isLoading = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mFooterProgressBar.setVisibility(View.GONE);
							mFooterText.setText(mContext.getResources()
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
							mFooterText.setText(mContext.getResources()
									.getString(R.string.loading_n));
						}
					});
					if (e instanceof JSONException) {
						mHandler.sendEmptyMessage(2);
					} else {
						mHandler.sendEmptyMessage(4);
					}

				}

			};
		}.start();
	}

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
	 * The request offset is page times length. For example, page 2 with length 15 asks for
	 * count=15 starting at offset=30.
	 */
	public static Data list_Fromnet(String listUrl, String oldtype, int page,
			int length, boolean isfirstload, String part_type) throws Exception {
		String info = urls_kanwu + oldtype + "&offset=" + (page * length)
				+ "&count=" + length;
		return getJsonString(info, oldtype, isfirstload);
	}

	/**
	 * Returns null when the cache has no article rows for this cid on the given page; obj holds
	 * the cached head item, which may be null.
	 */
	public static Data list_fromDB(String oldtype, int page, int length)
			throws Exception {
		Data mData = null;
		DBHelper db = DBHelper.getDBHelper();
		Listitem head = (Listitem) db.select_Obj_1("listitemhead",
				Listitem.class, "cid='" + oldtype + "'");
		ArrayList<Listitem> al = db.select("listitemarticle", Listitem.class,
				"cid='" + oldtype + "'", page, length);
		if (al.size() != 0) {
			mData = new Data();
			mData.list = al;
			mData.obj = head;
		}
		return mData;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Pull-to-refresh: reloads page 0 from the network only, with isfirstload true so the cache
	 * for this cid is cleared and refilled, and with arg1 1 so the adapter is rebuilt.
	 */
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
			return new String[] {};
		}

		@Override
		protected void onPostExecute(String[] result) {
			mListView.onRefreshComplete(type);
			isLoading = false;
			super.onPostExecute(result);
		}
	}

	/**
	 * Expects an object with a "list" array of groups, each having a "name" and its own "list" of
	 * articles, plus an optional "head". A missing "list" or article "id" or "title" throws
	 * JSONException, which callers report as no data.
	 */
	public static Data getJsonString(String url, String cid,
			boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = getInfo(url);
		JSONObject obj = new JSONObject(strs);
		JSONArray json = obj.getJSONArray("list");
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();

		// This local count is the number of groups, not articles, and it hides the page-size field
		// of the same name.
		int count = json.length();
		// On a first load the cached head and articles for this cid are deleted before new rows
		// are written, but only if the reply has at least one group, so an empty reply leaves the
		// cache as it was.
		if (isfirstload && count > 0) {
			DataSource.delete("listitemhead", "cid=?", new String[] { cid });
			DataSource.delete("listitemarticle", "cid=?", new String[] { cid });
		}
		// A missing or broken head is only logged; d.obj then stays null and the articles are
		// still read.
		try {
			JSONObject head = obj.getJSONObject("head");
			Listitem headItem = new Listitem();
			headItem.cid = cid;
			headItem.nid = head.getString("id");
			// Straight single quotes are replaced in stored text.
			headItem.title = head.getString("title").replaceAll("'", "‘");
			try {
				headItem.icon = head.getString("icon");
			} catch (Exception e) {
			}
			headItem.getMark();
			headItem.ishead = "true";
			d.obj = headItem;
			db.insertObject(headItem, "listitemhead");
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < count; i++) {
			JSONObject group = json.getJSONObject(i);
			JSONArray listarray = group.getJSONArray("list");
			int z = listarray.length();
			for (int x = 0; x < z; x++) {
				JSONObject article = listarray.getJSONObject(x);
				Listitem o = new Listitem();
				o.cid = cid;
				o.nid = article.getString("id");
				o.title = article.getString("title").replaceAll("'", "‘");
				// Each article takes its group's name in other; the section indexer and the row's
				// second line both use it.
				o.other = group.getString("name");
				try {
					if (article.has("des")) {
						o.des = article.getString("des").replaceAll("'", "‘");
					}
					if (article.has("adddate")) {
						o.u_date = article.getString("adddate");
					}
				} catch (Exception e) {
				}
				o.getMark();
				al.add(o);
			}
		}
		d.list = al;

		// The parsed page is appended to the cache, so later list_fromDB reads can serve it.
		db.insert(al, "listitemarticle", Listitem.class);
		return d;

	}

	public static String getInfo(String url) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		return ClientInfo.getinfo(url, param);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Ignored while a load is running; otherwise the footer shows progress before the
			// worker thread starts.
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
	 * Wraps the shared item list, so rows appended to it or an ad row placed at its front change
	 * what the list view shows. The indexer must be rebuilt after every change, which
	 * notifyDataSetChanged does.
	 */
	private class CommonPinnedHeaderAdapter extends BaseAdapter implements
			SectionIndexer, AbsListView.OnScrollListener,
			PinnedHeaderListView.PinnedHeaderAdapter, AdAdapter {
		ArrayList<Listitem> listItems;
		PinnedHeaderSectionIndexer mIndexer;
		boolean hasAdview = false;
		View adview;

		public CommonPinnedHeaderAdapter(ArrayList<Listitem> objects) {
			mIndexer = new PinnedHeaderSectionIndexer(objects);
			listItems = objects;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			mIndexer = new PinnedHeaderSectionIndexer(listItems);
		}

		/**
		 * Only appends; the caller must call notifyDataSetChanged so the indexer sees the new
		 * rows.
		 */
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
			// The ad placeholder row returns the ad view itself instead of a recycled row.
			if (listItems.get(position) != null && adview != null
					&& "true".equals(listItems.get(position).isad)) {
				return adview;
			}
			Listitem item = listItems.get(position);
			ViewHolder mHolder;

			// A FrameLayout convertView is not reused as an article row, and a fresh row is
			// inflated.
			if (null != convertView && !(convertView instanceof FrameLayout)) {
				mHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.common_listitem, null);
				mHolder = new ViewHolder();

				mHolder.mTitle = (TextView) convertView
						.findViewById(R.id.news_item_title);
				mHolder.mDesc = (TextView) convertView
						.findViewById(R.id.news_item_des);
				mHolder.mThum = (ImageView) convertView
						.findViewById(R.id.news_item_thum);
				convertView.setTag(mHolder);
			}
			bindSectionHeader(convertView, position);
			mHolder.mTitle.setText(item.title);
			mHolder.mDesc.setText(item.other);

			return convertView;
		}

		/**
		 * A section's first row shows its title above it, and a section's last row hides its
		 * divider. For example, with sections starting at rows 0 and 3, row 2 is the last of
		 * section 0 and gets no divider. The second check decides the divider in every case.
		 */
		private void bindSectionHeader(View itemView, int position) {
			TextView headerView = (TextView) itemView
					.findViewById(R.id.header_text);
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
			// hide the divider for the last item in a section
			if (getPositionForSection(section + 1) - 1 == position) {
				dividerView.setVisibility(View.GONE);
			} else {
				dividerView.setVisibility(View.VISIBLE);
			}
		}

		// header states: 0 hidden, 1 shown, 2 pushed up by the next section
		@Override
		public int getPinnedHeaderState(int position) {
			// With an ad row at the top, no pinned header is shown while positions 0 or 1 are
			// first on screen.
			if (hasAdview && (position == 1 || position == 0)) {
				return 0;
			}
			// List positions are shifted down by one before the indexer is asked, as
			// configurePinnedHeader also does.
			if (position > 0) {
				position--;
			}
			if (mIndexer == null || getCount() == 0) {
				return 0;
			}
			if (position < 0) {
				return 0;
			}
			int section = getSectionForPosition(position);
			int nextSectionPosition = getPositionForSection(section + 1);
			// State 2 is returned on the last row of a section. For example, if the next section
			// starts at row 5, list position 5 becomes 4 and returns 2.
			if (nextSectionPosition != -1
					&& position == nextSectionPosition - 1) {
				return 2;
			}
			return 1;
		}

		@Override
		public void configurePinnedHeader(View v, int position, int alpha) {
			TextView header = (TextView) v;
			int section = getSectionForPosition(position > 0 ? position - 1
					: position);
			String title = (String) getSections()[section];
			header.setText(title);
			if (alpha == 255) {
				header.setBackgroundDrawable(mPinnedHeaderBackground);
			} else {
				header.setBackgroundDrawable(mPinnedHeaderBackground);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Hands each scroll position to the list so it can place or push the pinned header.
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view)
						.configureHeaderView(firstVisibleItem);
			}

		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public int getPositionForSection(int section) {
			if (mIndexer == null) {
				return -1;
			}

			return mIndexer.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			if (mIndexer == null) {
				return -1;
			}
			return mIndexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			// With no indexer, a single blank title is returned so that section lookups still find
			// an entry.
			return mIndexer == null ? new String[] { " " } : mIndexer
					.getSections();
		}

		@Override
		public void setHasAd(boolean hasad) {
			hasAdview = hasad;

		}

		@Override
		public void setAdview(View v) {
			// Inserts one placeholder row at index 0, marked with isad "true" and a fixed u_date,
			// and only if the list is not empty and its first row does not already carry that
			// mark, so repeated calls add a single ad row.
			if (listItems != null && listItems.size() != 0
					&& listItems.get(0) instanceof Listitem
					&& !"445555".equals(listItems.get(0).u_date)) {
				if (listItems != null && listItems.get(0) != null) {
					Listitem li = new Listitem();
					li.isad = "true";
					li.u_date = "445555";
					listItems.add(0, li);
				}
				this.adview = v;
				hasAdview = true;
			} else
				return;
			notifyDataSetChanged();
		}

		@Override
		public void remove() {
			// Builds a row with the same marks as the placeholder; ArrayList.remove then removes
			// the first element that equals() this row.
			Listitem li = new Listitem();
			li.isad = "true";
			li.u_date = "445555";
			listItems.remove(li);
			hasAdview = false;
			adview = null;
			notifyDataSetChanged();
		}

	}

	public static class ViewHolder {
		TextView mTitle, mDesc;
		ImageView mThum;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The handed-over index subtracts the list's header views so that it indexes into
		// listItems, which becomes ShareApplication.items for the article screen.
		Listitem item = (Listitem) parent.getItemAtPosition(position);
		ShareApplication.items = mAdapter.listItems;
		Intent i = new Intent();
		if (item != null) {
			i.putExtra("current_index", position
					- mListView.getHeaderViewsCount());
			i.putExtra("type", "news");
			i.setClass(mContext, News_ArticleActivity.class);
			i.putExtra("item", item);
			i.putExtra("kanwu_id", m_type);
			i.putExtra("which", "liaowang");
			mContext.startActivity(i);
		}
	}

}
