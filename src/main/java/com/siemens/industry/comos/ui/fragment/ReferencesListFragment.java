/*
 * Shows a list of references stored in the local database, fetches more from a feed URL, and
 * narrows both by a search text. refresh builds the feed URL from mSearchText and a page size and
 * runs FeederTask, which stores the fetched items in the background and then restarts loader 0.
 * That loader, a ReferenceListLoader, queries rows for this build's language, optionally unread
 * only, newest first. onLoadFinished fills the adapter and the header. The instance is retained,
 * so mLoaded, mSearchText and mProgressDialog carry over when the activity is recreated, and
 * onActivityCreated depends on them.
 */
package com.siemens.industry.comos.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Reference;
import com.siemens.industry.comos.data.ReferenceDao;
import com.siemens.industry.comos.data.SearchKey;
import com.siemens.industry.comos.ui.ArticleDetailActivity;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.ui.SearchParametersActivity;
import com.siemens.industry.comos.ui.SherlockBaseActivity;
import com.siemens.industry.comos.ui.WebViewActivity;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.ImageLoader;
import com.siemens.industry.comos.util.ReferenceHelper;
import com.siemens.industry.comos.util.ReferencesLoader;

import de.greenrobot.dao.query.WhereCondition;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the list, the callback for loader 0 and a listener for the default shared preferences;
 * all three feed the same adapter.
 */
public class ReferencesListFragment extends ComosListFragment implements LoaderManager.LoaderCallbacks<List<Reference>>,
		SharedPreferences.OnSharedPreferenceChangeListener {

	
	protected EditText mEditTextSearch;
	protected ImageView mImageViewClear;
	protected ImageView mImageViewSearch;
	protected ReferenceItemListAdapter mAdapter;
	/**
	 * Set to the first visible row when an unread item is opened.
	 */
	protected int mSelection = ListView.INVALID_POSITION;
	/**
	 * Non-null while a refresh that shows progress is running; FeederTask.onPostExecute dismisses
	 * it and sets it back to null.
	 */
	protected ProgressDialog mProgressDialog = null;
	/**
	 * False only until the first onActivityCreated, so later recreations of the retained fragment
	 * skip the automatic network refresh.
	 */
	protected boolean mLoaded = false;
	/**
	 * Starts empty and is only replaced by the EditText's string in search, so the equals call in
	 * search never sees null.
	 */
	protected String mSearchText="";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Keeping the instance is what lets mLoaded and mProgressDialog survive a rotation.
		setRetainInstance(true);
		if (Comos.DEBUG)
			Log.d("Comos", "NewsListFragment.onCreate");
	}



	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reference_list, container, false);
	}



	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		mImageViewSearch = (ImageView) getView().findViewById(R.id.imageViewSearch);
		mEditTextSearch = (EditText) getView().findViewById(R.id.editTextSearch);
		mImageViewClear = (ImageView) getView().findViewById(R.id.imageViewClear);

		mImageViewSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
		mImageViewClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clear();
			}
		});
		mAdapter = new ReferenceItemListAdapter(getActivity());
		setListAdapter(mAdapter);
		// After this, changes to the two news preferences restart the loader through
		// onSharedPreferenceChanged.
		registerAsPreferencesListener();
		// Only the first creation fetches from the network. A retained instance just reattaches
		// the loader, and shows the dialog of a refresh still running on the new activity.
		if (!mLoaded)
			refresh(true);
		else if (mProgressDialog != null)
			mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.refreshdata), true, false);
		// Id 0 is the one that doMarkAllAsRead, onSharedPreferenceChanged and FeederTask restart.
		getLoaderManager().initLoader(0, null, this);
		mLoaded = true;
	}

	

	@Override
	public void onDestroyView() {
		// The dialog belongs to the activity that goes; onActivityCreated shows it on the next one.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public Loader<List<Reference>> onCreateLoader(final int id, final Bundle args) {
		if (Comos.DEBUG)
			Log.d("Comos", "NewsListFragment.onCreateLoader()");
		final Uri baseUri = Comos.Reference.CONTENT_URI_NEWS;
		final String language = getActivity().getString(R.string.language);

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final Boolean hideReadItems = preferences.getBoolean("pref_hide_read_news", false);

		// With hiding on and a language string of en, the final selection reads as read column = 0
		// AND language column = 'en'; with hiding off, the first part is empty.
		String select = ((hideReadItems) ? ReferenceDao.Properties.Read.columnName + " = 0" + " AND " : "");
		// Shows only rows whose Language column equals this build's language resource string, and
		// only unread ones when read items are hidden.
		ReferenceListLoader listLoader = new ReferenceListLoader(getActivity(), baseUri, select + ReferenceDao.Properties.Language.columnName +" = '"+ language +"'");
		return listLoader;
	}



	@Override
	public void onLoadFinished(final Loader<List<Reference>> loader, final List<Reference> items) {
		if (Comos.DEBUG)
			Log.d("Comos", "NewsListFragment.onLoadFinished()");
		mAdapter.setData(items);
		int i = (int) ReferenceHelper.getUnreadReferencesCount(getActivity());
		final TextView headlinetext = (TextView) getActivity().findViewById(R.id.text_news_header);
		if (headlinetext != null) {
			// The plural resource picks its form from the item count, for example 5 items, and a
			// non-blank search text adds the filtered marker in brackets.
			String text =  getActivity().getResources().getQuantityString(R.plurals.list_header_references_plural, items.size(),
					items.size());
			if (mSearchText!=null && mSearchText.trim().length()>0)
				text += " ("+getActivity().getString(R.string.filtered)+")";
			headlinetext.setText(text);
		}
	}



	@Override
	public void onLoaderReset(final Loader<List<Reference>> loader) {
		if (Comos.DEBUG)
			Log.d("Comos", "NewsListFragment.onLoaderReset()");
		// Emptying the adapter drops the rows of the list that is being reset.
		mAdapter.clear();
	}



	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		if (Comos.DEBUG)
			Log.d("Comos", "NewsListFragment.isVisible() = " + isVisible());
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.refresh_menu_items, menu);
		inflater.inflate(R.menu.filter_menu_items, menu);
	}



	@Override
	public void onPrepareOptionsMenu( final Menu menu )
	{
		super.onPrepareOptionsMenu( menu );

	}



	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result;

		if (item.getItemId() == R.id.menu_mark_all_read)
		{			
			markAllAsRead();
			result = true;
		}
		else if (item.getItemId() == R.id.menu_refresh) {
			refresh(true);
			result = true;
		}
		else if (item.getItemId() == R.id.menu_filter) {
			openFilter();
			result = true;
		}
		else
			result = super.onOptionsItemSelected(item);

		return result;
	}



	/**
	 * With showProgressBar false, the connection check and the dialog are skipped and the feed
	 * runs anyway; every caller shown here passes true.
	 */
	public void refresh(boolean showProgressBar) {
		if (Comos.DEBUG)
			Log.d("Comos", "NewsListFragment.refresh()");
		if (!showProgressBar || checkConnection()) {
			String referencesxmlurl = getActivity().getString(R.string.referencesxmlurl);
			if (mSearchText!=null && mSearchText.trim().length()>0) {
				String encodedSearchText=mSearchText;
				try {
					encodedSearchText = URLEncoder.encode(mSearchText,"UTF-8");
					// URL encoding turns a&b into a%26b, and this turns it back into a&b; spaces
					// become plus signs.
					encodedSearchText = encodedSearchText.replaceAll("%26","&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A non-blank search text is appended after a plus sign.
				referencesxmlurl+="+"+encodedSearchText;				
			}
			// Only the first PAGESIZE placeholder is replaced, with 30 when references are already
			// stored and 100 when the store is empty.
			if (ReferencesLoader.referencesCount(getActivity()) > 0)
				referencesxmlurl = referencesxmlurl.replaceFirst("PAGESIZE", "30");
			else
				referencesxmlurl = referencesxmlurl.replaceFirst("PAGESIZE", "100");
			if (showProgressBar)
				mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity()
						.getString(R.string.refreshdata), true, false);
			new FeederTask().execute(new String[] { referencesxmlurl });
		}
	}

	
	public void search () {
		String searchText = mEditTextSearch.getText().toString();
		if (searchText==null)
			searchText="";
		// Only a changed text empties the store, so the feed refills it for the new query;
		// searching the same text again keeps the stored rows.
		if (!mSearchText.equals(searchText))
		{
			mSearchText=searchText;
			ReferencesLoader.deleteAllReferences();
		}
		mEditTextSearch.clearFocus();
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard that was opened for typing in the search field.
		imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
		refresh(true);
	}

	
	public void clear () {
		// Only empties the field; mSearchText and the stored rows stay as they are until the next
		// search.
		mEditTextSearch.setText(null);
	}
	

	
	public void openFilter() {

		final Intent itemintent = new Intent(getActivity(), SearchParametersActivity.class);
		Bundle b;
		b = new Bundle();
		b.putString(Intent.EXTRA_TITLE, getActivity().getString(R.string.title_filter));
		itemintent.putExtras(b);
		// Request code FILTER must match the check in onActivityResult. Started from the fragment,
		// so the result comes back to this fragment.
		startActivityForResult(itemintent, Comos.FILTER);
		
	}



	@Override
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request FILTER searches again, with the returned text.
		if (resultCode == Activity.RESULT_OK && requestCode == Comos.FILTER) {
			String searchText = data.getStringExtra("searchtext");			
			ArrayList<SearchKey> searchkeys = (ArrayList<SearchKey>) data.getSerializableExtra("searchkeys");
			// The text goes into the field first, because search reads it from there and not from
			// the extra.
			mEditTextSearch.setText(searchText);
			search();
		}
	}

	/**
	 * When there is no network, a long toast is shown and false is returned, and refresh then does
	 * nothing.
	 */
	protected boolean checkConnection() {
		final boolean result = ReferenceHelper.networkAvailable(getActivity());
		if (!result) {
			final Toast t = Toast.makeText(getActivity(), R.string.error_no_connection, Toast.LENGTH_LONG);
			t.show();
		}
		return result;
	}



	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		final Reference referenceItem = mAdapter.getItem(position);
		// The read flag is set once and written through the DAO; the row keeps its look until the
		// list is loaded again.
		if (!referenceItem.getRead()) {
			referenceItem.setRead(true);
			MainActivity.daoSession().getReferenceDao().update(referenceItem);
			final long itemId = referenceItem.getId();
			if (Comos.DEBUG)
				Log.d("Comos", "Item " + itemId + " auf gelesen setzen");
			mSelection = l.getFirstVisiblePosition();
		}
		// Online, the item opens in a web view from its link filename and can be added as a
		// favourite; offline, the stored article detail is shown.
		if (ReferenceHelper.networkAvailable(getActivity())) {
			final Intent itemintent = new Intent(getActivity(), WebViewActivity.class);
			Bundle b;
			// Open article
			b = new Bundle();
			b.putString("link", referenceItem.getLinkFilename());
			b.putSerializable("item", referenceItem);
			b.putBoolean("enableAddAsFavorite", true);
			b.putString(Intent.EXTRA_TITLE, referenceItem.getTitle());
			itemintent.putExtras(b);		
			((SherlockBaseActivity) getActivity()).openActivityOrFragment(itemintent);
		} else {
			final Intent itemintent = new Intent(getActivity(), ArticleDetailActivity.class);
			Bundle b;
			// Open article
			b = new Bundle();
			b.putSerializable("item", referenceItem);
			b.putString(Intent.EXTRA_TITLE, referenceItem.getTitle());
			itemintent.putExtras(b);
			((SherlockBaseActivity) getActivity()).openActivityOrFragment(itemintent);
		}
	}
	

	public void markAllAsRead() {
		// Nothing is marked until the user confirms with the positive button.
		AlertDialog markAllAsReadDialog = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.markAllAsReadTitle)
		.setMessage(R.string.markAllAsReadConfirmation)
		.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doMarkAllAsRead();
			}
		})
		.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Nothing to do, the dialog just closes
			}
		}).create();
		markAllAsReadDialog.show();
	}

	
	public void doMarkAllAsRead() {
		ReferenceHelper.markAllNewsAsRead(getActivity());
		// Restarting the loader runs the query again, so read styling and the hide-read filter
		// apply to the new state.
		getLoaderManager().restartLoader(0, null, this);
	}
	

	/**
	 * Binds Reference rows to card views; the outer fragment replaces its contents on every load
	 * through setData.
	 */
	public final class ReferenceItemListAdapter extends ArrayAdapter<Reference> {

		private final LayoutInflater mInflater;
		protected ImageLoader imageLoader;

		public ReferenceItemListAdapter(Context context) {
			super(context, R.layout.item_reference);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Uses the application context, so the image loader does not hold the activity.
			imageLoader = new ImageLoader(ReferencesListFragment.this.getActivity().getApplicationContext(), null);
		}


		/**
		 * Replaces all contents: clears first, then adds each item in the order the query
		 * returned.
		 */
		public void setData(final List<Reference> data) {
			final Iterator<Reference> it = data.iterator();
			clear();
			while (it.hasNext()) {
				add(it.next());
			}
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder caches the child views of a recycled card so findViewById runs only when
			// a card is first inflated.
			ViewHolder holder;

			// Check if an existing view is being reused, otherwise inflate the view
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_reference_card, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.textReferenceTitle);
				holder.description = (TextView) convertView.findViewById(R.id.textReferenceDescription);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.referenceThumb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Get the data item for this position
			Reference item = getItem(position);

			
			holder.title.setText(item.getTitle());
			// The abstract is shown when it is non-empty; otherwise the subtitle is shown.
			if (item.getAbstractText()!=null && item.getAbstractText().length()>0)
				holder.description.setText(item.getAbstractText());
			else
				holder.description.setText(item.getSubtitle());
			holder.description.setMaxLines(3);
			
			Boolean read=item.getRead();
			// Read items disable their title and description views so they show in the disabled
			// state.
			if (read) {
				holder.title.setEnabled(false);
				holder.description.setEnabled(false);
			} else {
				holder.title.setEnabled(true);
				holder.description.setEnabled(true);
				holder.thumbnail.setAlpha(255);
			}
			// Only thumbnails starting with http are loaded through the image loader; anything
			// else, including null, shows the placeholder.
			if (item.getThumbnail()!=null && item.getThumbnail().startsWith("http")) {
				imageLoader.DisplayImage(item.getThumbnail(), holder.thumbnail);
			} else
				holder.thumbnail.setImageResource(R.drawable.placeholder_small);
			
			return convertView;
		}

	}

	static class ViewHolder {
		TextView title;
		TextView description;
		ImageView thumbnail;
		ImageView arrow;
	}

	/**
	 * Runs the database query off the UI thread and delivers the list to the fragment's loader
	 * callbacks.
	 */
	public static class ReferenceListLoader extends AsyncTaskLoader<List<Reference>> {
		protected Context mContext;
		protected Uri mBaseUri;
		protected String mSelection;


		public ReferenceListLoader(final Context context, final Uri baseuri, final String selection) {
			super(context);
			mContext = context;
			mBaseUri = baseuri;
			mSelection = selection;
		}


		@Override
		public List<Reference> loadInBackground() {
			// Load the references matching the selection, newest first.
			ReferenceDao referenceDao = MainActivity.daoSession().getReferenceDao();
			// The selection string is used as a raw WHERE condition.
			List<Reference> list = referenceDao.queryBuilder().where(new WhereCondition.StringCondition(mSelection)).orderDesc(ReferenceDao.Properties.OnlineDate).list();
			return list;
		}


		/**
		 * Handle a request to start the Loader.
		 */
		@Override
		protected void onStartLoading() {
			if (Comos.DEBUG)
				Log.d("Comos", "NewsListLoader.onStartLoading()");

			// Forces a new query on every start instead of reusing an earlier result.
			forceLoad();
		}
	}


	protected void registerAsPreferencesListener() {
		final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mPrefs.registerOnSharedPreferenceChangeListener(this);
	}


	@Override
	public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
		// Only these two keys restart the loader; the null check skips the restart while the
		// fragment is detached.
		if (key.equals("pref_age_news") || key.equals("pref_hide_read_news")) {
			if (Comos.DEBUG)
				Log.d("Comos", "Preferences " + key + " changed!");
			if (getActivity() != null)
				getLoaderManager().restartLoader(0, null, this);
		}
	}


	/**
	 * Fetches the feed in the background, then refreshes the list and closes the progress dialog
	 * on the UI thread.
	 */
	private class FeederTask extends AsyncTask<String, Void, Integer> {
		// Taken on the UI thread: once the list is left, getActivity() is null in the background.
		private Context mContext = getActivity().getApplicationContext();

		@Override
		protected Integer doInBackground(final String... urls) {
			ReferencesLoader referencesLoader = new ReferencesLoader();
			// The count returned by feedReferences feeds the header text in onPostExecute.
			int newItemCount = (int) referencesLoader.feedReferences(mContext, urls[0]);
			return newItemCount;
		}


		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			if (Comos.DEBUG)
				Log.d("Comos", "NewsListFragment.FeederTask.onPostExecute()");
			if (getActivity() != null) {
				final TextView textView = (TextView) getActivity().findViewById(R.id.text_news_header);
				if (textView != null)
					textView.setText(getActivity().getResources().getQuantityString(
							R.plurals.list_header_references_unread_plural, result, result.intValue()));
			}

			// The restart makes the rows just stored by the feed show up in the list.
			if (getActivity() != null)
				getLoaderManager().restartLoader(0, null, ReferencesListFragment.this);
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			// Clearing the field keeps onActivityCreated from showing the dialog again after a
			// later rotation.
			mProgressDialog = null;
		}
	}
	

}
