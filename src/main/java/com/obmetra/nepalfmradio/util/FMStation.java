/*
 * Holds one station's strings plus a creation time. Only the constructor assigns the fields, so an
 * object's values do not change after it is built or read back.
 */
package com.obmetra.nepalfmradio.util;

/**
 * One radio station as parseFM reads it from the station-list server. StoreManager keeps it as
 * Gson JSON, so every field here is stored and read back.
 */
public class FMStation {
	private String srNo;
	private String id;
	private String stationName;
	private String address;
	private String streamUrl;
	private String website;
	/** When this object was made, in milliseconds; favorites are sorted on it, newest first. */
	private long date;

	public FMStation(String srNo, String id, String stationName,
			String address, String streamUrl, String website) {
		this.srNo = srNo;
		this.id = id;
		this.stationName = stationName;
		this.address = address;
		this.streamUrl = streamUrl;
		this.website = website;
		// Two stations built in the same millisecond get equal values, and then this field alone
		// cannot order them among the favorites.
		this.date = System.currentTimeMillis();
	}

	public String getSrNo() {
		return srNo;
	}

	public String getStationName() {
		return stationName;
	}

	public String getAddress() {
		return address;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getWebsite() {
		return website;
	}

	public long getDate() {
		return date;
	}
}
