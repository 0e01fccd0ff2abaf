/*
 * A list row that carries only a title and is never clickable: isClickable always returns false
 * and setClickable ignores its argument.
 */
package com.siemens.industry.comos.ui.widget;

public class HeaderItem implements IListItem {

  private String mTitle;

  public HeaderItem(String _title) {
    mTitle = _title;
  }

  public String getTitle() { 
    return mTitle; 
  }


  /*
   * (non-Javadoc)
   * @see com.siemens.industry.comos.ui.widget.IListItem#isClickable()
   */
  @Override
  public boolean isClickable() {
    return false;
  }

  /*
   * (non-Javadoc)
   * @see com.siemens.industry.comos.ui.widget.IListItem#setClickable(boolean) 
   */
  @Override
  public void setClickable(boolean value) {
  }

}
