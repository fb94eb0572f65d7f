/*
 * Drives FavoriteActivity and StoreManager through RadioTestBase helpers, using a favorites list
 * that opens with two stations, newest first. The tests narrow that list by filter box and by
 * search and open either player from a filtered row. They also check the menu intents, and they
 * test StoreManager's duplicate and ordering rules directly.
 */
package com.obmetra.nepalfmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obmetra.nepalfmradio.util.FMStation;
import com.obmetra.nepalfmradio.util.StoreManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoritesTest extends RadioTestBase {

	@Test
	public void favoritesShowNewestFirstWithFilterAndSearch() throws Exception {
		FavoriteActivity favorites = openFavorites();
		assertRows(favorites.getListView(), "Hits FM", "Kantipur FM");
		EditText filter = (EditText) favorites.findViewById(R.id.editTextFilter);
		filter.setText("K");
		assertRows(favorites.getListView(), "Kantipur FM");
		// An empty filter restores both rows in their original order.
		filter.setText("");
		assertRows(favorites.getListView(), "Hits FM", "Kantipur FM");

		// false submits nothing; the query text alone narrows the rows.
		favorites.searchView.setQuery("ka", false);
		assertRows(favorites.getListView(), "Kantipur FM");
		// The first home press only closes the search: the activity keeps running and both rows
		// return. The second press finishes it.
		shadowOf(favorites).clickMenuItem(android.R.id.home);
		assertFalse(favorites.isFinishing());
		assertRows(favorites.getListView(), "Hits FM", "Kantipur FM");
		shadowOf(favorites).clickMenuItem(android.R.id.home);
		assertTrue(favorites.isFinishing());
	}

	@Test
	public void tapOpensThePlayerOnThatFavoriteWithNamesInStationOrder() throws Exception {
		// Built for Android 7 and later, where preferences open to other apps are refused.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		FavoriteActivity favorites = openFavorites();
		((EditText) favorites.findViewById(R.id.editTextFilter)).setText("k");
		// Filtered row 0 is the older favorite, which sits at index 1 of the unfiltered list, and
		// mStationID holds that unfiltered index.
		assertRows(favorites.getListView(), "Kantipur FM");
		registerService();
		tapRow(favorites.getListView(), 0);
		assertEquals(1, TrueFMPlayerActivity.mStationID);
		// The player is launched with the very intent the tap started, and the looper idles before
		// the service's player is checked.
		launch(TrueFMPlayerActivity.class, nextStarted(favorites));
		idle();
		assertEquals("Kantipur FM", service.getMediaPlayer().getStreamStation().getStationName());
		assertTrue(service.getMediaPlayer().isPlaying());
		// The favorites' names come back in the same newest-first order as the rows.
		assertEquals(Arrays.asList("Hits FM", "Kantipur FM"), DataGram.stationNameFav);
	}

	@Test
	public void longPressPlaysInTheOlderPlayerOrRemoves() throws Exception {
		FavoriteActivity favorites = openFavorites();
		((EditText) favorites.findViewById(R.id.editTextFilter)).setText("k");
		assertRows(favorites.getListView(), "Kantipur FM");
		// A long press on the same filtered row opens the older player, with the same unfiltered
		// index and the selected station set.
		longPressRow(favorites.getListView(), 0, "Play");
		assertEquals(FMPlayerActivity.class.getName(), nextStarted(favorites).getComponent().getClassName());
		assertEquals(1, FMPlayerActivity.mStationID);
		assertEquals("Kantipur FM", DataGram.selectedFMStation.getStationName());

		longPressRow(favorites.getListView(), 0, "Remove");
		// The removal is polled for rather than checked at once. After the filter is cleared, only
		// the other favorite remains.
		waitFor(() -> DataGram.arrayListFavFM.size() == 1);
		((EditText) favorites.findViewById(R.id.editTextFilter)).setText("");
		assertRows(favorites.getListView(), "Hits FM");
	}

	@Test
	public void menuSendsFeedbackRatesAndShares() throws Exception {
		FavoriteActivity favorites = openFavorites();
		shadowOf(favorites).clickMenuItem(R.id.action_tellfriend);
		// Tell-friend opens a chooser, rate opens the store page and contact-us a send intent,
		// just as on the main screen.
		assertEquals(Intent.ACTION_CHOOSER, nextStarted(favorites).getAction());
		shadowOf(favorites).clickMenuItem(R.id.action_rate);
		assertEquals("http://play.google.com/store/apps/details?id=com.obmetra.nepalfmradio",
				nextStarted(favorites).getDataString());
		shadowOf(favorites).clickMenuItem(R.id.action_contact_us);
		assertEquals(Intent.ACTION_SEND, nextStarted(favorites).getAction());
	}

	@Test
	public void storeRefusesASecondFavoriteOfTheSameNameAndListsNewestFirst() throws Exception {
		StoreManager store = new StoreManager(launch(MainActivity.class, null));
		FMStation older = new FMStation("0", "1", "Older", "a", "http://s/1", "w");
		// The 5 ms pause gives the two stations different creation times, so newest-first order is
		// decided.
		Thread.sleep(5);
		FMStation newer = new FMStation("1", "2", "Newer", "a", "http://s/2", "w");
		assertTrue(store.putFavoriteStation(older));
		assertTrue(store.putFavoriteStation(newer));
		// Refused because the name is already stored, even though every other field differs.
		assertFalse(store.putFavoriteStation(new FMStation("5", "9", "Older", "b", "http://s/9", "x")));

		store.retriveAllStation(true);
		List<String> names = new ArrayList<String>();
		for (FMStation station : DataGram.arrayListFavFM)
			names.add(station.getStationName());
		assertEquals(Arrays.asList("Newer", "Older"), names);
		assertEquals(names, DataGram.stationNameFav);
		// Index 1 still holds the first stored object's stream URL, so the refused duplicate
		// replaced nothing.
		assertEquals("http://s/1", DataGram.arrayListFavFM.get(1).getStreamUrl());

		store.removeFavorite(older);
		// Removing the stored station makes the lookup by name fail again.
		assertFalse(store.checkFavoriteStation("Older", true));
	}
}
