/*
 * Inflates the about layout, fills its version text with the installed app's version name, and
 * listens for taps on the disclaimer button, each of which starts DisclaimerActivity with a page
 * title and an HTML file name as extras.
 */
package com.siemens.industry.comos.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.ui.DisclaimerActivity;

/**
 * The Info entry: the app's version and its legal text, which DisclaimerActivity shows.
 */
public class AboutFragment extends ComosFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		// Starts empty, so if the package lookup fails the version string is still formatted, with
		// an empty version.
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) view.findViewById(R.id.textViewVersion)).setText(getString(R.string.about_version, version));
		view.findViewById(R.id.buttonDisclaimer).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), DisclaimerActivity.class);
		// Extras named title and filename carry the heading text and the name of the page to show.
		intent.putExtra("title", getString(R.string.about_disclaimer));
		intent.putExtra("filename", "disclaimer.html");
		startActivity(intent);
	}
}
