/*
 * Static holders shared across screens: the full and favorite station lists, their parallel name
 * lists, and the station currently chosen for playback.
 */
package com.obmetra.nepalfmradio;

import com.obmetra.nepalfmradio.util.FMStation;

import java.util.ArrayList;

public class DataGram {
	
	public static ArrayList<FMStation> arrayListFM;
	public static ArrayList<String> stationName;
	public static FMStation selectedFMStation;
	public static ArrayList<FMStation> arrayListFavFM;
	public static ArrayList<String> stationNameFav;
}
