/*
 * Lists every account kind from two parallel string arrays: display names in wb_list_name and keys
 * (sname) in wb_list_name_a. Each row shows whether the local account table holds a bound entry
 * for that key. Tapping an unbound row binds on the server from a worker thread and rewrites the
 * row in table account; tapping a bound row asks for confirmation and then unbinds. Workers report
 * through handler with what 1 (bound), 2 (unbound) or 0 (failure), and the handler hides the
 * spinner and refreshes the list.
 */
package com.palmtrends.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.R;
import com.utils.Utils;
import com.utils.cache.DBHelper;

/**
 * 账号管理：各微博的绑定与取消绑定
 */
public class WeiboGuanliActivity extends Activity {

	/**
	 * Read by list position together with snames, so both arrays need the same length and order.
	 */
	String[] names;
	String[] snames;
	ListView list;
	View loading;
	BaseAdapter adapter;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				Utils.showToast(R.string.account_binding_success);
				break;
			case 2:
				Utils.showToast(R.string.cancel_success);
				break;
			default:
				Utils.showToast(R.string.network_connection_exception);
				break;
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_weiboguanli);
		names = getResources().getStringArray(R.array.wb_list_name);
		snames = getResources().getStringArray(R.array.wb_list_name_a);
		loading = findViewById(R.id.vb_guanli_loading);
		loading.setVisibility(View.GONE);
		findViewById(R.id.wb_guanli_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		list = (ListView) findViewById(R.id.weiboguanli_list);
		adapter = new BaseAdapter() {
			public int getCount() {
				return snames.length;
			}

			public Object getItem(int position) {
				return snames[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View v, ViewGroup parent) {
				if (v == null) {
					v = LayoutInflater.from(WeiboGuanliActivity.this).inflate(R.layout.st_weiboguanli_list, null);
				}
				// Read from the database on every getView, so a row shows the latest bind state
				// after notifyDataSetChanged.
				WeiboUserInfor info = DBHelper.getDBHelper().select_one(snames[position]);
				((TextView) v.findViewById(R.id.st_weibo_title)).setText(names[position]);
				TextView name = (TextView) v.findViewById(R.id.st_weibo_title2);
				ImageView btn = (ImageView) v.findViewById(R.id.st_weibo_xuanze);
				if (isBound(info)) {
					name.setText(info.username);
					btn.setImageResource(R.drawable.wb_qxbangding_btn);
				} else {
					name.setText(R.string.weibo_bind_text_false);
					btn.setImageResource(R.drawable.wb_bangding_btn);
				}
				return v;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String sname = snames[position];
				final WeiboUserInfor info = DBHelper.getDBHelper().select_one(sname);
				if (isBound(info)) {
					new AlertDialog.Builder(WeiboGuanliActivity.this)
							.setMessage(R.string.shi_fou_qux_iao)
							.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									unbind(sname, info);
								}
							}).setNegativeButton(R.string.cancel, null).show();
				} else {
					bind(sname);
				}
			}
		});
	}

	static boolean isBound(WeiboUserInfor info) {
		// A null userid and the text "null" both count as unbound.
		return info != null && info.userid != null && !"null".equals(info.userid);
	}

	public void bind(final String sname) {
		loading.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// Stays 0 unless the bind and both writes succeed; the handler shows 0 as a
				// network error.
				int what = 0;
				try {
					WeiboUserInfor info = WeiboDao.weibo_bind(sname);
					DBHelper db = DBHelper.getDBHelper();
					// Rows for this sname are deleted before the new one is inserted, so rebinding
					// does not leave duplicates.
					db.delete_fav("account", "sname=?", new String[] { sname });
					db.insertObject(info, "account");
					what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	public void unbind(final String sname, final WeiboUserInfor info) {
		loading.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					WeiboDao.weibo_unbind(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The local row is deleted even when the server call throws, and the user always
				// sees the cancel-success message.
				DBHelper.getDBHelper().delete_fav("account", "sname=?", new String[] { sname });
				handler.sendEmptyMessage(2);
			}
		}.start();
	}
}
