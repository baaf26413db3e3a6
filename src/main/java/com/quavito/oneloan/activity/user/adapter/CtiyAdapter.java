/*
 * Builds one list row per region from the item_city layout and shows the region's name in it.
 * getRealView overrides the BaseAdapter hook and keeps each row's ViewHolder in the view's tag, so
 * a recycled row skips the layout inflation and the findViewById lookup.
 */
package com.quavito.oneloan.activity.user.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavito.library.base.BaseAdapter;
import com.quavito.oneloan.R;
import com.quavito.oneloan.common.adress.entity.RegionEntity;

import java.util.ArrayList;

public class CtiyAdapter extends BaseAdapter {

    @Override
    protected View getRealView(int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        // A recycled view with no tag has no holder to reuse, so it is treated like a new view and
        // inflated again.
        if (view == null || view.getTag() == null) {
            view = getLayoutInflater(parent.getContext()).inflate(R.layout.item_city, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 向holder填数据
        if (getData() != null && getData().size() > 0) {
            // This cast works only while the adapter's data is an ArrayList; any other List type
            // throws ClassCastException here.
            ArrayList<RegionEntity> regions = (ArrayList<RegionEntity>) getData();
            holder.cityTV.setText(regions.get(position).getName());
        }
        return view;
    }

    public class ViewHolder {

        private TextView cityTV;

        public ViewHolder(View view) {
            cityTV = (TextView) view.findViewById(R.id.tv_city);
        }
    }
}
