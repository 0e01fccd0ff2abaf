/*
 * List counterpart of ComosFragment: hides the puzzle tile before pausing and shows it again after
 * super.onResume, via PuzzleManager.
 */
package com.siemens.industry.comos.ui.fragment;

import com.actionbarsherlock.app.SherlockListFragment;
import com.siemens.industry.comos.util.PuzzleManager;

public class ComosListFragment extends SherlockListFragment {

	@Override
	public void onPause() {
		PuzzleManager.hidePuzzleTile(getActivity(), getView());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PuzzleManager.showPuzzleTile(getActivity(), getView());
	}
}
