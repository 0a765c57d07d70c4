/*
 * Shows a fixed Weibo page in a WebView with JavaScript on, keeping a loading layout visible until
 * a page finishes loading. Links are kept inside the same WebView, and the view's height is set to
 * the full screen height.
 */
package com.bririrex.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bririrex.R;

public class TestWeiboListFragment extends Fragment {

	@SuppressLint("SetJavaScriptEnabled")
	private static final String KEY_CONTENT = "TestWeiboListFragment:parttype";
	Drawable defaultimage;

	private WebView new_webview;
	private LinearLayout list_load;
	private View view;
 
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
	
		view=inflater.inflate(R.layout.webview_weibo, null);
		new_webview = (WebView) view.findViewById(R.id.new_webview);
		list_load = (LinearLayout) view.findViewById(R.id.loading);
		list_load.setVisibility(View.VISIBLE); 
		new_webview.getSettings().setJavaScriptEnabled(true);
		new_webview.loadUrl("https://weibo.com/sampleweekly");  
		// Loading the URL here keeps link navigation inside this WebView rather than handing it to
		// another app.
		new_webview.setWebViewClient(new WebViewClient(){
		       @Override  
		       public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		            view.loadUrl(url);  
		            return super.shouldOverrideUrlLoading(view, url);  
		       }  
		         
		       @Override  
		       public void onPageFinished(WebView view, String url) {  
		    	   Log.i("sk", "finish"); 
		    	   // onPageFinished fires for each page, so the loading layout is hidden again on
		    	   // every navigation, not only the first.
		    	   list_load.setVisibility(View.GONE); 
		    	   new_webview.setVisibility(View.VISIBLE);  
		            super.onPageFinished(view, url);  
		       }  
		         
		    }); 		
		
        DisplayMetrics dm = new DisplayMetrics();	
    	// Screen size is read in pixels from the default display of the hosting activity.
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int screenWidth = dm.widthPixels;
    	int screenHeight = dm.heightPixels;	        			    
    	// The cast requires the WebView's parent in webview_weibo to be a LinearLayout; any other
    	// parent type throws ClassCastException.
    	LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) new_webview.getLayoutParams();    	
    	linearParams.height = screenHeight ;
    	linearParams.weight = screenWidth;   	        	
    	new_webview.setLayoutParams(linearParams);
    	
		return view;
	}

 

}
