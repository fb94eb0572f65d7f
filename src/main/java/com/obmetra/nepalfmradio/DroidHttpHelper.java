/*
 * Downloads a station list over HTTP and turns it into the shared static lists on DataGram.
 * doExecuteReq returns the response body as text, or null when the request or the read throws.
 * parseFM takes that text and reads five parallel JSON arrays keyed id, streamURL, website,
 * address and stationName. It builds one FMStation per index, stores each through StoreManager
 * under its name, and then publishes the lists. Callers run doExecuteReq first and pass its result
 * to parseFM.
 */
package com.obmetra.nepalfmradio;

import android.content.Context;

import com.obmetra.nepalfmradio.util.FMStation;
import com.obmetra.nepalfmradio.util.StoreManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class DroidHttpHelper {
	private JSONObject jsonObject;
	
	public DroidHttpHelper() {}

	public String doExecuteReq(String reqURL) {		
		InputStream is = null;
		// Stays empty for an empty body; null comes only from the catch below.
		String jsonString = "";
		HttpClient httpClient = null;
		HttpGet request = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			httpClient = new DefaultHttpClient(httpParameters);
			request = new HttpGet(reqURL);
			HttpResponse httpResponse = httpClient.execute(request);
			is = httpResponse.getEntity().getContent();
			// Reads 1024 bytes at a time and decodes the whole body once with the platform default
			// charset, so no character is split between two chunks.
			byte[] buff = new byte[1024];
			int c = 0;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while ((c = is.read(buff)) != -1) {
				body.write(buff, 0, c);
			}
			jsonString = body.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return jsonString;
	}

	/**
	 * The returned DataGram instance holds nothing itself; the parsed data lands in its static
	 * fields. On any exception, such as bad JSON or a missing key, it returns null, and DataGram
	 * keeps its previous lists because they are assigned only after the loop.
	 */
	public DataGram parseFM(Context context, String jsonString) {
		DataGram item=null;
		try {
			item =new DataGram();
			jsonObject = new JSONObject(jsonString);
			JSONArray jsonArrayid = jsonObject.getJSONArray("id");
			JSONArray jsonArraystreamURL = jsonObject.getJSONArray("streamURL");
			JSONArray jsonArrayWebsite = jsonObject.getJSONArray("website");
			JSONArray jsonArrayAddress = jsonObject.getJSONArray("address");
			JSONArray jsonArraystationName = jsonObject.getJSONArray("stationName");
			ArrayList<FMStation> fmStation = new ArrayList<FMStation>();
			ArrayList<String> stationName= new ArrayList<String>();
			StoreManager storeManage = new StoreManager(context);
			if (jsonArrayid != null && jsonArraystreamURL != null) {
				// The id array sets the count. Every other array needs at least as many entries,
				// otherwise get(i) throws and the whole parse returns null.
				int arrLength = jsonArrayid.length();
				for (int i = 0; i < arrLength; i++) {
					// The first argument is the position as a string: for example, the third
					// station gets "2", apart from its id value from the JSON.
					FMStation fms = new FMStation(i+"", jsonArrayid.get(i).toString(),
							jsonArraystationName.get(i).toString(),
							jsonArrayAddress.get(i).toString(),
							jsonArraystreamURL.get(i).toString(),
							jsonArrayWebsite.get(i).toString());
					fmStation.add(fms);
					storeManage.putStationDump(fms.getStationName(), fms);
					stationName.add(jsonArraystationName.get(i).toString());
				}
			}
			DataGram.arrayListFM = fmStation;
			DataGram.stationName = stationName;

		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}

}
