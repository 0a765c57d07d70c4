/*
 * Shows a screen titled 刊物 that hosts a KanwuFragment in wangqi_content, with the title image
 * hidden. The back button closes it.
 */
package com.bririrex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririrex.R;
import com.bririrex.fragment.KanwuFragment;

public class KanwuActivity extends FragmentActivity {
	public ImageView comment_view;
	public FragmentManager fragmentManager = null;
	public TextView how_text;
	Intent intent;
	private String mId;
	View title_img;
	String whichs = "liaowang";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The id and which extras are stored. which replaces the "liaowang" default and becomes
		// null when the caller does not pass it.
		mId = getIntent().getStringExtra("id");
		setContentView(R.layout.liaowang_wangqi);
		whichs = getIntent().getStringExtra("which");
		((TextView) findViewById(R.id.title)).setText("刊物");
		title_img = findViewById(R.id.title_img);
		title_img.setVisibility(View.GONE);
		
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		KanwuFragment fragment = new KanwuFragment();
		// A new fragment is added only on a first create; a recreated screen keeps the restored one.
		if (savedInstanceState == null)
			fragmentTransaction.add(R.id.wangqi_content, fragment);
		// The commit runs in both cases. On a recreated screen the transaction is empty.
		fragmentTransaction.commit();
		
	}

	public void onClick(View v) {
		int action = v.getId();
		if (R.id.comment_back == action) {
			finish();
		} 
	}

}
