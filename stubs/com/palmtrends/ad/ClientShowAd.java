// Stand-in for the palmtrends ad client: there is no ad server, so no ad is ever shown; lists and ad slots stay ad-free.
package com.palmtrends.ad;

import android.app.Activity;
import android.view.View;

public class ClientShowAd {

	public void showAdFIXED(Activity activity, int adType, AdAdapter adapter, String keyword) {
		if (adapter != null)
			adapter.setHasAd(false);
	}

	public void showAdFIXED_Out(Activity activity, int adType, View container, String keyword) {
		if (container != null)
			container.setVisibility(View.GONE);
	}

	public void showAdPOP_UP(Activity activity, int adType, String keyword) {
	}
}
