/*
 * Shows the help pages as a five-page gallery. Each page has a close control that shares one
 * listener. If help_switch is not yet set, a click starts MainActivity, finishes this screen and
 * sets the flag. Later clicks only finish this screen.
 */
package com.bririrex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.palmtrends.view.HomeGallery;
import com.bririrex.R;
import com.utils.cache.PerfHelper;

/**
 * 功能：用于首次加载App时,App的帮助功能实现
 */
public class InfoActivity extends Activity {

	Gallery gallery;
	/**
	 * X position of the last ACTION_DOWN, kept by the touch listener.
	 */
	float x;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_gallery);
		
		gallery = (HomeGallery)findViewById(R.id.top_gallery);
		gallery.setAdapter(new ImageAdapter(new int[]{R.drawable.help_1,R.drawable.help_2,R.drawable.help_3,R.drawable.help_4,R.drawable.help_5}));
		
		gallery.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())   
				  {   
				  case MotionEvent.ACTION_DOWN:   
					  x = event.getX();   
				    break;   
				  case MotionEvent.ACTION_UP:   
				     double upX = event.getX();   
				     if(gallery.getSelectedItemPosition() == 4){
				    	
				     }
				    break;   
				  }   
				// Returning false leaves the event unconsumed, so the gallery still handles
				// swiping.
				return false;
			}
		});
		
		
	}
	
	
	
	class ImageAdapter extends BaseAdapter {

		int[] ids;
		public ImageAdapter(int[] ids){
			this.ids = ids;
		}
		
		@Override
		public int getCount() {
			return ids.length;
		}
		
		/**
		 * One listener shared by the close control of every page.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!PerfHelper.getBooleanData("help_switch")){
					Intent i = new Intent();
					i.setClass(InfoActivity.this, MainActivity.class);
					startActivity(i);
					InfoActivity.this.finish();
					PerfHelper.setInfo("help_switch", true);
				}else{
					InfoActivity.this.finish();
				}
			}
		};

		@Override
		public Object getItem(int position) {
			return ids[position];
		}

		@Override
		public long getItemId(int position) {
			// The item id is the drawable resource id itself.
			return ids[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Position 4 is the fifth and last page. It inflates its own layout and wires only
			// help_tiyan, with no image set from ids. Every other page shows ids[position] and
			// wires close_help. The index is fixed at 4, which matches the five-element array
			// passed in onCreate.
			if (position==4) {
				if (convertView == null) {
					convertView = LayoutInflater.from(InfoActivity.this).inflate(R.layout.info_gallery_item_five, null);
				}
				ImageView close_img = (ImageView) convertView.findViewById(R.id.help_tiyan);
				close_img.setOnClickListener(onClickListener);
				
			}else{
				if (convertView == null) {
					convertView = LayoutInflater.from(InfoActivity.this).inflate(R.layout.info_gallery_item, null);
				}
				ImageView img = (ImageView) convertView.findViewById(R.id.info_image);
				img.setImageResource(ids[position]);
				ImageView close_img = (ImageView) convertView.findViewById(R.id.close_help);
				close_img.setOnClickListener(onClickListener);
			}
			return convertView;
		}

	}

}
