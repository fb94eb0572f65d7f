/*
 * Shows the player screen for one radio station and controls playback through a bound
 * MediaPlayerService. onCreate finds the station by the static index mStationID in DataGram's full
 * or favorite list and fills the action bar's station dropdown. Unless the screen was opened from
 * the notification, onCreate then loads the station through startupPlayer. onStart binds to the
 * service, starting it first if needed, and onServiceConnected either starts the stream or
 * switches it to this station; choosing another dropdown entry repeats startupPlayer and
 * changeStation. The service reports back through the IMediaPlayerServiceClient callbacks, which
 * set the status text and play button, while the buttons handle favorites, volume, website,
 * minimizing to a notification and full shutdown.
 */
package com.obmetra.nepalfmradio;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.obmetra.nepalfmradio.player.IMediaPlayerServiceClient;
import com.obmetra.nepalfmradio.player.StatefulMediaPlayer;
import com.obmetra.nepalfmradio.util.FMStation;
import com.obmetra.nepalfmradio.util.StoreManager;
import com.obmetra.nepalfmradio.util.Util;

public class TrueFMPlayerActivity extends SherlockActivity implements
		View.OnClickListener, ActionBar.OnNavigationListener,
		IMediaPlayerServiceClient, CompoundButton.OnCheckedChangeListener {

	/**
	 * True when station indexes refer to DataGram.arrayListFavFM and the favorite name list
	 * instead of the full list; every lookup by mStationID or by dropdown position chooses its
	 * list by this flag.
	 */
	private boolean fromFav;
	private SharedPreferences sharedPref;
	/**
	 * Set to the newest screen in onCreate and not cleared here, so getInstance returns the last
	 * created player screen, even one that has been destroyed.
	 */
	public static TrueFMPlayerActivity instance;
	private static String tag = "true";
	LinearLayout fmplayerRootView;

	String stationtitle = "";
	String logoname = "";
	boolean fromNotification = false;
	ProgressBar progressBar;
	private SeekBar seekbarVolControl;
	AdView adView;
	private Context context;
	Button buttonClose, buttonMinimize,
			buttonWebsite;
	StoreManager mStoreManager;
	FMStation mFMStation;
	private TextView statusOfPlaying, tvFMStationName, tvFMAddress;
	ToggleButton buttonPlayPause, buttonToggleFavorite, favoriteToggle;

	private ActionBar mActionBar;

	/**
	 * Static, so the selected position survives between instances of this screen; a screen opened
	 * from the notification uses it to find the station that was playing.
	 */
	static int mStationID;
	
	String mWebsite = null;

	public static TrueFMPlayerActivity getInstance() {
		return instance;
	}

	Thread t;

	/**
	 * Builds the screen, wires its listeners and then chooses the station. A launch from the
	 * notification only shows the current station as "Playing.." and leaves the stream alone,
	 * while any other launch calls startupPlayer, which queues the station details and resets the
	 * volume bar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_fmplayer);

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setHomeButtonEnabled(true);
		}

		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		mActionBar.setTitle("");

		context = getApplicationContext();
		instance = this;

		mStoreManager = new StoreManager(this);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		seekbarVolControl = (SeekBar) findViewById(R.id.seekbarVolumeControl);

		tvFMStationName = (TextView) findViewById(R.id.textViewStationName);
		tvFMAddress = (TextView) findViewById(R.id.textViewStationAddress);

		statusOfPlaying = (TextView) findViewById(R.id.textViewPlayingStatus);

		buttonPlayPause = (ToggleButton) findViewById(R.id.buttonPlayPause);

		buttonToggleFavorite = (ToggleButton) findViewById(R.id.buttonToggleFavorite);
		buttonClose = (Button) findViewById(R.id.buttonClose);
		buttonMinimize = (Button) findViewById(R.id.buttonMinimize);
		buttonWebsite = (Button) findViewById(R.id.buttonWebsite);
		
		// Same view as buttonToggleFavorite, so that button has both a click listener and a
		// checked-change listener.
		favoriteToggle = (ToggleButton) findViewById(R.id.buttonToggleFavorite);
		favoriteToggle.setOnCheckedChangeListener(this);

		buttonClose.setOnClickListener(this);
		buttonPlayPause.setOnClickListener(this);
		buttonToggleFavorite.setOnClickListener(this);
		buttonMinimize.setOnClickListener(this);
		buttonWebsite.setOnClickListener(this);

		// Holds the "from-fav" flag that is read back when the screen is reopened from the
		// notification.
		sharedPref = context.getSharedPreferences("player",
				Context.MODE_PRIVATE);

		progressBar.setVisibility(View.GONE);

		if (Util.AD_ENABLE)
			setupAds();

		fromNotification = getIntent().getBooleanExtra(
				"fromNotif", false);

		fromFav = getIntent().getBooleanExtra(
				"from-fav", false);
		
		// An intent from the notification carries no list choice of its own, so the stored flag
		// decides whether mStationID indexes the favorite list.
		if (fromNotification) fromFav = sharedPref.getBoolean("from-fav", false);

		Log.e(tag, "id==" + mStationID + " : fromFav::" + fromFav
				+ ", fromNotification:" + fromNotification);

		if (fromNotification) {
			Log.v(tag, "from notifation, nothing to do");
			if (fromFav) mFMStation = DataGram.arrayListFavFM.get(mStationID);
			else mFMStation = DataGram.arrayListFM.get(mStationID);
			
			tvFMStationName.setText(mFMStation.getStationName());
			tvFMAddress.setText(mFMStation.getAddress());
			statusOfPlaying.setText("Playing..");
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					TrueFMPlayerActivity.this, R.layout.radio_spinner_item,
					fromFav ? DataGram.stationNameFav : DataGram.stationName);
			adapter.setDropDownViewResource(R.layout.radio_sherlock_spinner_drop_down);
			mActionBar.setListNavigationCallbacks(adapter, this);
			// The list here follows fromFav as restored above, so mStationID selects in the
			// dropdown the same station that mFMStation holds.
			mActionBar.setSelectedNavigationItem(mStationID);

		} else {

			// With neither name list there is nothing to offer in the dropdown, so the bar shows
			// the station's name as a plain title instead.
			if (DataGram.stationName == null && DataGram.stationNameFav == null) {
				mActionBar
						.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

				String name;
				if (fromFav) name = DataGram.arrayListFavFM.get(mStationID)
						.getStationName();
				else name = DataGram.arrayListFM.get(mStationID).getStationName();

				mActionBar.setTitle("" + name);
			} else {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						TrueFMPlayerActivity.this,
						R.layout.radio_spinner_item,
						fromFav ? DataGram.stationNameFav
								: DataGram.stationName);
				adapter.setDropDownViewResource(R.layout.radio_sherlock_spinner_drop_down);
				mActionBar.setListNavigationCallbacks(adapter, this);
				mActionBar.setSelectedNavigationItem(mStationID);
			}

			startupPlayer(mStationID);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.v(tag,
				"new intent ="
						+ getIntent().getBooleanExtra("from-nav", false));
		super.onNewIntent(intent);
	}

	/**
	 * Binding here, not in onCreate, means each start of the screen reconnects to the service; the
	 * connection callback then decides whether to start or switch playback.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		bindToService();

	}

	/**
	 * Takes stationid as an index into the favorite or full list, chosen by fromFav, and makes
	 * that station the shared DataGram.selectedFMStation. A missing station sends the user back to
	 * MainActivity instead of building a player with nothing to play. Playback itself is not
	 * touched here; callers follow with changeStation or rely on the service connection.
	 */
	private void startupPlayer(int stationid) {
		
		Log.d(tag, "stationid in startupplayer ==" + stationid);
		
		if (fromFav) DataGram.selectedFMStation = DataGram.arrayListFavFM.get(stationid);
		else DataGram.selectedFMStation = DataGram.arrayListFM.get(stationid);

		mFMStation = DataGram.selectedFMStation;

		if (mFMStation == null) {
			finish();

			startActivity(new Intent(this, MainActivity.class));
			return;
		}

		boolean isFav = mStoreManager.checkFavoriteStation(
				mFMStation.getStationName(), true);
		
		// checked means the station is not yet a favorite
		buttonToggleFavorite.setChecked(! isFav);

		mAudioURL = mFMStation.getStreamUrl();

		// what=1 asks mHandler to show the station's name and address and store its website.
		// what=2 checks the play button and shows that the station plays.
		Message msg = new Message();
		msg.obj = mFMStation;
		msg.what = 1;

		mHandler.sendMessage(msg);

		// This is the station handed to the service whenever a player has to be initialized.
		mSelectedStream = mFMStation;
		
		initControls();
	}

	/**
	 * Maps the bar directly onto the music stream volume: initControls sets the bar's maximum to
	 * the stream's maximum, so with a maximum of 15 a progress of 7 sets volume index 7. Flag 0
	 * shows no system volume panel.
	 */
	SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			AudioManager audio = (AudioManager) getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
					0);
		}
	};

	/**
	 * Reads the current music volume each time a station is loaded, so the bar matches changes
	 * made with the hardware keys in between.
	 */
	private void initControls() {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		seekbarVolControl
				.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekbarVolControl.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC));

		seekbarVolControl.setOnSeekBarChangeListener(seekbarChangeListener);
	}

	public static class CustomPhoneStateListener extends PhoneStateListener {

		Context context;

		public CustomPhoneStateListener(Context context) {
			super();
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:

				/*
				 * INCOMING CALL and OUGOINT CALL both start with this. Incoming
				 * call: Call state: RINGING followed by offhook OutGoing call:
				 * only CALL_STATE_OFFHOOK
				 */

				break;
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			}
		}
	}

	Runnable runnableFM = new Runnable() {
		public void run() {

		}
	};

	/**
	 * Created during construction on the main thread, so messages run on the UI thread after the
	 * current callback returns and may update the views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				FMStation fms = (FMStation) msg.obj;

				tvFMStationName.setText(fms.getStationName());
				tvFMAddress.setText(fms.getAddress());
				statusOfPlaying.setText("** Loading **");

				mWebsite = fms.getWebsite();

			} else if (msg.what == 2) {
				buttonPlayPause.setChecked(true);
				statusOfPlaying.setText("playing..");
			}
		}
	};

	/**
	 * A short AppMsg in the credorange colour; showToastInfo uses the library's info style
	 * instead.
	 */
	void showToast(String msg) {
		AppMsg.Style style = new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.credorange);
		showToast(msg, style);
	}

	void showToastInfo(String msg) {
		showToast(msg, AppMsg.STYLE_INFO);
	}

	void showToast(String msg, AppMsg.Style style) {
		AppMsg appMsg = AppMsg.makeText(this, msg, style);
		appMsg.show();
	}

	private void setupAds() {
		// Create the adView below button
		AdView adView = new AdView(this, AdSize.SMART_BANNER, Util.ADMOB);
		// Add the adView to it
		LinearLayout llADw = (LinearLayout) findViewById(R.id.llADBelowButton);
		// A configuration change sets up the banner again, so it replaces the one shown.
		llADw.removeAllViews();
		llADw.addView(adView, 0);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
	}

	/**
	 * Every item is reported as handled. Home closes only this screen while playback continues;
	 * menu_close stops playback and the service through shutdownActivity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_close:
			shutdownActivity();
			break;
		default:
			break;

		}

		return true;
	}

	/**
	 * Rebuilds the banner after a configuration change such as rotation, so SMART_BANNER sizes it
	 * for the new screen width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (Util.AD_ENABLE)
			setupAds();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The binding of onStart ends with the screen; the started service keeps playing.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.palyer_act, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// A ToggleButton flips its state before onClick runs, and checked means not a favorite.
		// For a station that is not a favorite the button starts checked, the tap unchecks it, and
		// putFavoriteStation runs.
		case R.id.buttonToggleFavorite:
			if (!buttonToggleFavorite.isChecked()) {
				mStoreManager.putFavoriteStation(mFMStation);
				Toast.makeText(this, "Favorite Added.", 200).show();

			} else if (buttonToggleFavorite.isChecked()) {
				mStoreManager.removeFavorite(mFMStation);
				Toast.makeText(this, "Favorite Removed.", 200).show();

			}

			break;

		case R.id.buttonClose:
			finish();

			break;

		case R.id.buttonPlayPause:
			// Does nothing until the service is bound. The player reference is fetched from the
			// service on each tap, so the state checks use the service's current player; the
			// button has already flipped, so unchecked means pause and checked means play.
			if (mBound) {
				mMediaPlayer = mService.getMediaPlayer();
				if (!buttonPlayPause.isChecked()) {
					playerCheckedFalse();
				} else if (buttonPlayPause.isChecked()) {
					playerCheckedTrue();
				}
			}

			break;

		case R.id.buttonWebsite:
			Log.i(tag, "open ["+mWebsite+"]");
			Util.showWebsite(this,"http://" + mWebsite);
			break;

		// Posts the notification with the current mStationID and sends the user to the home screen
		// without finishing this screen, so the service keeps playing and the notification can
		// bring the same station back.
		case R.id.buttonMinimize:
			NotificationUtil.showNotification(this,
					context.getString(R.string.app_name), mFMStation.getStationName(),
					mFMStation.getAddress(), mStationID);

			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			break;

		}

	}

	/**
	 * Pauses only a player that has started; a player in any other state is left as it is. Both
	 * the button and onPauseMp call this.
	 */
	private void playerCheckedFalse() {
		Log.v(tag, "## PAUSE");

		if (mMediaPlayer.isStarted()) {
			Log.v(tag, "## PAUSE (PAUSING MP)");
			mService.pauseMediaPlayer();
		}

	}

	/**
	 * Chooses by player state: a stopped, created or empty player is initialized with
	 * mSelectedStream and fromFav, a prepared or paused one is simply started, and a player in any
	 * other state, such as started, is left alone.
	 */
	private void playerCheckedTrue() {
		Log.v(tag, "## PLAY (CHECKED)");
		if (mMediaPlayer != null
				&& (mMediaPlayer.isStopped() || mMediaPlayer.isCreated() || mMediaPlayer
						.isEmpty())) {
			Log.v(tag, "## PLAY (INITALIZE)");
			mService.initializePlayer(mSelectedStream, fromFav);
		} else if (mMediaPlayer.isPrepared() || mMediaPlayer.isPaused()) {
			Log.v(tag, "## PLAY (START MEDIA PLAYER)");
			mService.startMediaPlayer();
		}

	}

	private String mAudioURL;
	private FMStation mSelectedStream;
	int mSelected = 1;

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Log.d(tag, "onNavigationItemSelected >> " + itemPosition);

		// The label reads from the same name list the dropdown was built from, so itemPosition
		// lines up with the list chosen by fromFav.
		if (fromFav) {
			tvFMStationName.setText("Selected: "
					+ DataGram.stationNameFav.get(itemPosition));
		} else {
			tvFMStationName.setText("Selected: "
					+ DataGram.stationName.get(itemPosition));

		}
		// Switching stations stops the current stream and starts the new one. It only happens once
		// a player reference exists. mStationID follows, so Minimize's notification reopens the
		// station that plays.
		mSelected = mStationID = itemPosition;
		startupPlayer(mSelected);
		changeStation();

		return true;
	}

	/**
	 * Stations are compared by name only, so a playing stream whose station has the same name as
	 * this screen's station counts as the same station and is not restarted; any other name stops
	 * the player and plays the new station through playerCheckedTrue.
	 */
	private void changeStation() {

		// The station that already plays keeps playing, as when the player is reopened on it and
		// the station list reports its first selection; its status, after any "** Loading **"
		// message, says that it plays.
		if (mMediaPlayer != null && !(mMediaPlayer.isPlaying() && mMediaPlayer.getStreamStation()
				.getStationName().equals(mFMStation.getStationName()))) {
			Log.v(tag, "change station");
			Log.v(tag, "stop player >>>> ");
			mService.stopMediaPlayer();
			playerCheckedTrue();
		} else if (mMediaPlayer != null) {
			mHandler.sendEmptyMessage(2);
		}

	}

	/**
	 * mService and mMediaPlayer are set in onServiceConnected; mBound guards the service calls
	 * from the play button and from shutdown.
	 */
	private MediaPlayerService mService;

	private boolean mBound = false;
	private StatefulMediaPlayer mMediaPlayer;

	/**
	 * Starting the service before binding keeps it alive after this screen unbinds, which lets
	 * playback continue when the screen is closed or minimized; a service that is only bound ends
	 * with its last unbind.
	 */
	public void bindToService() {
		Log.d(tag, "binding to service");
		Intent intent = new Intent(this, MediaPlayerService.class);
		if (MediaPlayerServiceRunning()) {
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		} else {
			startService(intent);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder serviceBinder) {
			// The cast works only because the service runs in this process and returns its own
			// binder class.
			MediaPlayerService.MediaPlayerBinder binder = (MediaPlayerService.MediaPlayerBinder) serviceBinder;
			mService = binder.getService();
			mService.setClient(TrueFMPlayerActivity.this);

			mBound = true;

			// If nothing plays, playback starts at once. If a station plays, it is compared with
			// this screen's station; only a different station is changed, so returning to the
			// same station keeps the stream going.
			if (mService.getMediaPlayer() != null) {
				mMediaPlayer = mService.getMediaPlayer();
				boolean isPlaying = mMediaPlayer.isPlaying();
				Log.i(tag, "service connected. Music Playing [" + isPlaying
						+ "]");
				buttonPlayPause.setChecked(isPlaying);

				if (!isPlaying) {
					buttonPlayPause.setChecked(true);
					playerCheckedTrue();
				}else {
					Log.i(tag, "** playing : "+mMediaPlayer.getStreamStation().getStationName());
					// changeStation leaves this screen's station playing and changes another one
					changeStation();

				}
			}

		}

		// Android calls this only when the service's process dies or crashes, not on
		// unbindService, so mBound is also cleared by hand wherever the screen unbinds.
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.i(tag, "service disconnected");
			mBound = false;
		}
	};

	/**
	 * Scans the running services for the fully qualified class name, so renaming or moving
	 * MediaPlayerService makes this return false and bindToService calls startService again.
	 */
	private boolean MediaPlayerServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmetra.nepalfmradio.MediaPlayerService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Client callbacks that the service can reach through the setClient registration in
	 * onServiceConnected; they update the status text and the play button.
	 */
	@Override
	public void onInitializePlayerSuccess() {
		statusOfPlaying.setText("playing..");
		buttonPlayPause.setChecked(true);
	}

	@Override
	public void onInitializePlayerStart(String message) {
		statusOfPlaying.setText(message);

	}

	@Override
	public void onError() {
		statusOfPlaying.setText("Error");

	}

	/**
	 * Runs playerCheckedFalse, which pauses only a player that is still started, then shows
	 * "Pause".
	 */
	@Override
	public void onPauseMp() {
		playerCheckedFalse();
		statusOfPlaying.setText("Pause");
	}

	/**
	 * Stops playback, removes the notification and unbinds before stopService, so nothing holds
	 * the service and it can be destroyed; stopService runs even when the screen was not bound,
	 * and finish then closes the screen.
	 */
	public void shutdownActivity() {

		if (mBound) {
			mService.stopMediaPlayer();
			NotificationUtil.cancelNotification(this, NotificationUtil.MY_NOTIFICATION_ID);
			unbindService(mConnection);
			mBound = false;
		}

		Intent intent = new Intent(this, MediaPlayerService.class);
		stopService(intent);

		finish();

	}

	/**
	 * Fires for the favorite toggle, also when startupPlayer sets its state in code, and only
	 * logs; the favorite itself changes in onClick.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			Log.d(tag, "checked");
		} else {
			Log.d(tag, "unchecked");
		}
	}	
}
