/*
 * Shows a table of search keys for one topic and lets the user drill into sub keys or pick a key.
 * onActivityCreated reads "topickey" and "topic" from the fragment arguments, hooks the table's
 * clicks to this fragment and starts SearchKeyTask. The task loads keys from a URL made of the
 * subkeyurl string resource followed by the topic key, then fills the table. The instance is
 * retained, so mSearchKeys survives activity recreation and the task hands it back instead of
 * loading again. Detail clicks open a new SearchTopicsActivity for the chosen key, and plain
 * clicks pass the key to the host activity.
 */
package com.siemens.industry.comos.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.SearchKey;
import com.siemens.industry.comos.ui.SearchTopicsActivity;
import com.siemens.industry.comos.ui.SherlockBaseActivity;
import com.siemens.industry.comos.ui.widget.BasicItem;
import com.siemens.industry.comos.ui.widget.TableView;
import com.siemens.industry.comos.util.ReferenceHelper;
import com.siemens.industry.comos.util.SearchKeyHandler;
import com.siemens.industry.comos.util.SearchParametersManager;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchTopicsFragment extends SherlockFragment implements TableView.ClickListener {
	
	protected LayoutInflater mInflater;
	protected TableView mTableView;
	protected SearchKeyTask mSearchKeyTask;
	/**
	 * Null until the first load returns a list; its order is the row order of the table, which
	 * both click handlers rely on when they index into it.
	 */
	protected ArrayList<SearchKey> mSearchKeys;
	protected String mTopic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps mSearchKeys across configuration changes; onActivityCreated still runs again and
        // rebuilds the table from the cached list.
        setRetainInstance(true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		return mInflater.inflate(R.layout.fragment_searchtopics, container, false);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Intent intent = SherlockBaseActivity.fragmentArgumentsToIntent(getArguments());
		String topickey = (String)intent.getExtras().get("topickey");
		mTopic = (String)intent.getExtras().get("topic");

        mTableView = (TableView)getView().findViewById(R.id.tableView);
		mTableView.setClickListener(this);
		
		((TextView)getView().findViewById(R.id.filterTitle)).setText(intent.getStringExtra(Intent.EXTRA_TITLE));
		
		mSearchKeyTask = new SearchKeyTask();
		// Parameter order matters: urls[0] is the topic key appended to the URL, and urls[1] is
		// the topic passed to the handler.
		mSearchKeyTask.execute(new String[]{topickey, mTopic});
	}
	
	private class SearchKeyTask extends AsyncTask<String, Void, ArrayList<SearchKey>> {

		@Override
		protected ArrayList<SearchKey> doInBackground(String... urls)
		{
			ArrayList<SearchKey> list;
			// Only the first run goes to the network; later runs in a recreated activity reuse the
			// loaded list.
			if(mSearchKeys == null){
				String url = getActivity().getString(R.string.subkeyurl) + urls[0];
				String topic = urls[1];
				SearchKeyHandler searchKeyHandler = new SearchKeyHandler();
				list = searchKeyHandler.loadSearchKeys(url, topic);
			
			} else 
				list = mSearchKeys;
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<SearchKey> searchKeys) {
			// A null result leaves the table empty and mSearchKeys null, so the next recreation
			// tries the load again.
			if(searchKeys != null){
				mSearchKeys = searchKeys;
				fillProductTable(searchKeys);
			}
		}
		
		protected void fillProductTable(ArrayList<SearchKey> searchKeys){
			Iterator<SearchKey> itSearchKey = searchKeys.iterator();
			while(itSearchKey.hasNext()){
				SearchKey searchKey = itSearchKey.next();
				BasicItem item = new BasicItem(searchKey.shortLabel);
				item.setItemCount(""+searchKey.zaehler);
				// Rows take their detail click from the key's subkey value; those clicks reach
				// onDetailClick.
				item.setDetailClickable(searchKey.subkey);
				mTableView.addBasicItem(item);
			}
			// Called once, after every key has been added.
			mTableView.commit();
		}
	}

	@Override
	public void onDetailClick(int index) {
		// Without a connection, a detail click does nothing.
		if(ReferenceHelper.checkConnection(getActivity())){
			SearchKey searchKey = mSearchKeys.get(index);
            String key = searchKey.key;
            
            //Open activity:
			Intent itemintent = new Intent(getActivity(), SearchTopicsActivity.class);
			Bundle b = new Bundle();
			b.putString(Intent.EXTRA_TITLE, searchKey.shortLabel);
			b.putString("topickey", key);
			// The topic is passed on unchanged and only the key changes, so each nested level
			// stays within the same topic.
			b.putString("topic", mTopic);
			itemintent.putExtras(b);
			((SherlockBaseActivity)getActivity()).openActivityOrFragment(itemintent);
		}
	}

	@Override
	public void onClick(int index) {
		SearchKey searchKey = mSearchKeys.get(index);
		
		// If the host activity does not implement SearchParametersManager, the click is ignored.
		if(getActivity() instanceof SearchParametersManager)
			((SearchParametersManager)getActivity()).setSearchKey(mTopic, searchKey);
	}
}
