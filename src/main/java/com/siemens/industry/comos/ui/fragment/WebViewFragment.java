/*
 * Shows a reference, news or event item, or a bare "link" URL, inside a WebView held by a retained
 * fragment. onActivityCreated reads the item and the action bar title from the arguments, restores
 * any saved WebView state, then calls displayItem for references or updateURL for everything else.
 * displayItem turns the reference's remote XML into HTML on a ConverterTask and falls back to an
 * offline cached copy when there is no network. ServiceWebViewClient intercepts link clicks: PDFs
 * go to DownloaderTask, which saves them to external storage and opens a viewer, while YouTube and
 * mailto links leave the WebView. Page start and finish toggle the progress layout and rebuild the
 * menu, so the back and forward items follow the WebView history.
 */
package com.siemens.industry.comos.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Event;
import com.siemens.industry.comos.data.News;
import com.siemens.industry.comos.data.Reference;
import com.siemens.industry.comos.ui.SherlockBaseActivity;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.ComosHelper;
import com.siemens.industry.comos.util.OfflineCacheManager;
import com.siemens.industry.comos.util.ReferenceDetailXMLConverter;
import com.siemens.industry.comos.util.ReferenceHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

public class WebViewFragment extends ComosFragment {

	/**
	 * Filled in onSaveInstanceState. Because the instance is retained, it is still set at the next
	 * onActivityCreated, which restores the WebView history from it.
	 */
	public Bundle mWebViewBundle;

	/**
	 * Converted article HTML stored by ConverterTask. While it is non-null, displayItem does not
	 * convert or load the article again.
	 */
	public String mHtml;

	/**
	 * onActivityCreated sets at most one of these three from the "item" extra, according to its
	 * runtime type, and checks them in the order reference, news, event.
	 */
	public Reference mReferenceItem;

	public News mNewsItem;

	public Event mEventItem;

	public static String METACONTENT_DELETE = "metacontent_delete";
	public static String METACONTENT_ADD = "metacontent_add";
	public static String METACONTENT_CHECK = "metacontent_check";

	public WebView mWebView;

	public Button mBackButton;

	public Button mForwardButton;

	/**
	 * Set by ConverterTask to the URL it converted. SaveFavoriteTask passes it to the cache
	 * manager as the key for the saved HTML.
	 */
	public String mArticleUrl;

	/**
	 * Shown during a PDF download. It is set to null after each dismiss, so onDestroyView and
	 * DownloaderTask.onPostExecute never dismiss it twice.
	 */
	public ProgressDialog mProgressDialog;

	protected ShareActionProvider mShareActionProvider;

	/**
	 * Kept so that cancelling the download dialog can cancel the running task.
	 */
	public DownloaderTask mDownloaderTask = null;

	/**
	 * Chooses the icon and title of the bookmark item in onPrepareOptionsMenu. SaveFavoriteTask
	 * sets it to true.
	 */
	protected boolean mBookmarkExists = false; // used in the favorites

	/**
	 * Read from the "enableAddAsFavorite" extra. When false, updateURL resets the initial scale.
	 */
	protected boolean mEnableBookmarks = false;

	/**
	 * Replaced only by a non-empty "itemtype" extra.
	 */
	protected String mItemType = "reference";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Comos.DEBUG) {
			Log.d("Comos", "WebViewFragment.onCreate");
		}

		setHasOptionsMenu(true);
		// The instance outlives configuration changes, so mWebViewBundle, mHtml and the running
		// tasks carry over, and onCreate does not run again for the new activity.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (Comos.DEBUG) {
			Log.d("Comos", "WebViewFragment.onActivityCreated");
		}

		// The arguments are turned back into an Intent so the extras can be read as if the
		// activity had received them.
		Intent intent = SherlockBaseActivity
				.fragmentArgumentsToIntent(getArguments());

		final Serializable item = intent.getExtras().getSerializable("item");

		if (item instanceof News) {
			mNewsItem = (News) item;
		}

		if (item instanceof Reference) {
			mReferenceItem = (Reference) item;
		}

		if (item instanceof Event) {
			mEventItem = (Event) item;
		}

		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(
				true);
		
		String titleText = intent.getExtras().getString(Intent.EXTRA_TITLE);
		// Titles of 21 or more characters are moved into a custom view built from the
		// item_actionbar layout. For example, a 25-character title goes into the custom view,
		// while a 20-character title keeps the standard action bar title.
		if (titleText.length() > 20) {

			// Custom Actionbar Title
			LayoutInflater li = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.item_actionbar, null);

			TextView longTitle = (TextView) v
					.findViewById(R.id.actionbarlongtitle);
			longTitle.setText(intent.getExtras().getString(Intent.EXTRA_TITLE));
			// The mask limits each call to one flag. The first call clears only the title flag,
			// and the second sets only the custom-view flag, so other display options stay as they
			// were.
			getSherlockActivity().getSupportActionBar().setDisplayOptions(0,
					ActionBar.DISPLAY_SHOW_TITLE);
			getSherlockActivity().getSupportActionBar().setDisplayOptions(
					ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			getSherlockActivity().getSupportActionBar().setCustomView(v,
					new ActionBar.LayoutParams(Gravity.CENTER_VERTICAL));
		}
		final String url = intent.getExtras().getString("link");

		String itemtype = intent.getExtras().getString("itemtype");
		if (itemtype != null && itemtype.length() > 0) {
			mItemType = itemtype;
		}
		mEnableBookmarks = intent.getExtras().getBoolean(
				"enableAddAsFavorite");

		// This is non-null only after onSaveInstanceState. The history is restored and the
		// progress layout hidden before the item is displayed again below.
		if (mWebViewBundle != null) {
			mWebView.restoreState(mWebViewBundle);
			getActivity().findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
		}

		// References take priority, then news, then events. Only the "link" extra is used when no
		// item was passed.
		if (mReferenceItem != null) {
			displayItem(mReferenceItem);
		} else if (mNewsItem != null) {
			updateURL(mNewsItem.getLinkUrl(), null);
		} else if (mEventItem != null) {
			updateURL(mEventItem.getLinkUrl(), null);
		} else {
			updateURL(url, null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_servicewebview,
				container, false);
		
		mWebView = (WebView) view.findViewById(R.id.webViewService);

		if (Comos.DEBUG) {
			Log.d("Comos", "WebViewFragment.onCreateView");
		}

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		if (Comos.DEBUG) {
			Log.d("Comos", "WebViewFragment.onCreateOptionsMenu");
		}
		// Back and forward are inflated only if the history allows them when the menu is built.
		// onPageFinished invalidates the menu so they appear after each navigation.
		if (mWebView != null && mWebView.canGoBack()) {
			inflater.inflate(R.menu.webview_menu_item_back, menu);
		}

		if (mWebView != null && mWebView.canGoForward()) {
			inflater.inflate(R.menu.webview_menu_item_forward, menu);
		}
		
		// Only references get a share action, because the share link is built from the reference's
		// file name.
		if (mReferenceItem != null) {
			inflater.inflate(R.menu.share_menu_items, menu);
			
			MenuItem shareItem = menu.findItem(R.id.menu_share);
			mShareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
			setShareIntent();
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	protected void setShareIntent() {
		if (mShareActionProvider != null && mReferenceItem != null) {
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, mReferenceItem.getTitle());
	
			// This is the same detail URL that displayItem converts: the detailhtmlurl string
			// followed by the reference's link file name.
			String link = getActivity().getString(R.string.detailhtmlurl)
					+ mReferenceItem.getLinkFilename();
			intent.putExtra(Intent.EXTRA_TEXT, link);
			mShareActionProvider.setShareIntent(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {

		boolean handled = true;

		if (Comos.DEBUG) {
			Log.d("Comos", "WebViewFragment.onOptionsItemSelected("
					+ menuitem.getTitle() + ")");
		}
		// Home finishes the whole activity instead of stepping back through the WebView history.
		if (menuitem.getItemId() == android.R.id.home) {
			getActivity().finish();
		} else {
			if (menuitem.getItemId() == R.id.menu_back) {
				if (mWebView.canGoBack()) {
					// At index 1, going back reaches the first entry, so the wide viewport is
					// switched off to match the settings displayItem used for that page. Followed
					// links turn it on in shouldOverrideUrlLoading.
					if (mWebView.copyBackForwardList().getCurrentIndex() == 1) {
						mWebView.getSettings().setUseWideViewPort(false);
					}
					mWebView.goBack();
				} else {
					// With no back history, the item counts as handled and the base class is not
					// called.
					return handled;
				}
			}

			// A back item also reaches this check and ends in the else branch, so after going back
			// the method returns whatever the base class returns.
			if (menuitem.getItemId() == R.id.menu_forward && mWebView.canGoForward()) {
				mWebView.goForward();
			} else {
				handled = super.onOptionsItemSelected(menuitem);
			}
		}

		return handled;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void displayItem(Object item) {
		// If both a news item and a reference are set, the reference URL overrides the news URL.
		String url = null;

		if(mNewsItem != null) {
			url = mNewsItem.getLinkUrl();
		}
		
		if (mReferenceItem != null) {
			url = getActivity().getString(R.string.detailhtmlurl)
					+ mReferenceItem.getLinkFilename();
		}

		WebView webView = (WebView)getView().findViewById(R.id.webViewService);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Unlike updateURL, the wide viewport is off here, which suits the converted article
		// layout.
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		webView.setWebViewClient(new ServiceWebViewClient());

		// A non-null mHtml means this retained instance has already converted the article, and the
		// page comes back through restoreState instead.
		if (mHtml == null) {
			// When online, the URL is converted in the background. When offline, the cached file
			// URI of the reference is loaded, or nothing at all if no cache exists. This path
			// reads mReferenceItem, which onActivityCreated guarantees by calling this method only
			// for references.
			if (ReferenceHelper.networkAvailable(getActivity()))
				new ConverterTask().execute(url);
			else {
				String urlOffline = OfflineCacheManager
						.offlineCacheManager(getActivity()).getCachedFileUri(
								mReferenceItem.getCache());
				if (urlOffline != null) {
					mWebView.clearHistory();
					mWebView.loadUrl(urlOffline);
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void updateURL(String url, String html) {

		WebView webView = (WebView)getView().findViewById(R.id.webViewService);
		// The field is kept pointing at the WebView of the current view, because other methods and
		// the inner classes use mWebView rather than looking the view up again.
		mWebView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		webView.setScrollbarFadingEnabled(true);

		webView.setWebViewClient(new ServiceWebViewClient());

		webView.getSettings().setDefaultTextEncodingName("utf-8");

		if (!mEnableBookmarks) {
			// A scale of 0 lets the WebView pick its default scale.
			webView.setInitialScale(0);
		}
		
		// A URL takes precedence over HTML. If both are null, nothing is loaded.
		if (url != null) {
			webView.loadUrl(url);
		} else if (html != null) {
			webView.loadData(html, "html/text", "utf-8");
		}
	}

	/**
	 * Saves the WebView state so it can be restored when the fragment's
	 * activity is created again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (Comos.DEBUG) {
			Log.d("Comos", getClass().getName() + ".onSaveInstanceState()");
		}
		super.onSaveInstanceState(outState);
		// A fresh bundle on each save replaces the previous state entirely.
		mWebViewBundle = new Bundle();
		mWebView.saveState(mWebViewBundle);
	}

	@Override
	public void onDestroyView() {
		// The dialog belongs to the activity that goes away; this retained instance outlives it.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (Comos.DEBUG) {
			Log.d("Comos", getClass().getName() + ".onDestroy()");
		}

		// The client is detached so that late page callbacks no longer reach this fragment.
		mWebView.setWebViewClient(null);
		super.onDestroy();
	}
	
	public void setItem(News item) {
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (Comos.DEBUG) {
			Log.d("Comos", "WebViewFragment.onPrepareOptionsMenu(" + menu + ")");
		}
		
		// findItem returns null when no inflated menu contains the id, so each item is checked
		// before use.
		MenuItem bookmarkItem = menu.findItem(R.id.menu_bookmark); 
		if (bookmarkItem != null) {
			if (mBookmarkExists) {
				bookmarkItem.setIcon(R.drawable.ic_action_delbookmark);
				bookmarkItem.setTitle(R.string.removebookmark);
			} else {
				bookmarkItem.setIcon(R.drawable.ic_action_addbookmark);
				bookmarkItem.setTitle(R.string.setbookmark);
			}
		}
		
		MenuItem val = menu.findItem(R.id.menu_back);
		// Back and forward stay in the menu but are enabled only while the history allows that
		// move.
		if (val != null && mWebView != null) val.setEnabled(mWebView.canGoBack());
		
		val = menu.findItem(R.id.menu_forward);
		if (val != null && mWebView != null) val.setEnabled(mWebView.canGoForward());
	}
	
	/**
	 * Returns true for the bookmark, back and forward ids, and false for any other id.
	 */
	public boolean showMenuItemOnActionBar(int menuItemId) {
		return (menuItemId == R.id.menu_bookmark ||
				menuItemId == R.id.menu_back ||
				menuItemId == R.id.menu_forward);
	}


	/**
	 * This task converts the XML result to a clean html article string and with
	 * inline css
	 * 
	 */
	private class ConverterTask extends AsyncTask<String, Void, String> {

		/**
		 * Runs off the UI thread. The HTML is also written to the cache's index.html, and a null
		 * result means the conversion failed.
		 */
		protected String doInBackground(String... urls) {

			ReferenceDetailXMLConverter converter = new ReferenceDetailXMLConverter();
			mArticleUrl = urls[0];
			String html = converter.appendCSStoHTML(getActivity(), mArticleUrl);
			if (html != null) {
				writeToFile(html);
			} else
				html = null;

			return html;
		}

		@Override
		protected void onPostExecute(String result) {
			// With a null base URL, the history entry records the path of the cached index.html
			// that writeToFile wrote.
			File cacheDir = OfflineCacheManager.offlineCacheManager(
					getActivity()).getCacheDir();
			File outfile = new File(cacheDir, "index.html");
			if (result != null) {
				mWebView.loadDataWithBaseURL(null, result, "text/html",
						"utf-8", "file:///" + outfile.getAbsolutePath());
			}

			// This is stored even when null, so after a failed conversion the next displayItem
			// call tries again.
			mHtml = result;

			// The task can finish after the activity is gone, so the UI is touched only when an
			// activity is attached.
			if (getActivity() != null) {
				getActivity().findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
				if (result == null) {
					Toast.makeText(getActivity(), R.string.error_no_connection,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		/**
		 * Overwrites index.html on each conversion. IO errors are only printed, and the converted
		 * HTML is still returned and shown.
		 */
		private void writeToFile(String data) {
			try {
				File cacheDir = OfflineCacheManager.offlineCacheManager(
						getActivity()).getCacheDir();
				File outfile = new File(cacheDir, "index.html");
				Writer out = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(outfile), "UTF-8"));

				if (Comos.DEBUG) {
					Log.d("Comos",
							this + ".writeToFile() writing index to "
									+ outfile.getAbsolutePath());
				}
				try {
					out.write(data);
				} finally {
					// Closing in finally releases the file even if the write fails.
					out.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	private class ServiceWebViewClient extends WebViewClient implements
			DialogInterface.OnCancelListener {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself. Only the ordinary-link
			// branch returns false.
			boolean result = true;

			if (Comos.DEBUG) {
				Log.d("Comos", "ServiceWebViewClient.shouldOverrideUrlLoading("
						+ url + ")");
			}

			{
				if (url.toLowerCase().contains(".pdf")) {
					if (isPDFAppReaderAvailable()) {
						downloadAndOpenPdf(url);
					}
				} else if (ReferenceHelper.networkAvailable(getActivity())) {
					// This match is case-sensitive, unlike the PDF and mailto checks.
					if (url.contains("youtube.com")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					} else if (url.toLowerCase().contains("mailto:")) {
						sendMail(url);
					} else {
						mWebView.getSettings().setUseWideViewPort(true);
						result = false;
					}
				} else {
					// When offline, any other link is blocked and a toast is shown.
					Toast.makeText(getActivity(), R.string.error_no_connection,
							Toast.LENGTH_LONG).show();
				}
			}
			return result;
		}

		public void sendMail(String url) {
			String to = url.substring(url.toLowerCase().indexOf("mailto:") + 7);
			String title = (mNewsItem != null) ? mNewsItem.getTitle()
					: (mReferenceItem != null ? mReferenceItem.getTitle() : null);

			// No mail is sent for an empty address or when neither a news item nor a reference is
			// set. The click is still consumed.
			if (to.length() > 0
					&& (mNewsItem != null || mReferenceItem != null)) {
				final String msgsubject = getActivity().getString(
						R.string.message_subject);
				String urlDesignation = getActivity().getString(
						R.string.message_body);
				final String ms = getActivity().getString(
						R.string.message_signature);
				String text_version = getActivity().getString(
						R.string.text_version);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/html");
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, msgsubject);
				// The body is the message_body text, then the item title, the signature and the
				// text_version string, joined without separators.
				sendIntent.putExtra(Intent.EXTRA_TEXT, urlDesignation + title
						+ ms + text_version);
				startActivity(Intent.createChooser(sendIntent,
						getActivity().getString(
								R.string.send_message_title)));
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			if (Comos.DEBUG) {
				Log.d("Comos", "ServiceWebViewClient.onLoadResource(" + url + ")");
			}
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (Comos.DEBUG) {
				Log.d("Comos", "ServiceWebViewClient.onPageStarted(" + url + ")");
			}
			super.onPageStarted(view, url, favicon);

			// The progress layout is shown at the start of every page load, including followed
			// links.
			if (getActivity() != null) (getActivity().findViewById(R.id.progressBarLayout)).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (Comos.DEBUG) {
				Log.d("Comos", "ServiceWebViewClient.onPageFinished(" + url + ")");
			}
			
			if (getActivity() != null) (getActivity().findViewById(R.id.progressBarLayout)).setVisibility(View.GONE);
			
			// Rebuilding the menu lets onCreateOptionsMenu add back and forward items once history
			// exists.
			if (getActivity() != null) getSherlockActivity().supportInvalidateOptionsMenu();
		}

		public void downloadAndOpenPdf(String url) {
			// The dialog is indeterminate and cancelable, with this client as the cancel listener
			// that stops the download.
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					getActivity().getText(R.string.toast_download_pdf), true,
					true, this);
			mDownloaderTask = new DownloaderTask();
			mDownloaderTask.execute(url);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (Comos.DEBUG) {
				Log.d("Comos", "ServiceWebViewClient.onCancel()");
			}
			// cancel(true) interrupts the download thread. A cancelled AsyncTask calls onCancelled
			// instead of onPostExecute.
			if (mDownloaderTask != null)
				mDownloaderTask.cancel(true);
		}
	}

	private class DownloaderTask extends AsyncTask<String, Void, String> {

		/**
		 * Returned instead of a file path when external storage is not mounted, and compared by
		 * equals in onPostExecute.
		 */
		public String ALERT_NO_SDCARD = "alert_no_sdcard";

		@Override
		protected String doInBackground(String... params) {

			if (Comos.DEBUG) {
				Log.d("Comos",
						"WebViewFragment.DownloaderTask.doInBackground(" + params[0]
								+ ")");
			}
			String result = downloadPdf(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The dialog is dismissed first, whatever the outcome.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			if (Comos.DEBUG) {
				Log.d("Comos",
						"WebViewFragment.DownloaderTask.onPostExecute()");
			}

			if (getActivity() != null) {
				if (result != null) {
					// A null result means the download failed, the sentinel means there is no
					// storage, and anything else is the local file path to open.
					if (result.equals(ALERT_NO_SDCARD)) {
						Toast.makeText(getActivity(),
								getActivity().getText(R.string.alert_no_sdcard),
								Toast.LENGTH_SHORT).show();
					} else {
						if (Comos.DEBUG) {
							Log.d("Comos", "ServiceWebViewClient:downlaodFilePath:"
									+ result);
						}
						File file = new File(result);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file),
								"application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// If no activity accepts the file intent, a toast is shown instead of a
						// crash.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(
									getActivity(),
									getActivity().getText(
											R.string.alert_no_pdfviewer),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(
							getActivity(),
							getActivity().getText(R.string.alert_download_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (Comos.DEBUG) {
				Log.d("Comos", "DownloaderTask.onCancelled()");
			}
			super.onCancelled();
		}

		protected String downloadPdf(String downloadURL) {

			URL url = null;
			String downloadFilePath = null;
			try {
				url = new URL(downloadURL);
				String filename = downloadURL.substring(
						downloadURL.lastIndexOf("/") + 1).replaceAll("%2D",
						"-");

				String extStorageDownloadPath = Environment
						.getExternalStorageDirectory().getPath() + "/download";

				String state = Environment.getExternalStorageState();
				// If storage is not mounted, no connection is made and the sentinel is returned.
				if (state.equals(Environment.MEDIA_MOUNTED)) {

					File pdfFile = new File(extStorageDownloadPath + "/"
							+ filename);
					// An existing file is reused only while offline. When online, the PDF is
					// always downloaded again and overwrites the old copy.
					if (!ComosHelper.networkAvailable(getActivity())
							&& pdfFile.exists()) {
						downloadFilePath = pdfFile.getAbsolutePath();
					} else {
						HttpURLConnection con = (HttpURLConnection) url
								.openConnection();
						con.setRequestMethod("GET");
						con.connect();
						File folder = new File(extStorageDownloadPath);
						if (!folder.exists()) {
							folder.mkdirs();
						}

						pdfFile = new File(extStorageDownloadPath + "/"
								+ filename);
						FileOutputStream fileOutput = new FileOutputStream(
								pdfFile);

						InputStream inputStream = null;

						byte[] buffer = new byte[1024];
						int bufferLength = 0;

						try {
							inputStream = con.getInputStream();
							// Copies in chunks of up to 1024 bytes until read returns -1 at the
							// end of the stream.
							while ((bufferLength = inputStream.read(buffer)) > 0) {
								fileOutput.write(buffer, 0, bufferLength);
							}
						} catch (IOException e) {
							// A partial file would later be taken for the download when offline.
							pdfFile.delete();
							// Rethrowing sends control to the outer IOException catch, so the
							// method returns null and a download error is shown.
							throw e;
						} finally {
							// The streams and the connection are released on both success and
							// failure.
							fileOutput.close();
							if (inputStream != null) {
								inputStream.close();
							}
							con.disconnect();
						}

						downloadFilePath = extStorageDownloadPath + "/"
								+ filename;
					}
				} else {
					downloadFilePath = ALERT_NO_SDCARD;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return downloadFilePath;
		}
	}

	/**
	 * Shows a non-cancelable dialog, caches the HTML passed in under mArticleUrl through the
	 * offline cache manager, then marks the bookmark as set and rebuilds the menu.
	 */
	private class SaveFavoriteTask extends AsyncTask<String, Void, String> {

		/**
		 * This dialog belongs only to this task and is separate from the fragment's download
		 * dialog.
		 */
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = ProgressDialog.show(getActivity(),
					null,
					getActivity().getString(R.string.savefavorite),
					true, false);
		}

		@Override
		protected String doInBackground(String... params) {
			
			OfflineCacheManager cacheManager = OfflineCacheManager
					.offlineCacheManager(getActivity());
			return cacheManager.cacheFromHtml(params[0], mArticleUrl,
					null);
		}

		@Override
		protected void onPostExecute(String result) {
			
			if (result != null) {
				mReferenceItem.getCache().equals(mArticleUrl);
			}

			// The toast and the flag are set whatever the cache call returned.
			Toast.makeText(
					getActivity()
							.getApplicationContext(),
					R.string.toast_bookmark_set,
					Toast.LENGTH_LONG).show();

			mBookmarkExists = true;
			mProgressDialog.dismiss();
			
			getSherlockActivity().supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Checks whether any activity handles ACTION_VIEW with type application/pdf. If none is found,
	 * it shows an alert and returns false, so the caller skips the download.
	 */
	public boolean isPDFAppReaderAvailable() {
		boolean result = true;
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("application/pdf");
		final PackageManager pm = getActivity().getPackageManager();
		final List<ResolveInfo> apps = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY
						| PackageManager.GET_RESOLVED_FILTER);

		if (apps == null || apps.size() <= 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.alert_no_pdfviewer_title)
					.setMessage(R.string.alert_no_pdfviewer)
					.setPositiveButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								// The single button only closes the dialog.
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			alertDialog.show();

			result = false;

		}

		return result;
	}

}
