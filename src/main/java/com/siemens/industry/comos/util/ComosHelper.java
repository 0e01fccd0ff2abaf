/*
 * Looks up country names and codes from string-array resources, and checks whether a network is
 * connected.
 */
package com.siemens.industry.comos.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.siemens.industry.comos.connect.R;

import java.util.Locale;

public class ComosHelper {

	public static String[] countries(Context context) {
		Resources res = context.getResources();
		return res.getStringArray(R.array.country_name);
	}

	public static String[] countryCodes(Context context) {
		Resources res = context.getResources();
		return res.getStringArray(R.array.country_code);
	}

	/**
	 * index of country code
	 */
	public static int indexOfCountryCode (Context context,String code) {
		int result = -1;
		String[] list = countryCodes(context);
		// Upper-casing with Locale.US makes "de" match "DE" whatever the device locale is. The
		// first matching index is returned, or -1 when none matches.
		String test = code.toUpperCase(Locale.US);
		for (int i=0; i < list.length; i++ ) {
			if (list[i].equals(test)) {
				result = i;
				break;
			}
		}
		return result;
	}

  public static boolean networkAvailable(Context context) {
    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    // Returns true only when an active network exists and reports itself both available and
    // connected; with no active network the result is false.
    if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
      return true;
    } else {
      return false;
    }
  }

}
