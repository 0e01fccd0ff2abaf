package com.siemens.industry.comos.ui;

import android.support.v4.app.Fragment;

import com.siemens.industry.comos.ui.fragment.ServiceViewFragment;

/**
 * Same single-pane pattern as the partner view, hosting ServiceViewFragment.
 */
public class ServiceViewActivity extends SherlockSinglePaneActivity {
  	@Override
  	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
                // Check if the associated key in the options menu has been pressed
                if (item.getItemId() == android.R.id.home) {
                        // This is called when the Home (Up) button is pressed
                        // in the Action Bar.
                        finish();
                        // Up closes the activity outright, dropping any fragments pushed onto the
                        // back stack.
                        return true;
                }
                return super.onOptionsItemSelected(item);
        }

    

	@Override
	protected Fragment onCreatePane() {
		return new ServiceViewFragment();
	}
 
}
