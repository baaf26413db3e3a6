/*
 * Makes a ListView take the full height of its rows, so an outer scrolling parent does the
 * scrolling.
 */
package com.quavito.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures all of its rows, for use inside a ScrollView.
 */
public class AdjustHeightListView extends ListView {

    public AdjustHeightListView(Context context) {
        super(context);
    }

    public AdjustHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
        // bits hold the mode. AT_MOST with that size lets ListView measure every row and report
        // their total height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
