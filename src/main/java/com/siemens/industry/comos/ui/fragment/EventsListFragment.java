/*
 * Shows a list of events read from a local database, and refreshes that database from a feed URL
 * in the background. A refresh starts FeederTask, which fetches the feed through EventLoader on a
 * worker thread and then restarts loader 0. EventListLoader queries the events stored for the
 * app's language, ordered by dates, and onLoadFinished hands the rows to EventItemListAdapter. The
 * fragment is retained across activity re-creation, so mLoaded and mProgressDialog survive a
 * rotation: the first onActivityCreated starts a refresh, and later ones only show a still-running
 * refresh's dialog again. Tapping a row marks it read in the database and opens the detail screen;
 * mark-all-read or, once registered, two preference keys rerun the query.
 */
package com.siemens.industry.comos.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Event;
import com.siemens.industry.comos.data.EventDao;
import com.siemens.industry.comos.ui.EventDetailActivity;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.EventLoader;
import com.siemens.industry.comos.util.ImageLoader;

import de.greenrobot.dao.query.WhereCondition;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Every loader call uses id 0, so a restart always replaces the one event query rather than adding
 * a second.
 */
public class EventsListFragment extends ComosListFragment implements
											LoaderManager.LoaderCallbacks<List<Event>>,
											OnSharedPreferenceChangeListener
{
	// list adapter
	protected EventItemListAdapter mAdapter;
	// Selection state
	protected int mSelection = ListView.INVALID_POSITION;
	/**
	 * Non-null while a refresh started with a progress bar runs; onPostExecute dismisses and nulls
	 * it, and onActivityCreated treats non-null as a dialog that must be shown again.
	 */
	protected ProgressDialog mProgressDialog = null;
	/**
	 * False only until the first onActivityCreated; because the instance is retained, it keeps a
	 * rotation from starting another refresh.
	 */
	protected boolean mLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// Retaining the instance keeps mLoaded, mProgressDialog and a running FeederTask's outer
		// fragment across activity re-creation.
		setRetainInstance(true);

		if(Comos.DEBUG) Log.d("Comos", "EventListFragment.onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_events_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// A new adapter is built for every activity because it holds that activity's context;
		// initLoader below refills it.
		mAdapter = new EventItemListAdapter(getActivity());
		setListAdapter(mAdapter);

		// Do an async query to load the data
		if( ! mLoaded)
		{
			// mLoaded is false in this branch, so this is refresh(true): it checks the network
			// first and shows the blocking dialog.
			refresh(mLoaded == false);
		}
		// A refresh still running shows its dialog again, now on the new activity.
		else if (mProgressDialog != null)
		{
			mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.refreshdata), true, false);
		}

		// Prepare the loader.  Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);
		mLoaded = true;
	}

	@Override
	public void onDestroyView() {
		// The dialog belongs to the activity that goes; onActivityCreated shows it on the next one.
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
		super.onDestroyView();
	}

	// Called when a new Loader needs to be created
	@Override
	public Loader<List<Event>> onCreateLoader(int id, Bundle args)
	{
		if(Comos.DEBUG) Log.d("Comos", "EventListFragment.onCreateLoader()");
		// The language comes from a string resource, so the query picks the events stored for the
		// current locale; with a resource value of en the selection reads "<language column> =
		// 'en'".
		String language = getActivity().getString(R.string.language);

		// The base Uri is null; loadInBackground uses only the selection string, which it passes
		// on as a raw WHERE fragment.
		EventListLoader listLoader = new EventListLoader(getActivity(), null,
				EventDao.Properties.Language.columnName + " = '" + language + "'");

		return listLoader;
	}

	// Called when a previously created loader has finished its load.
	@Override
	public void onLoadFinished(Loader<List<Event>> loader, List<Event> items)
	{
		if(Comos.DEBUG) Log.d("Comos", "EventListFragment.onLoadFinished()");
		// setData clears and re-adds every event, so the list always mirrors the latest query
		// result.
		mAdapter.setData(items);

		//Set the top header accordingly
		int i = (int) EventLoader.getUnreadEventCount(getActivity());
		String headline = getActivity().getString(R.string.list_header_events);

		TextView headlinetext = (TextView)getView().findViewById(R.id.text_events_header);
		// The header view is looked up by id and may be absent, so it is set only when found.
		if (headlinetext != null)
		{
			headlinetext.setText(headline);
		}
	}

	// Called when a previously created loader is reset, making the data unavailable
	@Override
	public void onLoaderReset(Loader<List<Event>> loader)
	{
		if(Comos.DEBUG) Log.d("Comos", "EventListFragment.onLoaderReset()");
		// Clearing drops the adapter's references to rows the loader is releasing.
		mAdapter.clear();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(Comos.DEBUG) Log.d("Comos", "EventListFragment.isVisible() = "+this.isVisible());
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.refresh_menu_items, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.menu_mark_all_read) {
			markAllAsRead();
		} else if (item.getItemId() == R.id.menu_refresh) {
			// A manual refresh always checks the connection and shows the blocking dialog.
			refresh(true);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	// Called to actually start the refresh
	public void refresh(boolean showProgressBar)
	{
		if(Comos.DEBUG) Log.d("Comos", "EventListFragment.refresh()");

		// Check internet status
		if (showProgressBar)
		{
			// Without a network a toast is shown and no task starts, so mProgressDialog is left as
			// it was.
			if (!checkConnection())
				return;
		}

		String eventxmlurl = getActivity().getString(R.string.eventrssurl);

		if (showProgressBar)
		{
			// Not cancelable, so the user waits until FeederTask.onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(getActivity(),
												  null,  //title
												  getActivity().getString(R.string.refreshdata),  //msg
												  true,  // indeterminate
												  false  // cancelable
												  );
		}

		// A new task is created on each call, since an AsyncTask instance can execute only once.
		FeederTask task = new FeederTask();
		task.execute(eventxmlurl);
	}

	// Check connection status
	protected boolean checkConnection() {
		boolean result = EventLoader.networkAvailable(getActivity());
		if(!result) {
			// Show some info that we can't sync, as we don't have a connection
			Toast.makeText(getActivity(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
		}
		return result;
	}

	// list item click callback
	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);

		Event eventItem = mAdapter.getItem(pos);

		//Set read flag and update item
		if(!eventItem.getRead())
		{
			eventItem.setRead(true);
			// The flag is written at once so the next query sees the row as read; the same object
			// stays in the adapter, so the row is drawn dimmed when next bound.
			MainActivity.daoSession().getEventDao().update(eventItem);
			// Set the child view, so we can jump there after the update
			mSelection = l.getFirstVisiblePosition();
		}

		// Start the detail activity
		Intent itemintent = new Intent(getActivity(), EventDetailActivity.class);
		Bundle b = new Bundle();
		// The detail activity receives the event under the key item and a fixed title under
		// EXTRA_TITLE.
		b.putSerializable("item", eventItem);
		b.putString(Intent.EXTRA_TITLE, "Event");
		itemintent.putExtras(b);
		getActivity().startActivity(itemintent);
	}

	public void markAllAsRead()
	{
		// Nothing changes until the user taps yes; no closes the dialog without any action.
		AlertDialog markAllAsReadDialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.markAllAsReadTitle)
			.setMessage(R.string.markAllAsReadConfirmation)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int whichButton)
		        {
		        	doMarkAllAsRead();
		        }
		    })
		    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int whichButton)
		        {
		            // Do nothing.
		        }
		    }).create();
		markAllAsReadDialog.show();
	}

	public void doMarkAllAsRead()
	{
		EventLoader.markAllEventAsRead(getActivity());
		// restartLoader rather than initLoader, so the existing result is discarded and the query
		// reruns with the new read flags.
		getLoaderManager().restartLoader(0, null, this);
	}
	
	/**
	 * Register this event fragment as listener for preferences changes so that we can detect when
	 * the list of events need to be reloaded.
	 */
	protected void registerAsPreferencesListener()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// onSharedPreferenceChanged is invoked only after this registration.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		if (key.equals("pref_age_news") || key.equals("pref_hide_read_news"))
		{
			if(Comos.DEBUG) Log.d("Comos", "Preferences "+key+" changed!");
			// Skips the reload when the fragment is no longer attached to an activity.
			if (getActivity() != null)
			{
				getLoaderManager().restartLoader(0, null, this);
			}
		}
	}


	// Background task for handling feeder
	private class FeederTask extends AsyncTask<String, Void, Integer> {
		// Taken on the UI thread: once the list is left, getActivity() is null in the background.
		private Context mContext = getActivity().getApplicationContext();

		@Override
		protected Integer doInBackground(String... urls) {
			EventLoader eventLoader = new EventLoader();
			// Runs on a worker thread with the application context and uses only the first URL
			// passed to execute.
			int newItemCount = (int) eventLoader.feedEvent(mContext, urls[0]);
			return newItemCount;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if(Comos.DEBUG) Log.d("Comos", "EventListFragment.FeederTask.onPostExecute()");
			// If the fragment left its activity while the task ran, no restart happens here; the
			// next onActivityCreated's initLoader runs the query instead.
			if (getActivity() != null)
			{
				getLoaderManager().restartLoader(0, null, EventsListFragment.this);
			}

			// This may be the dialog shown again after a rotation; setting the field to null marks
			// the refresh as finished for onActivityCreated.
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}


	// The EventList loader
	public static class EventListLoader extends  AsyncTaskLoader<List<Event>>
	{
		protected Context mContext;
		protected Uri mBaseUri;
		protected String mSelection;

		public EventListLoader( Context context, Uri baseUri, String selection)
		{
			super(context);
			mContext = context;
			mBaseUri = baseUri;
			mSelection = selection;
		}

		@Override
		public List<Event> loadInBackground()
		{
			EventDao eventDao = MainActivity.daoSession().getEventDao();
			// The selection is inserted as raw SQL; rows sort by start date, and ties sort by end
			// date.
			List<Event> list = eventDao.queryBuilder().where(new WhereCondition.StringCondition(mSelection)).orderAsc(EventDao.Properties.StartDate, EventDao.Properties.EndDate).list();
			
			return list;
		}

		@Override protected void onStartLoading()
		{
			if(Comos.DEBUG) Log.d("Comos", "EventListLoader.onStartLoading()");
			// No result is cached, so each start of the loader, including a return to the screen,
			// runs the query again.
			forceLoad();
		}
	}

	// The list adapter
	public final class EventItemListAdapter extends ArrayAdapter<Event> {
		private final LayoutInflater mInflater;

		private final SimpleDateFormat mDateFormat;

		protected ImageLoader imageLoader;

		public EventItemListAdapter(Context context) {

			super(context,R.layout.item_event);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Dates are formatted with the short pattern from resources in the device's current
			// locale; the formatter is built once per adapter and used only from getView.
			mDateFormat = new SimpleDateFormat(context.getString(R.string.eventshortdateformat), context.getResources().getConfiguration().locale);
			// The image loader gets the application context, so it does not hold on to the
			// activity.
			imageLoader = new ImageLoader(EventsListFragment.this.getActivity().getApplicationContext(), null);
		}

		/**
		 * The iterator is taken before clear, so a null list fails before the current rows are
		 * removed.
		 */
		public void setData(List<Event> mydata) {
			Iterator<Event> iter = mydata.iterator();
			this.clear();
			while (iter.hasNext())
			{
				this.add(iter.next());
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			// Recycled rows already carry a ViewHolder tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.item_event_card, parent, false);
				// creates a ViewHolder and store references to the child views
				// we want to bind data to.
				ViewHolder holder = new ViewHolder();
				holder.eventTitle = (TextView)view.findViewById(R.id.textEventTitle);
				holder.eventDescription = (TextView)view.findViewById(R.id.textEventDescription);
				holder.eventDate = (TextView)view.findViewById(R.id.textEventDate);
				holder.eventLocation = (TextView)view.findViewById(R.id.textEventLocation);
				holder.thumbnail = (ImageView)view.findViewById(R.id.eventThumb);
				
				view.setTag(holder);
			} else {
				view = convertView;
			}

			Event item = getItem(position);

			ViewHolder holder = (ViewHolder) view.getTag();
			holder.eventTitle.setText(item.getTitle());

			holder.eventDescription.setText(item.getDescription());
			holder.eventDescription.setMaxLines(3);
			String startDate = mDateFormat.format(item.getStartDate());
			String endDate = mDateFormat.format(item.getEndDate());
			// Start and end are compared as formatted text, so two values that format the same
			// show one date; otherwise the row shows "start - end".
			if(startDate.equals(endDate)) {
				holder.eventDate.setText(startDate);
			} else {
				holder.eventDate.setText(startDate + " - " + endDate);
			}

			holder.eventLocation.setText(item.getLocation());

			//set read status
			boolean read = item.getRead();
			// Both branches set the enabled flags, because a recycled view may still carry the
			// other row's state.
			if(read)
			{
				holder.eventTitle.setEnabled(false);
				holder.eventDescription.setEnabled(false);
			}
			else
			{
				holder.eventTitle.setEnabled(true);
				holder.eventDescription.setEnabled(true);
				holder.thumbnail.setAlpha(255);
			}

			// Only URLs starting with http are loaded; null or other values get the placeholder,
			// which also replaces a recycled row's old image.
			if(item.getImageUrl() != null && item.getImageUrl().startsWith("http"))
			{
				imageLoader.DisplayImage(item.getImageUrl(), holder.thumbnail);
			} else {
				holder.thumbnail.setImageResource(R.drawable.placeholder_small);
			}


			return view;
		}
	}

	/**
	 * Static, so it holds no reference to the adapter or fragment; one instance is stored as the
	 * tag of each inflated row.
	 */
	static class ViewHolder {
		TextView  eventTitle;
		TextView  eventDescription;
		TextView  eventDate;
		TextView  eventLocation;
		ImageView thumbnail;
	}
}
