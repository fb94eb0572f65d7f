/*
 * Player screen that streams one station through a single static SonicMediaPlayer. Launched from a
 * notification, onCreate only shows the station in DataGram.selectedFMStation. Otherwise it fills
 * the action bar with a title or a spinner over the full or favorite names, then calls
 * startupPlayer with mStationID. startupPlayer picks the station from the chosen list, posts it to
 * mHandler for display, sets up the volume bar and starts a thread that runs startPlayer. Choosing
 * a spinner item, or pressing Play after a pause, tears the player down and nulls it before
 * starting again, while onDestroy and a ringing call stop it.
 */
package com.obmetra.nepalfmradio;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.obmetra.nepalfmradio.util.FMStation;
import com.obmetra.nepalfmradio.util.Util;

public class FMPlayerActivity extends SherlockActivity implements View.OnClickListener, ActionBar.OnNavigationListener{

	/**
	 * onCreate reads the station index from this static field rather than from an intent extra. It
	 * indexes the favorite list when from-fav is set, and the full list otherwise.
	 */
	static int mStationID;
	FMStation mFMStation;
	AdView adView;
	private static String tag=null;
	Button buttonPlayPause;
	Button buttonClose;
	Button buttonMinimize;
	Button buttonWebsite;
	ToggleButton favoriteToggle;
	LinearLayout fmplayerRootView;	
	private Context context;
	ProgressBar progressBar;
	/**
	 * Static, so it outlives any one activity: a notification relaunch finds the same player, and
	 * CustomPhoneStateListener reaches it without an activity instance.
	 */
	private static SonicMediaPlayer sonicPlayer;
	private SeekBar seekbarVolControl;
	private TextView statusOfPlaying;
	private TextView tvFMStationName,tvFMAddress;
	String stationtitle="";
	String logoname="";
	private String mAudioURL;
	boolean fromNotification=false;
	Thread playerThread;
	String mWebsite=null;
	int mSelected =1;
	private ActionBar mActionBar;
	private boolean fromFav;

	public static FMPlayerActivity getInstance() {
		return instance;
	}
	/**
	 * Holds the most recently created activity. destroyStaticPlayer finishes the activity through it.
	 */
	public static FMPlayerActivity instance;
	/**
	 * Created with the main thread's looper, so handleMessage updates the station labels on the
	 * main thread once the posted message is processed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			FMStation fms = (FMStation) msg.obj;
			tvFMStationName.setText(fms.getStationName());
			tvFMAddress.setText(fms.getAddress());
			statusOfPlaying.setText("** Loading **");
			/** fill website to open on click of website button */
			mWebsite = fms.getWebsite();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_fmplayer);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		// getActionBar is called only on ICE_CREAM_SANDWICH (API 14) and newer.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			getActionBar().setHomeButtonEnabled(true);
		}
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		mActionBar.setTitle("");
		context=getApplicationContext();
		instance= this;
		progressBar =(ProgressBar) findViewById(R.id.progressBar1);
		seekbarVolControl =(SeekBar)findViewById(R.id.seekbarVolumeControl);
		tvFMStationName =(TextView)findViewById(R.id.textViewStationName);
		tvFMStationName.setShadowLayer(2, 0, 0, Color.GRAY);
		tvFMAddress =(TextView)findViewById(R.id.textViewStationAddress);
		statusOfPlaying =(TextView)findViewById(R.id.textViewPlayingStatus);
		buttonPlayPause=(Button)findViewById(R.id.buttonPlayPause);
		buttonClose=(Button)findViewById(R.id.buttonClose);
		buttonMinimize=(Button)findViewById(R.id.buttonMinimize);
		buttonWebsite=(Button)findViewById(R.id.buttonWebsite);
		buttonClose.setOnClickListener(this);
		buttonPlayPause.setOnClickListener(this);		
		buttonMinimize.setOnClickListener(this);
		buttonWebsite.setOnClickListener(this);
		progressBar.setVisibility(View.VISIBLE);

		setupAds();
		fromNotification = this.getIntent().getBooleanExtra("fromNotif",false);
		fromFav = this.getIntent().getBooleanExtra("from-fav",false);
		Log.e(tag, "id==" + mStationID);
		// From a notification, no station is started and the static player is left as it is; the
		// station is the one it plays.
		if (fromNotification) {
			Log.v(tag, "from notifation, nothing to do");
			mFMStation = DataGram.selectedFMStation;
		}else{

			getSupportActionBar().getThemedContext();
			// When neither name list is loaded, the station name is shown as a plain title instead
			// of a spinner. mStationID still indexes the favorite or full station list.
			if(DataGram.stationName==null&&DataGram.stationNameFav==null){
				mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				String name=null;
				if(fromFav){
					name=DataGram.arrayListFavFM.get(mStationID).getStationName();
				}else{
					name=DataGram.arrayListFM.get(mStationID).getStationName();
				}
				mActionBar.setTitle(""+name);
			}else{
				/** SPINNER */
				ArrayAdapter<String> mSpinnerList = new ArrayAdapter<String>(
						this,R.layout.radio_spinner_item,fromFav?DataGram.stationNameFav:DataGram.stationName);
				mSpinnerList.setDropDownViewResource(R.layout.radio_sherlock_spinner_drop_down);
				mActionBar.setListNavigationCallbacks(mSpinnerList, this);
				mActionBar.setSelectedNavigationItem(mStationID);
			}
			startupPlayer(mStationID);
		}

	}
	private void startupPlayer(int stationID) {
		Log.d(tag, "stationid in startupplayer =="+stationID);
		if(fromFav){
			DataGram.selectedFMStation = DataGram.arrayListFavFM.get(stationID);
		}
		else{
			DataGram.selectedFMStation =DataGram.arrayListFM.get(stationID);
		}
		mFMStation = DataGram.selectedFMStation;
		// A null entry in the chosen list sends the user back to MainActivity.
		if (mFMStation == null) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		}
		mAudioURL = mFMStation.getStreamUrl();
		Message msg =new Message();
		msg.obj=mFMStation;
		mHandler.sendMessage(msg);
		initControls();
		// startPlayer runs on a new thread; runnableFM logs any exception it throws instead of
		// raising it.
		playerThread=new Thread(runnableFM);
		playerThread.start();
	}

	private void initControls() {
		final	AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The bar uses the music stream's own volume steps. For example, a maximum of 15 and a
		// current volume of 7 put the thumb near the middle, so progress maps one-to-one to the
		// volume index.
		seekbarVolControl.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekbarVolControl.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC));
		seekbarVolControl.setOnSeekBarChangeListener(seekbarChangeListener);
	}

	SeekBar.OnSeekBarChangeListener seekbarChangeListener=new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
		public void onStartTrackingTouch(SeekBar seekBar) {				
		}
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			// Flags of 0 change the volume without showing the system volume panel.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

		}
	};

	void showToast(String text) {
		AppMsg.Style newstyle = new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.credorange);
		showToast(text, newstyle);
	}

	void showToastInfo(String text) {
		showToast(text, AppMsg.STYLE_INFO);
	}

	void showToast(String text, AppMsg.Style style) {
		AppMsg appMsg = AppMsg.makeText(this, text, style);
		appMsg.show();
	}

	private void setupAds() {
		AdView adView = new AdView(this, AdSize.SMART_BANNER, Util.ADMOB);
		LinearLayout layout = (LinearLayout) findViewById(R.id.llADBelowButton);
		// A configuration change sets up the banner again, so it replaces the one shown.
		layout.removeAllViews();
		layout.addView(adView, 0);
		AdRequest request = new AdRequest();
		adView.loadAd(request);	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {		
		case android.R.id.home:
			finish();
			break;		
		default:
			// Nothing to do
		}
		return true;
	}

	/** Called when the configuration, e.g. the orientation, changes. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setupAds();
	}

	Runnable runnableFM = new Runnable() {
		@Override
		public void run() {
			try {
				startPlayer();
			} catch (Exception e) {
				Log.e(tag, "error startPlayer()", e);		
			}
		}
	};

	private synchronized void startPlayer() {
		// Builds a player only when none exists. To restart, callers must stop it completely and
		// null sonicPlayer first; a station selection does that holding the same lock, so one
		// player is built at a time.
		if(sonicPlayer==null){
			sonicPlayer=new SonicMediaPlayer();
			// The stream URL must be set before start below, since start is what begins streaming
			// it.
			sonicPlayer.AUDIO_STREAM_URL = mAudioURL;
			sonicPlayer.release();
			sonicPlayer.setPlayerListener(new PlayerListener() {
				@Override
				public void onError(int what) {
					showToast(context.getString(R.string.playing_error));
					statusOfPlaying.setText("Unable to Stream Music.");
				}
			});
			sonicPlayer.start(this);
			// This method runs on playerThread, so the view updates are posted to the main thread.
			runOnUiThread(new Runnable() {
				public void run() {
					statusOfPlaying.setText("Now Playing..");
					showToastInfo("Streaming FM");
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Stopping and nulling the static player here means that closing the screen ends playback
		// and removes the notification. If stop throws, the error is logged and the activity is
		// finished.
		super.onDestroy();
		Log.i(tag, "destroying fmplayer");
		try {
			if (sonicPlayer != null) {
				sonicPlayer.stop();
				sonicPlayer = null;
				NotificationUtil.cancelNotification(this, NotificationUtil.MY_NOTIFICATION_ID);
			}
		} catch (Exception e) {
			Log.e(tag, "error stop in ondestroy", e);	
			finish();
		}
	}
 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonClose:
			finish();
			break;
		// Posts a notification carrying the station and mStationID, then opens the home screen.
		// finish is not called, so onDestroy does not stop the player.
		case R.id.buttonMinimize:
			NotificationUtil.showNotification(
					this,
					context.getString(R.string.app_name),
					mFMStation.getStationName().toString(),
					mFMStation.getAddress().toString(), mStationID);
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain); 
			break;
		case R.id.buttonPlayPause:
			// Pause stops the player but keeps the object, so the next press takes the branch
			// below and rebuilds it from the same mAudioURL.
			if(sonicPlayer!=null && sonicPlayer.isPlaying()){
				sonicPlayer.stop();		
				buttonPlayPause.setText("Play");
				statusOfPlaying.setText("");
				Drawable img = context.getResources().getDrawable( R.drawable.av_play_over_video );
				img.setBounds( 0, 0, 50, 50 );
				buttonPlayPause.setCompoundDrawables( img, null, null, null );
			}else if(sonicPlayer!=null){
				statusOfPlaying.setText(R.string.stream_wait);
				buttonPlayPause.setText("Pause");
				Drawable img = context.getResources().getDrawable( R.drawable.av_pause_over_video );
				img.setBounds( 0, 0, 50, 50 );
				buttonPlayPause.setCompoundDrawables( img, null, null, null );
				try {
					// Nulling sonicPlayer after stopComplete is required, because startPlayer
					// builds a new player only when the field is null.
					sonicPlayer.stopComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				sonicPlayer=null;
				
				Log.v(tag, "starting player thread");
				playerThread =new Thread(runnableFM);
				playerThread.start();
			}
			break;			   
		case R.id.buttonWebsite:
			/** open the station website */
			Log.i(tag, "open ["+mWebsite + "]");
			Util.showWebsite(this, "http://"+mWebsite);
			break;
		default:
			break;
		}
	}

	@Override
	public synchronized boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if(fromFav)	tvFMStationName.setText("Selected: "+DataGram.stationNameFav.get(itemPosition));
		else
			tvFMStationName.setText("Selected: "+DataGram.stationName.get(itemPosition));
		mSelected = itemPosition;
		try {
			sonicPlayer.stopComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sonicPlayer=null;
		startupPlayer(mSelected);		
		return true;
	}
	
	/**
	 * Static, so CallBroadcastReceiver can create it without an activity. It reaches the player
	 * through the static sonicPlayer and reaches the screen through getInstance.
	 */
	public static class CustomPhoneStateListener extends PhoneStateListener {
		Context context;
		public CustomPhoneStateListener(Context context) {
			this.context = context;
		}
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// Only a ringing call triggers any action here; the idle state does nothing, so
			// playback is not restarted after a call.
			case TelephonyManager.CALL_STATE_RINGING:
				destroyStaticPlayer();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
		}

		/**
		 * Fully stops the player, then finishes the most recently created activity. Any exception,
		 * such as one caused by a null instance, is logged and not raised.
		 */
		private void destroyStaticPlayer() {
			Log.v(tag, "destorying static things");
			try {
				if (sonicPlayer != null) {
					sonicPlayer.stopComplete();

					if (sonicPlayer != null) {
						sonicPlayer.stop();
						sonicPlayer = null;						
						getInstance().finish();
					}
				}
			} catch (Exception e) {
				Log.e(tag, "error in stopping sttplayer", e);	
			}
		}
	}
}
