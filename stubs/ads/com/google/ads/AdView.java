/* Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves: an ad service,
 * so it loads and shows nothing. Only the members the app calls are here. */
package com.google.ads;

import android.app.Activity;
import android.view.View;

/** The banner's place; no ad ever loads into it, so it stays gone and takes no room. */
public class AdView extends View implements Ad {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
	}
}
