/*
 * Shows a list whose rows are grouped into sections, each with a header view. setAdapter wraps the
 * caller's StickyListHeadersAdapter in HeaderRowAdapter, which puts each row under its header and
 * hides that header unless the row starts a section. startsSection decides this by comparing
 * header ids. After the rows are drawn, dispatchDraw paints the top visible row's header over the
 * top edge and pushes it up as the next section arrives. A scroll listener installed in the
 * constructors drives checkLoadingMore and forwards every call to the caller's own listener.
 */
package com.quavito.library.view.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * ListView with section headers from a StickyListHeadersAdapter. A row shows its header above it
 * when its header id differs from the previous row's, and the header of the top visible row stays
 * pinned to the top edge. Scrolling to the end calls the loading-more listener.
 */
public class StickyListHeadersListView extends ListView {

    public interface OnLoadingMoreLinstener {
        void OnLoadingMore();
    }

    /**
     * The caller's adapter; the list itself holds the wrapping HeaderRowAdapter.
     */
    private StickyListHeadersAdapter mAdapter;
    private OnLoadingMoreLinstener mLoadingMoreListener;
    private OnScrollListener mUserScrollListener;
    /**
     * Passed back as convertView for the next pinned header. It is never attached to the list.
     */
    private View mPinnedHeader;
    /**
     * State from the previous scroll call, used to fire the loading-more callback once per arrival
     * at the end.
     */
    private boolean mAtEnd;
    private int mLastTotal;

    public StickyListHeadersListView(Context context) {
        super(context);
        init();
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Set through super because setOnScrollListener is overridden to store only the caller's
        // listener, which this one calls after its own work.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mUserScrollListener != null) {
                    mUserScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                checkLoadingMore(firstVisibleItem, visibleItemCount, totalItemCount);
                if (mUserScrollListener != null) {
                    mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        // Dropped so that a header made by the old adapter is never handed to the new one for
        // reuse.
        mPinnedHeader = null;
        super.setAdapter(adapter == null ? null : new HeaderRowAdapter(adapter));
    }

    public void setLoadingMoreListener(OnLoadingMoreLinstener listener) {
        mLoadingMoreListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mUserScrollListener = l;
    }

    /**
     * Fires once each time the last row comes into view, and again if rows were added while it
     * stays in view.
     */
    private void checkLoadingMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount comes from the list and includes any header and footer views. For
        // example, rows 10 to 14 visible out of 15 counts as the end.
        boolean atEnd = mAdapter != null && mAdapter.getCount() > 0 && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount;
        // For example, reaching the end with 15 rows fires once, and further scrolling with 15
        // rows does not. After a load brings 25 rows, it fires again if rows 20 to 24 are visible.
        boolean fire = atEnd && (!mAtEnd || totalItemCount != mLastTotal);
        mAtEnd = atEnd;
        mLastTotal = totalItemCount;
        if (fire && mLoadingMoreListener != null) {
            mLoadingMoreListener.OnLoadingMore();
        }
    }

    private boolean startsSection(int position) {
        // Position 0 always starts a section; after that, a section starts wherever the header id
        // changes.
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first so the pinned header paints on top of them.
        super.dispatchDraw(canvas);
        if (mAdapter == null || getChildCount() == 0) {
            return;
        }
        // Converts the first visible list position to an adapter position by removing list header
        // views. While such a header view is on top, no section header is pinned.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        mPinnedHeader = mAdapter.getHeaderView(position, mPinnedHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The pinned header is not in the view tree, so it is measured and laid out here by hand,
        // at the full inner width and its own height.
        mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = mPinnedHeader.getMeasuredHeight();
        mPinnedHeader.layout(0, 0, width, headerHeight);
        int offset = 0;
        // When the row below the top row starts a new section, its top edge pushes the pinned
        // header up. For example, a 40px header and a next row 25px below the padding give offset
        // -15, so the header spans -15 to 25.
        if (getChildCount() > 1 && position + 1 < mAdapter.getCount() && startsSection(position + 1)) {
            int nextTop = getChildAt(1).getTop() - getPaddingTop();
            if (nextTop < headerHeight) {
                offset = nextTop - headerHeight;
            }
        }
        int count = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        // Clipping to the header bounds keeps the header from drawing outside its own rectangle.
        canvas.clipRect(0, 0, width, headerHeight);
        mPinnedHeader.draw(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * Wraps each row in a vertical layout holding the row's header (shown or gone) and the row.
     */
    private class HeaderRowAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter mInner;

        HeaderRowAdapter(StickyListHeadersAdapter inner) {
            mInner = inner;
        }

        /**
         * Observers go to the inner adapter, so its change notifications reach the list directly.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mInner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mInner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mInner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mInner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mInner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mInner.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // View types pass through, so a recycled wrapper only comes back for rows of the same
            // inner type.
            return mInner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mInner.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mInner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mInner.isEnabled(position);
        }

        @Override
        public boolean isEmpty() {
            return mInner.isEmpty();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout wrapper;
            View oldHeader = null;
            View oldItem = null;
            // A wrapper is reused only if it has the header-and-row shape this adapter builds.
            if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
                wrapper = (LinearLayout) convertView;
                oldHeader = wrapper.getChildAt(0);
                oldItem = wrapper.getChildAt(1);
            } else {
                wrapper = new LinearLayout(parent.getContext());
                wrapper.setOrientation(LinearLayout.VERTICAL);
            }
            View header = mInner.getHeaderView(position, oldHeader, wrapper);
            View item = mInner.getView(position, oldItem, wrapper);
            // If the inner adapter reused both old views in place, nothing is rebuilt; otherwise
            // both are put back as fresh children.
            if (header != oldHeader || item != oldItem) {
                wrapper.removeAllViews();
                // A view that still has another parent can't be added, so it is first removed from
                // that parent.
                detach(header);
                detach(item);
                wrapper.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                wrapper.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Every wrapper holds a header, but it takes space only at the first row of a section.
            header.setVisibility(startsSection(position) ? VISIBLE : GONE);
            return wrapper;
        }

        private void detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}
