/*
 * Builds a search query from the filter keys chosen for the other topics, downloads the JSON
 * answer and turns it into SearchKey objects. The four static selections and searchText are shared
 * by every instance, so whatever code sets them changes the next loadSearchKeys call.
 * loadSearchKeys extends the URL, reads the whole response as one string and hands it to
 * parseJSONString, which walks NewDataSet.query and lets getKeyFromJSONObject build each key.
 */
package com.siemens.industry.comos.util;

import android.util.Log;

import com.siemens.industry.comos.data.SearchKey;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeyHandler {
	
	/**
	 * Current selection per topic, held statically; null means no filter for that topic.
	 */
	public static SearchKey productSearchKey = null;
	public static SearchKey industrySearchKey = null;
	public static SearchKey regionSearchKey = null;
	public static SearchKey serviceSearchKey = null;
	public static String searchText = null;
	
	public SearchKeyHandler() {
		super();
	}
	
	public ArrayList<SearchKey> loadSearchKeys(String searchUrl, String topicKey) {
		try {
			// Filter numbering starts at 2, so the first appended filter is FF2/FV2/FT2 and each
			// further one takes the next index.
			int idx = 2;
			// Filter der übrigen gewählten Keys an die URL anhängen
			if (!topicKey.equals("prd_0") && SearchKeyHandler.productSearchKey != null) {
				// The topic being loaded never filters itself: with topicKey "brc_0" and both
				// product and region chosen, FF2 gets the product key and FF3 the region key, each
				// wrapped in asterisks.
				searchUrl += "&FF" + idx + "=key&FV" + idx + "=*" + SearchKeyHandler.productSearchKey.key + "*&FT" + idx + "=and";
				idx++;
			}
			if (!topicKey.equals("brc_0") && SearchKeyHandler.industrySearchKey != null) {
				searchUrl += "&FF" + idx + "=key&FV" + idx + "=*" + SearchKeyHandler.industrySearchKey.key + "*&FT" + idx + "=and";
				idx++;
			}
			if (!topicKey.equals("reg_0") && SearchKeyHandler.regionSearchKey != null) {
				searchUrl += "&FF" + idx + "=key&FV" + idx + "=*" + SearchKeyHandler.regionSearchKey.key + "*&FT" + idx + "=and";
				idx++;
			}
			if (!topicKey.equals("srv_0") && SearchKeyHandler.serviceSearchKey != null) {
				searchUrl += "&FF" + idx + "=key&FV" + idx + "=*" + SearchKeyHandler.serviceSearchKey.key + "*&FT" + idx + "=and";
				idx++;
			}
			
			// Json abholen
			URL url = new URL(searchUrl);
			URLConnection urlConnection = url.openConnection();
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());

			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// Lines are joined without separators, which leaves JSON intact; the reader uses the
			// platform default charset.
			while ((line = reader.readLine()) != null)
			{
			    sb.append(line);
			}
			
			in.close();
			
			String jsonStr = sb.toString();
			return parseJSONString(jsonStr, topicKey);
		}
		catch (MalformedURLException ee) {
			Log.e("Comos", ee.getMessage(), ee);
		}
		catch (IOException ee) {
			Log.e("Comos", ee.getMessage(), ee);
		}
		
		// Reached only after a URL or I/O error; a JSON problem instead yields an empty or partial
		// list.
		return null;
	}
	
	
	public ArrayList<SearchKey> parseJSONString(String jsonString, String topicKey) {
		ArrayList<SearchKey> keys = new ArrayList<SearchKey>();
		if (Comos.DEBUG) Log.d("Comos", "SearchKeyHandler.parseJSONString:" + jsonString);
		try {
			// {"NewDataSet":{"query":[
			JSONObject resultObj = new JSONObject(jsonString);
			// optJSONArray gives null when query holds a single object instead of an array, and
			// the else branch then reads that object directly.
			JSONArray itemsArray = resultObj.getJSONObject("NewDataSet").optJSONArray("query");
			if (itemsArray != null) {
				for (int i = 0; i < itemsArray.length(); i++) {
					JSONObject keyObj = itemsArray.getJSONObject(i);
					SearchKey key = getKeyFromJSONObject(keyObj, topicKey);
					if (key != null) {
						keys.add(key);
					}
				}
			}
			else {
				JSONObject keyObj = resultObj.getJSONObject("NewDataSet").getJSONObject("query");
				SearchKey key = getKeyFromJSONObject(keyObj, topicKey);
				if (key != null) {
					keys.add(key);
				}
			}
		}
		catch (JSONException ee) {
			// Keys added before the error are kept and returned.
			Log.e("Comos", ee.getMessage(), ee);
		}
		
		return keys;
	}
	

	/**
	 * Every listed field must be present with the right type; one missing field makes this return
	 * null and the caller drops the entry.
	 */
	protected SearchKey getKeyFromJSONObject(JSONObject keyObj, String topicKey) {
		SearchKey key;
		try {
			key = new SearchKey();
			key.key = keyObj.getString("key");
			key.label = keyObj.getString("label");
			key.shortLabel = keyObj.getString("shortLabel");
			key.sort = keyObj.getInt("sort");
			key.subkey = keyObj.getBoolean("subkey");
			key.topicKey = topicKey;
			key.zaehler = keyObj.getInt("zaehler");
		}
		catch (JSONException ee) {
			Log.e("Comos", ee.getMessage(), ee);
			key = null;
		}
		
		return key;
	}

}
