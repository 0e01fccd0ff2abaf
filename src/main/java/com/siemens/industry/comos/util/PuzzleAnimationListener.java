/*
 * Animation listener that removes the given view from its parent when the animation ends and drops
 * the reference, so a second end callback does nothing.
 */
package com.siemens.industry.comos.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class PuzzleAnimationListener implements Animation.AnimationListener {

	protected View mView = null;
	
	public PuzzleAnimationListener(View v) {
		super();
		mView = v;
	}
	
	@Override
	public void onAnimationEnd(Animation arg0) {
		if(mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			// Expects the view still to have a ViewGroup parent at this point.
			parent.removeView(mView);
		}
		mView = null;
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		// nothing
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		// nothing
	}

}
