/*
 * Loads an HTML asset, named by the intent's filename extra, into a zoomable WebView titled by the
 * title extra; the Up arrow finishes the activity.
 */
package com.siemens.industry.comos.ui;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;
import com.siemens.industry.comos.connect.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DisclaimerActivity extends SherlockBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_disclaimer);
        String title = getIntent().getExtras().getString("title");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(title);

        String filename = getIntent().getExtras().getString("filename");

		try {
			InputStream asset = getAssets().open(filename);
			BufferedReader in = new BufferedReader(new InputStreamReader(asset));

			String results = "";
			// readLine drops line terminators, so each line is re-joined with \n; an asset holding
			// a\r\nb becomes a\nb\n.
			String buf = in.readLine();

			while(buf!=null) {
				results = results + buf + "\n";
				buf = in.readLine();
			}

			in.close();
			WebView webView = (WebView) findViewById(R.id.webview_disclaimer);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			// The collected text is passed as HTML with UTF-8 encoding and no base URL.
			webView.loadDataWithBaseURL(null, results, "text/html", "utf-8", null);
		} catch (Exception e) {
			// If the asset is missing or unreadable, the error is only logged under the tag Comos
			// and the WebView stays empty.
			Log.e("Comos", e.getMessage());
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
