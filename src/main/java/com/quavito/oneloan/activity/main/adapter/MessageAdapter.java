/*
 * Binds message entities to list rows, each showing a message title and its creation time
 * formatted as year-month-day hour:minute:second. Rows are reused through a ViewHolder kept in the
 * view's tag, and the items come from the list held by the base adapter.
 */
package com.quavito.oneloan.activity.main.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavito.library.base.BaseListAdapter;
import com.quavito.library.utils.DateUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.entity.MessageEntity;

public class MessageAdapter extends BaseListAdapter {

    @Override
    protected View getRealView(int pos, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a tag is handled like a missing view and inflated again, so the
        // cast in the else branch only ever sees a tagged view.
        if (view == null || view.getTag() == null) {
            view = getLayoutInflater(parent.getContext()).inflate(

                    R.layout.item_message, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (dataList != null && dataList.size()>0) {

            MessageEntity record = (MessageEntity) dataList.get(pos);

            holder.messageTitle.setText(record.getMessageTitle());
            holder.time1TV.setText(DateUtils.formatDate(record.getCreatedTime(), "yyyy-MM-dd HH:mm:ss"));
        }
        return view;
    }

    private void isType(int status) {
    }

    static class ViewHolder {
        TextView messageTitle;
        TextView time1TV;

        public ViewHolder(View convertView) {
            messageTitle = (TextView) convertView.findViewById(R.id.titleTV);
            time1TV = (TextView) convertView.findViewById(R.id.time1Tv);
        }

    }
}
