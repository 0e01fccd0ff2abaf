/*
 * Lays out a FrameLayout holding a background image tagged "spinne" and six tagged buttons. The
 * image keeps its 1244 x 1676 aspect ratio at the largest size that fits, bottom-aligned and
 * centered horizontally. onLayout first lets FrameLayout place all children, then computes one
 * scale factor and the image origin and moves the tagged views on top of that. layoutButton maps
 * each button's corner from image pixels to frame pixels. A child without one of these tags stays
 * where FrameLayout put it.
 */
package com.siemens.industry.comos.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.siemens.industry.comos.util.Comos;

public class AboutComosLayout extends FrameLayout {
  static int imgWidth = 1244;
  static int imgHeight = 1676;

  static int BUTTON_AUTOMATION = 0;
  static int BUTTON_OPERATIONS = 1;
  static int BUTTON_LIFECYCLE = 2;
  static int BUTTON_PLATFORM = 3;
  static int BUTTON_PROCESS = 4;
  static int BUTTON_GLOBE = 5;

  /**
   * Button corners in pixels of the unscaled image, indexed by the BUTTON_ constants, so both
   * arrays must keep the same order.
   */
  int[] buttonX = new int[] { 102, 709, 989, 554, 5, 428 };
  int[] buttonY = new int[] { 104, 5, 550, 986, 713, 426 };
  int buttonWidth = 252;
  int globeWidth = 392;

  public AboutComosLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (Comos.DEBUG) {
      Log.d(Comos.LOG, getClass().getName() + ".onLayout(" + changed + "," + left + "," + top + "," + right + "," + bottom
          + ")");
    }

    float hb = (float) imgHeight / (float) imgWidth;

    // size of frame;
    int width = right - left;
    int middle = width / 2;
    int height = bottom - top;

    // tWidth is the image width if scaled to the frame height, and tHeight is the image height if
    // scaled to the frame width.
    float tWidth = height / hb;
    float tHeight = width * hb;

    float factor;
    // For a 600 x 1000 frame tWidth is about 742, wider than 600, so the factor comes from the
    // width: 600 / 1244 ≈ 0.482, giving a 600 x 808 image whose top sits at 1000 - 808 = 192.
    if (tWidth > width) {
      factor = tHeight / (float) imgHeight;
    } else {
      factor = tWidth / (float) imgWidth;
    }
    int newWidth = (int) (imgWidth * factor);
    int newHeight = (int) (imgHeight * factor);

    // spinne
    int spinneTop = height - newHeight;
    int spinneLeft = middle - newWidth / 2;
    View spinne = findViewWithTag("spinne");
    if (spinne != null) {
      spinne.layout(middle - newWidth / 2, spinneTop, middle + newWidth / 2, height);
    }

    // button
    layoutButton("button_automation", BUTTON_AUTOMATION, factor, spinneTop, spinneLeft);
    layoutButton("button_operations", BUTTON_OPERATIONS, factor, spinneTop, spinneLeft);
    layoutButton("button_lifecycle", BUTTON_LIFECYCLE, factor, spinneTop, spinneLeft);
    layoutButton("button_platform", BUTTON_PLATFORM, factor, spinneTop, spinneLeft);
    layoutButton("button_process", BUTTON_PROCESS, factor, spinneTop, spinneLeft);

    // globe button
    View button = findViewWithTag("button_globe");
    if (button != null) {
      int butX = buttonX[BUTTON_GLOBE];
      int butY = buttonY[BUTTON_GLOBE];
      // The globe is square with side globeWidth times the factor, so it is larger than the other
      // buttons.
      int butLeft = (int) ((float) butX * factor + spinneLeft);
      int butTop = (int) ((float) butY * factor + spinneTop);
      button.layout(butLeft, butTop, butLeft + (int) ((float) globeWidth * factor), butTop
          + (int) ((float) globeWidth * factor));
    }
  }

  protected void layoutButton(String tag, int index, float factor, int spinneTop, int spinneLeft) {
    View button = findViewWithTag(tag);
    if (button != null) {
      int butX = buttonX[index];
      int butY = buttonY[index];
      // With factor 0.482 and image origin (0, 192), the automation button at (102, 104) lands at
      // (49, 242) with side (int)(252 * 0.482) = 121.
      int butLeft = (int) ((float) butX * factor + spinneLeft);
      int butTop = (int) ((float) butY * factor + spinneTop);
      button.layout(butLeft, butTop, butLeft + (int) ((float) buttonWidth * factor), butTop
          + (int) ((float) buttonWidth * factor));
    }
  }

}
