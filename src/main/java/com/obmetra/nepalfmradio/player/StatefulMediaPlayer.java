/*
 * Tracks MediaPlayer's lifecycle in mState, updating it only after each overridden call has
 * returned. Only calls that go through these overrides move the state: setStreamStation gives
 * CREATED, the wrapped prepared listener gives PREPARED, and start, pause, stop and reset give the
 * rest. prepareAsync and release leave mState as it was, so the is-methods report the last state
 * recorded here.
 */
package com.obmetra.nepalfmradio.player;

import android.media.MediaPlayer;

import com.obmetra.nepalfmradio.util.FMStation;

import java.io.IOException;

/**
 * A MediaPlayer that records its state from the calls made on it, and holds the station whose
 * stream it was given.
 */
public class StatefulMediaPlayer extends MediaPlayer {

	public enum MPStates {
		EMPTY, CREATED, PREPARED, STARTED, PAUSED, STOPPED
	}

	private MPStates mState = MPStates.EMPTY;
	private FMStation mStreamStation;

	/** Resets the player and loads the station's stream; prepare it next. */
	public void setStreamStation(FMStation station) throws IOException {
		// MediaPlayer accepts setDataSource only from its idle state, and reset guarantees that
		// state.
		reset();
		mStreamStation = station;
		// If this throws, mState stays EMPTY while mStreamStation already names the new station.
		setDataSource(station.getStreamUrl());
		mState = MPStates.CREATED;
	}

	public FMStation getStreamStation() {
		return mStreamStation;
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		// The wrapper sets PREPARED before the caller's listener runs, so inside that listener
		// isPrepared() is already true.
		super.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mState = MPStates.PREPARED;
				listener.onPrepared(mp);
			}
		});
	}

	@Override
	public void start() {
		// super runs first so that a call MediaPlayer rejects with an exception leaves mState
		// unchanged; pause, stop and reset keep the same order.
		super.start();
		mState = MPStates.STARTED;
	}

	@Override
	public void pause() {
		super.pause();
		mState = MPStates.PAUSED;
	}

	@Override
	public void stop() {
		super.stop();
		mState = MPStates.STOPPED;
	}

	@Override
	public void reset() {
		super.reset();
		mState = MPStates.EMPTY;
	}

	public boolean isEmpty() {
		return mState == MPStates.EMPTY;
	}

	public boolean isCreated() {
		return mState == MPStates.CREATED;
	}

	public boolean isPrepared() {
		return mState == MPStates.PREPARED;
	}

	public boolean isStarted() {
		return mState == MPStates.STARTED;
	}

	public boolean isPaused() {
		return mState == MPStates.PAUSED;
	}

	public boolean isStopped() {
		return mState == MPStates.STOPPED;
	}
}
