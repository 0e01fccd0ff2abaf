package com.siemens.industry.comos.ui;

import android.support.v4.app.Fragment;

import com.siemens.industry.comos.ui.fragment.AboutComosDetailFragment;

/**
 * Single-pane host for AboutComosDetailFragment; its Brochure and Video menu items open
 * BrochureActivity and VideoActivity.
 */
public class AboutComosDetailActivity extends SherlockSinglePaneActivity {

	@Override
	protected Fragment onCreatePane() {
		return new AboutComosDetailFragment();
	}
}
