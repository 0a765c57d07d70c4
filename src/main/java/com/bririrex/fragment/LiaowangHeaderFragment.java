/*
 * Shows one issue's article list, grouped into titled sections with a pinned header that follows
 * the scroll. Background threads fill the shared mData, from the local cache and then from the
 * network, and post a message to mHandler. mHandler runs on the UI thread and either builds a new
 * adapter or appends the rows to the current one, then shows or hides the "load more" footer.
 * getJsonString flattens the JSON groups into rows, tags each row with its group name, and
 * rewrites the cache. A click either calls the Loading_newurl callback (in "article" mode) or
 * opens the article screen.
 */
package com.bririrex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

@SuppressLint("WrongCall")
public class LiaowangHeaderFragment extends Fragment implements AdapterView.OnItemClickListener{

	private static final String TAG = "LiaowangHeaderFragment";
	/**
	 * Page size for every cache and network read; a loaded page this large keeps the "load more"
	 * footer shown.
	 */
	private static final int count = 15;
	private Data mData;
	public CommonPinnedHeaderAdapter mAdapter;
	private ProgressBar mFooterProgressBar;
	private PinnedHeaderListView mListView;
	/**
	 * Index of the next page moreData reads. initData and refresh reset it to 0.
	 */
	private int page = 0;
	private boolean isLoading = false;
	private View mLoadingLayout;
	private TextView mFooterText;
	private String m_type;
	public ClientShowAd cad;
	private Drawable mPinnedHeaderBackground;
	private int mPinnedHeaderTextColor;
	public String where = "on";
	public String type;
	public int adType = 1;
	public int adPos = 1;
	public String adkeyword = "";
	public Listitem item;
	/**
	 * List position of the article being read, or -1 for none. Rows compare it as now_id-1, so it
	 * is one more than the adapter row it marks.
	 */
	public int now_id = -1;
	/**
	 * The cover id, offset and count are appended to this base, e.g. type "12", page 2 gives
	 * ...id=12&offset=30&count=15.
	 */
	public static String urls_kanwu ="http://api.example/api_v2.php?action=cover&id=";
	/**
	 * what 1 means rows are ready in mData; with arg1 1 they are a first page that replaces the
	 * adapter. 4 is a non-JSON failure, 10004 is a JSON failure or no rows during the initial
	 * load, and 2 a JSON failure later. 10005 carries a loaded image, matched to its ImageView by
	 * the url tag.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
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
			case 2:
			case 10004:
				mLoadingLayout.setVisibility(View.GONE);
				Utils.showToast(R.string.no_data);
				break;
			case ImageLoadUtils.DOWNLOAD_OK:
				DataTransport dt = (DataTransport) msg.obj;
				// Rows are tagged with their image url, so the drawable reaches the row still
				// showing that url. If the row has scrolled away or been recycled, no view is
				// found and the image is dropped.
				View view = mListView.findViewWithTag(dt.url);
				if (view != null) {
					((ImageView) view).setImageDrawable(dt.bit);
					view.setVisibility(View.VISIBLE);
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 6:
				addFooter();
				break;
			case 5:
				removeFooter();
				break;
			}
		};
	};
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// isLoading keeps a second tap, or a tap during a pull refresh, from starting an
			// overlapping load.
			if (!isLoading) {
				mFooterText.setText(mContext.getResources().getString(R.string.loading));
				mFooterProgressBar.setVisibility(View.VISIBLE);
				isLoading = true;
				moreData();
			}
		}
	};
	private Context mContext;

	private View mFooter;
	public Loading_newurl Loading_newurl = null;
	public static LiaowangHeaderFragment newInstance(String type,int now_id,String where,Listitem item){
		LiaowangHeaderFragment mFragment = new LiaowangHeaderFragment();
		mFragment.type = type;
		mFragment.m_type = type;
		mFragment.now_id = now_id;
		mFragment.item = item;
		// where is this instance's mode; onDestroy resets it to "no". An adapter copies the value
		// when it is built.
		mFragment.where = where;
		// type and item are what a fragment the system recreates loads again.
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putSerializable("item", item);
		mFragment.setArguments(args);
		return mFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// type and item come back from the arguments, so a recreated fragment has them. where and
		// now_id are not saved, so such a fragment falls back to "on" and -1.
		m_type = type = getArguments().getString("type");
		item = (Listitem) getArguments().getSerializable("item");
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.common_list, container, false);
		mLoadingLayout = root.findViewById(R.id.loading_layout);
		mFooter = inflater.inflate(R.layout.footer, null);
		mFooter.setOnClickListener(mListener);
		mFooterProgressBar = (ProgressBar) mFooter.findViewById(R.id.footer_pb);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterText = (TextView) mFooter.findViewById(R.id.footer_text);
		mPinnedHeaderBackground = getResources().getDrawable(R.drawable.category_update_time_bg);
		mPinnedHeaderTextColor = getResources().getColor(R.color.blue);
		onLayout(root);
		return root;
	}
	/**
	 * 初始化ListView
	 * @param root
	 */
	public void onLayout(ViewGroup root){
		mListView = (PinnedHeaderListView) root.findViewById(android.R.id.list);
		mListView.setTag(""+type);
		mListView.setOnRefreshListener(new PinnedHeaderListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An adapter that survived an earlier view is attached to the new list without reloading.
		// The ad and listener setup repeats initAdapter's, because a new view has none of it.
		if (mAdapter != null) {
			mLoadingLayout.setVisibility(View.GONE);
			if (cad == null) {
				cad = new ClientShowAd();
			}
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
	private void updateData() {
		initAdapter();
		// Decides from the size of the page just loaded: a full page (15 or more) suggests more
		// pages exist.
		if (mData.list.size() >= count) {
			mHandler.sendEmptyMessage(6);
		} else {
			mHandler.sendEmptyMessage(5);
		}
	}
	private void initAdapter() {
		if (mAdapter == null) {
			// The adapter keeps the list object itself, not a copy. Later addListData calls and
			// the ad placeholder row change mData's first list in place.
			mAdapter = new CommonPinnedHeaderAdapter((ArrayList<Listitem>) mData.list , where);
			if (cad == null) {
				cad = new ClientShowAd();
			}
			cad.showAdFIXED((Activity) mContext, adType, mAdapter, adkeyword);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			mListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.list_item_header, mListView, false));
			mListView.setOnScrollListener(mAdapter);
			mListView.setDividerHeight(0);
			if(now_id>=0){
				// Scrolls so the marked article's row is visible, e.g. now_id 5 selects position
				// 4.
				mListView.setSelection(now_id-1);
			}
		} else {
			mAdapter.addListData((ArrayList<Listitem>) mData.list);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void initData(final String action) {
		// The action argument is not read; the fragment's own type is used.
		page = 0;
		mLoadingLayout.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					// list_fromDB returns null when the cache has no rows, hence the null check
					// before use.
					mData = list_fromDB(type, page, count);
					if(mData!=null&&mData.list.size()>0){
						mHandler.sendEmptyMessage(1);
					}
					// Cached rows are shown first, then replaced by the network result. arg1 1
					// makes the handler clear mAdapter so that updateData builds a new adapter
					// instead of appending to the cached rows.
					mData = list_Fromnet(Urls.list_url, type, page, count, true, type);
					if(mData!=null&&mData.list.size()>0){
						// Any cached-rows message still queued is dropped. mData now holds the
						// network rows, so handling it would show them once and then again.
						mHandler.removeMessages(1);
						mHandler.sendMessage(mHandler.obtainMessage(1, 1, 0));
					} else {
						mHandler.sendEmptyMessage(10004);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// A JSONException means the server replied but the body had no usable list.
					// Any other failure is reported as a network error.
					if (ex instanceof JSONException) {
						// 没有数据
						mHandler.sendEmptyMessage(10004);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				}
			};
		}.start();
	}

	private void moreData() {
		// The first "load more" skips page 0, which initData already loaded, and starts at offset
		// 15.
		if (page == 0) {
			page++;
		}
		new Thread() {
			public void run() {
				try {
					mData = list_fromDB(type, page, count);
					// A full page from the cache is used as is. A short or missing page goes to
					// the network, whose rows take the place of the short page's cached rows.
					if (mData == null || mData.list.size() < count) {
						if (mData != null)
							for (Object o : mData.list)
								DataSource.delete("listitemarticle", "cid=? and nid=?", new String[]{type, ((Listitem) o).nid});
						mData = list_Fromnet(Urls.list_url, type, page, count, false, type);
					}
					if (mData != null && mData.list != null && mData.list.size() > 0) {
						mHandler.sendEmptyMessage(1);
						// page only advances when rows arrived, so an empty or failed load is
						// retried at the same offset next time.
						page++;
					}
					// isLoading is written from this worker thread and read on the UI thread, with
					// no synchronization.
					isLoading = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mFooterProgressBar.setVisibility(View.GONE);
							mFooterText.setText(mContext.getResources().getString(R.string.loading_n));
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
					isLoading = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mFooterProgressBar.setVisibility(View.GONE);
							mFooterText.setText(mContext.getResources().getString(R.string.loading_n));
						}
					});
					if (ex instanceof JSONException) {
						mHandler.sendEmptyMessage(2);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				}
			};
		}.start();
	}

	private void addFooter() {
		if (mListView != null && mFooter != null
				&& mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFooter);
		}
	}

	private void removeFooter() {
		if (mListView != null && mFooter != null
				&& mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mFooter);
		}
	}
	public Data list_Fromnet(String listUrl, String oldtype, int page, int length, boolean isfirstload, String part_type)
			throws Exception {
		// listUrl and part_type are not used; the request always goes to urls_kanwu with offset
		// page*length.
		return getJsonString(urls_kanwu+oldtype+"&offset="+page*length+"&count="+length,oldtype, isfirstload);
	}
	public static Data list_fromDB(String oldtype, int page, int length) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		// escape quotes for the where clause
		String safeType = oldtype == null ? null : oldtype.replace("'", "''");
		Listitem head = (Listitem) db.select_Obj_1("listitemhead", Listitem.class,"cid='"+safeType+"'");
		ArrayList<Listitem> al =  db.select("listitemarticle", Listitem.class,"cid='"+safeType+"'" ,page,length);
		Data data = null;
		// An empty result becomes null rather than an empty Data, so callers treat "no cache" and
		// "no rows" alike.
		if(al.size()!=0){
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
	 * Parses {"head":{...},"list":[{"name":..,"list":[rows]}]}, stores everything under cid, and
	 * returns the flattened rows with the head in obj. Throws JSONException when "list" is missing
	 * or a row lacks id or title.
	 */
	public Data getJsonString(String url,String cid, boolean isfirstload) throws Exception {
		Data d;
		DBHelper db = DBHelper.getDBHelper();
		String strs = getInfo(url);
		JSONObject obj = new JSONObject(strs);
		JSONArray json = obj.getJSONArray("list");
		d = new Data();
		Listitem o ; 
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		JSONObject obj1;
		// This local count, the number of groups, shadows the page-size field.
		int count = json.length();
		if(isfirstload){
			// The old cache for this cid is cleared only on a first load that actually returned
			// groups. An empty reply keeps the previous cached rows.
			if(count>0){
				DataSource.delete("listitemhead", "cid=?", new String[]{cid});
				DataSource.delete("listitemarticle", "cid=?", new String[]{cid});
			}
		}
		try {
			// A missing or malformed head is caught and logged, and only the head is lost: the
			// rows still load and d.obj stays null.
			JSONObject head = obj.getJSONObject("head");
			Listitem head1= new Listitem();
			head1.cid = cid;
			head1.nid = head.getString("id");
			// Straight single quotes in stored text are replaced with ‘ before insert.
			head1.title = head.getString("title").replaceAll("'", "‘");
			try {
				head1.icon = head.getString("icon");
			} catch (Exception e) {}
			head1.getMark();
			head1.ishead = "true";
			d.obj = head1;
			db.insertObject(head1,"listitemhead");
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < count; i++) {
			obj1 = json.getJSONObject(i);
			JSONArray jso2 = obj1.getJSONArray("list");
			int z = jso2.length();
			for(int x=0;x<z;x++){
				JSONObject obj2 = jso2.getJSONObject(x);
				o = new Listitem();
				o.cid = cid;
				o.nid = obj2.getString("id");
				o.title = obj2.getString("title").replaceAll("'", "‘");
				// Each row carries its group's name in other, so rows of one group stay together
				// in the flattened order.
				o.other = obj1.getString("name");
				// item must be non-null here; it comes from the arguments set in newInstance.
				o.author = "来自瞭望:"+item.other;
				try {
					if(obj2.has("des"))
						o.des = obj2.getString("des").replaceAll("'", "‘");
					if(obj2.has("adddate"))
						o.u_date = obj2.getString("adddate");
				} catch (Exception e) {}
				o.getMark();
				al.add(o);
			}
		}
		d.list = al;
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}
	public static String getInfo(String url) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		return ClientInfo.getinfo(url, param);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Listitem item = (Listitem) parent.getItemAtPosition(position);
		// The article screen reads the shared adapter list, so positions sent below index into
		// this same list.
		ShareApplication.items = mAdapter.listItems;
		Intent i = new Intent();
		if (item != null){
			if(where.equals("article")){
				// The callback must have been set through setLoading_newurl before a click in
				// "article" mode. It gets the adapter row index; now_id keeps the raw list
				// position, e.g. list position 3 with one header gives row 2, and now_id 3 marks
				// row 2.
				Loading_newurl .deal(item, position - mListView.getHeaderViewsCount());
				this.now_id = position;
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
				
			}else{
				i.putExtra("current_index", position-mListView.getHeaderViewsCount());
				i.putExtra("type", type);
				i.setClass(mContext, News_ArticleActivity.class);
				i.putExtra("item", item);
				i.putExtra("kanwu_id", this.type);
				i.putExtra("now_id", position);
				i.putExtra("which", "liaowang");
				getActivity().startActivity(i);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.in_from_lift);
			}
		}
	}
	
	/**
	 * Marks a new current article from outside, e.g. when the article screen pages to another
	 * item, and scrolls it into view.
	 */
	public void change_list(int position) {
		this.now_id = position;
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
		if(now_id>=0){
			mListView.setSelection(now_id-1);
		}
	}
	public static class ViewHolder {
		TextView mTitle;
		ImageView mThum;
		TextView mDesc;
		ImageView dangqian_img;
	}
	/**
	 * Serves rows, section data and pinned-header states to the list. mIndexer is rebuilt on every
	 * notifyDataSetChanged because listItems is changed in place.
	 */
	public class CommonPinnedHeaderAdapter extends BaseAdapter implements
			SectionIndexer, AbsListView.OnScrollListener,
			PinnedHeaderListView.PinnedHeaderAdapter,AdAdapter {
		View adview;
		String  mWhere = "no";
		/**
		 * Set when a placeholder ad row sits at index 0; getPinnedHeaderState then shows no header
		 * for the first two positions.
		 */
		boolean hasAdview = false;
		PinnedHeaderSectionIndexer mIndexer;
		public ArrayList<Listitem> listItems;
		public CommonPinnedHeaderAdapter(ArrayList<Listitem> objects, String where) {
			mIndexer = new PinnedHeaderSectionIndexer(objects);
			listItems = objects;
			mWhere = where;
		}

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
			// An ad placeholder row is drawn as the ad view itself, as long as an ad view has been
			// set.
			if (listItems.get(position) != null && adview != null && "true".equals(listItems.get(position).isad)) {
				return adview;
			} else {
				Listitem item = listItems.get(position);
				ViewHolder mHolder;
				// Only views inflated here carry a ViewHolder tag, so a recycled FrameLayout is
				// inflated afresh instead of being cast.
				if (convertView == null || convertView instanceof FrameLayout) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.common_listitem, null);
					mHolder = new ViewHolder();
					mHolder.mTitle = (TextView) convertView.findViewById(R.id.news_item_title);
					mHolder.mDesc = (TextView) convertView.findViewById(R.id.news_item_des);
					mHolder.mThum = (ImageView) convertView.findViewById(R.id.news_item_thum);
					mHolder.dangqian_img = (ImageView) convertView.findViewById(R.id.listitem_dangqian_img);
					convertView.setTag(mHolder);
				} else {
					mHolder = (ViewHolder) convertView.getTag();
				}
				//设置变色
				if(now_id-1==position&&mWhere.equals("article")){
					mHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.red));
					mHolder.dangqian_img.setVisibility(View.VISIBLE);
				}else{
					mHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.black));
					mHolder.dangqian_img.setVisibility(View.GONE);
				}
				bindSectionHeader(convertView, position);
				mHolder.mTitle.setText(item.title);
				return convertView;
			}
		}
		private void bindSectionHeader(View itemView, int position) {
			TextView headerView = (TextView) itemView.findViewById(R.id.header_text);
			View dividerView = itemView.findViewById(R.id.list_divider);
			int section = getSectionForPosition(position);
			// The section title is shown only on the first row of its section; other rows show the
			// divider instead.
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

		@Override
		public int getPinnedHeaderState(int position) {
			if (hasAdview && (position == 1||position==0)) {
				return 0;
			}
			// The incoming list position is moved down one to get the adapter row, e.g. position 1
			// maps to row 0. A position of 0 stays 0.
			if(position>0){
				position--;
			}
			if (mIndexer == null || getCount() == 0) {
				return 0;
			}

			if (position < 0) {
				return 0;
			}

			// The header should get pushed up if the top item shown
			// is the last item in a section.
			int section = getSectionForPosition(position);
			int nextSectionPosition = getPositionForSection(section + 1);
			// Returns 2 when the top row is the last of its section, e.g. the next section starts
			// at 4 and the top row is 3. Returns 1 for an ordinary pinned header and 0 for none.
			if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
				return 2;
			}

			return 1;
		}

		@Override
		public void configurePinnedHeader(View v, int position, int alpha) {
			TextView header = (TextView) v;

			// Uses the same one-position shift as getPinnedHeaderState, so the header text matches
			// the state computed for that position.
			if(position>0){
				position--;
			}
			final int section = getSectionForPosition(position);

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
			// Every scroll lets the list move or replace its pinned header for the new first
			// visible row.
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}
		}

		@Override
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
			if (mIndexer == null) {
				return new String[] { " " };
			} else {
				return mIndexer.getSections();
			}
		}

		@Override
		public void setHasAd(boolean flag) {
			this.hasAdview = flag;
		}

		@Override
		public void setAdview(View v) {
			// The placeholder is inserted only into a non-empty list whose first row is not
			// already one; the u_date marker "445555" is what that check looks for. So repeated
			// calls add at most one placeholder.
			if (listItems != null && listItems.size()!=0 && listItems.get(0) instanceof Listitem && !("445555".equals(listItems.get(0).u_date))) {
				if (listItems != null && listItems.get(0) != null) {
					Listitem li = new Listitem();
					li.isad = "true";
					li.u_date = "445555";
					listItems.add(0, li);
				}
				adview = v;
				hasAdview = true;
				notifyDataSetChanged();
			}
		}

		@Override
		public void remove() {
			Listitem li = new Listitem();
			li.isad = "true";
			li.u_date = "445555";
			// Removal looks the placeholder up by a new Listitem, so it depends on how Listitem
			// defines equality.
			listItems.remove(li);
			hasAdview = false;
			adview = null;
			notifyDataSetChanged();
		}

	}

	/**
	 * Lets the host screen load another article in place when a row is tapped in "article" mode,
	 * receiving the adapter row index.
	 */
	public interface Loading_newurl {
		public  void deal(Listitem item, int current_index);
	}
	
	@Override
	public void onDestroy() {
		where = "no";
		super.onDestroy();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			
			// A refresh restarts at page 0. isLoading stays set until onPostExecute, so footer
			// taps are ignored meanwhile.
			page = 0;
			isLoading = true;
			
			try {
				// isfirstload true clears this cid's cache once the reply has groups. arg1 1 makes
				// the handler rebuild the adapter instead of appending.
				mData = list_Fromnet(Urls.list_url, type, page, count, true, type);
				if(mData!=null&&mData.list.size()>0){
					mHandler.sendMessage(mHandler.obtainMessage(1, 1, 0));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (ex instanceof JSONException) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(4);
				}
			}
			
			return new String[0];
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The refresh header is released on the UI thread whether or not the load succeeded.
			mListView.onRefreshComplete(type);
			isLoading = false;
			super.onPostExecute(result);
		}
	}
	/**回调接口 处理文章页面的刷新*/
	public void setLoading_newurl(Loading_newurl loading_newurl) {
		Loading_newurl = loading_newurl;
	}

}
