/*
 * Covers FMPlayerActivity, the older player, opened by long-pressing the second favorite. A
 * ShadowMediaPlayer create listener captures every MediaPlayer the code builds. stream always
 * points at the newest one, and streams keeps each one's shadow, so streaming() can count how many
 * play at once.
 */
package com.obmetra.nepalfmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OlderPlayerTest extends RadioTestBase {
	MediaPlayer stream;
	/**
	 * Copy-on-write, so the create listener can add entries while streaming() iterates.
	 */
	List<ShadowMediaPlayer> streams = new CopyOnWriteArrayList<ShadowMediaPlayer>();
	ActivityController<FMPlayerActivity> controller;

	/** Long-presses Kantipur FM in the favourites and plays it in the player that opens. */
	FMPlayerActivity openOlderPlayer() throws Exception {
		// Set before anything is built, so the very first stream is captured too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> { stream = player; streams.add(shadow); });
		FavoriteActivity favorites = openFavorites();
		longPressRow(favorites.getListView(), 1, "Play");
		controller = Robolectric.buildActivity(FMPlayerActivity.class, nextStarted(favorites)).setup();
		final FMPlayerActivity player = controller.get();
		// Polls until the newest stream reports playing.
		waitFor(() -> stream != null && stream.isPlaying());
		return player;
	}

	/** How many of the streams built so far play, after those that prepare have started. */
	long streaming() {
		idle();
		// Counts only shadows in STARTED; a stream that was paused, stopped or released does not
		// count.
		return streams.stream().filter(s -> s.getState() == ShadowMediaPlayer.State.STARTED).count();
	}

	@Test
	public void olderPlayerStreamsPausesSwitchesAndShowsAFailingStream() throws Exception {
		FMPlayerActivity player = openOlderPlayer();
		assertEquals("Kantipur FM", text(player, R.id.textViewStationName));
		assertEquals("Now Playing..", text(player, R.id.textViewPlayingStatus));
		// Exactly one stream is playing.
		assertEquals(1, streaming());

		Button playPause = (Button) player.findViewById(R.id.buttonPlayPause);
		assertEquals("Pause", playPause.getText().toString());
		// The text flips to Play and the stream pauses. The next press resumes it, and that is
		// polled for.
		playPause.performClick();
		assertEquals("Play", playPause.getText().toString());
		assertFalse(stream.isPlaying());
		playPause.performClick();
		waitFor(() -> stream.isPlaying());

		// Navigation item 3 switches station; still only one stream plays, so the previous one has
		// stopped playing.
		player.getSupportActionBar().setSelectedNavigationItem(3);
		waitFor(() -> "Hits FM".equals(text(player, R.id.textViewStationName)) && stream.isPlaying());
		assertEquals(1, streaming());
		player.findViewById(R.id.buttonWebsite).performClick();
		assertEquals("http://hitsfm.example", nextStarted(player).getDataString());
		player.findViewById(R.id.buttonMinimize).performClick();
		// Minimize posts a notification whose content intent reopens FMPlayerActivity. Reopening
		// and minimizing again titles it with the switched station.
		Notification posted = shadowOf(notifications())
				.getNotification(NotificationUtil.MY_NOTIFICATION_ID);
		Intent reopen = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(FMPlayerActivity.class.getName(), reopen.getComponent().getClassName());
		launch(FMPlayerActivity.class, reopen).findViewById(R.id.buttonMinimize).performClick();
		assertEquals("Hits FM", shadowOf(shadowOf(notifications()).getNotification(NotificationUtil.MY_NOTIFICATION_ID)).getContentTitle());

		// A 600000 ms duration, a 50 ms preparation delay and an unknown error 100 ms into
		// playback; the provider hands this to every data source.
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(600000, 50);
		failing.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> failing);
		// Pause, then play. The playback that follows hits the scheduled error, and the test waits
		// for the failure status text.
		playPause.performClick();
		playPause.performClick();
		waitFor(() -> "Unable to Stream Music.".equals(text(player, R.id.textViewPlayingStatus)));

		player.findViewById(R.id.buttonClose).performClick();
		assertTrue(player.isFinishing());
		// Destroying the activity removes its notification.
		controller.destroy();
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void ringingStopsTheOlderPlayerAndClosesIt() throws Exception {
		FMPlayerActivity player = openOlderPlayer();
		// The phone-state broadcast is sent and idled first; the ringing state set after it is
		// what stops the stream and finishes the player.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle();
		assertFalse(stream.isPlaying());
		assertTrue(player.isFinishing());
	}
}
