/*
 * Adapts a list of `ProductEntity.Repays` to rows of `item_calculator_result`, reusing row views
 * through a `ViewHolder` kept in the view tag.
 */
package com.quavito.oneloan.activity.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavito.library.base.BaseAdapter;
import com.quavito.library.utils.DateUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.entity.ProductEntity;

import java.util.ArrayList;

/**
 * One row per term of the calculated schedule: term, amount and, when sent, the due date.
 */
public class LoanRoanCalputerResultAdapter extends BaseAdapter {

    public LoanRoanCalputerResultAdapter(Context context, ArrayList<ProductEntity.Repays> list) {
        setData(list);
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is only reused when it carries a holder; otherwise a new row is inflated
        // and tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_calculator_result, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // `dataList` comes from `BaseAdapter` and is filled by `setData` in the constructor; its
        // items must be `Repays`.
        ProductEntity.Repays entity = (ProductEntity.Repays) dataList.get(position);
        // Concatenating with "" turns the term number into text, so `setText` receives a string.
        holder.termthTV.setText("" + entity.getTermth());
        holder.repayAmtTV.setText(entity.getRepayAmt());
        holder.repayDateTV.setText(DateUtils.formatDate(entity.getRepayDate(), "yyyy-MM-dd"));
        return convertView;
    }

    /**
     * Caches the row's three text views so they are looked up once per inflated row.
     */
    private static class ViewHolder {
        private TextView termthTV, repayAmtTV, repayDateTV;

        ViewHolder(View view) {
            termthTV = (TextView) view.findViewById(R.id.termthTV);
            repayAmtTV = (TextView) view.findViewById(R.id.repayAmtTV);
            repayDateTV = (TextView) view.findViewById(R.id.repayDateTV);
        }
    }
}
