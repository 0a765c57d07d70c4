/*
 * Base adapter for settings lists: each row is one Object array from datas. Subclasses build the
 * row views and attach clicks through addListener.
 */
package com.palmtrends.setting;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 设置列表：每行一组 datas，点击交给 addListener
 */
public abstract class SetListAdapter extends BaseAdapter {

	public Activity ac;
	public Object[][] datas;
	public ListView lv;

	public SetListAdapter(Activity ac, Object[][] datas, ListView lv) {
		this.ac = ac;
		this.datas = datas;
		this.lv = lv;
	}

	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole array for the row, not a single cell.
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public abstract void addListener(View v, Object[] item);
}
