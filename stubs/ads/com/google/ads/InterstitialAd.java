/* Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves: an ad service,
 * so it loads and shows nothing. Only the members the app calls are here. */
package com.google.ads;

import android.app.Activity;

/** Never receives an ad, so the listener is never called and show has nothing to show. */
public class InterstitialAd implements Ad {
	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void show() {
	}
}
