/*
 * Drives the player screen under Robolectric: openPlayer taps a row of the main list and builds
 * the player from the intent that tap started. The tests then click the player's buttons, switch
 * stations through the action bar list, and use the menu and the posted notification. Results are
 * checked on the shown texts and on the state that the service's StatefulMediaPlayer records,
 * reached through the service that RadioTestBase registers for binding. Playback only settles
 * after idle(), which advances the main looper past the shadow player's 50 ms preparation set in
 * the base class's @Before. The fields main and service are filled on the first openPlayer call of
 * a test and reused by later calls in it.
 */
package com.obmetra.nepalfmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.obmetra.nepalfmradio.player.StatefulMediaPlayer;
import com.obmetra.nepalfmradio.util.FMStation;
import com.obmetra.nepalfmradio.util.StoreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends RadioTestBase {
	/**
	 * Launched once per test, so reopening the player taps the same main screen, and nextStarted
	 * reads that screen's queue of started intents.
	 */
	MainActivity main;
	/**
	 * Controller of the last player built; kept so a test can destroy that player and check that
	 * its service binding is released.
	 */
	ActivityController<TrueFMPlayerActivity> controller;

	/** Taps a row of the main list and opens the player that the tap starts. */
	TrueFMPlayerActivity openPlayer(int row) throws Exception {
		// JUnit makes a new instance for each test, so these are null on a test's first call and
		// set once after it; registering the service again would swap out the instance the
		// assertions read.
		if (main == null)
			main = launchMain();
		if (service == null)
			registerService();
		tapRow(main.getListView(), row);
		// setup() runs the activity through create, start and resume, so it binds and starts
		// playback before returning.
		controller = Robolectric.buildActivity(TrueFMPlayerActivity.class, nextStarted(main)).setup();
		return controller.get();
	}

	/**
	 * Fails unless the service's player is playing, then gives its current station's name, so each
	 * check covers both the playing state and the station.
	 */
	String playing() {
		assertTrue(service.getMediaPlayer().isPlaying());
		return service.getMediaPlayer().getStreamStation().getStationName();
	}

	@Test
	public void openingAStationShowsItStartsTheServiceAndPlays() throws Exception {
		TrueFMPlayerActivity player = openPlayer(1);
		assertEquals(MediaPlayerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("Subidhanagar, Kathmandu", text(player, R.id.textViewStationAddress));
		// The shadow player prepares 50 ms after prepareAsync; idling 500 ms lets it finish and
		// start, which the status text then shows.
		idle();
		assertEquals("playing..", text(player, R.id.textViewPlayingStatus));
		assertEquals("Kantipur FM", playing());
	}

	@Test
	public void aFailingStreamShowsError() throws Exception {
		// 600 000 ms of media that prepares after 50 ms and raises MEDIA_ERROR_UNKNOWN 100 ms into
		// playback, both well inside one 500 ms idle().
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(600000, 50);
		failing.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// Set before openPlayer so the stream it starts already gets the failing media;
		// RadioTestBase's @Before restores the default for the next test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> failing);
		TrueFMPlayerActivity player = openPlayer(2);
		idle();
		assertEquals("Error", text(player, R.id.textViewPlayingStatus));
		assertFalse(service.getMediaPlayer().isPlaying());

		// Two clicks take the toggle from the error state to connecting again; the provider still
		// fails every source, so the retry also ends in Error.
		player.findViewById(R.id.buttonPlayPause).performClick();
		player.findViewById(R.id.buttonPlayPause).performClick();
		assertEquals("Connecting to Image FM..", text(player, R.id.textViewPlayingStatus));
		idle();
		assertEquals("Error", text(player, R.id.textViewPlayingStatus));
	}

	@Test
	public void playPausePausesAndResumes() throws Exception {
		TrueFMPlayerActivity player = openPlayer(0);
		idle();
		// From playing, one click pauses, which shows both in the status and in the service
		// player's recorded state; a second click resumes the same station.
		player.findViewById(R.id.buttonPlayPause).performClick();
		assertEquals("Pause", text(player, R.id.textViewPlayingStatus));
		assertTrue(service.getMediaPlayer().isPaused());
		player.findViewById(R.id.buttonPlayPause).performClick();
		assertEquals("Radio Nepal", playing());
		assertEquals("playing..", text(player, R.id.textViewPlayingStatus));
	}

	@Test
	public void stationListSwitchesTheStreamAlsoAfterReopeningThePlayingStation() throws Exception {
		TrueFMPlayerActivity player = openPlayer(0);
		idle();
		// Picks the fourth entry of the action bar list; the switch reaches the service only after
		// idling.
		player.getSupportActionBar().setSelectedNavigationItem(3);
		idle();
		assertEquals("Hits FM", playing());
		player.finish();

		// Tapping row 0 again restarts its station even though the service was playing another
		// one.
		player = openPlayer(0);
		idle();
		assertEquals("Radio Nepal", playing());
		player.finish();
		// Reopens the station the service is already playing, the case in which switching must
		// still work.
		player = openPlayer(0);
		idle();
		player.getSupportActionBar().setSelectedNavigationItem(4);
		idle();
		assertEquals("Radio Sagarmatha", playing());
		assertEquals("Radio Sagarmatha", text(player, R.id.textViewStationName));
	}

	@Test
	public void favoriteToggleAddsAndRemoves() throws Exception {
		TrueFMPlayerActivity player = openPlayer(3);
		// Built on the player's context so it reads the same stored favorites that the toggle
		// button writes.
		StoreManager store = new StoreManager(player);
		player.findViewById(R.id.buttonToggleFavorite).performClick();
		assertEquals("Favorite Added.", ShadowToast.getTextOfLatestToast());
		assertTrue(store.checkFavoriteStation("Hits FM", true));
		player.findViewById(R.id.buttonToggleFavorite).performClick();
		assertEquals("Favorite Removed.", ShadowToast.getTextOfLatestToast());
		assertFalse(store.checkFavoriteStation("Hits FM", true));
	}

	@Test
	public void volumeBarSetsTheMusicVolume() throws Exception {
		TrueFMPlayerActivity player = openPlayer(0);
		((SeekBar) player.findViewById(R.id.seekbarVolumeControl)).setProgress(3);
		// Progress 3 is expected to become music stream volume 3 unchanged, with no scaling.
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void websiteButtonOpensTheStationSite() throws Exception {
		TrueFMPlayerActivity player = openPlayer(4);
		idle();
		player.findViewById(R.id.buttonWebsite).performClick();
		// The started intent carries the website that the data file lists for row 4's station,
		// served through the local server.
		assertEquals("http://radiosagarmatha.example", nextStarted(player).getDataString());
	}

	@Test
	public void minimizePostsANotificationThatReopensThePlayingStation() throws Exception {
		TrueFMPlayerActivity player = openPlayer(0);
		idle();
		// Selects another station first, so reopening must restore the one playing rather than the
		// row that was tapped.
		player.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		player.findViewById(R.id.buttonMinimize).performClick();
		// Minimizing starts the home screen instead of finishing the player.
		assertTrue(nextStarted(player).hasCategory(Intent.CATEGORY_HOME));
		Notification posted = shadowOf(notifications()).getNotification(NotificationUtil.MY_NOTIFICATION_ID);
		// The notification's content intent, as saved by the shadow PendingIntent.
		Intent reopen = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(TrueFMPlayerActivity.class.getName(), reopen.getComponent().getClassName());

		player.finish();
		// Launched from that intent alone, not from a tap, the player must find the playing
		// station, show it and have its play toggle checked.
		player = launch(TrueFMPlayerActivity.class, reopen);
		idle();
		assertEquals("Image FM", playing());
		assertEquals("Lazimpat, Kathmandu", text(player, R.id.textViewStationAddress));
		assertEquals("playing..", text(player, R.id.textViewPlayingStatus));
		assertTrue(((ToggleButton) player.findViewById(R.id.buttonPlayPause)).isChecked());
	}

	@Test
	public void menuCloseStopsEverythingWhileCloseAndHomeOnlyLeave() throws Exception {
		TrueFMPlayerActivity player = openPlayer(0);
		idle();
		// Close leaves the screen; after destroy no binding remains, yet the service keeps
		// playing.
		player.findViewById(R.id.buttonClose).performClick();
		assertTrue(player.isFinishing());
		controller.destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		assertEquals("Radio Nepal", playing());

		// Reuses the same main screen and service; only the new player differs.
		player = openPlayer(0);
		// The action bar's up item leaves as Close does, and playback is kept.
		shadowOf(player).clickMenuItem(android.R.id.home);
		assertTrue(player.isFinishing());
		assertEquals("Radio Nepal", playing());

		player = openPlayer(0);
		idle();
		player.findViewById(R.id.buttonMinimize).performClick();
		assertNotNull(shadowOf(notifications()).getNotification(NotificationUtil.MY_NOTIFICATION_ID));
		// The menu's close item, unlike the button, stops the player and the service and removes
		// the notification posted by minimize.
		shadowOf(player).clickMenuItem(R.id.menu_close);
		assertTrue(player.isFinishing());
		assertTrue(service.getMediaPlayer().isStopped());
		assertEquals(MediaPlayerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void statefulPlayerRecordsTheStateOfEachCall() throws Exception {
		// Exercises StatefulMediaPlayer alone, without the service; each call is followed by a
		// check of the state it records.
		StatefulMediaPlayer player = new StatefulMediaPlayer();
		player.setOnPreparedListener(mp -> { });
		assertTrue(player.isEmpty());
		FMStation station = new FMStation("0", "1", "Radio Nepal", "a", "http://stream.radio.example/radionepal", "w");
		// Setting a station moves the player from empty to created.
		player.setStreamStation(station);
		assertTrue(player.isCreated());
		assertEquals(station, player.getStreamStation());
		player.prepareAsync();
		// Lets the shadow player's 50 ms preparation complete.
		idle();
		assertTrue(player.isPrepared());
		player.start();
		assertTrue(player.isStarted());
		player.pause();
		assertTrue(player.isPaused());
		player.stop();
		assertTrue(player.isStopped());
		// After stop, setting a station again returns the player to created, and reset returns it
		// to empty.
		player.setStreamStation(station);
		assertTrue(player.isCreated());
		player.reset();
		assertTrue(player.isEmpty());
	}
}
