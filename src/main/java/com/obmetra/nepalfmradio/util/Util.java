/*
 * Static helpers that build or launch Android intents: a store page for this package, a feedback
 * email chooser, a share-text intent and opening a given URI, alongside shared constants.
 * sendEmail takes its body from getFeedbackMailBody, which appends the device model and OS
 * release.
 */
package com.obmetra.nepalfmradio.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Util {
	private static final String PLAYSTORE = "http://link.example/radioapp";
	private static final String APPSTORE_NAME = "PlayStore";

	// email configuration
	private static final String EXTRA_EMAIL = "feedback@radioapp.example";
	private static final String EXTRA_CONTACT_SUBJECT = "Feedback NepalFM Radio ";

	public static String key = "id";

	public static String COLLECTION_ARRAY[];

	public static String ADMOB = "YOUR_ADMOB_ID";

	public static String ADMOB_INTERSTITIAL = "YOUR_INTERSTITIAL_ID";

	public static boolean debug = false;

	/**
	 * Hide or disable our ADVERTISEMENT
	 */
	public static boolean AD_ENABLE = true;

	public static void WriteReview(Context context) {
		// Builds the store details address from the calling context's package name.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://play.google.com/store/apps/details?id="
						+ context.getPackageName())));
	}

	public static void sendEmail(Context context) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent
				.putExtra(Intent.EXTRA_SUBJECT, EXTRA_CONTACT_SUBJECT
						+ APPSTORE_NAME);
		emailIntent.putExtra(Intent.EXTRA_TEXT, getFeedbackMailBody(context));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { EXTRA_EMAIL });
		// The rfc822 type narrows the chooser toward email apps.
		emailIntent.setType("message/rfc822");
		context.startActivity(Intent.createChooser(emailIntent, "Send feedback"));
	}

	/**
	 * Returns the intent without starting it, so the caller decides how to launch it.
	 */
	public static Intent createTAFShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"\nDownload Best app to Listen NEPALI FM RADIO Station. Get it From PlayStore : "
								+ PLAYSTORE);
		return shareIntent;
	}

	public static void showWebsite(Context context, String packageName) {
		// The parameter's value is parsed as a full URI and opened with ACTION_VIEW.
		Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri
				.parse(packageName));
		context.startActivity(marketIntent);
	}

	public static String getFeedbackMailBody(Context context) {
		String s = "Hi,\n";
		// Body layout: greeting, blank lines, then device model and OS release, each on its own
		// line.
		String man = "\n\n\n.....\nDevice: " + android.os.Build.MODEL + "\n";
		String device = "V: "
				+ android.os.Build.VERSION.RELEASE + "\n";
		return s + man + device;
	}

	public static int ACTIVITY_FAV = 100;

}
