/*
 * Loads one level of regions at a time through `CityUtils`. Each pick triggers a request for the
 * next level, and the answer comes back as a `Message` in `handleMessage`. The screen keeps its
 * state in a few fields: the current level, the joined names so far and the last picked code. That
 * state decides both the next request and when to return the result.
 */
package com.quavito.oneloan.activity.borrowing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.user.adapter.CtiyAdapter;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.common.adress.CityUtils;
import com.quavito.oneloan.common.adress.entity.RegionEntity;

import java.util.ArrayList;

/**
 * Drills down province, city, district and township in one list. The last pick returns result 8
 * with the joined names as "city" and the township code as "cityCode".
 */
public class DetialAddressActivity extends BaseActivity {

    private TextView addressTV;
    private ListView listView;
    private CtiyAdapter adapter;
    private CityUtils cityUtils;
    private ArrayList<RegionEntity> regions = new ArrayList<>();
    /**
     * Level (1 to 4) of the list now shown, taken from the last message's `what`; `pick` uses it
     * to choose the next request.
     */
    private int level;
    /**
     * Picked names appended with no separator, e.g. "A" then "B" gives "AB"; this is both the
     * header text and the returned "city".
     */
    private final StringBuilder names = new StringBuilder();
    /**
     * Id of the latest pick; it stays null until the first pick, so an empty province list does
     * not close the screen.
     */
    private String code;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detial_address;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("选择地址");
        addressTV = findViewById(R.id.addressTV);
        listView = findViewById(R.id.listView);
        String city = getIntent().getStringExtra("city");
        if (!StringUtils.isEmpty(city)) {
            addressTV.setText(city);
        }
        adapter = new CtiyAdapter();
        adapter.setData(regions);
        listView.setAdapter(adapter);
        // `CityUtils` posts its lists to `mHandler`, which delivers them back here through
        // `handleMessage`.
        cityUtils = new CityUtils(this, mHandler);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click on a row that is no longer in `regions`, for instance
                // while the list is cleared between levels.
                if (position < regions.size()) {
                    pick(regions.get(position));
                }
            }
        });
    }

    @Override
    protected void loadData() {
        cityUtils.initProvince();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        // Only the four region levels are handled; other messages on the shared handler are
        // ignored.
        if (msg.what < 1 || msg.what > 4) {
            return;
        }
        level = msg.what;
        regions = (ArrayList<RegionEntity>) msg.obj;
        // District and township lists start with their parent as a header entry, so it is dropped
        // before display.
        if (level >= 3) {
            regions.remove(0);
        }
        // An empty child list after a pick means the picked region has no lower level, e.g. a city
        // with no districts, so the address ends there.
        if (regions.isEmpty() && code != null) {
            finishWithResult();
            return;
        }
        adapter.setData(regions);
    }

    private void pick(RegionEntity region) {
        names.append(region.getName());
        code = region.getId();
        addressTV.setText(names);
        // The list is emptied before the next level arrives, so stale rows cannot be picked while
        // the request is pending.
        regions = new ArrayList<>();
        adapter.setData(regions);
        switch (level) {
            case 1:
                cityUtils.initCities(code);
                break;
            case 2:
                cityUtils.initDistricts(code);
                break;
            case 3:
                cityUtils.initTown(code);
                break;
            // Level 4 (township) is the last level, so a pick there returns the address at once.
            default:
                finishWithResult();
                break;
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("city", names.toString());
        data.putExtra("cityCode", code);
        // The caller sees result code 8 together with the two extras.
        setResult(8, data);
        finish();
    }
}
