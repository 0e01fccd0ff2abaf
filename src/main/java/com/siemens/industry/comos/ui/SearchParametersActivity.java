/*
 * Shows the search parameters screen in a single pane, with its fragment tagged so that it can be
 * found again later. When this activity or the search topics activity is launched from inside the
 * app, the launch becomes a fragment replacement in the root container that goes onto the back
 * stack. setSearchKey pops back to the first pane and passes the chosen key to the parameters
 * fragment.
 */
package com.siemens.industry.comos.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.SearchKey;
import com.siemens.industry.comos.ui.fragment.SearchParametersFragment;
import com.siemens.industry.comos.ui.fragment.SearchTopicsFragment;
import com.siemens.industry.comos.util.SearchParametersManager;

public class SearchParametersActivity extends SherlockSinglePaneActivity implements SearchParametersManager {
	public static final String FRAGMENT_SEARCHPARAMETERS = "fragment_searchparameters" ;
	public static final String FRAGMENT_SEARCHTOPICS = "fragment_searchtopics" ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}
	
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
            // Check if the associated key in the options menu has been pressed
            if (item.getItemId() == android.R.id.home) {
                    // This is called when the Home (Up) button is pressed
                    // in the Action Bar.
                    goBack();
                    return true;
            }
            return super.onOptionsItemSelected(item);
    }

	@Override
	protected Fragment onCreatePane() {
		return new SearchParametersFragment();
	}

	@Override
	protected String onCreatePaneTag() {
		return FRAGMENT_SEARCHPARAMETERS;
	}

	@Override
	public FragmentReplaceInfo onSubstituteFragmentForActivityLaunch(
			String activityClassName) {
		// A non-null result makes the parent's openActivityOrFragment replace the pane instead of
		// starting an activity. Any other class name returns null, so a normal launch happens.
		if (SearchParametersActivity.class.getName().equals(activityClassName)) {
			findViewById(R.id.root_container).setBackgroundColor(Color.WHITE);
			return new FragmentReplaceInfo(SearchParametersFragment.class, FRAGMENT_SEARCHPARAMETERS, R.id.root_container);
		} else if (SearchTopicsActivity.class.getName().equals(activityClassName)) {
			findViewById(R.id.root_container).setBackgroundColor(Color.WHITE);
			return new FragmentReplaceInfo(SearchTopicsFragment.class, FRAGMENT_SEARCHTOPICS, R.id.root_container);
		} 

		return null;
	}
	
	@Override
	public void setSearchKey(final String searchTopicTag, SearchKey sk) {
		// popBackStackImmediate runs synchronously, so the lookup by tag below already sees the
		// restored first pane.
		FragmentManager fm = getSupportFragmentManager();
		// we need to pop all to the topmost fragment first
		this.popBackStackToFirstFragment();
		
		// then replace the search topic
		Fragment parameterFrag = fm.findFragmentByTag(FRAGMENT_SEARCHPARAMETERS);
		// If no fragment has this tag, or it is of another type, the key is dropped silently.
		if (parameterFrag != null && parameterFrag instanceof SearchParametersFragment) {
			SearchParametersFragment fsp = (SearchParametersFragment) parameterFrag;
			fsp.setSearchKey(searchTopicTag, sk);
		}
	}

	/**
	 * True sends the parent's onBackStackChanged into its fragment-title branch even when the
	 * stack is empty, so Up stays visible.
	 */
	@Override
	protected Boolean alwaysDisplayHomeAsUp() {
		return true;
	}
}
