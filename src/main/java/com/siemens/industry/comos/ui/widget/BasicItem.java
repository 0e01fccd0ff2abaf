/*
 * Holds the data for one list row: title, subtitle, item count, drawable and color ids, a string
 * tag, a line count and two click flags. Each value is set through a constructor or setter and
 * read back unchanged. A constructor sets only the fields it takes, and the rest keep their
 * defaults.
 */
package com.siemens.industry.comos.ui.widget;

public class BasicItem implements IListItem {

  private String mTitle;
  private String mSubtitle;
  private String mItemCount;
  /**
   * By default a row is clickable, its detail part is not, and one line is shown. Drawable and
   * color stay -1 unless a constructor or setter changes them.
   */
  private boolean mClickable = true;
  private int mDrawable = -1;
  private int mColor = -1;
  private String mTag;
  private boolean mDetailClickable = false;
  private int mLines = 1;

  public BasicItem(int _drawable, String _title, String _subtitle) {
    mDrawable = _drawable;
    mTitle = _title;
    mSubtitle = _subtitle;
  }

  public BasicItem(int _drawable, String _title, String _subtitle, int _color) {
    mDrawable = _drawable;
    mTitle = _title;
    mSubtitle = _subtitle;
    
    mColor = _color;
  }

  public BasicItem(String _title) {
    mTitle = _title;

  }

  public BasicItem(String _title, String _subtitle) {
    mTitle = _title;
    mSubtitle = _subtitle;

  }

  public BasicItem(String _title, String _subtitle, int _color) {
    mTitle = _title;
    mSubtitle = _subtitle;
    mColor = _color;

  }

  /**
   * Only this constructor can make a row non-clickable at creation; otherwise call setClickable.
   */
  public BasicItem(String _title, String _subtitle, boolean _clickable) {
    mTitle = _title;
    mSubtitle = _subtitle;
    mClickable = _clickable;

  }

  public int getDrawable() {
    return mDrawable;
  }

  public void setDrawable(int drawable) {
    mDrawable = drawable;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public String getSubtitle() {
    return mSubtitle;
  }

  public void setSubtitle(String summary) {
    mSubtitle = summary;
  }

  public int getColor() {
    return mColor;
  }

  public void setColor(int mColor) {
    this.mColor = mColor;
  }

  @Override
  public boolean isClickable() {
    return mClickable;
  }

  @Override
  public void setClickable(boolean value) {
    mClickable = value;
  }

  public void setDetailClickable(boolean value) {
    mDetailClickable = value;
  }

  public boolean isDetailClickable() {
    return mDetailClickable;
  }

  public void setItemCount(String value) {
    mItemCount = value;
  }

  public String getItemCount() {
    return mItemCount;
  }

  public void setLines(int l) {
    mLines = l;
  }

  public int getLines() {
    return mLines;
  }

  /**
   * The tag is a plain String held by the item, separate from any View tag.
   */
  public void setTag(String t) {
    mTag = t;
  }

  public String getTag() {
    return mTag;
  }

}
