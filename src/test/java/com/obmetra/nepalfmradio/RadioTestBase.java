/*
 * Shared setup and helpers for the app's Robolectric tests. Before each test it makes sure that
 * one local station-list server runs for the whole JVM, points the app at it through a system
 * property, clears DataGram's static station lists and sets the default shadow media. Work done on
 * background threads is awaited by polling: real sleeps let those threads run, and advancing the
 * main looper delivers what they post. Screens are built from the intents that earlier screens
 * started, taken one at a time with nextStarted, and registerService fills the service field that
 * subclasses assert on.
 */
package com.obmetra.nepalfmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmetra.nepalfmradio.util.FMStation;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stationserver.StationServer;

/** Launches the app's screens as the phone would, against the stand-in station-list server. */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioTestBase {
	/**
	 * Static, so one server on a free port serves every test in the run.
	 */
	static HttpServer server;
	/**
	 * Null until registerService runs for this test instance.
	 */
	MediaPlayerService service;

	@Before
	public void resetApp() throws Exception {
		if (server == null)
			server = StationServer.start(0, Paths.get("stubs/stations.txt"));
		serverUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
		// These static lists outlive a test; clearing them makes each test start with no loaded
		// stations.
		DataGram.arrayListFM = null;
		DataGram.stationName = null;
		DataGram.arrayListFavFM = null;
		DataGram.stationNameFav = null;
		// Default for every source: 600 000 ms long and prepared 50 ms after prepareAsync.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 50));
	}

	static void serverUrl(String url) {
		System.setProperty("nepalfm.server", url);
	}

	/**
	 * Up to 300 rounds of a 20 ms real sleep, which lets background threads run, plus 20 ms of
	 * main looper time for what they post, about 6 s in all; the final assert fails the test on
	 * timeout.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.call());
	}

	/**
	 * Advances the main looper's clock 500 ms and runs every task due by then.
	 */
	static void idle() {
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** Agrees to the disclaimer, adds Kantipur FM, then from a later fetch Hits FM, through the main screen's long-press. */
	static FavoriteActivity openFavorites() throws Exception {
		MainActivity main = launchMain();
		// Agrees to the disclaimer dialog, the latest one shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) main.findViewById(R.id.editTextFilter)).setText("kan");
		assertRows(main.getListView(), "Kantipur FM");
		longPressRow(main.getListView(), 0, "Add to Favorite");
		Thread.sleep(5);
		main = launchMain();
		((EditText) main.findViewById(R.id.editTextFilter)).setText("hit");
		assertRows(main.getListView(), "Hits FM");
		longPressRow(main.getListView(), 0, "Add to Favorite");
		shadowOf(main).clickMenuItem(R.id.menu_fav);
		// Builds the favorites screen from the intent that the menu item started.
		final FavoriteActivity favorites = launch(FavoriteActivity.class, nextStarted(main));
		waitFor(() -> favorites.getListView().getChildCount() > 0);
		return favorites;
	}

	static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume and makes it visible.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static MainActivity launchMain() throws Exception {
		final MainActivity main = launch(MainActivity.class, null);
		// A failed fetch also ends the wait, through the retry button, so tests can check either
		// outcome.
		waitFor(() -> main.getListView().getChildCount() > 0
				|| main.buttonRetry.getVisibility() == View.VISIBLE);
		return main;
	}

	/** The names of the stations the list shows. */
	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		// Reads adapter items, not views, so rows scrolled out of sight count; each item must be
		// an FMStation.
		for (int i = 0; i < list.getCount(); i++)
			names.add(((FMStation) list.getItemAtPosition(i)).getStationName());
		return names;
	}

	/** Waits for the filter, which runs on its own thread, to show these rows. */
	static void assertRows(ListView list, String... expected) throws Exception {
		List<String> want = Arrays.asList(expected);
		// Same polling as waitFor, but each round idles 500 ms of looper time.
		for (int i = 0; i < 300 && !want.equals(rows(list)); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(want, rows(list));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static void tapRow(ListView list, int position) {
		// getChildAt counts only visible children, so position must match a row shown counting
		// from the top.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** Long-presses a row and picks the item from the context menu that the screen builds. */
	static void longPressRow(ListView list, int position, String menuItem) {
		// The long click must be handled, or the context menu was never built.
		assertTrue(list.getChildAt(position).performLongClick());
		idle();
		Dialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Robolectric shows the context menu as an AlertDialog, whose list holds the items.
		ListView items = ((android.app.AlertDialog) menu).getListView();
		// Clicks each item with that text; if none matches, nothing is clicked and no assertion
		// fails here.
		for (int i = 0; i < items.getCount(); i++)
			if (items.getAdapter().getItem(i).toString().equals(menuItem))
				items.performItemClick(null, i, i);
		idle();
	}

	static Intent nextStarted(Activity activity) {
		// Takes the next started intent off the activity's queue, so each call returns a different
		// one, or null once none remain.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The phone's part: the player's service, registered so that binding reaches it. */
	MediaPlayerService registerService() {
		// Only create() runs; the service's binder is registered so bindService from any screen
		// connects to this same instance.
		service = Robolectric.buildService(MediaPlayerService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class),
				service.onBind(null));
		return service;
	}
}
