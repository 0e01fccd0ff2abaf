package com.siemens.industry.comos.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Partner;
import com.siemens.industry.comos.ui.SherlockBaseActivity;
import com.siemens.industry.comos.util.PartnerLoader;
import com.siemens.industry.comos.util.ReferenceHelper;

/**
 * Shows the detail page of the Partner passed as the "item" extra. The page is fetched off the UI
 * thread and kept, since the instance is retained, so a rotation shows it again without a fetch.
 */
public class PartnerViewFragment extends ComosFragment {

	protected Partner mPartner;
	/**
	 * The fetched page; null until a fetch succeeds.
	 */
	protected String mHtml;
	protected PartnerDataTask mPartnerDataTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_partner_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (mPartner == null) {
			Intent intent = SherlockBaseActivity.fragmentArgumentsToIntent(getArguments());
			mPartner = (Partner)intent.getExtras().getSerializable("item");
		}

		if (mHtml != null) {
			showPartnerData();
		} else if (mPartnerDataTask == null) {
			if (ReferenceHelper.checkConnection(getActivity())) {
				mPartnerDataTask = new PartnerDataTask(getActivity().getApplicationContext());
				mPartnerDataTask.execute(mPartner.getLink());
			} else {
				getView().findViewById(R.id.partnerProgress).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hides the progress bar and loads the page; relative links resolve against the partner's link.
	 */
	protected void showPartnerData() {
		getView().findViewById(R.id.partnerProgress).setVisibility(View.GONE);
		if (mHtml != null) {
			((WebView)getView().findViewById(R.id.partnerWebView)).loadDataWithBaseURL(mPartner.getLink(), mHtml, "text/html", "utf-8", null);
		}
	}

	private class PartnerDataTask extends AsyncTask<String, Void, String> {
		private Context mContext;

		PartnerDataTask(Context context) {
			mContext = context;
		}

		@Override
		protected String doInBackground(String... urls) {
			return new PartnerLoader().parsePartnerData(mContext, urls[0]);
		}

		@Override
		protected void onPostExecute(String html) {
			mPartnerDataTask = null;
			mHtml = html;
			if (html == null) {
				Toast.makeText(mContext, R.string.toast_get_partner_error, Toast.LENGTH_LONG).show();
			}
			// Without a view (between two activities) onActivityCreated shows the page.
			if (getView() != null) {
				showPartnerData();
			}
		}
	}
}
