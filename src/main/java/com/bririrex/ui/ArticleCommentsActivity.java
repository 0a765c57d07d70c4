/*
 * Shows the comment list for the article whose id arrives in the "id" extra, with a count in the
 * header and a button that opens AritcleCommentActivity for the same id. The list is an
 * ArticleCommentListFragment added into R.id.content. When it refreshes it calls mOnReflashTotal,
 * which writes the total into how_text.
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

import com.palmtrends.entity.Data;
import com.bririrex.R;
import com.bririrex.fragment.ArticleCommentListFragment;

public class ArticleCommentsActivity extends FragmentActivity {
	
	public TextView how_text;
	private String mId;
	public FragmentManager fragmentManager = null;
	public ImageView comment_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mId = getIntent().getStringExtra("id");
		setContentView(R.layout.article_comments);
		comment_view = (ImageView) findViewById(R.id.article_comment_img);
		how_text = (TextView) findViewById(R.id.how_comments);
		// Placeholder shown until the fragment reports its first total.
		how_text.setText("(0)");
		
		comment_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes the same article id on so the new comment is attached to this article.
				intent.putExtra("id", mId);
				intent.setClass(ArticleCommentsActivity.this, AritcleCommentActivity.class);
				startActivity(intent);
				
			}
		});
		
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		ArticleCommentListFragment clf = ArticleCommentListFragment
				.newInstance(mId);
		clf.setNotDataCoast(R.string.article_comments_nodata);
		clf.setOnReflashTotal(mOnReflashTotal);
		fragmentTransaction.add(R.id.content, clf);
		fragmentTransaction.commit();
	}
	
	/**
	 * Only the back id is handled; any other view that reaches here does nothing.
	 */
	public void onClick(View v) {
		int action = v.getId();
		if (R.id.comment_back == action) {
			finish();
		}
	}
	
	private ArticleCommentListFragment.OnReflashTotal mOnReflashTotal = new ArticleCommentListFragment.OnReflashTotal() {
		@Override
		public void onReflash(Data total) {
			// The total arrives in the Data field named date and is shown in parentheses, for
			// example "(12)".
			how_text.setText("("+total.date+")");
			
		}
	};

}
