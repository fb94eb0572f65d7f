/*
 * Keeps one StatefulMediaPlayer, configured once in onCreate, and gives a bound caller both the
 * service and that player through MediaPlayerBinder. A station enters through initializePlayer and
 * is prepared asynchronously. onPrepared then starts it and reports success to the client. A load
 * exception and a player error take the same path: the player is reset and the client gets
 * onError. Every event goes straight to mClient, so setClient must run before initializePlayer,
 * startMediaPlayer or pauseMediaPlayer.
 */
package com.obmetra.nepalfmradio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.obmetra.nepalfmradio.player.IMediaPlayerServiceClient;
import com.obmetra.nepalfmradio.player.StatefulMediaPlayer;
import com.obmetra.nepalfmradio.util.FMStation;

/**
 * Started and bound service that owns one StatefulMediaPlayer for its whole life, so the player
 * the activity holds stays the one that plays. Events reach the bound activity as its client.
 */
public class MediaPlayerService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private static final String tag = "MediaPlayerService";
	/**
	 * One binder serves every bind, and getService returns this same instance, so all bound
	 * callers share one mMediaPlayer.
	 */
	private final IBinder mBinder = new MediaPlayerBinder();
	private StatefulMediaPlayer mMediaPlayer;
	/**
	 * Set only through setClient and read directly by every callback below.
	 */
	private IMediaPlayerServiceClient mClient;

	public class MediaPlayerBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mMediaPlayer = new StatefulMediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// These listeners are registered before any station loads, so the very first prepareAsync
		// already reports here. Going through the StatefulMediaPlayer override makes the player
		// record PREPARED before onPrepared below runs.
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if its process is killed; the
		// intent itself is never read.
		return START_STICKY;
	}

	public StatefulMediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	public void setClient(IMediaPlayerServiceClient client) {
		mClient = client;
	}

	/** Loads the station's stream and prepares it without blocking; it starts once prepared. */
	public void initializePlayer(FMStation station, boolean fromFav) {
		mClient.onInitializePlayerStart("Connecting to " + station.getStationName() + "..");
		try {
			// setStreamStation resets first, so a new station can be loaded whatever the previous
			// one was doing.
			mMediaPlayer.setStreamStation(station);
			// Returns at once: success arrives later in onPrepared, failure in onError.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(tag, "cannot load " + station.getStreamUrl(), e);
			// The reset brings the player and its recorded state back to EMPTY, so the next
			// initializePlayer starts from there.
			mMediaPlayer.reset();
			mClient.onError();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		startMediaPlayer();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(tag, "stream error " + what + ", " + extra);
		mMediaPlayer.reset();
		mClient.onError();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call an
		// OnCompletionListener.
		return true;
	}

	/** Starts a prepared or paused stream and tells the client that it plays. */
	public void startMediaPlayer() {
		mMediaPlayer.start();
		mClient.onInitializePlayerSuccess();
	}

	public void pauseMediaPlayer() {
		mMediaPlayer.pause();
		mClient.onPauseMp();
	}

	/** Stops a stream that is prepared, playing or paused; a player in another state stays. */
	public void stopMediaPlayer() {
		if (mMediaPlayer.isPrepared() || mMediaPlayer.isStarted()
				|| mMediaPlayer.isPaused())
			mMediaPlayer.stop();
	}

	@Override
	public void onDestroy() {
		// Frees the native player; mMediaPlayer must not be used after this.
		mMediaPlayer.release();
		super.onDestroy();
	}
}
