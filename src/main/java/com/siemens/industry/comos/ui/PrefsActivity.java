/*
 * Shows the settings from R.xml.preferences and, on each creation, fills the list preference
 * pref_emailer with the installed apps that can send text/html, after a none choice. The displayed
 * entries are app labels and the stored values are package names.
 */
package com.siemens.industry.comos.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.ListPreference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.siemens.industry.comos.connect.R;

import java.util.List;

/**
 * The settings; the preferences store each change themselves.
 */
public class PrefsActivity extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// MailHelper compares the stored value with the package names of the apps that send
		// text/html, so these are the choices beside "none".
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones a
		// plain startActivity with this intent can reach.
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// Both arrays have one more slot than the app list so that index 0 holds the none choice;
		// with no matching apps they hold only that choice, and the app at i goes to slot i + 1.
		CharSequence[] entries = new CharSequence[resInfo.size() + 1];
		CharSequence[] values = new CharSequence[resInfo.size() + 1];
		entries[0] = getString(R.string.pref_emailer_none);
		values[0] = "none";
		for (int i = 0; i < resInfo.size(); i++) {
			entries[i + 1] = resInfo.get(i).loadLabel(getPackageManager());
			values[i + 1] = resInfo.get(i).activityInfo.packageName;
		}
		ListPreference emailer = (ListPreference) findPreference("pref_emailer");
		emailer.setEntries(entries);
		emailer.setEntryValues(values);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button in the action bar closes the settings.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
