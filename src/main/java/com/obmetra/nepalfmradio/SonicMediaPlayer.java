/*
 * Streams the audio at AUDIO_STREAM_URL through one MediaPlayer at a time. start() stops and
 * releases any current player, then creates a new one with error, info and buffering listeners,
 * sets the source and prepares it asynchronously. onPrepared starts playback, sets isPlaying and
 * notifies the prepared listener. An error releases the player and passes its code to
 * playerListener, which must therefore be set before start. Failures during start are only logged,
 * leaving no playback and no callback.
 */
package com.obmetra.nepalfmradio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

// MEDIA PLAYER 
public class SonicMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {

  /**
   * Must be set before start(); readyToStart parses it into the data source.
   */
  public String AUDIO_STREAM_URL = "";

  private MediaPlayer.OnPreparedListener prepList;

  private MediaPlayer mp = null;

  /**
   * True only between onPrepared and the next stop or error, so it reads false while the stream is
   * still preparing.
   */
  private boolean isPlaying = false;
  
  private PlayerListener playerListener = null;
  
  private String tag = null;
  
  public boolean isPlaying() {
    return isPlaying;
  }

  public void start(Context ctx) {
    try {
      stop();
      prepareMediaPlayer(ctx);
      readyToStart(ctx);
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(tag, "exp in start()", e);
    }
  }

  /**
   * Frees the player but, unlike stop, leaves isPlaying unchanged.
   */
  public void release() {
    if (mp != null) {
      mp.release();
      mp = null;
    }
  }

  public void stopComplete() {
    try {
      stop();
    } catch (Exception e) {
      Log.e(tag, "error stopComplete", e);
    }
  }

  public void stop() {
    try {
      isPlaying = false;
      // A player that is still preparing is released too, so it cannot start later.
      if (mp != null) {
        if (mp.isPlaying())
          mp.stop();
        mp.release();
        mp = null;
        Log.i(tag, "stopped");
      }
    } catch (Exception e) {
      Log.e(tag, "erro in stop()", e);
    }
  }

  /**
   * Null is rejected, so once set the listener cannot be cleared.
   */
  public void setPreparedListener(MediaPlayer.OnPreparedListener pl) {
    if (pl == null)
      throw new IllegalArgumentException("null Player Listener");
    prepList = pl;
  }

  public void setPlayerListener(PlayerListener pl) {

    if (pl == null)
      throw new IllegalArgumentException("null PlayerListener");

    playerListener = pl;
  }

  private void prepareMediaPlayer(Context ctx) {
    mp = new MediaPlayer();
    try {
      // SET LISTENER ....
      Log.i(tag, "adding listeners");
      mp.setOnInfoListener(this);

      mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

        public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
          // A player in the error state cannot be stopped; it is released.
          if (mp != null) {
            mp.release();
            mp = null;
            isPlaying = false;
          }
          playerListener.onError(what);
          Log.i(tag, "ps error [" + what + "]");
          return true;
        }

      });

      mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

        public void onBufferingUpdate(MediaPlayer mp, int percent) {
          Log.v(tag, "mp buff");
        }

      });

    } catch (Exception e) {
      Log.e(tag, "can't init src [" + AUDIO_STREAM_URL + "]", e);
    }
  }

  private void readyToStart(Context ctx) {
    try {
      // set the source first ...
      mp.reset();
      // A source that setDataSource rejects throws here and is only printed, so prepareAsync never
      // runs and no listener is called.
      mp.setDataSource(ctx, Uri.parse(AUDIO_STREAM_URL));
      mp.setOnPreparedListener(this);
      // set the stream type
      mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
      // prepare the stream without blocking; playback starts in onPrepared
      mp.prepareAsync();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The argument is the player that finished preparing.
   */
  public void onPrepared(MediaPlayer mp) {
    // start as soon as we ready
    mp.start();
    isPlaying = true;
    if (prepList != null)
      prepList.onPrepared(mp);
  }

  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    Log.i(tag, "onInfo : " + what + "," + extra);
    // Returning false leaves the info event unhandled; it is only logged.
    return false;
  }

}
