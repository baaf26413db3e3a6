/*
 * Feeds a ViewPager from a list of views that are already built. instantiateItem attaches the view
 * at a position to the container and returns that view as the page key, isViewFromObject matches
 * by identity, and destroyItem detaches the view again.
 */
package com.quavito.library.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter whose pages are ready-made views.
 */
public class BaseViewPageAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    public void setData(List<View> data) {
        // The caller's list is used directly rather than copied, and null becomes an empty list.
        views = data == null ? new ArrayList<View>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
