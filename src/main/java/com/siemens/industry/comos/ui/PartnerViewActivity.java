package com.siemens.industry.comos.ui;

import android.support.v4.app.Fragment;

import com.siemens.industry.comos.ui.fragment.PartnerViewFragment;

/**
 * Hosts PartnerViewFragment as its single pane, with no tag and no Up handling beyond closing the
 * activity.
 */
public class PartnerViewActivity extends SherlockSinglePaneActivity {
  	@Override
  	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
                // Check if the associated key in the options menu has been pressed
                if (item.getItemId() == android.R.id.home) {
                        // This is called when the Home (Up) button is pressed
                        // in the Action Bar.
                        finish();
                        // Up ends the whole activity even when replaced fragments sit on the back
                        // stack; it does not step back one level like goBack.
                        return true;
                }
                return super.onOptionsItemSelected(item);
        }



  
	@Override
	protected Fragment onCreatePane() {
		return new PartnerViewFragment();
	}

}
