package com.weldelia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows one adapter view per item side by side in a single horizontal row, scrolled
 * horizontally. Every view is made at setAdapter; none is recycled.
 */
public class HorizontalListView extends HorizontalScrollView {
	private LinearLayout mRow;

	/**
	 * Constructor advanced
	 * @param _context - app context
	 * @param _attrs - attribute set
	 */
	public HorizontalListView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		mRow = new LinearLayout(_context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRow);
	}

	/**
	 * Replaces the row with the adapter's views, one for each item
	 * @param _adapter - adapter
	 */
	public void setAdapter(ListAdapter _adapter) {
		mRow.removeAllViews();
		for (int i = 0; i < _adapter.getCount(); i++) {
			mRow.addView(_adapter.getView(i, null, mRow));
		}
	}
}
