/*
 * Lists banks by name, one item_slelect_bank row each, and reuses a ViewHolder stored as the
 * view's tag so recycled rows skip inflation and lookups.
 */
package com.quavito.oneloan.activity.user.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavito.library.base.BaseAdapter;
import com.quavito.oneloan.R;
import com.quavito.oneloan.entity.BankList;

import java.util.ArrayList;

public class SelectBankListAdapter extends BaseAdapter {


    @Override
    protected View getRealView(int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        if (view == null || view.getTag() == null) {
            view = getLayoutInflater(parent.getContext()).inflate(R.layout.item_slelect_bank, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 向holder填数据
        if (getData()!=null&&getData().size()>0) {
            // The data must be an ArrayList of BankList.Bank. Any other List type fails this cast,
            // and other element types fail at get(position).getName().
            ArrayList<BankList.Bank> banks = (ArrayList<BankList.Bank>) getData();
            holder.bankTV.setText(banks.get(position).getName());

        }
        return view;
    }

    static class ViewHolder {

        private TextView bankTV;

        public ViewHolder(View view) {
            bankTV = (TextView) view.findViewById(R.id.bankTV);
        }
    }
}
