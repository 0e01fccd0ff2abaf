package com.siemens.industry.comos.ui;

import android.support.v4.app.Fragment;

import com.siemens.industry.comos.ui.fragment.SearchTopicsFragment;

/**
 * Single-pane host for SearchTopicsFragment. Inside SearchParametersActivity the fragment replaces
 * this activity; started on its own, a selected key is ignored because this host is no
 * SearchParametersManager.
 */
public class SearchTopicsActivity extends SherlockSinglePaneActivity {

	@Override
	protected Fragment onCreatePane() {
		return new SearchTopicsFragment();
	}
}
