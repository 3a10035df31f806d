/*
 * Lays every adapter view out in one horizontal LinearLayout inside a HorizontalScrollView.
 * setAdapter registers an observer and fills at once, and each data change rebuilds all rows from
 * scratch, with no view recycling.
 */
package com.lanvatia.oral.xuedou.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal list: one row of the adapter's views in a HorizontalScrollView, rebuilt whenever
 * the adapter calls notifyDataSetChanged.
 */
public class HorizontalListView extends HorizontalScrollView {

	/**
	 * The only direct child, since a HorizontalScrollView may host just one; all items go into it.
	 */
	private LinearLayout mLayout;
	private ListAdapter mAdapter;
	// 条目之间的间距(px)
	private int mSpace;

	/**
	 * Every notifyDataSetChanged on the adapter leads here and to a full rebuild.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mLayout = new LinearLayout(getContext());
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mLayout);
	}

	public void setSpace(int space) {
		// Takes effect only at the next fill, that is the next setAdapter or data change.
		mSpace = space;
	}

	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		fillItems();
	}

	private void fillItems() {
		// Old item views are dropped, and each getView receives a null convertView, so every item
		// is created anew.
		mLayout.removeAllViews();
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i > 0) {
				// Only gaps get the margin: 3 items with space 10 get margins 0, 10, 10, which is
				// 20px of gaps.
				lp.leftMargin = mSpace;
			}
			mLayout.addView(mAdapter.getView(i, null, mLayout), lp);
		}
	}
}
