/*
 * Hosts an article list screen with the app title bar. onCreate sets a title-less window and
 * content layout, stores the "wb_id" extra and then calls findview. findview puts a single
 * TestWeiboListFragment into R.id.kanwu_content, reusing the one the FragmentManager restored
 * under its tag. onClick closes the screen or opens WangQiActivity.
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

import com.palmtrends.entity.PicItem;
import com.bririrex.R;
import com.bririrex.fragment.TestWeiboListFragment;

public class WeiboDarenActivity extends FragmentActivity {
	public TextView date;
	public TextView title;
	public TextView qs;
	public TextView now_qs;
	public TextView how_text;
	public ImageView comment_view;
	public FragmentManager fragmentManager = null;
	TestWeiboListFragment list_fa1;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.liaowang_layout);
		// Read before findview, so wb_id is already set when the fragment transaction is built.
		wb_id = getIntent().getStringExtra("wb_id");
		findview();
	}

	public String wb_id;
	View imgview;
	public void findview() {
		title = (TextView) findViewById(R.id.title);
		imgview = findViewById(R.id.img_title);
		imgview.setVisibility(View.GONE);
		title.setText("微博");
		findViewById(R.id.setting_btn).setVisibility(View.GONE);
		// The tag is the numeric id R.id.main_part1 turned into a string. The lookup only finds a
		// fragment when the activity is recreated and the manager restores it.
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// 结果列表
		findresult = fragmentManager.findFragmentByTag(R.id.main_part1 + "");
		if (findresult != null)
			list_fa1 = (TestWeiboListFragment) findresult;
		if (list_fa1 == null)
			list_fa1 = new TestWeiboListFragment();
		
		// frag is null on the first call. If findview runs again, the earlier fragment is removed
		// in the same transaction that adds the new one.
		if(frag!=null){
			fragmentTransaction.remove(frag);
		}
		
		frag=list_fa1;
		// 按标签找到的是重建后恢复的列表，已经添加过
		if (findresult == null)
			fragmentTransaction.add(R.id.kanwu_content, frag, R.id.main_part1 + "");
		fragmentTransaction.commit();
	}
	
	ImageView img;
	Fragment findresult;
	Fragment frag;
	PicItem item;

	/**
	 * The setting_btn branch only fires if the button is shown again, because findview hides it.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.comment_back == id) {
			this.finish();
		} else if (R.id.setting_btn == id) {
			Intent intent = new Intent();
			intent.setClass(this, WangQiActivity.class);
			startActivity(intent);
		} 
	}
}
