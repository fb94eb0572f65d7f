/*
 * Shows the saved favorite radio stations in a filterable list, with a banner ad and an
 * interstitial ad. onCreate shows the disclaimer if it has not been accepted yet, loads the ads
 * and starts DataFetchingTask. That task calls the store manager in the background and posts a
 * message to mHandler, which builds the adapter over DataGram.arrayListFavFM on the UI thread.
 * Text typed in the action bar search view or in the filter field filters that adapter, and the
 * isInSearch flag decides whether the home button leaves the search or closes the screen. A tap
 * opens TrueFMPlayerActivity with the favorite's index, and the long-press menu either plays the
 * station in FMPlayerActivity or removes the favorite and reloads the list.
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
import com.obmetra.nepalfmradio.util.FMStation;
import com.obmetra.nepalfmradio.util.StoreManager;
import com.obmetra.nepalfmradio.util.Util;

public class FavoriteActivity extends SherlockListActivity implements
		View.OnClickListener, AdListener, AdapterView.OnItemClickListener {
	/**
	 * Default preferences; the "accepted" flag stored here keeps the disclaimer from showing again
	 * once Agree has been pressed.
	 */
	private SharedPreferences pref;
	private Context mContext;
	ArrayAdapter<String> arrayAdapter;
	StoreManager mStoreManager;
	private static final String SHORTCUT_KEY = "sortcut";
	private static String APP_SIG = "1008";
	private InterstitialAd interstitial;
	private boolean fullAdAvailable = false;
	private boolean doubleBackToExitPressedOnce = false;
	private ActionBar mActionBar;
	SearchView searchView;
	SearchManager searchManager;
	private ListView listView;
	/**
	 * True while the user is searching; onOptionsItemSelected reads it to decide whether the home
	 * button clears the search or finishes the activity.
	 */
	boolean isInSearch = false;
	private TextWatcher filterWatcher;
	private EditText filterEditText;
	SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextChange(String newText) {
			// The first keystroke switches the screen into search mode, so the home button then
			// leaves the search instead of closing the screen.
			if (!isInSearch)
				insideSearch(true);

			// Filtering runs asynchronously inside the adapter's Filter, and the list updates when
			// the filter publishes its results.
			arrayAdapter.getFilter().filter(newText);
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			arrayAdapter.getFilter().filter(query);
			return true;
		}

	};
	SearchView.OnCloseListener queryCloseListener = new SearchView.OnCloseListener() {

		@Override
		public boolean onClose() {
			// Returning false lets the SearchView carry out its own close handling after search
			// mode is reset.
			insideSearch(false);
			return false;
		}
	};
	ProgressBar progressBar;
	Button buttonRetry;
	/**
	 * The Handler is created when the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and can touch views that the background task must not touch.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A positive code means the data is ready: the list is shown and rebuilt. Zero means
			// nothing is available. A negative code is ignored.
			if (msg.what > 0) {
				getListView().setVisibility(View.VISIBLE);
				buttonRetry.setVisibility(View.GONE);
				getFMAdapter();
			} else if (msg.what == 0) {
				showToast(getString(R.string.fmlistna));
				getListView().setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayUseLogoEnabled(false);
		mActionBar.setTitle("Favorite Radio");
		mActionBar.setIcon(R.drawable.ic_launcher);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// The platform's setHomeButtonEnabled exists only from API 14, so older devices skip this
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setHomeButtonEnabled(true);
		}

		mContext = this.getApplicationContext();

		buttonRetry = (Button) findViewById(R.id.buttonRetry);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		filterEditText = (EditText) findViewById(R.id.editTextFilter);

		buttonRetry.setOnClickListener(this);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean status = pref.getBoolean("accepted", false);
		if (!status) {
			// The dialog is built and shown directly here rather than through showDialog; the id
			// passed is not used.
			onCreateDialog(0).show();
		}

		if (Util.debug) {
			APP_SIG = "ultra";
		}

		mStoreManager = new StoreManager(this);

		interstitial = new InterstitialAd(this, Util.ADMOB_INTERSTITIAL);
		AdRequest adRequest = new AdRequest();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(this);
		// Keeps the soft keyboard hidden when the screen opens, even though the layout has a
		// filter EditText.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setupADS();

		// This starts the first load of the favorites; the list is filled only when mHandler
		// receives the task's message.
		new DataFetchingTask().execute();

		getListView().setOnItemClickListener(this);
		// Registering the list enables long-press, which builds its menu from context_menu_fav in
		// onCreateContextMenu.
		registerForContextMenu(getListView());
		getListView().setOnCreateContextMenuListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu_fav, menu);

	}

	/**
	 * Turns home-as-up on only while searching, so the up arrow means "leave search". Outside a
	 * search the home item still finishes the screen through onOptionsItemSelected.
	 */
	private void insideSearch(boolean b_insideSearch) {
		mActionBar.setDisplayHomeAsUpEnabled(b_insideSearch);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setHomeButtonEnabled(b_insideSearch);
		}
		isInSearch = b_insideSearch;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; leave search or close the screen
			
				if (isInSearch) {
					// Collapses the view, empties the query without submitting it and drops focus;
					// the empty query also fires onQueryTextChange, which clears the filter.
					searchView.onActionViewCollapsed();
					searchView.setQuery("", false);
					searchView.clearFocus();
					insideSearch(false);
				} else {
					finish();
				}

		}
		// Returns true for every item, so the selection is never passed on to other handlers.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.getSupportMenuInflater()
				.inflate(R.menu.activity_favorite, menu);

		// Get the SearchView and set the searchable configuration
		searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setQueryHint("Type to search");
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
		}

		// This later configuration replaces the earlier one, so the search view starts as an icon.
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(true);
		}

		searchView.setOnQueryTextListener(queryTextListener);

		searchView.setOnCloseListener(queryCloseListener);

		return true;
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo adapInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The station of the row pressed, also when the rows are filtered.
		FMStation fms = (FMStation) getListView().getItemAtPosition(adapInfo.position);
		boolean appliedFunction = false;
		switch (item.getItemId()) {
		case R.id.play:
			Intent i = new Intent(this.getApplicationContext(),
					FMPlayerActivity.class);
			// getSrNo must hold a decimal integer, because Integer.parseInt below throws
			// NumberFormatException on any other text.
			i.putExtra("stationID", fms.getSrNo());
			DataGram.selectedFMStation = fms;
			FMPlayerActivity.mStationID = Integer.parseInt(fms.getSrNo());
			startActivity(i);

			appliedFunction = true;
			break;
		case R.id.remove_from_fav:
			mStoreManager.removeFavorite(fms);
			// After the removal the whole list is reloaded through the same task, which rebuilds
			// the adapter.
			new FavoriteActivity.DataFetchingTask().execute();
			appliedFunction = true;
			break;
		}

		// Items this method does not handle return false, so the framework keeps looking for
		// another handler.
		return appliedFunction;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_tellfriend:
			Util.sendEmail(this);
			break;
		case R.id.action_rate:
			Util.WriteReview(this);
			break;
		case R.id.action_contact_us:
			startActivity(Util.createTAFShareIntent());
			break;

		}
		// The three share and rate actions run first, and the item is then still passed to the
		// superclass.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
		FMStation fms = (FMStation) adapterView.getAdapter().getItem(pos);

		Intent i = new Intent(this.getApplicationContext(),
				TrueFMPlayerActivity.class);
		// The station's index in the favorites is passed, not the serial number, both as the extra
		// and as the static station id; with the rows filtered it differs from pos.
		int favIndex = DataGram.arrayListFavFM.indexOf(fms);
		i.putExtra("stationID", favIndex);
		i.putExtra("from-fav", true);
		SharedPreferences sharedPref = this.getSharedPreferences("player",
				Context.MODE_PRIVATE);

		// commit writes synchronously, so the flag is stored before the player activity starts and
		// reads it.
		sharedPref.edit().putBoolean("from-fav", true).commit();
		DataGram.selectedFMStation = fms;
		TrueFMPlayerActivity.mStationID = favIndex;
		startActivity(i);
	}

	void showToast(String msg) {
		// A short message styled with the credorange colour resource.
		AppMsg.Style st = new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.credorange);

		AppMsg appMsg = AppMsg.makeText(this, msg, st);

		appMsg.show();
	}

	void showToast(String msg, AppMsg.Style st) {
		AppMsg appMsg = AppMsg.makeText(this, msg, st);
		appMsg.show();
	}

	private void setupADS() {
		// SMART_BANNER lets the banner adjust its size to the screen width.
		AdView adView = new AdView(this, AdSize.SMART_BANNER, Util.ADMOB);

		// Add the adView to it
		LinearLayout ll = (LinearLayout) findViewById(R.id.llmainscreenAd1);
		// A configuration change sets up the banner again, so it replaces the one shown.
		ll.removeAllViews();
		ll.addView(adView, 0);
		AdRequest request = new AdRequest();
		// Initiate a generic request to load it with an ad
		adView.loadAd(request);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation and other handled configuration changes do not recreate the activity, so
		// only the banner is rebuilt.
		setupADS();
	}

	private void getFMAdapter() {
		// Builds a fresh adapter over the shared favorites list each time data arrives, so a
		// reload replaces the earlier adapter.
		arrayAdapter = new FMAdapter(this, 1, DataGram.arrayListFavFM);
		listView = getListView();
		
		listView.setAdapter(arrayAdapter);
		listView.setTextFilterEnabled(true);
		
		// The filter field drives the same adapter filter as the search view, so either input
		// narrows the list.
		filterWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				arrayAdapter.getFilter().filter(s.toString());
				arrayAdapter.notifyDataSetChanged();
				listView.requestLayout();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		// A watcher is added each time this method runs, because the EditText keeps all of its
		// watchers.
		filterEditText.addTextChangedListener(filterWatcher);
	}

	class DataFetchingTask extends AsyncTask<Void, Void, Integer> {
		protected Integer doInBackground(Void... args) {

			// The argument true is passed unchanged to the store manager; the list that is shown
			// is DataGram.arrayListFavFM.
			mStoreManager.retriveAllStation(true);
			Message msg = new Message();
			// Code 2 always takes the positive branch in mHandler, so this path always shows and
			// rebuilds the list.
			msg.what = 2;
			mHandler.sendMessage(msg);
			return msg.what;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background step: the spinner appears and retry is
			// hidden until a result comes.
			progressBar.setVisibility(View.VISIBLE);
			buttonRetry.setVisibility(View.GONE);
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Hides the spinner once the background step returns.
			progressBar.setVisibility(View.GONE);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonRetry:
			buttonRetry.setVisibility(View.GONE);
			// A retry runs a new task instance, because an AsyncTask can be executed only once.
			new FavoriteActivity.DataFetchingTask().execute();
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The legal disclaimer of the main screen: Agree stores "accepted", Disagree ends the
		// process.
		return new AlertDialog.Builder(this).setTitle("Legal Disclaimer")
				.setMessage(getString(R.string.legal)).setCancelable(false)
				.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						pref.edit().putBoolean("accepted", true).commit();
					}
				})
				.setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Disagree ends the whole process, not just this activity.
						System.exit(0);
					}
				}).create();
	}

	@Override
	public void onDismissScreen(Ad arg0) {

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode error) {

	}

	@Override
	public void onLeaveApplication(Ad arg0) {

	}

	@Override
	public void onPresentScreen(Ad arg0) {

	}

	@Override
	public void onReceiveAd(Ad fullad) {
		Log.d("OK", "Received ad");
		// Only the interstitial's own load sets the flag, so other ads never cause it to be shown
		// on back.
		if (fullad == interstitial) {

			fullAdAvailable = true;
		}

	}

	@Override
	public void onBackPressed() {
		// If the interstitial has loaded, it is shown first, and the activity then finishes
		// through the normal back handling.
		if (fullAdAvailable) {
			interstitial.show();
		}
		super.onBackPressed();
	}

}
