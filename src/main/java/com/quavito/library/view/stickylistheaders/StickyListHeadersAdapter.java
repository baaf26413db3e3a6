package com.quavito.library.view.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter that also supplies sticky headers; rows with the same header id share one header.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * This method should return header view object.
     * If convertView is not null the view can be recycled (similar to BaseAdapter.getView implementations)
     *
     * @param position
     * @param convertView
     * @param parent
     * @return View
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * This method should return header id. For items in same section header ids will be the same.
     * @param position
     * @return id for current item
     */
    long getHeaderId(int position);
}
