/*
 * Handles push callbacks from GCM: registering and unregistering post the device's registration id
 * to a server, and incoming messages become a status-bar notification. The base class calls
 * onRegistered, onUnregistered, onMessage and onError. The first two go through
 * registerWithComosServer, which picks the register or unregister URL from string resources and
 * sends a form POST with optional Basic authentication. onMessage hands the title and text extras
 * to generateNotification, whose notification reopens MainActivity with the start_with_news extra.
 */
package com.siemens.industry.comos.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.URLHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("deprecation")
    public GCMIntentService() {
		// The base class is given the sender id it registers with.
		super("YOUR_GCM_SENDER_ID");
        if (Comos.DEBUG) {
            Log.d("Comos", getClass().getName() + " GCMIntentService()");
        }
	}

	@Override
	protected void onError(Context context, String error) {
        // Errors are only logged, and only when Comos.DEBUG is set; nothing is retried here.
        if (Comos.DEBUG) {
            Log.d("Comos", getClass().getName() + " onError(" + error + ")");
        }
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d("Comos", getClass().getName() + " onMessage(" + intent + ")");
		String title = intent.getStringExtra("title");
		String text = intent.getStringExtra("text");
		generateNotification(context, title, text);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
        if (Comos.DEBUG) {
            Log.d("Comos", getClass().getName() + " onRegistered(" + regId + ")");
        }
		registerWithComosServer(context, regId, true);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
        if (Comos.DEBUG) {
            Log.d("Comos", getClass().getName() + " onUnRegistered(" + regId + ")");
        }
		registerWithComosServer(context, regId, false);
	}

	protected void registerWithComosServer(Context context, String regId, Boolean register) {
		try {
			// register true selects registerdeviceurl and false unregisterdeviceurl; both requests
			// carry the same two form fields, lang from resources and regId.
			String url = (register) ? context.getString(R.string.registerdeviceurl)
			                        : context.getString(R.string.unregisterdeviceurl);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("lang", context.getString(R.string.language)));
			nameValuePairs.add(new BasicNameValuePair("regId", regId));
			// UrlEncodedFormEntity encodes the pairs as lang=...&regId=...; its constructor is
			// what can throw UnsupportedEncodingException.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			entity.setContentType("application/x-www-form-urlencoded");
			
	        String username = URLHandler.serviceUsername();
	        String password = URLHandler.servicePassword();
	        // The header is sent only when a username is set. For username u and password p, the
	        // credentials u:p encode to dTpw, giving Basic dTpw; NO_WRAP keeps the encoded text on
	        // one line.
	        if (username != null) {
	        	String authorizationString = "Basic " + android.util.Base64.encodeToString(
						(username + ":" + password).getBytes(),
						android.util.Base64.NO_WRAP);
	        	authorizationString.replace("\n", "");
	        	httppost.addHeader("Authorization", authorizationString);
	        }
	        httppost.setEntity(entity);
			// The response is neither read nor checked; network and protocol exceptions are
			// printed and not rethrown, so callers see no result either way.
			httpclient.execute(httppost);
	        if (Comos.DEBUG) {
	            Log.d("Comos", getClass().getName() + " registerWithComosServer(" + regId + ")");
	        }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void generateNotification(Context context, String title, String message) {
		int icon = R.drawable.ic_stat_news;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, closing activities above it and
		// delivering this intent to it, instead of stacking a new copy.
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.setAction("com.siemens.industry.comos.MAIN");
		notificationIntent.putExtra("intent_start_with", "start_with_news");

		// Request code 0 and flags 0 mean a matching existing PendingIntent is reused as is; the
		// extras here never change, so the same ones are delivered either way.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Notification notification = new NotificationCompat.Builder(context)
			.setContentTitle(title)
			.setContentText(message)
			.setSmallIcon(icon)
			.setContentIntent(pendingIntent)
			.build();
		
		// AUTO_CANCEL removes the notification once tapped, and the fixed id 0 makes each new
		// message replace the previous one rather than add another.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(0, notification);
	}
}
