/*
 * Edits a custom keyword stored in PerfHelper under "part_diy", where the literal "自定义" marks that
 * no keyword is set. Saving accepts only CJK ideographs from 一 to 龥 and Latin letters, at most
 * five chars after trimming. An empty entry resets the key to the marker.
 */
package com.bririrex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririrex.R;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

public class Diy_view extends Activity implements View.OnClickListener{

	public EditText diy_text;
	public boolean isEmailNotNull = false;
	public TextView zishu_textView;
	ImageView titleimg;
	ImageView send;
	ImageView quxiao;
	Vibrator vibrator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_zidinyi);
		titleimg = (ImageView)findViewById(R.id.back);
		titleimg.setOnClickListener(this);
		send = (ImageView)findViewById(R.id.send);
		send.setOnClickListener(this);
		quxiao = (ImageView)findViewById(R.id.diy_quxiao);
		quxiao.setOnClickListener(this);
		diy_text = (EditText)findViewById(R.id.diy_edittext);
		// The marker is never put into the box, so the box starts empty when no keyword is set.
		if(!PerfHelper.getStringData("part_diy").equals("自定义")){
			diy_text.setText(PerfHelper.getStringData("part_diy"));
		}
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	};
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.back){
			// Back returns RESULT_OK even though nothing is saved.
			this.setResult(RESULT_OK, new Intent());
			finish();
		}else if(view.getId() == R.id.send){
			// Strips every allowed char, and anything left is rejected. Example: "ab 1" strips to
			// " 1", length 2, so the toast shows and nothing is saved.
			if(diy_text.getText().toString().trim().replaceAll("[一-龥a-zA-Z]", "").length()!=0){
				Utils.showToast("不允许输入特殊字符");
			}else{
				if(diy_text.getText().toString().trim().equals("")){
					// Clearing the box resets the key to the marker and closes without setting a
					// result.
					PerfHelper.setInfo("part_diy", "自定义");
					finish();
				}else{
					// The length counts chars, so five ideographs or five letters both pass and
					// six fail.
					if(diy_text.getText().toString().trim().length()>5){
						Utils.showToast("关键词字数过多，请控制在5个字以内");
					}else{
						PerfHelper.setInfo("part_diy", diy_text.getText().toString().trim());
						Utils.showToast("定制成功");
						this.setResult(RESULT_OK, new Intent());
						finish();
					}
				}
			}
		}else if(view.getId() == R.id.diy_quxiao){
			diy_text.setText("");
		}
	}
}
