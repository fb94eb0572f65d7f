/*
 * Exercises MainActivity through RadioTestBase. The tests cover the disclaimer, loading the
 * six-station list and retrying after a failed fetch, filter and search, opening a player by tap
 * or long press, and the menu intents. They also cover double back to exit, the one-time shortcut,
 * AppRater's prompt and DroidHttpHelper.parseFM. A dialog is detected by comparing ShadowDialog's
 * count of shown dialogs before and after a launch. AppRater is steered by writing its launch
 * count and first-launch time straight into its preferences.
 */
package com.obmetra.nepalfmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obmetra.nepalfmradio.util.StoreManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class MainScreenTest extends RadioTestBase {
	/**
	 * All six names in the order the server lists them, which is also the unfiltered row order.
	 */
	static final String[] ALL = { "Radio Nepal", "Kantipur FM", "Image FM", "Hits FM", "Radio Sagarmatha", "Ujyaalo FM" };

	/**
	 * The default preferences, where agreeing to the disclaimer stores accepted.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void disclaimerAgreeIsStoredAndNotShownAgain() {
		// The disclaimer also shows over favorites while it has not been agreed to.
		launch(FavoriteActivity.class, null);
		assertEquals("Legal Disclaimer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		launch(MainActivity.class, null);
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Legal Disclaimer", shadowOf(disclaimer).getTitle());
		// Back and outside taps cannot dismiss it; only a button can.
		assertFalse(shadowOf(disclaimer).isCancelable());
		disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs().getBoolean("accepted", false));

		// Equal counts before and after the relaunch show that no dialog appeared.
		int shown = ShadowDialog.getShownDialogs().size();
		launch(MainActivity.class, null);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void stationListLoadsFromTheServerAndRetryFetchesAgain() throws Exception {
		// The server set here gives no answer, so the list stays hidden, Retry shows and, after
		// idling, the not-available text appears.
		serverUrl("http://127.0.0.1:1/v1");
		MainActivity main = launchMain();
		assertEquals(View.VISIBLE, main.buttonRetry.getVisibility());
		assertEquals(View.GONE, main.getListView().getVisibility());
		idle();
		assertTrue(shadowOf(main.getWindow().getDecorView()).innerText().contains(main.getString(R.string.fmlistna)));
		// A configuration change keeps Retry visible and leaves exactly one view in the ad
		// container rather than adding a second.
		main.onConfigurationChanged(main.getResources().getConfiguration());
		assertEquals(View.VISIBLE, main.buttonRetry.getVisibility());
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.llmainscreenAd1)).getChildCount());

		resetApp();
		main.buttonRetry.performClick();
		// Rows do not appear within the click itself, so the test polls for them before checking
		// that Retry is gone.
		waitFor(() -> main.getListView().getChildCount() > 0);
		assertEquals(View.GONE, main.buttonRetry.getVisibility());
		idle();
		assertEquals("Radio Nepal", text(main, R.id.textViewName1));
		// Row 0 shows the first station's name, with its address as the summary line.
		assertEquals("Singha Durbar, Kathmandu", text(main, R.id.textViewNameSummary));
		assertRows(main.getListView(), ALL);
	}

	@Test
	public void filterBoxNarrowsAndWidensTheRows() throws Exception {
		MainActivity main = launchMain();
		EditText filter = (EditText) main.findViewById(R.id.editTextFilter);
		// Upper-case input still matches, so the filter ignores case.
		filter.setText("RADIO");
		assertRows(main.getListView(), "Radio Nepal", "Radio Sagarmatha");
		filter.setText("RADIO N");
		assertRows(main.getListView(), "Radio Nepal");
		// R keeps only the two names that begin with R and drops one whose r comes further in, so
		// matching anchors at the start of the name.
		filter.setText("R");
		assertRows(main.getListView(), "Radio Nepal", "Radio Sagarmatha");
		filter.setText("x");
		assertRows(main.getListView());
		// Clearing the box brings back all six rows in server order.
		filter.setText("");
		assertRows(main.getListView(), ALL);
	}

	@Test
	public void searchNarrowsRowsAndHomeOrBackClosesIt() throws Exception {
		MainActivity main = launchMain();
		main.searchView.setQuery("hi", false);
		assertRows(main.getListView(), "Hits FM");
		// Home with a search open closes the search and restores every row without finishing the
		// activity.
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertFalse(main.isFinishing());
		assertRows(main.getListView(), ALL);

		main.searchView.setQuery("ka", false);
		assertRows(main.getListView(), "Kantipur FM");
		// Back also closes an open search first: no exit toast appears, so this press does not
		// count toward the double-back exit.
		main.onBackPressed();
		assertNull(ShadowToast.getLatestToast());
		assertRows(main.getListView(), ALL);
	}

	@Test
	public void tapOpensThePlayerOnThatStation() throws Exception {
		MainActivity main = launchMain();
		// With no filter the row index equals the station index, so row 2 gives mStationID 2.
		tapRow(main.getListView(), 2);
		Intent player = nextStarted(main);
		assertEquals(TrueFMPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("Image FM", DataGram.selectedFMStation.getStationName());
		assertEquals(2, TrueFMPlayerActivity.mStationID);
	}

	@Test
	public void longPressPlaysOrAddsThePressedFilteredRow() throws Exception {
		MainActivity main = launchMain();
		((EditText) main.findViewById(R.id.editTextFilter)).setText("h");
		// The filter leaves one row, the station at index 3 of the full list. Playing it sets
		// mStationID 3, so a pressed filtered row maps back to its full-list position.
		assertRows(main.getListView(), "Hits FM");
		longPressRow(main.getListView(), 0, "Play");
		assertEquals(TrueFMPlayerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals("Hits FM", DataGram.selectedFMStation.getStationName());
		assertEquals(3, TrueFMPlayerActivity.mStationID);

		longPressRow(main.getListView(), 0, "Add to Favorite");
		// The first add succeeds with no toast; the second is refused by name and only shows a
		// toast.
		assertTrue(new StoreManager(main).checkFavoriteStation("Hits FM", true));
		assertNull(ShadowToast.getLatestToast());
		longPressRow(main.getListView(), 0, "Add to Favorite");
		assertEquals("Already exists in Favorite", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuSendsFeedbackRatesSharesAndOpensFavorites() throws Exception {
		MainActivity main = launchMain();
		shadowOf(main).clickMenuItem(R.id.action_tellfriend);
		Intent chooser = nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the feedback mail, whose body carries the device details.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Feedback NepalFM Radio PlayStore", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device: "));

		shadowOf(main).clickMenuItem(R.id.action_rate);
		assertEquals("http://play.google.com/store/apps/details?id=com.obmetra.nepalfmradio",
				nextStarted(main).getDataString());

		shadowOf(main).clickMenuItem(R.id.action_contact_us);
		Intent share = nextStarted(main);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Contact-us shares the app's text, and the favorites item opens FavoriteActivity.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("NEPALI FM RADIO"));

		shadowOf(main).clickMenuItem(R.id.menu_fav);
		assertEquals(FavoriteActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void backAsksOnceThenLeaves() throws Exception {
		MainActivity main = launchMain();
		main.onBackPressed();
		// The first back only warns; the second finishes the activity.
		assertEquals("Press back once more to Exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void shortcutIsBroadcastOnTheFirstLaunchOnly() {
		launch(MainActivity.class, null);
		launch(MainActivity.class, null);
		// Two launches produce exactly one INSTALL_SHORTCUT broadcast, labelled with the app's
		// name.
		int shortcuts = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				assertEquals("Nepal FM Radio", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				shortcuts++;
			}
		assertEquals(1, shortcuts);
	}

	/** The dialog a launch showed, or null when it showed none. */
	static AlertDialog launchAndGetDialog() {
		// Any increase in the count means this launch showed something, and the latest alert
		// dialog is then taken to be it.
		int shown = ShadowDialog.getShownDialogs().size();
		launch(MainActivity.class, null);
		return ShadowDialog.getShownDialogs().size() == shown ? null : ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rateAppIsOfferedAfterEnoughLaunchesAndDaysUntilRatedOrDeclined() {
		// accepted is set first so that no disclaimer can be counted as the rating dialog.
		prefs().edit().putBoolean("accepted", true).commit();
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 3600 * 1000L;
		// 20 launches but a first launch just now: this launch makes 21, yet 3 days have not
		// passed, so nothing is offered.
		rater.edit().putLong("launch_count", 20).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
		assertNull(launchAndGetDialog());
		// Four days back but a count of 5: this launch makes 6, one short of 7.
		rater.edit().putLong("launch_count", 5).putLong("date_firstlaunch", fourDaysAgo).commit();
		assertNull(launchAndGetDialog());

		// The next launch makes 7 with both limits met, so the offer shows. Later stores nothing,
		// so launch 8 offers again.
		AlertDialog offer = launchAndGetDialog();
		offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		offer = launchAndGetDialog();
		// Rate sets the don't-show flag and opens a view intent, so the launch after it shows
		// nothing.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertNull(launchAndGetDialog());

		// clear() drops the flag as well. Launch 10 with four days elapsed offers again, and No
		// Thanks stops further offers.
		rater.edit().clear().putLong("launch_count", 9).putLong("date_firstlaunch", fourDaysAgo).commit();
		launchAndGetDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(launchAndGetDialog());
	}

	@Test
	public void parseFailureGivesNullAndKeepsTheLoadedLists() throws Exception {
		MainActivity main = launchMain();
		List<?> loaded = DataGram.arrayListFM;
		List<String> names = DataGram.stationName;
		DroidHttpHelper helper = new DroidHttpHelper();
		// Without a website array the parse gives null.
		String noWebsite = "{id:[1],streamURL:['u'],address:['a'],stationName:['n']}";
		assertNull(helper.parseFM(main, noWebsite));
		// Two ids against one entry in each other array also gives null.
		assertNull(helper.parseFM(main, "{id:[1,2],streamURL:['u'],website:['w'],address:['a'],stationName:['n']}"));
		assertNull(helper.parseFM(main, null));
		// assertSame shows that the failed parses left the previously loaded list objects in
		// place.
		assertSame(loaded, DataGram.arrayListFM);
		assertSame(names, DataGram.stationName);

		assertTrue(helper.parseFM(main, "{id:[7],streamURL:['u'],website:['w'],address:['a'],stationName:['n']}") != null);
		assertEquals(Arrays.asList("n"), DataGram.stationName);
		// srNo comes from the station's position, 0, not from its id of 7.
		assertEquals("0", DataGram.arrayListFM.get(0).getSrNo());
	}
}
