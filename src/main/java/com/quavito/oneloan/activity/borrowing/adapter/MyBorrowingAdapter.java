/*
 * Lists the user's loans, one MyBorrowEntity per row, and opens a loan's details from the row's
 * button. Each row shows the approved amount and the loan term as a large number with a small
 * unit, then the product name and the creation time. The button shows the status text, and its
 * style and enabled state depend on that status. Tapping the button starts
 * MyBorrowingDetailsActivity with the loan's RID and STATUS.
 */
package com.quavito.oneloan.activity.borrowing.adapter;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavito.library.base.BaseListAdapter;
import com.quavito.library.utils.DateUtils;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.borrowing.MyBorrowingDetailsActivity;
import com.quavito.oneloan.entity.MyBorrowEntity;

/**
 * 我的借款
 */
public class MyBorrowingAdapter extends BaseListAdapter {
    @Override
    protected View getRealView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        // 判断convertView的状态，来处理复用问题以及与holder的绑定问题
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_my_borrowing, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (dataList != null && dataList.size() > 0) {
            final MyBorrowEntity entity = (MyBorrowEntity) dataList.get(position);
            // setSpannableCustom receives the amount text, the 元 unit and sizes 20 and 12, the
            // same pair used for the term below.
            holder.activityborrowingTV.setText(StringUtils.setSpannableCustom (""+entity.getApprovedAmt(),"元",20,12));
            //期限
            String data = entity.getLoanTerm()+"个月";
            SpannableString styledText = new SpannableString(data);
            // The last two characters, 个月, get 12 and everything before them 20, in dip because of
            // the true flag. For a term of 12, data is "12个月" with length 4, so 0–2 is 20dip and
            // 2–4 is 12dip.
            styledText.setSpan(new AbsoluteSizeSpan(20, true), 0, data.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(12, true), data.length() - 2, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.activityDurationTV.setText(styledText);

            holder.activityTitleTV.setText(entity.getProductName());
            // The row's creation time, formatted to the second, is shown in bidAvailableMoneyTV.
            String createdTime = DateUtils.formatDate(entity.getCreatedTime(), "yyyy-MM-dd HH:mm:ss");
            holder.bidAvailableMoneyTV.setText(createdTime);
            holder.reimbursementPlanBT.setText(entity.getStatus());
            // Recycled rows are reset to the layout's enabled style before the status styles.
            holder.reimbursementPlanBT.setEnabled(true);
            holder.reimbursementPlanBT.setBackgroundResource(R.drawable.selector_btn_login);

            // The status is matched against its displayed Chinese text, not a code. 逾期还款 only
            // swaps the background, 已作废 disables the button with the cancel shape, and any other
            // status keeps the defaults set above.
            if (entity.getStatus().equals("逾期还款")) {
                holder.reimbursementPlanBT.setBackgroundResource(R.drawable.btn_reimbursement_yq);

            } else if (entity.getStatus().equals("已作废")) {
                holder.reimbursementPlanBT.setEnabled(false);
                holder.reimbursementPlanBT.setBackgroundResource(R.drawable.btn_cancel_shape);
            }

            // A voided loan's disabled button keeps this listener but delivers no click, so its
            // details cannot be opened from this row.
            holder.reimbursementPlanBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RID", entity.getRid());
                    bundle.putString("STATUS", entity.getStatus());
                    StringUtils.startActivity(parent.getContext(), MyBorrowingDetailsActivity.class, bundle);
                }
            });


        }

        return convertView;
    }

    /**
     * Holds the row's views, looked up once at inflation and reused through the view tag.
     */
    static class ViewHolder {
        private TextView activityborrowingTV;
        private TextView activityDurationTV;
        private TextView activityTitleTV;
        private TextView bidAvailableMoneyTV;
        private Button reimbursementPlanBT;

        public ViewHolder(View view) {
            this.activityborrowingTV = (TextView) view.findViewById(R.id.activityborrowingTV);
            this.activityDurationTV = (TextView) view.findViewById(R.id.activityDurationTV);
            this.activityTitleTV = (TextView) view.findViewById(R.id.activityTitleTV);
            this.bidAvailableMoneyTV = (TextView) view.findViewById(R.id.bidAvailableMoneyTV);
            this.reimbursementPlanBT = (Button) view.findViewById(R.id.reimbursementPlanBT);

        }
    }
}
