/*
 * Shows one category's articles in a pinned-header list. Rows come from the local cache first and
 * then from the network, with paging through a footer and pull-to-refresh. Worker threads read
 * cached rows with list_fromDB and fetch with list_Fromnet and getJsonString, which also rewrites
 * the cache; they post message codes to mHandler, which builds or extends
 * CommonPinnedHeaderAdapter on the handler's thread. mData is shared: each worker assigns it
 * before posting message 1, and updateData then reads it. Item clicks either go to the
 * Loading_newurl callback, when where is "article", or open News_ArticleActivity.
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
 * 布局显示
 *
 */
@SuppressLint("WrongCall")
public class TuxiuHeaderFragment extends Fragment implements AdapterView.OnItemClickListener{
	private static final String TAG = "TuxiuHeaderFragment";
	/**
	 * Page size: each request asks for 15 rows, and a load of at least 15 rows shows the load-more
	 * footer.
	 */
	private static final int count = 15;
	private Context mContext; 
	private PinnedHeaderListView mListView;
	private View mLoadingLayout;
    public CommonPinnedHeaderAdapter mAdapter;
    private Data mData;
    public String type; 
    private View mFooter;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterText;
    /**
     * Page index for paging; a request uses offset page*count, so page 2 asks for offset 30.
     */
    private int page=0;
    /**
     * Blocks further footer clicks while a page load or refresh runs; worker threads set and clear
     * it.
     */
    private boolean isLoading = false;
    private String m_type;//标记原始type
    public int adType = 1;
    public int adPos = 1;
    public String adkeyword = "";
    /**
     * 是哪个fragment
     */
    public String where = "on";
    /**
     * Selected row counted from one: getView highlights position now_id-1, so now_id 3 marks
     * position 2; -1 selects nothing.
     */
    public int now_id = -1;
    private Drawable mPinnedHeaderBackground;
    private int mPinnedHeaderTextColor;
    public ClientShowAd cad ;
    public static String urls_kanwu = "http://api.example/api_v2.php?action=cover&id=";
    public Listitem item;
	/**
	 * Sets the fields directly and also stores type and item in the arguments; now_id and where
	 * are not stored, so a recreated fragment falls back to -1 and "on".
	 */
	public static TuxiuHeaderFragment newInstance(String type,int now_ids,String which,Listitem items) {
    	TuxiuHeaderFragment mFragment = new TuxiuHeaderFragment();
    	mFragment.type = type;
    	mFragment.m_type = type;
    	mFragment.now_id = now_ids;
    	mFragment.where = which;
    	mFragment.item = items;
    	// type and item are what a fragment the system recreates loads again.
    	Bundle args = new Bundle();
    	args.putString("type", type);
    	args.putSerializable("item", items);
    	mFragment.setArguments(args);
        return mFragment;
    }
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity; 
		// type and m_type both take the stored category, which replaces whatever the fields held
		// before attach.
		m_type = type = getArguments().getString("type");
		item = (Listitem) getArguments().getSerializable("item");
	}
	@Override
	public void onResume() {
		super.onResume();
		 // Redraws rows so a now_id changed while paused shows its highlight.
		 if(mAdapter!=null){
         	mAdapter.notifyDataSetChanged();
         }
	}
	/**
	 * 刷新当前选中内容
	 * @param now_id
	 */
	public void change_list(int now_id){
		this.now_id = now_id;
		if(mAdapter!=null){
        	mAdapter.notifyDataSetChanged();
        }
		// A non-negative now_id scrolls the list to row now_id-1.
		if(this.now_id>=0)
			mListView.setSelection(this.now_id-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup mView = (ViewGroup) inflater.inflate(R.layout.common_list, container, false);
		mLoadingLayout = mView.findViewById(R.id.loading_layout);
		// Inflated without a parent; it joins the list only when message 6 arrives after a full
		// page.
		mFooter = inflater.inflate(R.layout.footer, null);
		mFooter.setOnClickListener(mListener);
		mFooterProgressBar = (ProgressBar) mFooter.findViewById(R.id.footer_pb);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterText = (TextView) mFooter.findViewById(R.id.footer_text);
		 
		mView.setBackgroundColor(Color.WHITE);
		mPinnedHeaderBackground = getResources().getDrawable(
                R.drawable.category_update_time_bg);
		mPinnedHeaderTextColor = getResources().getColor(R.color.blue);
		// Must run before onActivityCreated, which uses mListView.
		onLayout(mView);
		return mView;
	}
	
	public void onLayout(ViewGroup mView){
		mListView = (PinnedHeaderListView) mView.findViewById(android.R.id.list);
		mListView.setTag(""+type);
		mListView.setOnRefreshListener(new PinnedHeaderListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each pull starts a new GetDataTask, which reloads page 0 from the network only.
				new GetDataTask().execute();
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState); 
		// When this instance still holds an adapter from an earlier view, it is bound to the new
		// list without loading again; otherwise initData starts the first load.
		if(mAdapter!=null){
			mLoadingLayout.setVisibility(View.GONE);
			if (cad == null) {
				cad = new ClientShowAd();
			}
			// The adapter goes in as an AdAdapter; its setAdview, setHasAd and remove methods
			// below add or drop the ad row.
			cad.showAdFIXED((Activity) mContext, adType, mAdapter, adkeyword);

			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			mListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(
					R.layout.list_item_header, mListView, false));
			 
			// The adapter is also the scroll listener, so its onScroll moves the pinned header.
			mListView.setOnScrollListener(mAdapter);
			mListView.setDividerHeight(0);
		}else{
			 initData(type);
		}
	}
	/**
	 * Every view change from a worker goes through here. Codes: 1 rows ready in mData, 2 and 10004
	 * no data, 4 network error, 6 show footer, 5 hide footer.
	 */
	private Handler mHandler = new Handler(){
		@Override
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
			case ImageLoadUtils.DOWNLOAD_OK:
				DataTransport dt = (DataTransport) msg.obj;
				// The loaded image goes to the view tagged with its URL; if no such view is found,
				// the image is dropped.
				View view = mListView.findViewWithTag(dt.url);
				if (null != view) {
					((ImageView) view).setImageDrawable(dt.bit);
					view.setVisibility(View.VISIBLE);
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored while a load is running, so one click starts only one moreData.
			if (!isLoading) {
				mFooterText.setText(getActivity().getResources().getString(R.string.loading));
				mFooterProgressBar.setVisibility(View.VISIBLE);
				isLoading = true;
				moreData();
			}
		}
	};
	/*
     * list 数据
     */
    private void updateData(){
    	initAdapter();
    	// A full page suggests more rows exist: 15 rows show the footer, 9 remove it. mData.list
    	// holds only the page just loaded.
    	if(mData.list.size()>=count){
    		mHandler.sendEmptyMessage(6);
    	}else{
    		mHandler.sendEmptyMessage(5);
    	}
    }
    private void initAdapter(){
    	// A new adapter wraps mData.list itself, so later addListData calls append to that same
    	// list. An existing adapter instead appends the new page and redraws.
    	if(mAdapter==null){
    		mAdapter = new CommonPinnedHeaderAdapter((ArrayList<Listitem>)mData.list,where);
    		if (cad == null) {
				cad = new ClientShowAd();
			}
			// Ads are set up again each time a new adapter is built, including after every
			// refresh.
			cad.showAdFIXED((Activity) mContext, adType, mAdapter, adkeyword);

			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			mListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(
					R.layout.list_item_header, mListView, false));
			 
			mListView.setOnScrollListener(mAdapter);
			mListView.setDividerHeight(0);
			if(now_id>=0)
				mListView.setSelection(now_id-1);
    	}else{
    		mAdapter.addListData((ArrayList<Listitem>)mData.list);
    		mAdapter.notifyDataSetChanged();
    	}
    	 
    } 
    public void initData(String type){
    	// First load always starts at page 0; page stays 0 until moreData moves it.
    	page = 0;
    	mLoadingLayout.setVisibility(View.VISIBLE); 
    	new Thread(){
    		public void run() {
    			try{
    	    		// Cached rows are shown first. The network result then replaces them. arg1 1
    	    		// makes the handler set mAdapter to null, so initAdapter builds a new adapter
    	    		// instead of appending the fresh page to the cached one.
    	    		mData = list_fromDB(TuxiuHeaderFragment.this.type,page,count);
    	    		// Cached rows are posted without arg1, so they start a new adapter or append
    	    		// to the current one.
    	    		if(null!=mData&&mData.list.size()>0){
    	    			mHandler.sendEmptyMessage(1);
    	    		}
    	    		mData = list_Fromnet(Urls.list_url,TuxiuHeaderFragment.this.type,page, count,true,TuxiuHeaderFragment.this.type);
    	    		if(null!=mData&&mData.list.size()>0){
    	    			// Drops the cache message if the handler has not run it yet, so stale rows
    	    			// are not shown before the fresh page.
    	    			mHandler.removeMessages(1);
    	    			mHandler.sendMessage(mHandler.obtainMessage(1, 1, 0));
    	    		}else{
    	    			// An empty network result reports no data even when cached rows are on
    	    			// screen.
    	    			mHandler.sendEmptyMessage(10004);
    	    		}
    	    	}catch(Exception e){
    	    		e.printStackTrace();
    	    		// A malformed response counts as no data; any other failure shows the network
    	    		// error.
    	    		if(e instanceof JSONException){
    	                mHandler.sendEmptyMessage(10004);//无数据
    	    		}else{
    	    			mHandler.sendEmptyMessage(4);
    	    		} 
    	    	}
    		}
    	}.start();
    	
    }
    private void moreData(){
    	// initData loaded page 0 without advancing page, so the first load-more moves to page 1
    	// (offset 15).
    	if(page==0){
    		page++;
    	}
    	new Thread(){
    		public void run() {
    			try{
    				mData = list_fromDB(TuxiuHeaderFragment.this.type,page,count);
    				// The cache is used only when it holds a full page. Otherwise the network is
    				// queried, and its rows take the place of the partial cached rows.
    				if(null==mData||mData.list.size()<count){
    					if(null!=mData)
    						for(Object o : mData.list)
    							DataSource.delete("listitemarticle", "cid=? and nid=?", new String[]{TuxiuHeaderFragment.this.type, ((Listitem) o).nid});
    	    			mData = list_Fromnet(Urls.list_url,TuxiuHeaderFragment.this.type,page, count,false,TuxiuHeaderFragment.this.type);
    	    		}
    				// page advances only when rows arrive, so an empty or failed load retries the
    				// same page on the next click.
    				if(null!=mData&&null!=mData.list&&mData.list.size()>0){
    					mHandler.sendEmptyMessage(1);
    					page++;
    				}
    				// The flag is cleared on the worker thread; the footer reset is posted so it
    				// runs on the handler's thread.
    				isLoading = false;
    				mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mFooterProgressBar.setVisibility(View.GONE);
							mFooterText.setText(getActivity().getResources().getString(R.string.loading_n));
						}
					});
    	    	}catch(Exception e){
    	    		e.printStackTrace();
    	    		isLoading = false;
    	    		mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mFooterProgressBar.setVisibility(View.GONE);
							mFooterText.setText(getActivity().getResources().getString(R.string.loading_n));
							
						}
					});
    	    		
    	    		// In paging, a malformed response gives code 2, which shows the no-data toast.
    	    		if(e instanceof JSONException){
    	                mHandler.sendEmptyMessage(2);
    	    		}else{
    	    			mHandler.sendEmptyMessage(4);
    	    		}
    	    	}
    		}
    	}.start();
    }
    /**
     * 添加footer
     */
    private void addFooter(){
    	if(null!=mListView&&null!=mFooter){
    		// Checks the footer count so the footer is never added twice.
    		if(mListView.getFooterViewsCount()==0){
    			mListView.addFooterView(mFooter);
    		}
    	}
    }
    /**
     * 移除footer
     */
    private void removeFooter(){
    	if(null!=mListView&&null!=mFooter){
    		if(mListView.getFooterViewsCount()>0){
    			mListView.removeFooterView(mFooter);
    		}
    	}
    }
    /**
     * Builds the request from urls_kanwu, the category id, offset=page*length and count=length;
     * page 2 with length 15 asks for offset 30, count 15. isfirstload is passed on so a first load
     * clears the category's cache.
     */
    public Data list_Fromnet(String listUrl,String oldtype,int page,int length,boolean isfirstload,String part_type) throws Exception {
    	return getJsonString(urls_kanwu+oldtype+"&offset="+(page*length)+"&count="+length,oldtype,isfirstload);
	}
	/**
	 * Returns null when the category has no cached article rows, even if a head row exists;
	 * otherwise data.obj carries the head. page and length go straight to db.select.
	 */
	public static Data list_fromDB(String oldtype,int page,int length) throws Exception {
		Data data = null;
		DBHelper db = DBHelper.getDBHelper();
		Listitem head = (Listitem)db.select_Obj_1("listitemhead", Listitem.class, "cid='" + oldtype+"'");
		ArrayList al = db.select("listitemarticle", Listitem.class, "cid='" + oldtype+"'",page,length);
		if(al.size()!=0) {
			data = new Data();
			data.list = al;
			data.obj = head;
		}
		return data;
	}
	/**
	 * Keeps listItems and a section indexer over them. The indexer is rebuilt on every
	 * notifyDataSetChanged, so sections follow appended pages and the ad row.
	 */
	public class CommonPinnedHeaderAdapter extends BaseAdapter implements
	        SectionIndexer, AbsListView.OnScrollListener,
	        PinnedHeaderListView.PinnedHeaderAdapter,AdAdapter{	  
		String mWhere = "no";
		PinnedHeaderSectionIndexer mIndexer;
		public ArrayList<Listitem> listItems;
		boolean hasAdview = false;
		View adview;
        public CommonPinnedHeaderAdapter(ArrayList<Listitem> objects,String where) {
        	mIndexer = new PinnedHeaderSectionIndexer(objects);
            listItems = objects;
            mWhere = where;
        }
        @Override
        public void notifyDataSetChanged() {
        	super.notifyDataSetChanged();
        	// Rebuilt after super so the next section lookups see the current listItems.
        	mIndexer = new PinnedHeaderSectionIndexer(listItems); 
        }
        public void addListData(ArrayList<Listitem> items){
        	// Does not redraw; callers follow it with notifyDataSetChanged, which also rebuilds
        	// the indexer.
        	listItems.addAll(items);
        }
        @Override
        public int getCount() {
                return listItems.size();
        }
        @Override
        public Object getItem(int position){
                return listItems.get(position);
        }
        @Override
        public long getItemId(int position){
                return position;
        }
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
        	// An item marked isad "true" renders the one shared ad view once setAdview has
        	// supplied it.
        	if(listItems.get(position)!=null&&adview!=null&&"true".equals(listItems.get(position).isad)){
        		return adview;
        	}
			ViewHolder mHolder;
			Listitem item = listItems.get(position);
			// A missing or FrameLayout convertView gets a fresh common_listitem_tuxiu row; other
			// recycled rows reuse their ViewHolder.
			if (convertView == null ||(convertView instanceof FrameLayout)) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.common_listitem_tuxiu, null);
				mHolder = new ViewHolder();
				mHolder.mTitle = (TextView) convertView.findViewById(R.id.news_item_title);
				mHolder.mDesc = (TextView) convertView.findViewById(R.id.news_item_des);
				mHolder.dangqian_img = (ImageView) convertView.findViewById(R.id.listitem_dangqian_img);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Highlighting applies only when mWhere is "article"; every other row is reset to
			// black because rows are recycled.
			if((now_id-1)==position&&mWhere.equals("article")){
        		mHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.red));
        		mHolder.dangqian_img.setVisibility(View.VISIBLE);
        	}else{
        		mHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.black));
        		mHolder.dangqian_img.setVisibility(View.GONE);
        	}
			bindSectionHeader(convertView, position);
			mHolder.mTitle.setText(item.title);
			mHolder.mDesc.setText(item.des);
			return convertView;
		}
        /**
         * Shows the section title on a section's first row and hides the divider on its last. With
         * section 0 on rows 0–3 and section 1 starting at 4, row 0 shows the title and row 3 hides
         * its divider, since getPositionForSection(1)-1 is 3.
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
			// move the divider for the last item in a section
			if (getPositionForSection(section + 1) - 1 == position) {
				dividerView.setVisibility(View.GONE);
			} else { 
				dividerView.setVisibility(View.VISIBLE); 
			}		    
		}
	/**
	 * Render the pinned header requires to determine the state of the
	 * header. This is called when the state of the adapter is changed
	 * and when the user scrolls.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// 0: hidden, 1: visible, 2: pushed up
		if (hasAdview && (position == 1 || position == 0)) {
			return 0;
		}
		// List positions are shifted down one before the section lookup, the same shift
		// configurePinnedHeader applies.
		if (position > 0) {
			position--;
		}
		if (mIndexer == null || getCount() == 0) {
			return 0;
		}
		if (position < 0) {
			return 0;
		}

		// The header should get pushed up if the top item shown
		// is the last item in a section for a particular letter.
		int section = getSectionForPosition(position);
		// With section 0 on rows 0–3, shifted position 3 finds the next section at 4 and returns
		// 2, so the header is pushed up.
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1&& position == nextSectionPosition - 1) {
			return 2;
		}

		return 1;
	}

	/**
	 * Configure the pinned header view 配置固定头视图
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView headerView = (TextView) header;   
		// Uses the same one-row shift as getPinnedHeaderState so the title matches the header
		// state.
		int section = getSectionForPosition(position>0?position-1:position);
		String title = (String) getSections()[section];
		headerView.setText(title);	
        
        if (alpha == 255) {
			headerView.setBackgroundDrawable(mPinnedHeaderBackground);
		} else {   
            headerView.setBackgroundDrawable(mPinnedHeaderBackground);
		}
	}
	/**
	 * 
	 * This method is required only if the adapter implements {
	 * code PinnedHeaderAdapter}. It will be invoked every time the list is
	 * scrolled.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView repositions its header; other lists ignore the scroll.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        @Override
        public int getPositionForSection(int section){
        	// Without an indexer, lookups return -1 and getSections returns one blank title.
        	return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
        }
        @Override
        public int getSectionForPosition(int position){
        	return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
        }
        @Override
        public Object[] getSections() { 
                return mIndexer == null ? new String[] { " " } : mIndexer.getSections();
        }
        
		@Override
		public void setHasAd(boolean hasAd) {
			hasAdview = hasAd;
		}
		@Override
		public void setAdview(View adview) {
			// Nothing happens on an empty list, or when the first item already carries the marker
			// u_date, so repeated calls do not stack ad rows.
			if(listItems==null||listItems.size()==0||!(listItems.get(0) instanceof Listitem)){
				return;
			}
			Listitem li_item = listItems.get(0);
			if("445555".equals(li_item.u_date)){
				return;
			}
			if(listItems!=null&&listItems.get(0)!=null){
				Listitem li = new Listitem();
				li.isad="true";
				li.u_date="445555";
				// The ad marker takes position 0 and shifts every article down one row.
				listItems.add(0, li);
			}
        	this.adview = adview;
			hasAdview = true;
			notifyDataSetChanged();
		}
		@Override
		public void remove() {
			// Builds an item with the same marker fields and removes it from the list, then clears
			// the ad state and redraws.
			Listitem li = new Listitem();
			li.isad="true";
			li.u_date="445555";
			listItems.remove(li);
			hasAdview = false;
			adview = null;
        	notifyDataSetChanged();
		}
	}
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		TextView mTitle;
		TextView mDesc;
		ImageView dangqian_img;
		ImageView mThum;
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Fetches the category JSON and flattens its "list" of groups into article rows, copying each
	 * group's "name" into other. Every parsed row is inserted into listitemarticle, so later cache
	 * reads can serve it. A missing or malformed head is skipped, and the articles are still
	 * returned.
	 */
	public Data getJsonString(String jsonUrl,String cid,boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs ="";
		strs = getInfo(jsonUrl);
		JSONObject obj = new JSONObject(strs);
		JSONArray json = obj.getJSONArray("list");
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		// This local count is the number of groups in the response and hides the page-size field.
		int count = json.length();
				// The cache is cleared only when the response has at least one group, so an empty
				// reply leaves the cached rows.
				if(isfirstload&&count>0){
					DataSource.delete("listitemhead","cid=?",new String[]{cid});
					DataSource.delete("listitemarticle", "cid=?", new String[]{cid});
				}
		try {
			JSONObject head = obj.getJSONObject("head");
			Listitem head1 = new Listitem();
			head1.cid = cid;
			head1.nid = head.getString("id");
			// Apostrophes in titles and descriptions are replaced with a typographic quote before
			// storage.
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
		for(int i = 0;i<count;i++){
			JSONObject obj1 = json.getJSONObject(i);
			JSONArray jso2 = obj1.getJSONArray("list");
			int z = jso2.length();
			for (int x = 0; x < z; x++) {
				JSONObject obj2 = jso2.getJSONObject(x);
				Listitem o = new Listitem();
				o.cid = cid;
				o.nid = obj2.getString("id");
				o.title = obj2.getString("title").replaceAll("'", "‘");
				o.other = obj1.getString("name");
				// Reads the fragment's item, so item must be set through the arguments before any
				// network load.
				o.author = "来自瞭望E图讯:"+item.other;
				try {
					// Optional fields: a missing des or adddate leaves the row's value unset.
					if(obj2.has("des")){
						o.des = obj2.getString("des").replaceAll("'", "‘");
					}
					if(obj2.has("adddate")){
						o.u_date = obj2.getString("adddate");
					}
					
				} catch (Exception e) {
				}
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
		// Sends the request with an empty parameter list.
		return ClientInfo.getinfo(url, param);
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Refresh restarts at page 0 and sets isLoading so footer clicks are ignored until
			// onPostExecute clears it.
			page = 0;
			isLoading= true; 
			try{
	    		// isfirstload is true, so the category cache is rebuilt; arg1 1 makes the handler
	    		// replace the adapter. An empty result posts nothing.
	    		mData = list_Fromnet(Urls.list_url,type,page, count,true,type);
	    		if(null!=mData&&mData.list.size()>0){
	    			mHandler.sendMessage(mHandler.obtainMessage(1, 1, 0));
	    		}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		if(e instanceof JSONException){
	                mHandler.sendEmptyMessage(2);
	    		}else{
	    			mHandler.sendEmptyMessage(4);
	    		}
	    	}
			return new String[0];
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs after the load whatever its outcome, so the refresh indicator always closes.
			mListView.onRefreshComplete(type);
			isLoading = false;
			super.onPostExecute(result);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// position counts list header views, so both branches subtract getHeaderViewsCount to get
		// the item index.
		Listitem item = (Listitem) arg0.getItemAtPosition(position);
    	// Publishes the adapter's whole list in ShareApplication.items before either branch runs.
    	ShareApplication.items = mAdapter.listItems; 
    	Intent i = new Intent();
    	if(item!=null){
    		if(where.equals("article")){
    			// Loading_newurl must be set through setLoading_newurl before an item is clicked
    			// in "article" mode.
    			Loading_newurl.deal(item ,position-mListView.getHeaderViewsCount());
    			// Stores the raw list position as now_id, so after the redraw getView highlights
    			// adapter position now_id-1.
    			now_id = position;
				if(mAdapter!=null){
		        	mAdapter.notifyDataSetChanged();
		        }
    		}else{
    	        i.putExtra("current_index", position-mListView.getHeaderViewsCount());
    	        i.putExtra("type", type);
    	        i.setClass(mContext, News_ArticleActivity.class);
    	        i.putExtra("item", item);
    	        i.putExtra("kanwu_id", type);
    	        // The raw position goes along as now_id; current_index carries the index without
    	        // header views.
    	        i.putExtra("now_id", position);
    	        i.putExtra("which", "tuxiu");
    	        mContext.startActivity(i); 
    		}
    	}
	}
	@Override
	public void onDestroy() {
		//布局为no
		where = "no";
		super.onDestroy();
	}
	/**
	 * Callback that receives the clicked item and its header-free index when where is "article".
	 */
	public interface Loading_newurl_tuxiu{
		public void deal(Listitem item, int position);
	}
	public Loading_newurl_tuxiu Loading_newurl = null;
	public void setLoading_newurl(Loading_newurl_tuxiu li) {
		Loading_newurl = li;
	}

}
