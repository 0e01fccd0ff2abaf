/*
 * Base fragment that hides the puzzle tile for its view before pausing, and shows it again only
 * after resuming completes.
 */
package com.siemens.industry.comos.ui.fragment;

import com.actionbarsherlock.app.SherlockFragment;
import com.siemens.industry.comos.util.PuzzleManager;

public class ComosFragment extends SherlockFragment {
	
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
