package com.siemens.industry.comos.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's activities: opens activities, which single-pane hosts may replace by a
 * fragment, and converts between intents and fragment arguments.
 */
public abstract class SherlockBaseActivity extends SherlockFragmentActivity {

	/**
	 * Starts the activity that the intent names; SherlockSinglePaneActivity shows a fragment
	 * instead where it can.
	 */
	public void openActivityOrFragment(Intent intent) {
		startActivity(intent);
	}

	/**
	 * Converts an intent into a {@link Bundle} suitable for use as fragment arguments: its data
	 * under "_uri" and all its extras.
	 */
	public static Bundle intentToFragmentArguments(Intent intent) {
		Bundle arguments = new Bundle();
		if (intent == null) {
			return arguments;
		}

		final Uri data = intent.getData();
		if (data != null) {
			arguments.putParcelable("_uri", data);
		}

		final Bundle extras = intent.getExtras();
		if (extras != null) {
			arguments.putAll(extras);
		}

		return arguments;
	}

	/**
	 * Converts fragment arguments back into an intent, the reverse of
	 * {@link #intentToFragmentArguments(Intent)}.
	 */
	public static Intent fragmentArgumentsToIntent(Bundle arguments) {
		Intent intent = new Intent();
		if (arguments == null) {
			return intent;
		}

		final Uri data = arguments.getParcelable("_uri");
		if (data != null) {
			intent.setData(data);
		}

		intent.putExtras(arguments);
		intent.removeExtra("_uri");
		return intent;
	}
}
