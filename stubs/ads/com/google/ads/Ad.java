/* Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves: an ad service,
 * so it loads and shows nothing. Only the members the app calls are here. */
package com.google.ads;

public interface Ad {
	void loadAd(AdRequest request);
}
