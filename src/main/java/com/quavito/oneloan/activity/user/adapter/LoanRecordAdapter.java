/*
 * Renders transaction records in a sticky-header list, and the transaction type given to the
 * constructor shapes both the rows and the headers. Type 2001 rows show a withdrawal label with
 * the status, the card number, a minus amount in green and the apply time, and they are grouped by
 * apply time. Any other type shows the released amount and splits the released timestamp into a
 * date and a clock time. getHeaderId and getHeaderView pass the same record field through
 * DateUtils.getFormatDate, so a group's id and its header text stay in step. Rows and headers both
 * reuse a holder kept in the view's tag.
 */
package com.quavito.oneloan.activity.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavito.library.base.BaseListAdapter;
import com.quavito.library.utils.DateUtils;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.view.stickylistheaders.StickyListHeadersAdapter;
import com.quavito.oneloan.R;
import com.quavito.oneloan.entity.TransRecordEntity;

public class LoanRecordAdapter extends BaseListAdapter implements StickyListHeadersAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * This type is fixed for the adapter's lifetime. 2001 selects the withdrawal layout and any
     * other value selects the released-amount layout, so a recycled row never carries text from
     * the other branch.
     */
    private int transType;

    public LoanRecordAdapter(Context context, int transType) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.transType = transType;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names a slot in the list rather than a record and
        // changes when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view with no tag holds no ViewHolder, so it is inflated again instead of being cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_loan_record, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 向holder填数据
        if (dataList != null && dataList.size() > 0) {
            TransRecordEntity entity = (TransRecordEntity) dataList.get(position);
            // For 2001, typeTV gets the label with the status in brackets. moneyTV gets "-" plus
            // the amount, with the unit 元 passed to setSpannableCustom together with 18 and 10.
            if (transType == 2001) {
                holder.typeTV.setText("提现" + "   " + "(" + entity.getStatus() + ")");
                holder.nameTV.setText(entity.getCardNum());
                holder.moneyTV
                        .setText(StringUtils.setSpannableCustom("-" + entity.getAmount(), "元", 18, 10));
                holder.moneyTV.setTextColor(mContext.getResources().getColor(
                        R.color.text_color_green));
                holder.timeTV.setText(entity.getApplyTime());
            } else {
                holder.nameTV.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                holder.nameTV.setText("+" + entity.getReleasedAmt());
                holder.timeTV.setText(DateUtils.formatDate(entity.getReleasedTime(), "yyyy-MM-dd"));
                holder.moneyTV.setText(DateUtils.formatDate(entity.getReleasedTime(), "HH:mm:ss"));
            }
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolderHeader holderHeader = null;
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = inflater.inflate(R.layout.investment_header, null);
            holderHeader = new ViewHolderHeader(convertView);
            convertView.setTag(holderHeader);
        } else {
            holderHeader = (ViewHolderHeader) convertView.getTag();
        }
        // There is no empty check here, because the sticky list asks for headers only for
        // positions that exist in the data.
        TransRecordEntity entity = (TransRecordEntity) getData().get(position);
        if (transType == 2001) {
            holderHeader.intimeTV.setText(DateUtils.changeYmd(DateUtils.getFormatDate(entity.getApplyTime())));
        } else {
            // The released time is first formatted as a full date-time string, so it passes
            // through getFormatDate in the same form as the apply-time string does for 2001.
            holderHeader.intimeTV.setText(DateUtils.changeYmd(DateUtils.getFormatDate(DateUtils
                    .formatDate(entity.getReleasedTime(), "yyyy-MM-dd HH:mm:ss"))));
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // This must group rows the same way getHeaderView labels them. Both methods use the same
        // field and getFormatDate, and here changeStringDateToLong turns the result into the long
        // id.
        TransRecordEntity entity = (TransRecordEntity) getData().get(position);

        if (transType == 2001) {
            return DateUtils.changeStringDateToLong(DateUtils.getFormatDate(entity.getApplyTime()));
        } else {
            return DateUtils.changeStringDateToLong(DateUtils.getFormatDate(DateUtils.formatDate(
                    entity.getReleasedTime(), "yyyy-MM-dd HH:mm:ss")));
        }
    }

    static class ViewHolderHeader {
        TextView intimeTV;

        public ViewHolderHeader(View view) {
            intimeTV = (TextView) view.findViewById(R.id.intimeTV);
        }
    }

    static class ViewHolder {
        private LinearLayout rootLL;
        private TextView moneyTV;
        private TextView typeTV;
        private TextView nameTV;
        private TextView timeTV;

        public ViewHolder(View view) {
            rootLL = (LinearLayout) view.findViewById(R.id.rootLL);
            moneyTV = (TextView) view.findViewById(R.id.moneyTV);
            typeTV = (TextView) view.findViewById(R.id.typeTV);
            nameTV = (TextView) view.findViewById(R.id.nameTV);
            timeTV = (TextView) view.findViewById(R.id.timeTV);
        }
    }
}
