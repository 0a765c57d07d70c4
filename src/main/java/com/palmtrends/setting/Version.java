/*
 * About screen that shows the app name with the installed versionName, the stored set_user uid and
 * the fixed pid, plus a back button that closes the screen.
 */
package com.palmtrends.setting;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bririrex.R;
import com.utils.FinalVariable;
import com.utils.cache.PerfHelper;

/**
 * 关于我们：应用名、版本与服务器识别的 uid、pid
 */
public class Version extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_version);
		// Uses the same optional titel extra as FeedBack.
		String titel = getIntent().getStringExtra("titel");
		if (titel != null) {
			((TextView) findViewById(R.id.head_ttile)).setText(titel);
		}
		// Stays empty if the package lookup fails, so the label then shows only the name followed
		// by V.
		String version = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.version_code)).setText(getString(R.string.app_name) + " V" + version);
		((TextView) findViewById(R.id.version_uid)).setText("uid:" + PerfHelper.getStringData("set_user"));
		((TextView) findViewById(R.id.version_aid)).setText("pid:" + FinalVariable.pid);
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
