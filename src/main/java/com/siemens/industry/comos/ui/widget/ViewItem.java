package com.siemens.industry.comos.ui.widget;

import android.view.View;

/**
 * Table row made of a ready view. It is not clickable unless set so.
 */
public class ViewItem implements IListItem {

  private View mView;
  private boolean mClickable = false;

  public ViewItem(View view) {
    mView = view;
  }

  public View getView() {
    return mView;
  }

  @Override
  public boolean isClickable() {
    return mClickable;
  }

  @Override
  public void setClickable(boolean value) {
    mClickable = value;
  }

}
