/*
 * Lists bank cards from the item_slelect_card layout, one row per card, showing the bank name and
 * the card number, with each row's holder cached in the view tag. The bank line is hidden when a
 * card's bank is null and made visible otherwise. Both cases must be set, because a recycled row
 * may still be hidden from an earlier card.
 */
package com.quavito.oneloan.activity.user.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavito.library.base.BaseAdapter;
import com.quavito.oneloan.R;
import com.quavito.oneloan.entity.BankCard;

public class SelectBankCardAdapter extends BaseAdapter {

    @Override
    protected View getRealView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // Untagged or new views are inflated. Tagged views already carry their ViewHolder.
        if (view == null || view.getTag() == null) {
            view = getLayoutInflater(parent.getContext()).inflate(R.layout.item_slelect_card, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 向holder填数据
        if (dataList != null && dataList.size() > 0) {
            // The element cast assumes the data list holds only BankCard objects.
            BankCard entity = (BankCard) dataList.get(position);
            if (entity.getBank() == null) {
                holder.bankTV.setVisibility(View.GONE);
            } else {
                holder.bankTV.setVisibility(View.VISIBLE);
            }
            holder.bankTV.setText(entity.getBank());
            holder.numTV.setText(entity.getCardNum());
        }

        return view;
    }

    static class ViewHolder {
        private TextView bankTV;
        private TextView numTV;

        public ViewHolder(View view) {
            bankTV = (TextView) view.findViewById(R.id.bankTV);
            numTV = (TextView) view.findViewById(R.id.numTV);
        }
    }
}
