/*
 * Base launch activity: onCreate only calls the subclass's begin_StartActivity, and initparts lets
 * a subclass write the default parts, printing and swallowing any database error so start-up
 * carries on.
 */
package com.palmtrends.ui;

import android.app.Activity;
import android.os.Bundle;

import com.utils.cache.DBHelper;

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
	 * 栏目表为空时（栏目同步失败）写入默认栏目
	 */
	public void initparts() {
		try {
			DBHelper.getDBHelper().initparts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
