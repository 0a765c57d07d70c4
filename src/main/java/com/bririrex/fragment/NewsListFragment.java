/*
 * Builds the rows, the header image and the click handling for a news list by overriding the hooks
 * of the generic ListFragment for row views, the header, clicks and tab changes. onfindView has to
 * run before getListHeadview, because it computes headparam from the stored phone width. A
 * parttype that starts with "AbsFavoritesActivity" turns the list into a favorites view, where a
 * long press deletes a row and some rows use the opinion layout. A click publishes the whole data
 * list through ShareApplication.items and opens an article screen at the clicked row's index.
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
import java.util.regex.Pattern;

public class NewsListFragment extends ListFragment<Listitem> {

	/**
	 * Bundle key under which parttype survives recreation of the fragment;
	 * NewsListShouchangFragment uses the same string.
	 */
	private static final String KEY_CONTENT = "NewsListFragment:parttype";

	/**
	 * Factory that passes the part type to init before returning the new fragment.
	 */
	public static ListFragment<Listitem> newInstance(String type) {
		NewsListFragment tf = new NewsListFragment();
		tf.init(type);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// Restores parttype from the saved state only when it is still null, so a value already
		// set through init is never overwritten.
		if ((parttype == null) && (savedInstanceState != null)
				&& (savedInstanceState.containsKey(KEY_CONTENT))) {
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
		// Favorites mode only: a long press asks for confirmation and then deletes the row from
		// both the list and the database.
		if(parttype.startsWith("AbsFavoritesActivity")){
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
					// The item is read when the long press happens, so the nid used for the
					// database delete belongs to the pressed row even though deletion waits for
					// the dialog.
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(main_view.getContext()).setMessage("您确认要删除本条记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list position counts header views but the adapter data does not;
							// with one header, position 3 removes datas index 2.
							list_adapter.datas.remove(position-listview.getHeaderViewsCount());
							list_adapter.notifyDataSetChanged();
							// Removes the favorite from the "listitemfa" table by its nid, after
							// the row has already disappeared from the screen.
							DBHelper.getDBHelper().delete_fav("listitemfa", "nid=?", new String[]{li.nid});
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					// Returning true consumes the long press, so no normal click fires for it.
					return true;
				}
			});
			setSecond(false);
		}
		// The header is 250/480 of the phone width, computed with integer math after multiplying;
		// a width of 480 gives 250 and 720 gives 375.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w)*250/480;
		headparam = new FrameLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w),headheight );
		setSecond(false);
		setsecond_Canscroll(false);
		super.onfindView(view);
	}

	@Override
	public View addSecondViewItem(part p, int position) {
		TextView v = (TextView) LayoutInflater.from(main_view.getContext()).inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	/**
	 * 这里在刷新，tab栏样式在点击后会发生变化，点击的iten会响应此方法
	 */
	@Override
	public void onSecondChange(View current, View old, View move) {
		// Turns the previously selected tab black and the newly selected one red, but only when
		// the tab view is a TextView.
		if (current instanceof TextView) {
			if (old != null) {
				((TextView) old).setTextColor(getResources().getColor(R.color.black));
			}
			((TextView) current).setTextColor(getResources().getColor(R.color.red));
		}

	}

	Drawable defaultimage;
	ColorStateList csl_n;// 正常状态字体颜色
	ColorStateList csl_r;// 选中状态字体颜色

	/**
	 * ListItem
	 */
	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		// In favorites mode, rows whose cid is "liaowang" or all digits use the opinion layout and
		// every other row uses the news layout. A null cid here throws.
		if(parttype.startsWith("AbsFavoritesActivity") && (item.cid.equals("liaowang") || isNumeric(item.cid))){
			return getguandianitem(itemView, item, position);
		}else{
			return getnewsitem(itemView, item, position);
		}
	}
	/**
	 * The pattern "[0-9]*" also matches the empty string, so "" counts as numeric, "123" does too,
	 * and "12a" does not.
	 */
	public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches(); 
  }
	/**
	 * Reuses the recycled row when one is given and inflates the news layout otherwise, then
	 * rebinds every field so that no text, date or image is left over from an earlier item.
	 */
	public View getnewsitem(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(main_view.getContext()).inflate(R.layout.listitem, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		

		String des = item.des;
		// The literal text "null" from the data is shown as an empty description.
		if(des != null && "null".equals(des)){
			des = "";
		}
		content.setText(des);

		title.setText(item.title);

		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		iv.setImageDrawable(defaultimage);
		
		TextView date = (TextView) itemView.findViewById(R.id.item_date);
		try {
			// A missing or unparsable date leaves the date view empty, so a recycled row does not
			// keep the previous item's date.
			date.setText(item.u_date == null ? "" : convert(item.u_date));
		} catch (ParseException e) {
			date.setText("");
			e.printStackTrace();
		}
		// Only an icon path longer than 10 characters after trimming is loaded, relative to
		// Urls.main; otherwise the image view is hidden so the text takes its space.
		if (icon != null && icon.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
			iv.setVisibility(View.VISIBLE);
		}else{
			iv.setVisibility(View.GONE);
		}
		return itemView;
	}
	/**
	 * Same binding as the news row, but with the opinion layout, and the date view shows the
	 * author instead of a date.
	 */
	public View getguandianitem(View itemView, Listitem item, int position) {
			if (itemView == null) {
				itemView = LayoutInflater.from(main_view.getContext()).inflate(R.layout.listitem_lz, null);
			}
			
			TextView title = (TextView) itemView.findViewById(R.id.item_title);
			TextView content = (TextView) itemView.findViewById(R.id.item_des);
			

			String des = item.des;
			if(des != null && "null".equals(des)){
				des = "";
			}
			content.setText(des);
			
			
			TextView date = (TextView) itemView.findViewById(R.id.item_date);
			date.setText(item.author);

			title.setText(item.title);

			String icon = item.icon;
			ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
			TextView view = (TextView) itemView.findViewById(R.id.item_des_from);
			iv.setImageDrawable(defaultimage);
			if (icon != null && icon.trim().length() > 10) {
				ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
				iv.setVisibility(View.VISIBLE);
			}else{
				iv.setVisibility(View.GONE);
			}
			return itemView;
		}
	/**
	 * Same binding as the news row with its own layout, except that the image view's visibility is
	 * never changed here.
	 */
	public View getzhengyaoitem(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(main_view.getContext()).inflate(R.layout.listitem_zy, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		

		String des = item.des;
		if(des != null && "null".equals(des)){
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

	/**
	 * A single header view, inflated once and rebound with each call.
	 */
	View listhead;
	FrameLayout.LayoutParams headparam;
	/**
	 * ListHead
	 */
	@Override
	public View getListHeadview(Listitem item) {

		if (listhead == null) {
			listhead = LayoutInflater.from(main_view.getContext()).inflate(R.layout.headlist, null);
		}
		ImageView list_head_image = (ImageView) listhead.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead.findViewById(R.id.head_text);
		list_head_view.setText(item.title);
		// The icon path is stored as the image's tag before loading starts.
		list_head_image.setTag(item.icon);
		// Depends on headparam having been set in onfindView.
		list_head_image.setLayoutParams(headparam);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, list_head_image);
		System.out.println("头图:"+Urls.main + item.icon);
		return listhead;
	}

	/**
	 * Before opening the article, every item in the list gets its other field labelled from its
	 * cid for the four known categories; other cids are left unchanged.
	 */
	@Override
	public void itemClick(Listitem item, int position) {
		int count = list_adapter.datas.size();
		for (int i = 0; i < count; i++) {
			String cid = list_adapter.datas.get(i).cid;
			if(cid.equals("redian"))
				list_adapter.datas.get(i).other = "热点";
			else if(cid.equals("guandian"))
				list_adapter.datas.get(i).other = "观点";
			else if(cid.equals("chanjing"))
				list_adapter.datas.get(i).other = "产经";
			else if(cid.equals("xinzhi"))
				list_adapter.datas.get(i).other = "新知";
		}
		// The article screen receives the whole shared list along with an index into it, and the
		// index has the header count subtracted.
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (item != null) {
			i.putExtra("current_index", position - listview.getHeaderViewsCount());
			// The part type zhengyao opens the zhengyao article screen, and every other type opens
			// the news article screen.
			if(oldtype.equals("zhengyao")){
				i.setClass(context, Zhengyao_ArticlerActivity.class);
			}else{
				i.setClass(context, News_ArticleActivity.class);
			}
			i.putExtra("which", "news");
			i.putExtra("item", item);
			context.startActivity(i);
		}
	}
	/**
	 * Reformats a "yyyy-MM-dd HH:mm" timestamp into the "yyyy年MM月dd日 HH:mm" pattern. Input that
	 * does not match throws ParseException, and getnewsitem catches it by clearing the date.
	 */
	public String convert(String timecuo) throws ParseException {
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat df2=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		return df2.format(df.parse(timecuo));
	}
}
