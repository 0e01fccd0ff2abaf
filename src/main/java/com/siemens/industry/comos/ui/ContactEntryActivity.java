/*
 * Hosts a contact-entry fragment in a single-pane activity; choosing the action bar home item
 * finishes it, and every other menu item goes to the superclass.
 */
package com.siemens.industry.comos.ui;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;
import com.siemens.industry.comos.ui.fragment.ContactEntryFragment;

public class ContactEntryActivity extends SherlockSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new ContactEntryFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    } 

}
