/*
 * Hosts the video list as the single pane of this screen and closes the screen when the action
 * bar's Up button is tapped.
 */
package com.siemens.industry.comos.ui;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;
import com.siemens.industry.comos.ui.fragment.VideoListFragment;

/**
 * Single-pane host for VideoListFragment.
 */
public class VideoActivity extends SherlockSinglePaneActivity {

	@Override
	protected Fragment onCreatePane() {
		return new VideoListFragment();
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
