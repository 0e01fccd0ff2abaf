/*
 * Image view that shows a puzzle tile: setPuzzleTile stores the tile, decodes its image bytes into
 * a bitmap and fits that bitmap centered in the view.
 */
package com.siemens.industry.comos.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.siemens.industry.comos.data.PuzzleTile;

public class PuzzleTileView extends ImageView {
	
	protected PuzzleTile puzzleTile;

	public PuzzleTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public PuzzleTile getPuzzleTile() {
		return puzzleTile;
	}

	public void setPuzzleTile(PuzzleTile puzzleTile) {
		this.puzzleTile = puzzleTile;
		
		// The bytes are decoded again on every call. If they are not a decodable image,
		// BitmapFactory returns null and the view shows no image.
		Bitmap bitmap = BitmapFactory.decodeByteArray(puzzleTile.getTileImage(), 0, puzzleTile.getTileImage().length);
		setScaleType(ScaleType.FIT_CENTER);
		setImageBitmap(bitmap);
		
	}
	
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

}
