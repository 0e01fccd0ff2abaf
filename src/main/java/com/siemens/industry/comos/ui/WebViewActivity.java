/*
 * Shows a web view fragment in the single pane, with the title and back stack handling coming from
 * the parent. The two menu overrides only log the selected item's title when debugging is on, then
 * hand the item to the parent unchanged.
 */
package com.siemens.industry.comos.ui;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.siemens.industry.comos.ui.fragment.WebViewFragment;
import com.siemens.industry.comos.util.Comos;

public class WebViewActivity extends SherlockSinglePaneActivity  {

	@Override
	protected Fragment onCreatePane() {
		return new WebViewFragment();
	}
	
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        if(Comos.DEBUG) Log.d("Comos", "WebViewActivity.onOptionsItemSelected("+item.getTitle()+")");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, com.actionbarsherlock.view.MenuItem item) {
        if(Comos.DEBUG) Log.d("Comos", "WebViewActivity.onMenuItemSelected("+item.getTitle()+")");
        return super.onMenuItemSelected(featureId, item);
    }
}
