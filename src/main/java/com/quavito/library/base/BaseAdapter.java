/*
 * Gives list views a row source held in dataList: setData replaces the rows, addData appends,
 * clear empties, and each calls notifyDataSetChanged so the attached list redraws. getCount and
 * getItem read the same list, and getView hands every row to getRealView, which subclasses
 * override to build or reuse the row view.
 */
package com.quavito.library.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter backed by an ArrayList. Subclasses draw their rows in getRealView.
 */
public class BaseAdapter extends android.widget.BaseAdapter {

    /**
     * Raw List, so subclasses can hold any row type; setData swaps in a new ArrayList filled from
     * the argument, so later changes to the caller's list do not reach the adapter.
     */
    protected List dataList = new ArrayList();

    public List getData() {
        return dataList;
    }

    /**
     * Replaces the rows with a copy of data and refreshes the list.
     */
    @SuppressWarnings("unchecked")
    public void setData(List data) {
        dataList = new ArrayList();
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void addData(List data) {
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public int getDataSize() {
        // The null check lets a subclass set dataList to null and still report a count of 0.
        return dataList == null ? 0 : dataList.size();
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return getDataSize();
    }

    /**
     * Returns null for positions past the data, such as a footer row.
     */
    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= getDataSize()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRealView(position, convertView, parent);
    }

    protected View getRealView(int position, View convertView, ViewGroup parent) {
        // The default returns convertView unchanged, which is null the first time a row is drawn,
        // so subclasses must override this to supply a view.
        return convertView;
    }
}
