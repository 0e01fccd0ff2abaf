/*
 * Shows the stored news for the app's language as a list of cards, newest first, and refreshes
 * that store from a feed. refresh starts a FeederTask, which fetches the feed URL in the
 * background through NewsLoader. When the task finishes, it restarts loader 0 and dismisses the
 * shared progress dialog. Loader 0 is a NewsListLoader whose SQL selection onCreateLoader builds
 * from the language resource and the hide-read preference; onLoadFinished hands its rows to
 * NewsItemListAdapter. Opening an item, marking all as read, or changing either of two preferences
 * writes to the store or restarts loader 0 so the list is queried again.
 */
package com.siemens.industry.comos.ui.fragment;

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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.News;
import com.siemens.industry.comos.data.NewsDao;
import com.siemens.industry.comos.ui.ArticleDetailActivity;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.ui.SherlockBaseActivity;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.ImageLoader;
import com.siemens.industry.comos.util.NewsLoader;

import de.greenrobot.dao.query.WhereCondition;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Displays a list of news items
 * 
 */
public class NewsListFragment extends ComosListFragment implements LoaderManager.LoaderCallbacks<List<News>>, SharedPreferences.OnSharedPreferenceChangeListener {

	
	/**
	 * Rebuilt in onActivityCreated for each new activity, because the retained fragment outlives
	 * the activity whose context the old adapter held.
	 */
	protected NewsItemListAdapter mAdapter;
	
	/**
	 * Set to the first visible list position whenever an unread item is opened; until then it
	 * holds INVALID_POSITION.
	 */
	protected int mSelection = GridView.INVALID_POSITION;
	/**
	 * Non-null only while a refresh started with a progress bar is running;
	 * FeederTask.onPostExecute sets it back to null.
	 */
	protected ProgressDialog mProgressDialog = null;
	
	/**
	 * Stays true across activity recreation because the instance is retained, so the automatic
	 * refresh runs once per fragment.
	 */
	protected boolean mLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// we have a menu item to show in action bar.
		setHasOptionsMenu(true);
		// Keeps this instance and its fields, including a running FeederTask's outer reference,
		// alive across configuration changes.
		setRetainInstance(true);
		// Done in onCreate, which runs once for a retained fragment, so the listener is registered
		// only once.
		registerAsPreferencesListener();
		
		if (Comos.DEBUG) Log.d("Comos", "NewsListFragment.onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news_list, container, false);
	}

	@Override 
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		mAdapter = new NewsItemListAdapter(getActivity());
		setListAdapter(mAdapter);
		
		// just run refresh the first time we created the fragment
		if (!mLoaded) {
			// This may return early when there is no connection; mLoaded is still set to true
			// below, so there is no automatic retry on recreation.
			refresh(true);
		} else if (mProgressDialog != null) {
			// A refresh still running shows its dialog again, now on the new activity.
			mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.refreshdata), true, false);
		}
		
		// Prepare the loader. 
		getLoaderManager().initLoader(0, null, this);
		
		// Set after initLoader so later activity recreations skip the automatic refresh.
		mLoaded = true;
	}

	@Override
	public void onDestroyView() {
		// The dialog belongs to the activity that goes; onActivityCreated shows it on the next one.
		if (mProgressDialog != null) mProgressDialog.dismiss();
		super.onDestroyView();
	}

    @Override
    public Loader<List<News>> onCreateLoader(int id, Bundle args) {
		if (Comos.DEBUG) Log.d("Comos", "NewsListFragment.onCreateLoader()");
    	
    	// The language code comes from a resource, so it follows the device locale and selects
    	// which stored rows are listed.
    	String language = getActivity().getString(R.string.language); 
    	
    	String readSelection = "";
    	
		// The preference is read each time the loader is created; onSharedPreferenceChanged
		// restarts the loader so a new value takes effect.
		Boolean hideReadItems = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_hide_read_news", false);
		if (hideReadItems) {
			// With the preference on and a language value of de, the selection becomes
			// language-column = 'de' AND read-column= 0; with it off, only the language clause
			// remains.
			readSelection = new StringBuilder(" AND ").append(NewsDao.Properties.Read.columnName).append("= 0").toString(); 
		}
		
    	// The base URI is null; the selection string is used as a raw WHERE clause in
    	// loadInBackground.
    	NewsListLoader listLoader = new NewsListLoader(getActivity(), null, NewsDao.Properties.Language.columnName + " = '" + language + "'" + readSelection);
    	
        return listLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<News>> loader, List<News> items) {       
		if (Comos.DEBUG) Log.d("Comos", "NewsListFragment.onLoadFinished()");
		
        // Set the new data in the adapter.
        mAdapter.setData(items);
        
		// The header count comes from a separate NewsLoader call, not from the size of items.
		int unread = (int) NewsLoader.getUnreadNewsCount(getActivity());
		TextView headlinetext = (TextView) getActivity().findViewById(R.id.text_news_header);
		if (headlinetext != null) {
			// unread selects the plural form and is also the format argument, so 1 gives the
			// singular text and 3 gives the plural text showing 3.
			headlinetext.setText(getActivity().getResources().getQuantityString(R.plurals.list_header_news_unread_plural, unread, unread));
		}    	
    }

    @Override
    public void onLoaderReset(Loader<List<News>> loader) {
		if (Comos.DEBUG) Log.d("Comos", "NewsListFragment.onLoaderReset()");
        
        // Clear the data in the adapter.
        mAdapter.clear();
    }
    

    
    // ***********************************************
    // HELPER FUNCTIONS:
    // ***********************************************    
    
	/**
	 * Create options menu with the refresh and mark-all-read actions
	 */
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (Comos.DEBUG) Log.d("Comos", "NewsListFragment.isVisible() = " + String.valueOf(isVisible()));
		
		super.onCreateOptionsMenu(menu, inflater);
	    // The inflated menu supplies the refresh and mark-all-read ids handled in
	    // onOptionsItemSelected.
	    inflater.inflate(R.menu.refresh_menu_items, menu);
   }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Returning true consumes the event for the two handled ids; any other id goes to the
    	// superclass.
    	boolean result = true;
    	if (item.getItemId() == R.id.menu_mark_all_read) {
    		markAllAsRead();
    	} else
    	if (item.getItemId() == R.id.menu_refresh) {
    		refresh(true);
    	} else {
    		result = super.onOptionsItemSelected(item);
    	}
    	return result;
    }    
    
	public void refresh(boolean showProgressBar) {
		if (Comos.DEBUG) Log.d("Comos", "NewsListFragment.refresh()");
		// Connectivity is checked only when a progress bar is requested; refresh(false) starts the
		// task without the check or a toast.
		if (showProgressBar && !checkConnection()) {
			return;
		}
			
		String newsxmlurl = getActivity().getString(R.string.newsrssurl);
		
		if (showProgressBar) {
			// Indeterminate and not cancelable, so the dialog stays until onPostExecute or
			// onDestroyView dismisses it.
			mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.refreshdata), true, false);
		}
		// A new task is built on each call, since an AsyncTask instance can execute only once.
		new FeederTask().execute(newsxmlurl);
	}
	
	protected boolean checkConnection() {
		boolean hasConnection = NewsLoader.networkAvailable(getActivity());
		if (!hasConnection) {
			Toast.makeText(getActivity(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
		}
		return hasConnection;
	}
	
	// handle click on list item
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		News newsItem = mAdapter.getItem(position);
		
		// Only unread items are written back. The adapter holds this same object, so the card
		// looks read the next time getView draws it.
		if (!newsItem.getRead()) {
			newsItem.setRead(true);
			MainActivity.daoSession().getNewsDao().update(newsItem);
			
			mSelection = l.getFirstVisiblePosition();
		}
		
		Intent itemintent = new Intent(getActivity(), ArticleDetailActivity.class);
		Bundle b = new Bundle();
		// The whole News object travels serialized under the key "item", with its title as the
		// activity title.
		b.putSerializable("item", newsItem);
		b.putString(Intent.EXTRA_TITLE, newsItem.getTitle());
		itemintent.putExtras(b);
		
		((SherlockBaseActivity) getActivity()).openActivityOrFragment(itemintent);
	}
	
	public void markAllAsRead() {
   	 	// Only the positive button marks anything; the negative button just closes the dialog.
   	 	AlertDialog markAllAsReadDialog = new AlertDialog.Builder(getActivity())
   	 		.setTitle(R.string.markAllAsReadTitle)
   	 		.setMessage(R.string.markAllAsReadConfirmation)
	        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	doMarkAllAsRead();
	            }
	        })
	        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        })
	        .create();
   	 	
   	 	markAllAsReadDialog.show();
	}
	
	public void doMarkAllAsRead() {
		NewsLoader.markAllNewsAsRead(getActivity());
		// restartLoader is used instead of initLoader, because initLoader would hand back the
		// existing loader's results instead of querying again.
		getLoaderManager().restartLoader(0, null, this);		
	}
    
	protected void registerAsPreferencesListener() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Only these two keys trigger a reload; any other preference change is ignored.
		if (key.equals("pref_age_news") || key.equals("pref_hide_read_news")) {
			if (Comos.DEBUG) Log.d("Comos", "Preferences " + key + " changed!");
			// The listener lives as long as the fragment, so a change can arrive while no activity
			// is attached, when the loader manager must not be touched.
			if (getActivity() != null) { 
				getLoaderManager().restartLoader(0, null, this);	
			}
		}
	}    

	
    // ***********************************************
    // INNER CLASSES:
    // ***********************************************    
	
	
	/**
	 * This class calls the NewsLoader for a new request
	 * with refresh option
	 *
	 */
	private class FeederTask extends AsyncTask<String, Void, Integer> {
		// Taken on the UI thread: once the list is left, getActivity() is null in the background.
		private Context mContext = getActivity().getApplicationContext();

		@Override
		protected Integer doInBackground(String... urls) {
			NewsLoader newsLoader = new NewsLoader();
			// feedNews returns a long that is cast to int; the header code in onPostExecute shows
			// it as a count.
			int newItemCount = (int) newsLoader.feedNews(mContext, urls[0]);

			return newItemCount;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (Comos.DEBUG) Log.d("Comos", "NewsListFragment.FeederTask.onPostExecute()");
			
			// The fragment may have lost its activity while the task ran in the background.
			if (getActivity() != null) {
				// The header briefly shows the feed's item count; the reload restarted below then
				// sets it to the unread count in onLoadFinished.
				TextView textView = (TextView) getActivity().findViewById(R.id.text_news_header);
				if (textView != null) {
					int count = result;
					textView.setText(getActivity().getResources().getQuantityString(R.plurals.list_header_news_unread_plural, count, count));
				}
			}
			if (getActivity() != null) { 
				getLoaderManager().restartLoader(0, null, NewsListFragment.this);
			}
			
			// Cleared even with no activity attached, so that a later onActivityCreated does not
			// show the dialog again.
			if (mProgressDialog != null) mProgressDialog.dismiss();
			mProgressDialog = null; 
		}		
	}
	
	
	/**
	 * The AsyncTask-Loader gets data from the database and returns them to the fragment
	 */
    public static class NewsListLoader extends AsyncTaskLoader<List<News>> {
		protected Context mContext;
		protected Uri mBaseUri;
		protected String mSelection;

		public NewsListLoader(Context context, Uri baseUri, String selection) {
			super(context);
			mContext = context;
			mBaseUri = baseUri;
			mSelection = selection;
		}
		
        /**
         * Runs on the loader's background thread; rows are filtered by the raw selection string
         * and sorted by publication date, newest first.
         */
        @Override public List<News> loadInBackground() {
			NewsDao newsDao = MainActivity.daoSession().getNewsDao();
			
	    	List<News> list = newsDao.queryBuilder().where(new WhereCondition.StringCondition(mSelection)).orderDesc(NewsDao.Properties.PubDate).list();

	    	return list;
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override protected void onStartLoading() {		
    		if (Comos.DEBUG) Log.d("Comos", "NewsListLoader.onStartLoading()");
    		
            // No result is cached, so each start, including a return to the fragment, queries the
            // database again.
            forceLoad();
        }
        
    }	// NewsListLoader
    
    
    /**
     * The Adapter connects the news data to the ListView
     * Using a viewholder improves speed and performance
     */
    public final class NewsItemListAdapter extends ArrayAdapter<News> {
    	
        private final LayoutInflater mInflater;
	    private final SimpleDateFormat mDateFormat;
	    protected ImageLoader imageLoader;	

        public NewsItemListAdapter(Context context) {
            super(context, R.layout.item_news);
    		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The pattern comes from a resource and the locale from the configuration when the
            // adapter is built, so both follow the current activity.
            mDateFormat = new SimpleDateFormat(context.getString(R.string.newsdateformat), context.getResources().getConfiguration().locale);
		    // The application context lets the image loader outlive the activity that created this
		    // adapter.
		    imageLoader=new ImageLoader(NewsListFragment.this.getActivity().getApplicationContext(), null);
        }
        
        /**
         * data must not be null; the adapter is emptied and then refilled in the loader's order.
         */
        public void setData(List<News> data) {
	        Iterator<News> it = data.iterator();
	        
        	clear();
    		while (it.hasNext()) {
    			add(it.next());
    		}				
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
        	View view;
        	
        	// The list has one view type, so any recycled convertView already carries the
        	// ViewHolder set here.
        	if (convertView == null) {
				view = mInflater.inflate(R.layout.item_news_card, parent, false);
	        	ViewHolder newHolder = new ViewHolder();
	        	newHolder.newsTitle = (TextView) view.findViewById(R.id.textNewsTitle);
	        	newHolder.newsDescription = (TextView) view.findViewById(R.id.textNewsDescription);
	        	newHolder.newsDate = (TextView) view.findViewById(R.id.textNewsDate);
	        	newHolder.thumbnail = (ImageView) view.findViewById(R.id.newsThumb);
	        	view.setTag(newHolder);
        	} else {
        		view = convertView;            	
        	}

        	News item = getItem(position);
        	ViewHolder holder = (ViewHolder) view.getTag();
        	holder.newsTitle.setText(item.getTitle());
        	holder.newsDescription.setText(item.getDescription());
        	holder.newsDescription.setMaxLines(3);
        	// The publication date must be non-null for format to succeed.
        	holder.newsDate.setText(mDateFormat.format(item.getPubDate()));
        	
			Boolean read = item.getRead();
			// Read items show disabled text views; the unread branch re-enables them because a
			// recycled view may still carry the disabled state from a read item.
			if (read) {
				holder.newsTitle.setEnabled(false);
				holder.newsDescription.setEnabled(false);
				holder.newsDate.setEnabled(false);
			} else {
				holder.newsTitle.setEnabled(true);
				holder.newsDescription.setEnabled(true);
				holder.newsDate.setEnabled(true);
				holder.thumbnail.setAlpha(255);
			}        	
			
			// Only URLs starting with http are fetched; null or other values get the placeholder,
			// which also replaces an image left in a recycled view.
			if (item.getImageUrl() != null && item.getImageUrl().startsWith("http")) {
				imageLoader.DisplayImage(item.getImageUrl(), holder.thumbnail);
			} else {
				holder.thumbnail.setImageResource(R.drawable.placeholder_small);
			}
				
    		return view;
         }
    }	// NewsItemListAdapter

	
	/**
	 * The viewholder prevents unnecessary lookups and resources allocation
	 * We keep the views of a list item in this holder
	 */
    static class ViewHolder {
        /**
         * The holder's fields are filled once, when the row is inflated, and reused while the view
         * is recycled.
         */
        TextView newsTitle;
        TextView newsDescription;
        TextView newsDate;
        ImageView thumbnail;
        ImageView newsArrow;
    }	// ViewHolder	

}
