// Stand-in for the palmtrends ad client: a list adapter that can take an ad row. The stand-in ad client never gives it one.
package com.palmtrends.ad;

import android.view.View;

public interface AdAdapter {
	void setHasAd(boolean hasAd);

	void setAdview(View adview);

	void remove();
}
