/*
 * Stand-in for Google's GCM client library (gcm.jar, com.google.android.gcm), which no package
 * registry serves. It plays Google's push service as well: register and unregister answer at once
 * with the REGISTRATION broadcast that the push service would send to the app's receiver.
 * Only the members that the app calls.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Throws UnsupportedOperationException below API level 8. The push service that Google's
	 * library looks for (package com.google.android.gsf) is played by this class itself, so it
	 * is not asked for.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException unless the app has a receiver for the REGISTRATION broadcast.
	 */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(INTENT_REGISTRATION).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for " + INTENT_REGISTRATION + " in package "
					+ context.getPackageName());
		}
	}

	/** The stored registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/** Registers the app: it receives a newly generated registration id. */
	public static void register(Context context, String... senderIds) {
		sendRegistration(context, EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
	}

	/** Unregisters the app: it is told "unregistered". */
	public static void unregister(Context context) {
		sendRegistration(context, EXTRA_UNREGISTERED, context.getPackageName());
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static void sendRegistration(Context context, String extra, String value) {
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(extra, value);
		context.sendBroadcast(intent);
	}
}
