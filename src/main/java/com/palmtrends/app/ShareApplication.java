/*
 * Sets up the shared helpers once per process, before any activity runs, with the application
 * context. It holds static state shared across screens: the common request parameters, the ordered
 * article and picture lists used for paging, and the single ImageWorker that loads images.
 */
package com.palmtrends.app;

import android.app.Application;
import android.view.Display;

import com.palmtrends.entity.PicItem;
import com.utils.FileUtils;
import com.utils.GpsUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageWorker;
import com.utils.cache.PerfHelper;

import java.util.List;

public class ShareApplication extends Application {
	/** 公共请求参数（uid、key、平台、pid、机型），启动页设置 */
	public static String mainurl = "";
	public static Display dis;
	/** 当前列表的文章，文章页按序翻页 */
	public static List items;
	/** 当前图集列表（拆包后的单张），看图页按序翻页 */
	public static List<PicItem> draw_items;
	public static ImageWorker mImageWorker;

	@Override
	public void onCreate() {
		super.onCreate();
		PerfHelper.getPerferences(this);
		Utils.init(this);
		FileUtils.init(this);
		GpsUtils.init(this);
		DBHelper.init(this);
		mImageWorker = new ImageWorker();
	}
}
