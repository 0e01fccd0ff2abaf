/*
 * Shows one article in a detail fragment under an action bar with an Up arrow; titles longer than
 * 20 characters get a custom title view, and pressing home closes the activity.
 */
package com.siemens.industry.comos.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.ui.fragment.ArticleDetailFragment;

public class ArticleDetailActivity extends SherlockSinglePaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // custom style for title goes here
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title comes from the launching intent's EXTRA_TITLE extra, so the intent must carry
        // extras with that key.
        String title = getIntent().getExtras().getString(Intent.EXTRA_TITLE);
        // A 21-character title takes the custom view, while a title of exactly 20 characters keeps
        // the standard action bar title.
        if ( title.length() > 20) {
            View v = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_actionbar, null);
            TextView titleTV = (TextView)v.findViewById(R.id.actionbarlongtitle);
            titleTV.setText(title);
            // Hiding the built-in title while showing the custom view keeps the long title from
            // appearing twice.
            getSupportActionBar().setDisplayOptions(0,ActionBar.DISPLAY_SHOW_TITLE);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(v, (new ActionBar.LayoutParams(Gravity.CENTER_VERTICAL)));
        }
    }
    @Override
    protected Fragment onCreatePane() {
        return new ArticleDetailFragment();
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
