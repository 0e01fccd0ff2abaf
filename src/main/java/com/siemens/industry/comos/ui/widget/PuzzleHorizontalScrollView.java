/*
 * Horizontal scroll view that holds back its own scrolling so puzzle pieces inside it can be
 * dragged. It intercepts a touch only after the finger has moved sideways by at least the touch
 * slop from where it touched down. It never intercepts while the drag flag is set through
 * setPuzzleIsDragging.
 */
package com.siemens.industry.comos.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.siemens.industry.comos.util.Comos;

public class PuzzleHorizontalScrollView extends HorizontalScrollView {

  public static int TOUCH_SLOP = 50;
  
  protected float mLastPuzzleMotion;
  protected int mPuzzleTouchSlop;
  protected boolean mPuzzleIsDragging = false;

	public PuzzleHorizontalScrollView(Context context) {
		super(context);
	}
	
  public PuzzleHorizontalScrollView(Context context, AttributeSet attrs) {
    super(context,attrs);
    
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    float density = metrics.density;
    // Converts TOUCH_SLOP from dp to pixels with rounding: at density 2.0 this is 50 * 2 + 0.5 =
    // 100.5, stored as 100. The other two constructors leave the slop at 0, so no move is held
    // back until setTouchSlop is called.
    mPuzzleTouchSlop = (int)(TOUCH_SLOP * density + 0.5f);
  }

  public PuzzleHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context,attrs,defStyle);
  }

  public void setTouchSlop(int value) {
    mPuzzleTouchSlop = value;
  }
	
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean ret = false;
    final int action = ev.getAction();
    final float x = ev.getX();
    if (Comos.DEBUG) {
      Log.d(Comos.LOG, "onInterceptTouchEvent():" + action);
    }
    
      switch (action & MotionEvent.ACTION_MASK){
         case MotionEvent.ACTION_DOWN: {
           // Only the down event updates this value, so the distance is measured from where the
           // touch started, not from the previous move.
           mLastPuzzleMotion = x;
           break;
         }
         case MotionEvent.ACTION_MOVE: {
           final int xDiff = (int)Math.abs(x - mLastPuzzleMotion);
           
           if (Comos.DEBUG) {
              Log.d(Comos.LOG, "onInterceptTouchEvent() move:" + xDiff);
            }
           
           // Returning false here keeps the event with the child and skips the superclass, so
           // scrolling does not start.
           if (xDiff < mPuzzleTouchSlop) {
             return ret;
           }
           break;
         }
      }

      // do not interfere with puzzle operations - do not scroll view
      if (!mPuzzleIsDragging) {
        ret = super.onInterceptTouchEvent(ev);
        if (Comos.DEBUG) {
          Log.d(Comos.LOG, "onInterceptTouchEvent() super returns:" + ret);
        }
      }
      return ret;
  }

  
  public void setPuzzleIsDragging(boolean value) {
    mPuzzleIsDragging = value;
  }

  public boolean getPuzzleIsDragging() {
    return mPuzzleIsDragging;
  }


}
