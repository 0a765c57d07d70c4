/*
 * Hosts a single WangqiFragment in wangqi_content, built from the caller's which extra. The
 * fragment returns its result through the wq_back callback, which hands the intent back as
 * RESULT_OK and closes the screen. Every close goes through the overridden finish, which plays the
 * exit animation.
 */
package com.bririrex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririrex.R;
import com.bririrex.fragment.WangqiFragment;

public class WangQiActivity extends FragmentActivity implements WangqiFragment.Wq_back {
	public ImageView comment_view;
	public View title_img;
	public FragmentManager fragmentManager = null;
	public TextView how_text;
	private String mId;
	Intent intent;
	String whichs="liaowang";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; once content is set, requesting a window feature throws.
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		mId = getIntent().getStringExtra("id");
		setContentView(R.layout.liaowang_wangqi);
		whichs=getIntent().getStringExtra("which");
		title_img=(ImageView) findViewById(R.id.title_img);
		fragmentManager = getSupportFragmentManager();
		// 开启一个Fragment事务
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		WangqiFragment wangqiFragment = WangqiFragment.newInstance(getIntent().getStringExtra("which"));
		wangqiFragment.setWq_back(this);
		fragmentTransaction.add(R.id.wangqi_content, wangqiFragment);
		fragmentTransaction.commit();
	}
	/**
	 * Only comment_back acts, closing through finish so the exit animation plays.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_back:
			finish();
			break;
		default:
			break;
		}
	}
	public View getHead_Img(){
		return title_img;
	}

	 
	@Override
	public void wq_back(Intent intent) {
		// The fragment's intent is handed back to the caller.
		setResult(RESULT_OK,intent);
		finish(); 
	}

	@Override
	public void finish() {
		super.finish();
		// Set right after super.finish, where it replaces the default exit transition.
		overridePendingTransition(R.anim.in_from_right_finl,
	 		   R.anim.in_from_lift_finl);
	} 
}
