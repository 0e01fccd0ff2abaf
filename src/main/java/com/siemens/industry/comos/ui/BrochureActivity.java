/*
 * Hosts the brochure list as the single pane of this screen and closes the screen when the action
 * bar's Up button is tapped.
 */
package com.siemens.industry.comos.ui;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;
import com.siemens.industry.comos.ui.fragment.BrochureListFragment;

/**
 * Single-pane host for BrochureListFragment.
 */
public class BrochureActivity extends SherlockSinglePaneActivity {

	@Override
	protected Fragment onCreatePane() {
		return new BrochureListFragment();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes rather than starting a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    } 
}
