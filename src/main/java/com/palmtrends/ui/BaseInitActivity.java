package com.palmtrends.ui;

import android.app.Activity;
import android.os.Bundle;

import com.palmtrends.entity.part;
import com.bririrex.R;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动界面的基类：onCreate 中先调用 begin_StartActivity()，用户信息同步由子类的 initDataUserInfo() 完成。
 */
public abstract class BaseInitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		begin_StartActivity();
	}

	/**
	 * 用户信息同步（联网）
	 */
	public abstract void initDataUserInfo();

	/**
	 * 公共参数设置、统计服务启动等
	 */
	public abstract void begin_StartActivity();

	/**
	 * 栏目表为空时（栏目同步失败），按 second_names（"名称,sa"）重建默认的 news 栏目。
	 */
	public void initparts() {
		DBHelper db = DBHelper.getDBHelper();
		List<part> old = null;
		try {
			old = db.select_col("part_list", part.class, "part_type='news'", 0, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (old != null && old.size() > 0) {
			return;
		}
		String[] names = getResources().getStringArray(R.array.second_names);
		List<part> parts = new ArrayList<part>();
		for (int i = 0; i < names.length; i++) {
			String[] ns = names[i].split(",");
			part p = new part();
			p.part_name = ns[0];
			p.part_sa = ns[1];
			p.part_index = i;
			p.part_type = "news";
			parts.add(p);
		}
		try {
			db.delete_parts();
			db.insert(parts, "part_list", part.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
