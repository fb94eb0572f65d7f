/*
 * Each call to app_launched first checks the don't-show flag. Unless the user has rated or
 * declined, it adds one launch, stores the first launch time once and commits. Only then does it
 * decide whether to show the dialog. Rate and No Thanks both set the flag, which makes every later
 * call return before counting.
 */
package com.obmetra.nepalfmradio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

/**
 * Counts launches in its own preferences and, once enough launches and days have passed since
 * the first one, offers to rate the app: Rate opens the store page, Later waits for the next
 * launch, No Thanks never asks again.
 */
public class AppRater {
	private static final String PREF_NAME = "apprater";
	private static final String KEY_DONT_SHOW = "dontshowagain";
	private static final String KEY_LAUNCHES = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		// A separate preferences file, so clearing it resets only the rating prompt.
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_DONT_SHOW, false))
			return;

		SharedPreferences.Editor editor = prefs.edit();
		long launches = prefs.getLong(KEY_LAUNCHES, 0) + 1;
		editor.putLong(KEY_LAUNCHES, launches);

		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		// Zero means no first launch is stored yet, so only the first counted call sets it.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
		}
		editor.commit();

		// Both limits must hold. Example: 21 launches with a first launch just now fails, because
		// 3 days (259,200,000 ms) have not passed. Once they have, every launch from the 7th on
		// shows the dialog until Rate or No Thanks is chosen.
		if (launches >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis()
				>= firstLaunch + DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context,
			final SharedPreferences prefs) {
		// Shared by Rate and No Thanks; only the positive button also opens the review.
		DialogInterface.OnClickListener never = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
				if (which == DialogInterface.BUTTON_POSITIVE)
					Util.WriteReview(context);
			}
		};
		// Later has no listener, so it only dismisses the dialog and stores nothing; the next
		// launch counts on and asks again.
		new AlertDialog.Builder(context)
				.setTitle("Rate this app")
				.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", never)
				.setNeutralButton("Later", null)
				.setNegativeButton("No, Thanks", never)
				.show();
	}
}
