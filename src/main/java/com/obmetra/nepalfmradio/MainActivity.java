/*
 * Shows the station list as the app's main screen. onCreate shows a disclaimer until it is
 * accepted, loads a banner and an interstitial ad, adds a home-screen shortcut once, and starts
 * DataFetchingTask. The task fetches the list off the main thread and posts what 2 (success) or 0
 * (failure) to mHandler, which builds the filterable FMAdapter or hides the list; onPostExecute
 * shows the retry button after a failure. A row tap or Play hands the station to
 * TrueFMPlayerActivity through DataGram.selectedFMStation and its static mStationID. The search
 * view, the home button and the back key share isInSearch to decide whether to close the search or
 * leave.
 */
package com.obmetra.nepalfmradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.devspark.appmsg.AppMsg;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.obmetra.nepalfmradio.util.AppRater;
import com.obmetra.nepalfmradio.util.FMStation;
import com.obmetra.nepalfmradio.util.StoreManager;
import com.obmetra.nepalfmradio.util.Util;

public class MainActivity extends SherlockListActivity implements
		View.OnClickListener, AdListener, AdapterView.OnItemClickListener,
		View.OnCreateContextMenuListener {

	/**
	 * Stores favorites; putFavoriteStation returns false when the station is already one, which
	 * the context menu reports with a toast.
	 */
	StoreManager mStoreManager;
	private ActionBar mActionBar;

	private InterstitialAd interstitial;
	/**
	 * Set by onReceiveAd once the interstitial has loaded; the first back press shows the
	 * interstitial only when this is true.
	 */
	private boolean fullAdAvailable = false;
	/**
	 * Preference key whose true value records that addShortcut already ran, so later launches skip
	 * it.
	 */
	private static final String SHORTCUT_KEY = "sortcut";

	/**
	 * Set by the first back press outside search; once true, the next back press outside search
	 * finishes the activity.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	/**
	 * Default preferences, holding the disclaimer flag "accepted" and SHORTCUT_KEY; onItemClick
	 * writes to a separate "player" file instead.
	 */
	private SharedPreferences pref;
	/**
	 * Application context, handed to parseFM from the worker thread.
	 */
	private Context mContext;
	private ListView listView;
	private EditText filterEditText;
	private TextWatcher filterWatcher;
	Button buttonRetry;
	ProgressBar progressBar;
	/**
	 * Sent as the value of the Util.key query parameter when the list is fetched; onCreate
	 * replaces it when Util.debug is true.
	 */
	private static String APP_SIG = "1008";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayUseLogoEnabled(false);
		mActionBar.setTitle("Nepal FM Radio");
		mActionBar.setIcon(R.drawable.ic_launcher);

		mContext = getApplicationContext();

		buttonRetry = (Button) findViewById(R.id.buttonRetry);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		filterEditText = (EditText) findViewById(R.id.editTextFilter);

		buttonRetry.setOnClickListener(MainActivity.this);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		mStoreManager = new StoreManager(MainActivity.this);

		boolean status = pref.getBoolean("accepted", false);

		// show the legal disclaimer until the user has agreed once
		if (!status) {
			onCreateDialog(0).show();
		}

		// Must run before the first DataFetchingTask is created, since each task copies APP_SIG
		// into its URL when it is constructed.
		if (Util.debug) {
			APP_SIG = "ultra";
		}

		// Create the interstitial.
		interstitial = new InterstitialAd(this, Util.ADMOB_INTERSTITIAL);

		// Create ad request.
		AdRequest adRequest = new AdRequest();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// Set Ad Listener to use the callbacks below
		interstitial.setAdListener(this);

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setupADS();

		boolean shortcutAdded = pref.getBoolean(SHORTCUT_KEY, false);

		if (!shortcutAdded) {
			addShortcut();
		}

		// Starts the first fetch; its outcome reaches mHandler and onPostExecute on the main
		// thread.
		new DataFetchingTask().execute();

		getListView().setOnItemClickListener(this);

		// Long-pressing a row opens context_menu, whose play and add_to_fav items are handled in
		// onContextItemSelected.
		registerForContextMenu(getListView());
		getListView().setOnCreateContextMenuListener(this);

		AppRater.app_launched(this);

	}

	SearchManager searchManager;
	SearchView searchView;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);

		searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();
		searchView.setQueryHint("Type to search");

		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
		}

		// This block runs right after the first one, so setIconifiedByDefault(true) is the setting
		// that stays.
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(true);
		}

		// These three listeners keep isInSearch in step with the search view; arrayAdapter stays
		// null until the first successful fetch, so queries typed before then filter nothing.
		searchView.setOnQueryTextListener(queryTextListener);
		searchView.setOnCloseListener(queryCloseListener);
		searchView.setOnFocusChangeListener(searchFocusListener);

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
	}

	/**
	 * Collapses the view, clears and unfocuses the query, and only then calls insideSearch(false),
	 * so a text-change callback from clearing the query still sees isInSearch true and does not
	 * turn search mode back on.
	 */
	void closeSearch() {
		searchView.onActionViewCollapsed();
		searchView.setQuery("", false);
		searchView.clearFocus();
		insideSearch(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// In search mode the up arrow only ends the search; otherwise it closes the activity.
			if (isInSearch)
				closeSearch();
			else
				finish();
			break;
		}
		return true;
	}

	boolean isInSearch = false;

	/**
	 * Shows the up arrow only in search mode so that home can close the search; on Ice Cream
	 * Sandwich and later the native action bar's home button is toggled as well.
	 */
	private void insideSearch(boolean isInSearch) {
		mActionBar.setDisplayHomeAsUpEnabled(isInSearch);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getActionBar().setHomeButtonEnabled(isInSearch);
		this.isInSearch = isInSearch;

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_tellfriend:
			Util.sendEmail(MainActivity.this);
			break;
		case R.id.action_rate:
			Util.WriteReview(MainActivity.this);
			break;
		case R.id.action_contact_us:
			startActivity(Util.createTAFShareIntent());
			break;
		case R.id.menu_fav:
			Intent favIntent = new Intent(MainActivity.this,
					FavoriteActivity.class);
			startActivity(favIntent);
			break;

		}
		// Each matched item runs its action and still falls through to the superclass, whose
		// return value is passed on.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean status = false;

		AdapterView.AdapterContextMenuInfo adapInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The station of the row pressed, also when the rows are filtered.
		FMStation fms = (FMStation) getListView().getItemAtPosition(adapInfo.position);

		switch (item.getItemId()) {

		case R.id.play:
			Intent i = new Intent(getApplicationContext(),
					TrueFMPlayerActivity.class);
			i.putExtra("stationID", fms.getSrNo());
			DataGram.selectedFMStation = fms;
			// srNo must be a decimal integer string; otherwise parseInt throws and the player is
			// not started.
			TrueFMPlayerActivity.mStationID = Integer.parseInt(fms.getSrNo());
			startActivity(i);
			status = true;
			break;
		case R.id.add_to_fav:
			// False means the station is already a favorite.
			if (!mStoreManager.putFavoriteStation(fms))
				Toast.makeText(this, "Already exists in Favorite",
						Toast.LENGTH_LONG).show();

			status = true;
		}

		// False for any other item leaves it to normal menu processing.
		return status;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
		// Reads through the adapter, so with a filter applied pos indexes the visible rows.
		FMStation fms = (FMStation) adapterView.getAdapter().getItem(pos);

		SharedPreferences sharedPref = getSharedPreferences("player",
				Context.MODE_PRIVATE);

		// Records in the "player" preferences, as in the extras, that playback was not started
		// from favorites; commit writes synchronously before the player starts.
		sharedPref.edit().putBoolean("from-fav", false).commit();

		Intent i = new Intent(getApplicationContext(),
				TrueFMPlayerActivity.class);
		i.putExtra("stationID", fms.getSrNo());
		i.putExtra("fromNotif", false);
		i.putExtra("from-fav", false);

		DataGram.selectedFMStation = fms;

		// As in the context menu, srNo must parse as an int.
		TrueFMPlayerActivity.mStationID = Integer.parseInt(fms.getSrNo());

		startActivity(i);

	}

	void showToast(String msg) {
		// Short duration in the credorange color, used for the fetch-failure message.
		AppMsg.Style style = new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.credorange);

		showToast(msg, style);
	}

	void showToast(String msg, AppMsg.Style style) {
		AppMsg appMsg = AppMsg.makeText(MainActivity.this, msg, style);
		appMsg.show();
	}

	private void setupADS() {
		// A new smart banner is created on each call.
		AdView adView = new AdView(this, AdSize.SMART_BANNER, Util.ADMOB);

		LinearLayout llMainScreenAds = (LinearLayout) findViewById(R.id.llmainscreenAd1);

		// A configuration change sets up the banner again, so it replaces the one shown.
		llMainScreenAds.removeAllViews();
		llMainScreenAds.addView(adView, 0);

		adView.loadAd(new AdRequest());

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// While the list is hidden after a failed fetch, the retry button stays as it is.
		if (getListView().getVisibility() == View.VISIBLE)
			buttonRetry.setVisibility(View.GONE);
		setupADS();
		insideSearch(false);
	}

	ArrayAdapter<String> arrayAdapter;

	/**
	 * Called from mHandler after a successful fetch: wraps DataGram.arrayListFM in an FMAdapter
	 * and wires filterEditText so each keystroke filters the rows by the typed text.
	 */
	private void getFMAdapter() {

		arrayAdapter = new FMAdapter(this, 1, DataGram.arrayListFM);
		listView = getListView();
		listView.setAdapter(arrayAdapter);
		listView.setTextFilterEnabled(true);

		filterWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// ArrayAdapter filtering runs asynchronously; notifyDataSetChanged and
				// requestLayout refresh the list for the text typed.
				arrayAdapter.getFilter().filter(s.toString());
				arrayAdapter.notifyDataSetChanged();
				listView.requestLayout();
			}
		};

		filterEditText.addTextChangedListener(filterWatcher);

	}

	SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

		// The first change of the query enters search mode, showing the up arrow that closeSearch
		// relies on.
		public boolean onQueryTextChange(String newText) {

			if (!isInSearch)
				insideSearch(true);

			if (arrayAdapter != null) {
				arrayAdapter.getFilter().filter(newText);
			}

			return true;
		}

		// Returning true marks the query as handled, so the search view does not launch a search
		// of its own.
		public boolean onQueryTextSubmit(String query) {

			if (arrayAdapter != null) {
				arrayAdapter.getFilter().filter(query);
			}

			return true;
		}
	};

	SearchView.OnCloseListener queryCloseListener = new SearchView.OnCloseListener() {

		@Override
		public boolean onClose() {
			insideSearch(false);
			// Returning false lets the search view do its default close, clearing and collapsing
			// the field.
			return false;
		}
	};

	private View.OnFocusChangeListener searchFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only the flag is set here, not the up arrow; back or home still closes the search.
			if (hasFocus)
				isInSearch = true;

		}
	};

	/**
	 * Created as a field on the main thread, so messages from DataFetchingTask are handled there
	 * and may touch the views.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// what is 2 after a parsed response and 0 after a failure; the adapter is built from
			// DataGram.arrayListFM, not from msg.obj.
			if (msg.what > 0) {
				getListView().setVisibility(View.VISIBLE);
				buttonRetry.setVisibility(View.GONE);

				getFMAdapter();

			} else if (msg.what == 0) {
				showToast(getString(R.string.fmlistna));

				// The retry button for this case is shown by onPostExecute, which receives the
				// same 0.
				getListView().setVisibility(View.GONE);
			}

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonRetry:
			// Hidden at once; onPostExecute shows it again only if this attempt fails.
			buttonRetry.setVisibility(View.GONE);
			new DataFetchingTask().execute();
			break;

		}

	}

	/**
	 * Builds the disclaimer for any id and makes it non-cancelable, so the user must choose. Agree
	 * stores "accepted" so onCreate skips it next time; Disagree ends the process without storing
	 * anything, so the dialog returns on the next launch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Legal Disclaimer").setMessage(getString(R.string.legal))
				.setCancelable(false)
				.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						SharedPreferences.Editor ed = pref.edit();
						ed.putBoolean("accepted", true);
						ed.commit();
					}
				})
				.setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						System.exit(0);
					}
				});
		return builder.create();
	}

	/**
	 * Fetches and parses the station list on a worker thread and reports the outcome both to
	 * mHandler and, through its return value, to onPostExecute.
	 */
	class DataFetchingTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Built when the task is created, so a later change to APP_SIG only affects new tasks. The
		 * system property nepalfm.server points it at another station-list server.
		 */
		String url = System.getProperty("nepalfm.server", "http://world-fm.example/v1") + "?"
				+ Util.key + "=" + APP_SIG;

		@Override
		protected Integer doInBackground(Void... params) {
			// One message whose what is also returned, so the handler and onPostExecute always see
			// the same result.
			Message msg = new Message();
			try {
				DroidHttpHelper httpHelper = new DroidHttpHelper();
				String jsonRespose = httpHelper.doExecuteReq(url);

				// A null result counts as a failure, the same as any exception from the request or
				// the parsing.
				DataGram item = httpHelper.parseFM(mContext, jsonRespose);

				if (item != null) {
					msg.obj = item;
					msg.what = 2;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			} catch (Exception ex) {
				msg.what = 0;
				mHandler.sendMessage(msg);

			}
			return msg.what;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			buttonRetry.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// result is 2 or 0, so the retry button appears exactly when the fetch failed.
			if (result <= 0)
				buttonRetry.setVisibility(View.VISIBLE);
			else
				buttonRetry.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDismissScreen(Ad arg0) {

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

	}

	@Override
	public void onLeaveApplication(Ad arg0) {

	}

	@Override
	public void onPresentScreen(Ad arg0) {

	}

	@Override
	public void onReceiveAd(Ad adview) {
		Log.d("OK", "Received ad");
		// The banner built in setupADS gets no listener; only the interstitial enables the
		// back-press ad.
		if (adview == interstitial) {
			fullAdAvailable = true;
		}

	}

	@Override
	public void onBackPressed() {

		// Back first closes an open search.
		if (isInSearch) {
			closeSearch();
			return;
		}

		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}

		// First press: shows the interstitial if it has loaded and asks for a second press.
		this.doubleBackToExitPressedOnce = true;
		if (fullAdAvailable) {
			interstitial.show();
		}
		Toast.makeText(this, "Press back once more to Exit.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks the launcher, through the INSTALL_SHORTCUT broadcast, for a home-screen icon that
	 * starts this activity; the preference written at the end keeps onCreate from repeating it.
	 */
	private void addShortcut() {
		// Adding shortcut for MainActivity
		// on Home screen
		Intent shortcutIntent = new Intent(getApplicationContext(),
				MainActivity.class);

		// ACTION_MAIN makes the shortcut open the activity the way a launcher entry does.
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(
						getApplicationContext(), R.drawable.ic_launcher));

		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);

		Log.d("tag", "added shortcut");

		pref.edit().putBoolean(SHORTCUT_KEY, true).commit();
	}

}
