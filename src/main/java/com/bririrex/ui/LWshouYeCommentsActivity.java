/*
 * Shows the header of one publication issue from the Listitem passed in the intent. The name extra
 * selects one of three list fragments to fill kanwu_content. The settings button opens
 * WangQiActivity for a result. The item it returns refreshes the header and makes the selected
 * fragment reload with the new nid.
 */
package com.bririrex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.entity.Listitem;
import com.bririrex.R;
import com.bririrex.fragment.LiaowangHeaderFragment;
import com.bririrex.fragment.MingshengListFragment;
import com.bririrex.fragment.TuxiuHeaderFragment;
import com.utils.Urls;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class LWshouYeCommentsActivity extends FragmentActivity {

	public String which_publication;
	public FragmentManager fragmentManager = null;
	public TextView title, how_text, date, qs, now_qs;
	public ImageView comment_view;
	TextView m_title;
	Listitem item;
	ImageView img;
	private String mId;
	Fragment frag, findresult;
	LiaowangHeaderFragment list_fa1;
	MingshengListFragment list_fa2;
	TuxiuHeaderFragment list_fa3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mId = getIntent().getStringExtra("id");
		setContentView(R.layout.liaowang_layout);
		// which_publication is compared with equals in initdata and onActivityResult, so it must
		// be non-null. A value other than the three known names shows no fragment.
		which_publication = getIntent().getStringExtra("name");
		item = (Listitem) getIntent().getSerializableExtra("item");
		findview();

	}

	/**
	 * Must run after setContentView. It binds the views, fills the header and then picks the
	 * fragment.
	 */
	public void findview() {
		title = (TextView) findViewById(R.id.titel);
		m_title = (TextView) findViewById(R.id.title);
		img = (ImageView) findViewById(R.id.iop_image);
		qs = (TextView) findViewById(R.id.cont);
		date = (TextView) findViewById(R.id.cont_date);
		now_qs = (TextView) findViewById(R.id.cont_qs);
		initdate();
		initdata();
	}

	/**
	 * Fills the header from item and loads the image from Urls.main plus item.icon. A date that
	 * does not parse leaves the date text as it was.
	 */
	public void initdate() {
		title.setText(item.title);
		qs.setText(item.des);
		try {
			date.setText(convert(item.u_date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		now_qs.setText(item.isad);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, img);
	}

	public void initdata() {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (which_publication.equals("liaowang")) {
			m_title.setText("瞭望");
			// Each publication uses its own fixed tag, so the lookup finds only a fragment of the
			// matching type. A fragment found there was restored after recreation and is already
			// added, so it is not added again.
			findresult = fragmentManager.findFragmentByTag(R.id.main_part1 + "");
			if (findresult != null) {
				list_fa1 = (LiaowangHeaderFragment) findresult;
			}
			if (list_fa1 == null) {
				list_fa1 = LiaowangHeaderFragment.newInstance(item.nid, -1, "liaowang", item);
			}
			// frag is null on the first call, so the remove applies only when initdata runs again
			// in the same instance.
			if (frag != null)
				fragmentTransaction.remove(frag);
			frag = list_fa1;
			if (findresult == null)
				fragmentTransaction.add(R.id.kanwu_content, frag, R.id.main_part1 + "");
			fragmentTransaction.commit();

		} else if (which_publication.equals("mingsheng")) {
			m_title.setText("瞭望E聚焦");
			// The issue description is hidden for mingsheng and tuxiu but kept for liaowang.
			qs.setVisibility(View.GONE);
			findresult = fragmentManager.findFragmentByTag(R.id.main_part2 + "");
			if (findresult != null) {
				list_fa2 = (MingshengListFragment) findresult;
			}
			if (list_fa2 == null) {
				list_fa2 = MingshengListFragment.newInstance(item.nid, -1, "mingsheng", item);
			}
			if (frag != null)
				fragmentTransaction.remove(frag);
			frag = list_fa2;
			if (findresult == null)
				fragmentTransaction.add(R.id.kanwu_content, frag, R.id.main_part2 + "");
			fragmentTransaction.commit();
		} else if (which_publication.equals("tuxiu")) {
			m_title.setText("瞭望E图讯");
			qs.setVisibility(View.GONE);
			findresult = fragmentManager.findFragmentByTag(R.id.main_part3 + "");
			if (findresult != null) {
				list_fa3 = (TuxiuHeaderFragment) findresult;
			}
			if (list_fa3 == null) {
				list_fa3 = TuxiuHeaderFragment.newInstance(item.nid, -1, "tuxiu", item);
			}
			if (frag != null)
				fragmentTransaction.remove(frag);
			frag = list_fa3;
			if (findresult == null)
				fragmentTransaction.add(R.id.kanwu_content, frag, R.id.main_part3 + "");
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with RESULT_OK is handled, and data must then carry an item. Each branch
		// uses the fragment field that initdata set for the same publication.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			item = (Listitem) data.getSerializableExtra("item");
			if (which_publication.equals("liaowang")) {
				list_fa1.type = item.nid;
				// The adapter may not exist yet, so the list is cleared only when one has been
				// created. The fragment then reloads with the new nid.
				if (list_fa1.mAdapter != null) {
					list_fa1.mAdapter.listItems.clear();
					list_fa1.mAdapter.notifyDataSetChanged();
				}
				initdate();
				list_fa1.initData(item.nid);
			} else if (which_publication.equals("mingsheng")) {
				list_fa2.parttype = item.nid;
				if (list_fa2.list_adapter != null) {
					list_fa2.list_adapter.datas.clear();
					list_fa2.list_adapter.notifyDataSetChanged();
				}
				initdate();
				// Only the mingsheng fragment shows its loading view before reloading.
				list_fa2.loading.setVisibility(View.VISIBLE);
				list_fa2.initData(item.nid);
			} else if (which_publication.equals("tuxiu")) {
				list_fa3.type = item.nid;
				if (list_fa3.mAdapter != null) {
					list_fa3.mAdapter.listItems.clear();
					list_fa3.mAdapter.notifyDataSetChanged();
				}
				initdate();
				list_fa3.initData(item.nid);
			}
		}
	}

	public void onClick(View v) {
		int action = v.getId();
		if (R.id.comment_back == action) {
			finish();
		} else if (R.id.setting_btn == action) {
			Intent intent = new Intent();
			// The publication name is passed so WangQiActivity knows which issues to list. Its
			// result comes back through request code 1.
			intent.putExtra("which", which_publication);
			intent.setClass(this, WangQiActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.in_from_right, R.anim.in_from_lift);
		}
	}

	/**
	 * Parses a yyyy-MM-dd string and reformats it with the 年/月/日 pattern. Input that does not
	 * match from its start throws ParseException.
	 */
	public static String convert(String timecuo) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy年MM月dd日");
		return df2.format(df.parse(timecuo));
	}

}
