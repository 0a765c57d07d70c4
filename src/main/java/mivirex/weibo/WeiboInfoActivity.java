/*
 * Fills the info screen's title view from weiboinfo.name, adding a suffix for one specific account
 * name.
 */
package mivirex.weibo;

import android.widget.TextView;

import com.bririrex.R;

public class WeiboInfoActivity extends com.palmtrends.weibo.WeiboInfoActivity {
	TextView info_title;
	@Override
	public void onFindView() {
		info_title = (TextView) findViewById(R.id.wb_info_title);
		// Only an exact name match gets the suffix; a null name throws here.
		if(weiboinfo.name.equals("瞭望")){
			info_title.setText(weiboinfo.name + "微博");
		}else{
			info_title.setText(weiboinfo.name);
		}
	}


}
