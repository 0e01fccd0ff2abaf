/*
 * Minimal list row contract: whether a row reacts to clicks, and setting that.
 */
package com.siemens.industry.comos.ui.widget;

public interface IListItem {
  public boolean isClickable();
  public void setClickable(boolean value);
}
