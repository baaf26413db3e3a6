/*
 * Base adapter for a ViewFlow over a raw List that can report an effectively endless row count.
 * Subclasses map each row back to a data index with getRelativePosition. getView returns the
 * recycled view unchanged, so subclasses supply the real pages.
 */
package com.quavito.library.view.flow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ViewFlowAdapter extends BaseAdapter{
	protected List data;
	protected boolean isInfiniteLoop;

	public ViewFlowAdapter(List data) {
		this.data = data;
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop reports Integer.MAX_VALUE rows unless the data is empty; null data reports 0.
		return data != null ?
				isInfiniteLoop && data.size() > 0 ? Integer.MAX_VALUE : data.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With infinite looping and 3 items, row 7 maps to 7 % 3 = 1. Without looping the row is
	 * returned as is, and null data gives 0.
	 */
	protected int getRelativePosition(int position) {
		int relativePosition = 0;
		if (data != null) {
			relativePosition = isInfiniteLoop ? position % data.size() : position;
		}
		return relativePosition;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		return view;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public void setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
	}
}
