/*
 * Persists radio stations as Gson JSON strings in two private preference files: favorites keyed by
 * station name, and a dump keyed by the caller's key. A third file holds int positions. Both put
 * methods first check presence through checkFavoriteStation and never overwrite an existing entry.
 * retriveAllStation parses one file back and sorts it newest date first. It then publishes the
 * list and names into DataGram static fields instead of returning them.
 */
package com.obmetra.nepalfmradio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obmetra.nepalfmradio.DataGram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StoreManager {
	public static String RECENT_MSG = "last_message";
	public static String PREF_NAME = "favorite_station";
	public static String PREF_RECENT = "data_flush";
	public static String PREF_TEMP = "fm_temp";
	public static String  KEY_SELECTED_STATION="selected_station";
	public static String  KEY_ALL_STATIONS="all_stations";
	SharedPreferences spFavorite;
	SharedPreferences spDataFlush;
	SharedPreferences spTemp;
	String KEY = "psto";

	private String tag = "store";

	/**
	 * Sentinel default for lookups; a key counts as present only when its stored string differs
	 * from it.
	 */
	private String DEFAULT_VAL = "Not Found";

	public StoreManager(Context context) {
		this.spFavorite = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		this.spDataFlush = context.getSharedPreferences(PREF_RECENT,
				Context.MODE_PRIVATE);
		spTemp = context.getSharedPreferences(PREF_TEMP,
				Context.MODE_PRIVATE);
	}

	// Here we are used Fm Name because they are used as key when inserting
	// values
	public boolean putFavoriteStation(FMStation fms) {
		boolean result = true;
		// An existing favorite is left untouched, and the call reports false.
		if (checkFavoriteStation(fms.getStationName(), true)) {
			result = false;
		} else {
			Gson gson = new Gson();
			spFavorite.edit()
					.putString(fms.getStationName(), gson.toJson(fms)).commit();
		}
		return result;
	}

	/**
	 * The flag picks the file: true reads favorites, false reads the dump.
	 */
	public boolean checkFavoriteStation(String key, boolean favorite) {
		String storedMsg = "";
		if (favorite) {
			storedMsg = spFavorite.getString(key, DEFAULT_VAL);
		} else {
			storedMsg = spDataFlush.getString(key, DEFAULT_VAL);
		}
		return !storedMsg.equals(DEFAULT_VAL); // true if not equal
	}

	public boolean putStationDump(String key, FMStation fms) {
		boolean result = false;
		// Only an absent key is written, so the first station stored under a key wins; true means
		// it was written.
		if (!checkFavoriteStation(key, false)) {
			Gson gson = new Gson();
			spDataFlush.edit().putString(key, gson.toJson(fms)).commit();
			result = true;
		}
		return result;
	}
	public void removeAllStationDump(){
		spDataFlush.edit().clear().commit();
	}

	// remove from stored
	public void removeFavorite(FMStation fms) {
		spFavorite.edit().remove(fms.getStationName()).commit();
	}
	/**
	 * Compares rhs to lhs to order newest first: dates 5 and 9 sort as 9, 5.
	 */
	public static Comparator<FMStation> descDate = new Comparator<FMStation>() {
		@Override
		public int compare(FMStation lhs, FMStation rhs) {
			return Long.valueOf(rhs.getDate()).compareTo(
					Long.valueOf(lhs.getDate()));
		}
	};

	// we will use it for retrieving the stored keys of stations
	public ArrayList<FMStation> retriveAllStation(boolean favorite) {

		Gson gson = new Gson();
		Map<String, ?> presetDataMap;
		ArrayList<FMStation> arrayList;
		if (favorite) {
			presetDataMap = spFavorite.getAll();
		} else {
			presetDataMap = spDataFlush.getAll();
		}
		Set<String> keysOfData = presetDataMap.keySet();
		Iterator<String> iter = keysOfData.iterator();
		String storedMsg = "";
		arrayList = new ArrayList<FMStation>();
		ArrayList<String> arrayListNames=new ArrayList<String>();
		while (iter.hasNext()) {
			String key = iter.next().toString();
			if (favorite) {
				storedMsg = spFavorite.getString(key, DEFAULT_VAL);

			} else {

				storedMsg = spDataFlush.getString(key, DEFAULT_VAL);
			}
			// Each stored value is parsed back into an FMStation from the JSON written by the put
			// methods.
			FMStation fms = gson.fromJson(storedMsg, FMStation.class);
			arrayList.add(fms);
		}

		Collections.sort(arrayList, descDate);
		// Names are collected after the sort, so each index matches its station.
		for (FMStation fms : arrayList)
			arrayListNames.add(fms.getStationName());
		// Results for either file go to DataGram's static fields and overwrite any earlier call;
		// callers read them there, since null is returned.
		DataGram.arrayListFavFM = arrayList;
		DataGram.stationNameFav = arrayListNames;
		return null;
	}

	public boolean putSelectedStation(String key, int pos) {
		spTemp.edit().putInt(key, pos).commit();
		return true;
	}
	
	public int getSelectedStation(String key){
		// Returns 0 when no position was stored under the key.
		return spTemp.getInt(key, 0);
	}
}
