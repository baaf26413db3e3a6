/*
 * Shows one of four fixed string lists, chosen by the "dataType" extra, and returns the picked
 * string to the caller under "dataStr" with result code 8. Tapping a row returns at once. The
 * confirm button, hidden for types 2 and 4, returns the "dataStr" the activity was started with.
 * For types 2 and 4, the adapter echoes that incoming value by enabling the marker view of its row
 * while status is "true".
 */
package com.quavito.oneloan.activity.user.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavito.library.base.BaseAdapter;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：细化选择选择学历、月收入
 */
public class SelectActivity extends BaseActivity {
    private String[] arr;
    private ListView listView;
    private List<String> listStr;
    private int dataType;
    private TextView comfirmTV;
    /**
     * The value "true" turns on the echo of dataStr in the adapter; a row tap sets it to "false".
     */
    private String status = "";
    private String dataStr = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        dataType = getIntent().getExtras().getInt("dataType");
        // dataStr is the earlier choice; it drives the echo and is what the confirm button
        // returns.
        dataStr = getIntent().getExtras().getString("dataStr");
        status = getIntent().getExtras().getString("status");
        listView = (ListView) findViewById(R.id.inComeLV);
        comfirmTV = (TextView) findViewById(R.id.comfirmTV);

        loadDate(dataType);
    }

    public void loadDate(int code) {

        // Types 1 to 4 pick the houseStrs, academicStrs, mouthStrs and hobby arrays. Types 2 and 4
        // also hide confirm, so a row tap is the only way they return a value.
        switch (code) {
            case 1:
                setToolbar("请选择");
                arr = getResources().getStringArray(R.array.houseStrs);
                break;
            case 2:
                setToolbar("请选择");
                comfirmTV.setVisibility(View.GONE);
                arr = getResources().getStringArray(R.array.academicStrs);
                break;
            case 3:
                setToolbar("请选择");
                arr = getResources().getStringArray(R.array.mouthStrs);
                break;
            case 4:
                setToolbar("请选择");
                comfirmTV.setVisibility(View.GONE);
                arr = getResources().getStringArray(R.array.hobby);
                break;
        }
        listStr = new ArrayList<String>();
        // Arrays.asList gives a fixed-size list backed by arr, which replaces the ArrayList made
        // on the line above; row positions index it.
        listStr = Arrays.asList(arr);
        IncomAdapter incomAdapter = new IncomAdapter();
        incomAdapter.setData(listStr);
        listView.setAdapter(incomAdapter);

    }

    @Override
    protected void setListener() {
        super.setListener();
        //确认
        comfirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns dataStr as received, because a row tap finishes the activity before this
                // button can see a new value.
                Intent in = new Intent();
                in.putExtra("dataStr", dataStr);
                setResult(8, in);
                finish();
            }
        });
    }

    public class IncomAdapter extends BaseAdapter {
        /**
         * Maps each row position, as a string, to whether that row was tapped; each row adds a
         * false entry the first time it is drawn.
         */
        HashMap<String, Boolean> states = new HashMap<String, Boolean>();

        ViewHolder holder = null;

        @Override
        protected View getRealView(final int position, View convertView, ViewGroup parent) {
            // Rows without a ViewHolder tag are inflated fresh. The holder field is overwritten on
            // every call, so it is only meaningful within one call.
            if (convertView == null || null == convertView.getTag()) {
                convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_select_income, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (getData() != null && getData().size() > 0) {
                holder.incomTV.setText("" + getData().get(position));
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Turns off the echo, clears every stored flag and marks this row, then
                    // returns its text with result code 8 and finishes.
                    status = "false";
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    states.put(String.valueOf(position), true);
                    notifyDataSetChanged();

                    dataStr = listStr.get(position);
                    Intent in = new Intent();
                    in.putExtra("dataStr", dataStr);
                    setResult(8, in);
                    finish();

                }
            });
            //第一次进入
            boolean res;
            // A missing or false flag counts as unselected, and a missing entry is recorded as
            // false.
            if (states.get(String.valueOf(position)) == null
                    || !states.get(String.valueOf(position))) {
                res = false;
                states.put(String.valueOf(position), false);

            } else {
                res = true;
            }
            //教育状态回显
            if (dataType == 2) {
                if (!StringUtils.isEmpty(dataStr) && status.equals("true")) {
                    if (dataStr.equals("小学及以下")) {
                        if (position == 0) {
                            res = true;
                        }
                    } else if (dataStr.equals("初中")) {
                        if (position == 1) {
                            res = true;
                        }
                    } else if (dataStr.equals("高中")) {
                        if (position == 2) {
                            res = true;
                        }
                    } else if (dataStr.equals("中专")) {
                        if (position == 3) {
                            res = true;
                        }
                    } else if (dataStr.equals("大专")) {
                        if (position == 4) {
                            res = true;
                        }
                    } else if (dataStr.equals("本科及以上")) {
                        if (position == 5) {
                            res = true;
                        }
                    }
                }
            }
            //兴趣爱好回显
            if (dataType == 4) {
                if (!StringUtils.isEmpty(dataStr) && status.equals("true")) {
                    if (dataStr.equals("运动类")) {
                        if (position == 0) {
                            res = true;
                        }
                    } else if (dataStr.equals("收集类")) {
                        if (position == 1) {
                            res = true;
                        }
                    } else if (dataStr.equals("休闲类")) {
                        if (position == 2) {
                            res = true;
                        }
                    } else if (dataStr.equals("娱乐类")) {
                        if (position == 3) {
                            res = true;
                        }
                    } else if (dataStr.equals("其他")) {
                        if (position == 4) {
                            res = true;
                        }
                    }
                }
            }
            // The marker view is enabled exactly when res ended up true for this row.
            holder.checkRB.setEnabled(res);
            return convertView;
        }

        public class ViewHolder {
            private TextView incomTV;
            private TextView checkRB;

            public ViewHolder(View view) {
                incomTV = (TextView) view.findViewById(R.id.incomTV);
                checkRB = (TextView) view.findViewById(R.id.checRB);
            }
        }
    }
}
