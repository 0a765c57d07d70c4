/*
 * Extends the shared image-detail screen with favourites, saving to file, sharing, paging and a
 * slide-down panel. initData looks up the current item's nid in the "listitempicfa" table and
 * picks the favourite icon from the result. but_click dispatches on the clicked view id. Next and
 * previous move current_index through the shared ShareApplication.draw_items list, swap
 * current_item and call initData again so the icon and title refresh. hidetitle toggles the top
 * and bottom bars with 500 ms slides and takes the panel away together with the top bar.
 */
package com.bririrex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.entity.PicItem;
import com.palmtrends.ui.AbsImageDetailActivity;
import com.palmtrends.weibo.WeibofenxiangActivity;
import com.bririrex.R;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

public class ImageDetailActivity extends AbsImageDetailActivity {
	/**
	 * Button that toggles baibao_view; both are bound in onBeginCreate and stay null before it
	 * runs.
	 */
	ImageView baibao_img;
	View  baibao_view;
	/**
	 * 根据 屏幕分辨率 设置 des的高度 高度是屏幕的1/4
	 */
	public void setDrawdesLayoutParam(){
		// Full width, with a height of a quarter of the stored screen height; a phone_h of 1280
		// gives 320.
		drawdes.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PerfHelper.getIntData(PerfHelper.phone_h)/4));
	}
	/**
	 * 根据当前图集是否已收藏 设置顶部收藏图标
	 */
	@Override
	public void initData() {
		super.initData();
		Object faved=null;
		try {
			// Single quotes in nid are doubled so the value stays inside the quoted SQL literal;
			// a'b becomes a''b. If the lookup throws, faved stays null and the icon shows "not
			// favourited".
			faved = db.select_Obj_1("listitempicfa",PicItem.class,"nid='"+String.valueOf(current_item.nid).replace("'", "''")+"'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(faved==null){
			favorite_image.setImageResource(R.drawable.image_favorites_btn);
		}else{
			favorite_image.setImageResource(R.drawable.img_faved_btn);
		}
		// Caps the title at the stored screen width minus 45, so 720 gives 675.
		des_title.setMaxWidth(PerfHelper.getIntData(PerfHelper.phone_w)-45);
		
	}
	/**
	 * 处理看图界面的按钮点击：返回、下载、分享、翻页、收藏
	 */
	@Override
	public void but_click(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.draw_download) {
			if(current_image!=null){
				// The bitmap is looked up by the key Urls.main + icon, first in the memory cache
				// and then on disk; if neither holds it, draw_load_toast is shown and nothing is
				// written.
				Bitmap bt=mImageWorker.mImageCache.getBitmapFromMemCache(Urls.main+current_image.icon);
		        if(bt==null){
		        	 bt=mImageWorker.getImageCache().getBitmapFromDiskCache(Urls.main+current_image.icon);
		        }
		        if(bt==null){
		        	Utils.showToast(R.string.draw_load_toast);
		        }else{
		        	Utils.showProcessDialog(this, R.string.draw_load_down);
		        	FileUtils.writeToFile(bt, current_image.icon);
		        }
			   
			}
		} else if (v.getId() == R.id.draw_forward) {
			if (!Utils.isNetworkAvailable(this)) {
				Utils.showToast(R.string.network_error);
			} else {
				// Sharing needs pics to be non-null and to hold a non-null entry at currents.
				if (pics != null && pics.get(currents) != null) {
					String[] array = getResources().getStringArray(R.array.article_wb_list_name);

					new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.share_ways))
							.setItems(array, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 分享图片
									if (!Utils.isNetworkAvailable(ImageDetailActivity.this)) {
										Utils.showToast(R.string.network_error);
									} else {
										// 分享图片合集title
										if (pics != null && pics.get(currents).title != null && !"".equals(pics.get(currents).title)&& !"null".equals(pics.get(currents).title)) {
											shortID = pics.get(currents).title;
										} else {
											shortID = current_item.title;
										}
										// The codes in article_wb_list_name_a are matched by index
										// to the labels shown from article_wb_list_name, so the
										// two arrays must keep the same order and length. A code
										// starting with "wx" goes to WeChat: exactly "wx" gives
										// wx_one and any other "wx…" gives wx_qu. "yj" goes to
										// email, and every other code goes to
										// WeibofenxiangActivity.
										String sname = getResources().getStringArray(R.array.article_wb_list_name_a)[which];
										//微信
										if (sname.startsWith("wx")) {
											if (!ImageDetailActivity.this.api.isWXAppInstalled()) {
												Utils.showToast("尚未安装“微信”，无法使用此功能。");
											}else{
												// The loading indicator is shown only after the
												// WeChat install check passes.
												load.setVisibility(View.VISIBLE);
												if (sname.equals("wx")) wx_type = wx_one;
												else wx_type = wx_qu;
												sendToWeixin(pics.get(currents).icon);
											}


										} else if ("yj".equals(sname)) {// 邮件分享
											shareEmail(shortID, pics.get(currents).icon,shortID);
										} else {
											// shortID is sent both as shortID and as title, ispic
											// is "1", and the image URL goes as shareURL.
											Intent i = new Intent();
											i.setClass(ImageDetailActivity.this, WeibofenxiangActivity.class);
											i.putExtra("sname", sname);
											i.putExtra("shortID", shortID);
											i.putExtra("aid", current_item.nid);
											i.putExtra("title", shortID);
											i.putExtra("ispic", "1");
											i.putExtra("shareURL", pics.get(currents).icon);
											startActivity(i);
										}

									}
								}
							}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
				}
			}

		} else if (v.getId() == R.id.draw_next) {
			// On the last index no_more_data is shown. Otherwise current_index is increased before
			// the try block, so an exception later in the step is only printed and the index stays
			// advanced.
			if (current_index == ShareApplication.draw_items.size() - 1) {
				Utils.showToast(R.string.no_more_data);
			} else {
				// 下一张图
				current_index++;
				try {
					load.setVisibility(View.VISIBLE);
					current_item = ShareApplication.draw_items.get(current_index);
					initData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (v.getId() == R.id.draw_previous) {
			try {
				// Mirrors the next step: at index 0 a toast is shown; otherwise the index goes
				// down by one and initData reloads the screen for the new item.
				if (current_index == 0) {
					Utils.showToast(R.string.no_more_data);
				} else {
					// 上一张图
					current_index--;
					if (current_index < 0) {

					} else {
						load.setVisibility(View.VISIBLE);
						current_item = ShareApplication.draw_items.get(current_index);
					}
					initData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.draw_fav) {
			Object faved=null;
			try {
				// Uses the same lookup as initData; a failed lookup leaves faved null, which is
				// then treated as "not yet a favourite".
				faved = db.select_Obj_1("listitempicfa",PicItem.class,"nid='"+String.valueOf(current_item.nid).replace("'", "''")+"'");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(faved==null){
				//收藏
				favorite_image.setImageResource(R.drawable.img_faved_btn);
				try {
					db.insertObject(current_item, "listitempicfa");//图片收藏
					Utils.showToast(R.string.collect_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(faved!=null){
				//取消收藏
				favorite_image.setImageResource(R.drawable.image_favorites_btn);
				// The delete binds nid as a parameter, so it needs no manual quoting.
				db.delete_fav("listitempicfa", "nid=?", new String[] { current_item.nid });
				Utils.showToast(R.string.cancel_collect);
			}
		}
	}

	@Override
	public void onBeginCreate() {
		super.onBeginCreate();
		// Binds the panel and its button; a click toggles the panel through baibao_view_animtion.
		baibao_view=findViewById(R.id.baibao_view);
		baibao_img=(ImageView) findViewById(R.id.baibao_btn);
		baibao_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baibao_view_animtion();
			}
		});
	}
	public void baibao_view_animtion(){
		// From GONE, the panel slides down from one of its own heights above (-1 to 0) over 500
		// ms. Otherwise it slides back up and becomes GONE.
		if(baibao_view.getVisibility()==View.GONE){
			Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
					TranslateAnimation.RELATIVE_TO_SELF,0, 
					TranslateAnimation.RELATIVE_TO_SELF, -1f,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			anim.setDuration(500);
			baibao_view.setAnimation(anim);
			baibao_view.setVisibility(View.VISIBLE);
		}else{
			Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
					TranslateAnimation.RELATIVE_TO_SELF,0, 
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, -1f);
			anim.setDuration(500);
			baibao_view.setAnimation(anim);
			baibao_view.setVisibility(View.GONE);
		}
		
	}
	
	
	public void hidetitle() {
		// A 30 ms vibration on every toggle. If top is hidden, both bars are shown; otherwise both
		// are hidden. Each bar changes only when its flag, hasBottonAnimation or hasTopAnimation,
		// is true, so with a flag off that bar keeps its visibility.
		vibrator.vibrate(30);
		if (top.getVisibility() == View.GONE) {
			if (hasBottonAnimation) { // 用于控制进出动画是否开启
				// The bottom bar slides up from one of its own heights below its resting place.
				Animation mAnim1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
				mAnim1.setDuration(500);
				bottom_bar.setAnimation(mAnim1);
				bottom_bar.setVisibility(View.VISIBLE);
				if(baibao_view.getVisibility()== View.VISIBLE)
					baibao_view.setVisibility(View.VISIBLE);
			}

			if (hasTopAnimation) {
				Animation mAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1f,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
				mAnim.setDuration(500);
				top.setAnimation(mAnim);
				// The description is shown only when the top bar's slide-in ends, not when it
				// starts.
				mAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						drawdes.setVisibility(View.VISIBLE);// 动画结束后再显示des
					}
				});

				top.setVisibility(View.VISIBLE);

			}
		} else {
			if (hasBottonAnimation) { // 用于控制进出动画是否开启
				Animation mAnim1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
				mAnim1.setDuration(500);
				bottom_bar.setAnimation(mAnim1);
				 bottom_bar.setVisibility(View.GONE);
				
			}
			if (hasTopAnimation) {
				 
				 
				Animation mAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, -1f);
				mAnim.setDuration(500);
				top.setAnimation(mAnim);
				
				
				// An open panel reuses the top bar's slide-up animation and is hidden together
				// with it.
				if(baibao_view.getVisibility()== View.VISIBLE){
					baibao_view.setAnimation(mAnim);
					baibao_view.setVisibility(View.GONE);
				}
				top.setVisibility(View.GONE);

			}
		}
	}
}
