package com.siemens.industry.comos.util;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view along a path. The path's points are offsets in pixels from the view's laid-out
 * position, so a path that starts at (0,0) starts where the view is.
 */
public class PathAnimation extends Animation {

	private PathMeasure mPathMeasure;
	private float[] mPosition = new float[2];

	public PathAnimation(Path path) {
		mPathMeasure = new PathMeasure(path, false);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mPathMeasure.getPosTan(mPathMeasure.getLength() * interpolatedTime, mPosition, null);
		t.getMatrix().setTranslate(mPosition[0], mPosition[1]);
	}
}
