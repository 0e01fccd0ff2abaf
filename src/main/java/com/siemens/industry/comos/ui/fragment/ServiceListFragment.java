/*
 * Lists service contacts grouped under category headings, refreshing them from a remote source on
 * demand. A refresh runs ServiceTask, which calls ServiceLoader.loadServices in the background and
 * then restarts loader 5. That ServiceListLoader reads services for the current language from
 * ServiceDao and mixes category header strings in among Service objects. The adapter draws strings
 * as headers and Service objects as clickable rows, and a row click opens ServiceViewActivity with
 * the Service. The instance is retained, so mLoaded and mProgressDialog carry across activity
 * recreation.
 */
package com.siemens.industry.comos.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Service;
import com.siemens.industry.comos.data.ServiceDao;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.ui.ServiceViewActivity;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.ServiceLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ServiceListFragment extends ComosListFragment implements LoaderManager.LoaderCallbacks<List<Object>>, SharedPreferences.OnSharedPreferenceChangeListener {

	protected ProgressDialog mProgressDialog = null;
	/**
	 * Becomes true after the first onActivityCreated, so a recreated activity does not trigger
	 * another refresh.
	 */
	protected Boolean mLoaded = false;
	protected ServiceItemListAdapter mAdapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
        
        if(Comos.DEBUG)
			Log.d("Comos", "ServiceListFragment.onCreate");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_services_list, container, false);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears any orientation lock on the host activity and lets the system pick.
        getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // The instance is retained, so each new activity gets a new adapter with its own context.
		mAdapter = new ServiceItemListAdapter(getActivity());
		setListAdapter(mAdapter);
		if(!mLoaded)
			refresh(true);
		// A refresh still running shows its dialog again, now on the new activity.
		else if(mProgressDialog != null)
			mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.refreshdata), true, false);
		// Id 5 must match the restartLoader call in ServiceTask; on recreation the existing loader
		// is reused rather than created again.
		getLoaderManager().initLoader(5, null, this);
		mLoaded = true;
    }

	@Override
	public void onDestroyView() {
		// The dialog belongs to the activity that goes; onActivityCreated shows it on the next one.
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
		super.onDestroyView();
	}

	public void refresh(boolean showProgressBar){
		if(showProgressBar)
			mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.refreshdata), true, false);
		ServiceTask serviceTask = new ServiceTask();
		// doInBackground ignores this argument.
		serviceTask.execute(new String[]{""});
	}

	/**
	 * Preference changes are ignored; the list only changes through refresh.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	@Override
	public Loader<List<Object>> onCreateLoader(int id, Bundle args) {
		ServiceListLoader serviceLoader = new ServiceListLoader(getActivity());
		return serviceLoader;
	}

	@Override
	public void onLoadFinished(Loader<List<Object>> loader, List<Object> items) {
		// Replaces the adapter's whole content with the loader's header-and-service list.
		mAdapter.setData(items);
	}

	@Override
	public void onLoaderReset(Loader<List<Object>> loader) {
		mAdapter.clear();		
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	inflater.inflate(R.menu.refresh_menu_items, menu);
    }	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// A refresh selection is consumed here, and any other item goes to the superclass.
		boolean returnValue = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refresh(true);
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		
		}
		return returnValue;
	}


	private class ServiceTask extends AsyncTask<String, Void, Integer> {
		// Taken on the UI thread: once the list is left, getActivity() is null in the background.
		private Context mContext = getActivity().getApplicationContext();
		
		@Override
		protected Integer doInBackground(String... params){
			ServiceLoader serviceLoader = new ServiceLoader();
			serviceLoader.loadServices(mContext);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Skipped while the fragment has no activity; the loader then reads the stored
			// services the next time it starts.
			if(getActivity() != null)
				getLoaderManager().restartLoader(5, null, ServiceListFragment.this);
			if(mProgressDialog != null)
				mProgressDialog.dismiss();
			// Null signals "no refresh running", which onActivityCreated checks before showing the
			// dialog again.
			mProgressDialog = null;
		}
	}
	
	/**
	 * Holders are stored in the row view's tag so recycled views skip findViewById.
	 */
	static class ViewHolderService {
		TextView serviceCountry;
		TextView serviceName;
	}
	static class ViewHolderHeader {
		TextView header;
	}
	
	@Override
	public void onListItemClick (ListView l, View v, int position, long id){
		super.onListItemClick(l, v, position, id);
		
		// Only Service positions are enabled, so header rows never reach this cast.
		Service item = (Service)mAdapter.getItem(position);
		
		Intent itemintent = new Intent(getActivity(), ServiceViewActivity.class);
		Bundle b = new Bundle();
		// ServiceViewFragment reads this Service back under the key "item".
		b.putSerializable("item", item);
		itemintent.putExtras(b);
		getActivity().startActivity(itemintent);				
	}
	
	public final class ServiceItemListAdapter extends ArrayAdapter<Object> {

		/**
		 * getViewTypeCount keeps its default of one, so a recycled view of either layout can
		 * arrive; getView checks the tag type and inflates afresh when it does not match.
		 */
		public static final int HEADER = 0;
		public static final int SERVICE = 1;
        
        private final LayoutInflater mInflater;

        public ServiceItemListAdapter(Context context) {
            super(context, R.layout.item_service);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Data must not be null. Clearing and adding one by one empties the adapter before the new
         * items go in.
         */
        public void setData(List<Object> data) {
        	Iterator<Object> it = data.iterator();
        	clear();
        	while(it.hasNext())
        		add(it.next());
        }
        
        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Header strings are disabled, so they cannot be clicked or selected.
            return (getItem(position) instanceof Service) ? true : false;
        }

        @Override
        public int getItemViewType(int position) {
        	return (getItem(position) instanceof Service) ? SERVICE : HEADER;
        }

        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(getItemViewType(position) == SERVICE){
				View view = convertView;
				if (view != null && !(view.getTag() instanceof ViewHolderService)) {
					view = null;
				}

				ViewHolderService holder;
				if (view == null) {
					view = mInflater.inflate(R.layout.item_service, parent, false);
					holder = new ViewHolderService();
					holder.serviceCountry = (TextView) view.findViewById(R.id.textServiceCountry);
					holder.serviceName = (TextView) view.findViewById(R.id.textServiceName);
					view.setTag(holder);
				} else {
					holder = (ViewHolderService) view.getTag();
				}
				Service service = (Service) getItem(position);
				
				if(holder != null) {
					holder.serviceCountry.setText(service.getCountry());
					// The second line shows the contact rather than a name field.
					holder.serviceName.setText(service.getContact());
				}
				return view;
		
				
			} else {

				View view = convertView;
				if (view != null && !(view.getTag() instanceof ViewHolderHeader)) {
					view = null;
				}

				ViewHolderHeader holder;
				if (view == null) {
					view = mInflater.inflate(R.layout.item_list_group_header, parent, false);
					holder = new ViewHolderHeader();
					holder.header = (TextView) view.findViewById(R.id.text_group_header);
					view.setTag(holder);
				} else {
					holder = (ViewHolderHeader) view.getTag();
				}
				// Every non-Service item is a category string added by ServiceListLoader.
				String category = (String) getItem(position);
				
				if(holder != null){
					holder.header.setText(category);
				}
				return view;
			}
		}
    }
	
	/**
	 * Static, so the loader holds only a Context and no reference to the fragment.
	 */
	public static class ServiceListLoader extends AsyncTaskLoader<List<Object>> {
		 
		protected Context mContext;
		
		public ServiceListLoader(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public List<Object> loadInBackground() {
			ServiceDao serviceDao = MainActivity.daoSession().getServiceDao();
			String language = mContext.getString(R.string.serviceLanguage);
			// The database already orders by category and then by country.
			List<Service> list = serviceDao.queryBuilder().where(ServiceDao.Properties.Language.eq(language)).orderAsc(ServiceDao.Properties.Category, ServiceDao.Properties.Country).list();
			// Collections.sort is stable, so this category-only sort keeps the country order
			// inside each category; categories must be non-null for compareTo.
			Collections.sort(list, new Comparator<Service>(){
				@Override
				public int compare(Service a, Service b) {
					String categoryA = a.getCategory();
					String categoryB = b.getCategory();
					return categoryA.compareTo(categoryB);
				}});
			ArrayList<Object> listWithHeaders = new ArrayList<Object>();
			// Example: categories A, A, B give [A, s1, s2, B, s3]. A first service whose category
			// is "" gets no header, because it matches this start value.
			String lastHeader = "";
			
			// Insert a category header before the first service of each category
			for(Service service : list){
				if(!lastHeader.equals(service.getCategory()))
					listWithHeaders.add(service.getCategory());
				listWithHeaders.add(service);		
				lastHeader = service.getCategory();
			}
			
			return listWithHeaders;
		}
		
		@Override
	    protected void onStartLoading() {

			if(Comos.DEBUG)
				Log.d("Comos", "ServiceListLoader.onStartLoading()");
	    
			// Every start reloads from the database; no earlier result is kept and returned.
			forceLoad();
	    }
	}	
}
