package com.siemens.industry.comos.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.siemens.industry.comos.connect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical table of rows. Items are collected with addBasicItem and addViewItem, and commit builds
 * the rows from them. A row's index is its position in the order of addition.
 */
public class TableView extends LinearLayout {

  public interface ClickListener {
    void onClick(int index);
    void onDetailClick(int index);
  }

  private List<IListItem> mItems = new ArrayList<IListItem>();
  private ClickListener mClickListener;

  public TableView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  public void addBasicItem(BasicItem item) {
    mItems.add(item);
  }

  public void addViewItem(ViewItem item) {
    mItems.add(item);
  }

  public IListItem getItem(int index) {
    return mItems.get(index);
  }

  /**
   * The listener is looked up at click time, so it may be set before or after commit. Null means
   * clicks are ignored.
   */
  public void setClickListener(ClickListener listener) {
    mClickListener = listener;
  }

  /**
   * Removes all items and their rows.
   */
  public void clear() {
    mItems.clear();
    removeAllViews();
  }

  /**
   * Builds the rows from the items, replacing the rows of an earlier commit.
   */
  public void commit() {
    removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(getContext());
    for (int i = 0; i < mItems.size(); i++) {
      IListItem item = mItems.get(i);
      View row;
      if (item instanceof ViewItem) {
        row = ((ViewItem) item).getView();
        // A view committed before still hangs in this table or another one.
        if (row.getParent() != null) {
          ((ViewGroup) row.getParent()).removeView(row);
        }
      } else {
        row = inflater.inflate(R.layout.tableview_item, this, false);
        bindBasicItem(row, (BasicItem) item, i);
      }
      if (item.isClickable()) {
        final int index = i;
        row.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mClickListener != null) {
              mClickListener.onClick(index);
            }
          }
        });
      } else {
        row.setOnClickListener(null);
        row.setClickable(false);
      }
      addView(row);
    }
  }

  /**
   * Fills a row: drawable and color only when not -1, subtitle and count only when not null, and
   * 0 lines means the title is not limited.
   */
  protected void bindBasicItem(View row, BasicItem item, final int index) {
    ImageView image = (ImageView) row.findViewById(R.id.tableItemImage);
    if (item.getDrawable() != -1) {
      image.setImageResource(item.getDrawable());
      image.setVisibility(View.VISIBLE);
    }

    TextView title = (TextView) row.findViewById(R.id.tableItemTitle);
    title.setText(item.getTitle());
    if (item.getLines() > 0) {
      title.setMaxLines(item.getLines());
      title.setEllipsize(TextUtils.TruncateAt.END);
    }
    if (item.getColor() != -1) {
      title.setTextColor(item.getColor());
    }

    if (item.getSubtitle() != null) {
      TextView subtitle = (TextView) row.findViewById(R.id.tableItemSubtitle);
      subtitle.setText(item.getSubtitle());
      subtitle.setVisibility(View.VISIBLE);
    }

    if (item.getItemCount() != null) {
      TextView count = (TextView) row.findViewById(R.id.tableItemCount);
      count.setText(item.getItemCount());
      count.setVisibility(View.VISIBLE);
    }

    if (item.isDetailClickable()) {
      View detail = row.findViewById(R.id.tableItemDetail);
      detail.setVisibility(View.VISIBLE);
      detail.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mClickListener != null) {
            mClickListener.onDetailClick(index);
          }
        }
      });
    }
  }
}
