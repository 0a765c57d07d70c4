// Stand-in for the palmtrends full-screen splash ad: there is no ad, so none is shown and it can never be clicked.
package com.palmtrends.ad;

import android.view.View;

public class ShowFullAd {
	public boolean isclick = false;

	public ShowFullAd(View root) {
	}

	public void execute() {
		isclick = false;
	}
}
