package com.siemens.industry.comos.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Partner;
import com.siemens.industry.comos.data.PartnerDao;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.ui.PartnerViewActivity;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.PartnerLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Displays a list of partners grouped by category
 * 
 */
public class PartnerListFragment extends ComosListFragment implements LoaderManager.LoaderCallbacks<List<Object>>, SharedPreferences.OnSharedPreferenceChangeListener {

	protected PartnerItemListAdapter mAdapter;
	
	/**
	 * Same role as in the news list: true after the first onActivityCreated of this retained
	 * instance.
	 */
	protected Boolean mLoaded = false;
	protected ProgressDialog mProgressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// we have a menu item to show in action bar.
		setHasOptionsMenu(true);
		setRetainInstance(true);
		
		if (Comos.DEBUG) Log.d("Comos", "PartnerListFragment.onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_partner_list, container, false);
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		// The instance is retained, so each new activity gets a new adapter with its own context.
		mAdapter = new PartnerItemListAdapter(getActivity());
		setListAdapter(mAdapter);
		
		// just run refresh the first time we created the fragment
		if (!mLoaded) {
			refresh(true);
		} else if (mProgressDialog != null) {
			// A refresh still running shows its dialog again, now on the new activity.
			mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.refreshdata), true, false);
		}

		// Prepare the loader. 
		getLoaderManager().initLoader(5, null, this);
		mLoaded = true;
	}
	
	@Override
	public void onDestroyView() {
		// The dialog belongs to the activity that goes; onActivityCreated shows it on the next one.
		if (mProgressDialog != null) mProgressDialog.dismiss();
		super.onDestroyView();
	}
	
	/**
	 * There is no connectivity check here. A failed load is reported by PartnerTask with a toast.
	 */
	public void refresh(boolean showProgressBar) {	
		if (showProgressBar) {
			mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.refreshdata), true, false);
		}
		// PartnerTask does not read this argument.
		new PartnerTask().execute("");
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.refresh_menu_items, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.menu_refresh) {
			refresh(true);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
    
    @Override
    public Loader<List<Object>> onCreateLoader(int id, Bundle args) {
    	
    	PartnerListFragment.PartnerListLoader partnerLoader = 
    			new PartnerListFragment.PartnerListLoader(getActivity());
    	
        return partnerLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<Object>> loader, List<Object> items) {       

        // Set the new data in the adapter.
        mAdapter.setData(items);
    }

    @Override
    public void onLoaderReset(Loader<List<Object>> loader) {
        
        // Clear the data in the adapter.
        mAdapter.clear();
    }	
    
    // ***********************************************
    // INNER CLASSES:
    // ***********************************************    
    
	/**
	 * The AsyncTask-Loader gets data from the database and returns them to the fragment
	 */
    public static class PartnerListLoader extends AsyncTaskLoader<List<Object>> {
		protected Context mContext;

		public PartnerListLoader(Context context) {
			super(context);
			mContext = context;
		}
		
        @Override public List<Object> loadInBackground() {
    		
			PartnerDao partnerDao = MainActivity.daoSession().getPartnerDao();
			
			// Uses its own language resource, separate from the one the news list uses.
			String language = mContext.getString(R.string.partnerLanguage);			
	    	List<Partner> list = partnerDao.queryBuilder().where(
	    			PartnerDao.Properties.Language.eq(language)).
	    			orderAsc(PartnerDao.Properties.Category, PartnerDao.Properties.Name).
	    			list();
	    			
	    	// Now sort into groups   	
	        Collections.sort(list, new Comparator<Partner>() {
	    		public int compare(Partner a, Partner b) {
	    			String categoryA = a.getCategory();
	    			String categoryB = b.getCategory();
	    	        return categoryA.compareTo(categoryB);
	    		}
	    	});
	    	
	    	
	    	ArrayList<Object> listWithHeaders = new ArrayList<Object>();
	    	
	    	// insert a category header before the first partner of each category
	    	String lastHeader = "";
	    	for (Partner partner : list) {
	    		if (!lastHeader.equals(partner.getCategory())) {
	    			listWithHeaders.add(partner.getCategory());
	    		}
	    		
	    		listWithHeaders.add(partner);
	    		lastHeader = partner.getCategory();	    		
	    	}    	  	
	    	
          	return listWithHeaders;
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override protected void onStartLoading() {		
    		if (Comos.DEBUG) Log.d("Comos", "PartnerListLoader.onStartLoading()");
            forceLoad();
        }
        
    }	// PartnerListLoader 	
    
    
    /**
     * The Adapter connects the partner data to the ItemView
     */
    public final class PartnerItemListAdapter extends ArrayAdapter<Object> {
    	
    	/**
    	 * View-type values returned by getItemViewType. getViewTypeCount is not overridden, so the
    	 * ListView treats all rows as one type. That is why getView checks the tag of a recycled
    	 * view.
    	 */
    	public static final int HEADER = 0;
    	public static final int PARTNER = 1;  	

        private final LayoutInflater mInflater;

        public PartnerItemListAdapter(Context context) {
            super(context, R.layout.item_partner);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        public void setData(List<Object> data) {
		    Iterator<Object> it = data.iterator();
		        
            clear();
		    while (it.hasNext()) {
			    add(it.next());
		    }		    	
        }
        
        
        @Override
        public boolean areAllItemsEnabled()
        {
            // Header rows cannot be clicked, so onListItemClick only sees Partner items and the
            // cast there holds.
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return (getItem(position) instanceof Partner);
        }
       
        @Override 
        public int getItemViewType(int position) {
        	if (getItem(position) instanceof Partner) {
        		return PARTNER;
        	} else {
        		return HEADER;
        	}
        }
    	
        @Override public View getView(int position, View convertView, ViewGroup parent) {
        	View view;
        	
        	if (getItemViewType(position) == PARTNER) {
	        	view = convertView;
	        	// A recycled view may belong to the other row type. Its tag decides whether it can
	        	// be reused.
	        	if (view != null && ! (view.getTag() instanceof ViewHolderPartner)) {
	        		view = null; 
	       	    } 
	        	ViewHolderPartner holder;
	        	if (view == null) {
					view = mInflater.inflate(R.layout.item_partner, parent, false);
					holder = new ViewHolderPartner();
			    	holder.partnerCountry = (TextView) view.findViewById(R.id.textPartnerCountry);
			    	holder.partnerName = (TextView) view.findViewById(R.id.textPartnerName);		
					view.setTag(holder);
	        	} else {
	        		holder = (ViewHolderPartner) view.getTag();            	
	        	}
	
	        	Partner partner = (Partner) getItem(position);
	        	if (holder != null) {
	            	holder.partnerCountry.setText(partner.getCountry());
	            	holder.partnerName.setText(partner.getName());
	        	}
        	} else {
	        	view = convertView;
	        	// Same check for header rows: a recycled partner row is not reused as a header.
	        	if (view != null && ! (view.getTag() instanceof ViewHolderHeader)) {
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
	        	
	        	String category = (String) getItem(position);
	        	if (holder != null) {
		        	holder.header.setText(category);
	        	}
        	}
        	
    		return view;
         }

    }	// PartnerItemListAdapter
    
 	/**
	 * The PartnerViewHolder prevents unnecessary lookups and resources allocation
	 * We keep the views of a partner item in this holder
	 */
    static class ViewHolderPartner {
	    TextView partnerCountry;
	    TextView partnerName;
    }	// ViewHolderPartner
    
 	/**
	 * The HeaderViewHolder prevents unnecessary lookups and resources allocation
	 * We keep the view of a category header in this holder
	 */
    static class ViewHolderHeader {
        TextView header;
    }	// ViewHolderHeader    
    
	/**
	 * This class calls the PartnerLoader to load the partners
	 * and reloads the list afterwards
	 *
	 */
	private class PartnerTask extends AsyncTask<String, Void, Boolean> {
		// Taken on the UI thread: once the list is left, getActivity() is null in the background.
		private Context mContext = getActivity().getApplicationContext();

		@Override
		protected Boolean doInBackground(String... params) {
			PartnerLoader partnerLoader = new PartnerLoader();
			// true when loading succeeded.
			return partnerLoader.loadPartners(mContext);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getActivity() != null) { 
				// Reloads even on failure, so rows already in the database still show. The id must
				// stay 5 to match initLoader.
				getLoaderManager().restartLoader(5, null, PartnerListFragment.this);
			}
			
			if (mProgressDialog != null) mProgressDialog.dismiss();
			mProgressDialog = null;
			
			// The toast needs an attached activity. A failure while detached is not shown.
			if (!result && getActivity() != null) {
				Toast.makeText(getActivity(), R.string.toast_get_partner_error, Toast.LENGTH_LONG).show();
			}
		}		
	}	// PartnerTask
	
	
	// handle click on list item
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
			
		// Safe cast because isEnabled allows clicks only on Partner rows.
		Partner item = (Partner) mAdapter.getItem(position);		
		Intent itemintent = new Intent(getActivity(), PartnerViewActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("item", item);
		b.putString(Intent.EXTRA_TITLE, item.getName());
		itemintent.putExtras(b);
		
		getActivity().startActivity(itemintent);
	}	
}
