/*
 * Edits a search text and one search key per topic, lists the topics in a TableView, and returns
 * the text and keys to the calling screen as an activity result. Every chosen key is also copied
 * into SearchKeyHandler's static fields. The text and keys passed in through the fragment
 * arguments are applied only on the first onActivityCreated; mExistingInstance and the retained
 * instance keep later recreations from overwriting the user's choices. Only the industry topic is
 * set up, so the table has a single row.
 */
package com.siemens.industry.comos.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class SearchParametersFragment extends SherlockFragment implements TableView.ClickListener, View.OnClickListener {
	protected TableView mTableView;
	protected LayoutInflater mInflater;
	protected TextView mSearchTextView;
	protected SearchKey mServiceSearchKey, mIndustrySearchKey, mProductSearchKey, mRegionSearchKey;


	/**
	 * Indexed by TableView row: onClick maps a row index to a key and a title, so both arrays must
	 * follow the row order of populateTopicTable.
	 */
	public static String[] topicKeys = { "brc_0" };

	public static int[] topicTitles = { R.string.topic_industry };
	
	protected String mSearchText;
	/**
	 * Set at the end of the first onActivityCreated.
	 */
	protected Boolean mExistingInstance = false;

	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		setRetainInstance(true);

	}	


	/**
	 * Clears the text field, the instance keys and their static copies, then rebuilds the table so
	 * the subtitle disappears.
	 */
	public void resetFilters() {
		((TextView) getView().findViewById(R.id.searchText)).setText("");
		mProductSearchKey = null;
		mIndustrySearchKey = null;
		mServiceSearchKey = null;
		mRegionSearchKey = null;
		SearchKeyHandler.productSearchKey = null;
		SearchKeyHandler.industrySearchKey = null;
		SearchKeyHandler.serviceSearchKey = null;
		SearchKeyHandler.regionSearchKey = null;
		mSearchText=null;
		populateTopicTable();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mInflater = inflater;

		final View mainView = mInflater.inflate(R.layout.fragment_searchparameters, container, false);

		return mainView;
	}


	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Intent intent = SherlockBaseActivity.fragmentArgumentsToIntent(getArguments());
		// Taken before the passed keys are applied, as setSearchKey rebuilds this table.
		mTableView = (TableView) getView().findViewById(R.id.tableView);
		mTableView.setClickListener(this);
		
		// Only on first creation; a retained instance keeps its own text and keys.
		if  (!mExistingInstance) {
			final Bundle extras = intent.getExtras();
			mSearchText = extras.getString("searchtext");
			
			// The static copies are cleared before the passed keys are applied, so only keys from
			// this intent remain.
			SearchKeyHandler.productSearchKey = null;
			SearchKeyHandler.industrySearchKey = null;
			SearchKeyHandler.serviceSearchKey = null;
			SearchKeyHandler.regionSearchKey = null;
			
			final ArrayList<SearchKey> searchKeys = (ArrayList<SearchKey>) intent.getExtras().getSerializable(
					"searchkeys");
			if (searchKeys!=null && searchKeys.size()>0) {
				// Each key is routed by its topicKey; a key for any topic other than brc_0 is not
				// stored, but it still rebuilds the table and sets the result.
				for (SearchKey searchKey : searchKeys)
					setSearchKey(searchKey.topicKey, searchKey);
			}
		}

		

		final EditText editText = (EditText) getView().findViewById(R.id.searchText);
		editText.clearFocus();
		Button btnSearch = (Button) getView().findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		ImageButton btnClearSearch = (ImageButton) getView().findViewById(R.id.btnClearSearch);
		btnClearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is reset unless the user confirms.
				AlertDialog resetDialog = new AlertDialog.Builder(SearchParametersFragment.this.getActivity())
				.setTitle(R.string.resetSearchTitle)
				.setMessage(R.string.resetSearchText)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						resetFilters();
					}
				})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Nothing to do, the dialog just closes
					}
				}).create();
				resetDialog.show();
				
			}
		});
		populateTopicTable();
		mExistingInstance = true;
		getActivity().getWindow().setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}


	/**
	 * Rows are added in the same order as topicKeys, which onClick depends on.
	 */
	protected void populateTopicTable() {
		mTableView.clear();		
		populateTopic(getActivity().getString(R.string.topic_industry), mIndustrySearchKey);
		mTableView.commit();
	}


	protected void populateTopic(final String topic, final SearchKey searchKey) {
		BasicItem basicItem;
		basicItem = new BasicItem(topic);
		basicItem.setClickable(true);
		basicItem.setDetailClickable(true);
		// A chosen key shows its short label under the topic name.
		if (searchKey!=null)
			basicItem.setSubtitle(searchKey.shortLabel);
		mTableView.addBasicItem(basicItem);

	}


	/**
	 * A null topic does nothing; any other topic rebuilds the table and refreshes the activity
	 * result, even when it matches no known key.
	 */
	public void setSearchKey(final String topic, final SearchKey searchKey) {
		if (topic != null) {
			if (topic.equals(topicKeys[0]))
			{
				mIndustrySearchKey = searchKey;
				SearchKeyHandler.industrySearchKey=searchKey;
			}

			populateTopicTable();
			setActivityResult();
		}

	}


	@Override
	public void onClick(final int index) {
		// The topic picker opens only when ReferenceHelper.checkConnection returns true.
		if (ReferenceHelper.checkConnection(getActivity())) {
			final String topicKey = topicKeys[index];

			final Intent itemintent = new Intent(getActivity(), SearchTopicsActivity.class);
			Bundle b;
			b = new Bundle();
			b.putString(Intent.EXTRA_TITLE, getActivity().getString(topicTitles[index]));
			b.putString("topickey", topicKey);
			// The same key goes out under both topickey and topic.
			b.putString("topic", topicKey);
			itemintent.putExtras(b);		
			((SherlockBaseActivity) getActivity()).openActivityOrFragment(itemintent);
			
		}
	}


	@Override
	public void onDetailClick(final int index) {
		onClick(index);
	}

	
	@Override
	public void onClick(final View v) {
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((TextView) getView().findViewById(R.id.searchText)).getWindowToken(), 0);
		ArrayList<SearchKey> searchKeys = new ArrayList<SearchKey>();
		if (mProductSearchKey!=null)
			searchKeys.add(mProductSearchKey);
		if (mIndustrySearchKey!=null)
			searchKeys.add(mIndustrySearchKey);
		if (mRegionSearchKey!=null)
			searchKeys.add(mRegionSearchKey);
		if (mServiceSearchKey!=null)
			searchKeys.add(mServiceSearchKey);
		// The concatenation turns the field's CharSequence into a String.
		mSearchText=""+((TextView) getView().findViewById(R.id.searchText)).getText();		
		// The result is set and the activity is closed only when it implements
		// SearchParametersManager and a connection is available; otherwise the screen stays open.
		if (getActivity() instanceof SearchParametersManager && ReferenceHelper.checkConnection(getActivity())) {
			setActivityResult();
			getActivity().finish();
		}

	}


	/**
	 * Sends RESULT_OK with the text and a list holding at most the industry key, possibly empty;
	 * ReferencesListFragment.onActivityResult reads these extras.
	 */
	public void setActivityResult() {
		Intent intent = new Intent();
		intent.putExtra("searchtext", mSearchText);
		ArrayList<SearchKey> searchkeys = new ArrayList<SearchKey>();
		if (mIndustrySearchKey!=null)
			searchkeys.add(mIndustrySearchKey);
		intent.putExtra("searchkeys", searchkeys);
		getActivity().setResult(Activity.RESULT_OK, intent);
	}
}
