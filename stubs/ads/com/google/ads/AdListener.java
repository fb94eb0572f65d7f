/* Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves: an ad service,
 * so it loads and shows nothing. Only the members the app calls are here. */
package com.google.ads;

public interface AdListener {
	void onDismissScreen(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onLeaveApplication(Ad ad);

	void onPresentScreen(Ad ad);

	void onReceiveAd(Ad ad);
}
