/*
 * Lets the user pick an address one level at a time (province, city, district/county, then
 * township) and returns it to the caller. Four tab labels in tvs show the chosen names and also
 * switch levels. current holds the level whose list is on screen, and last holds the tab that is
 * highlighted. Every list request goes through the CityUtils instance, which is built with the
 * handler hand; the handler puts each list it receives into regions and refills the adapter. A row
 * click stores the name and id in cityEntity, moves current one level down and requests the next
 * list, and the confirm button returns cityEntity only after its four checks pass.
 */
package com.quavito.oneloan.activity.user.select;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavito.library.utils.LogUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.user.adapter.CtiyAdapter;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.common.adress.CityUtils;
import com.quavito.oneloan.common.adress.entity.CityEntity;
import com.quavito.oneloan.common.adress.entity.RegionEntity;

import java.util.ArrayList;

/**
 * 描述：选择地址
 */
public class CitySelectActivity extends BaseActivity {
    private TextView btn_right;
    int current;// 0:省 | 1:市 | 2:区/县 | 3:乡/镇

    private CityUtils util;
    private ListView lv_city;
    private CtiyAdapter adapter;
    /**
     * Index of the tab that is highlighted now, so the next switch can first reset that tab's
     * background to white.
     */
    int last;
    private ArrayList<RegionEntity> regions;// 数据
    private CityEntity cityEntity;
    /**
     * Values of current; they match positions in ids and tvs, so tvs[current] is the label of the
     * level being shown.
     */
    private static int PROVINCE = 0, CITY = 1, DISTRICT = 2, VILLAGE = 3;// 对应索引
    /**
     * Parallel to tvs: initViews looks up tvs[i] from ids[i], so both arrays must keep the same
     * order and length.
     */
    private int[] ids = {R.id.rb_province, R.id.rb_city, R.id.rb_district, R.id.rb_township};
    private TextView[] tvs = new TextView[4];

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * these updates run on the main thread. msg.what 1 to 4 carry the province, city, district and
     * township lists in msg.obj.
     */
    @SuppressLint("HandlerLeak")
    Handler hand = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 将查询的数据显示在listview中
            switch (msg.what) {
                case 1:
                    System.out.println("省份列表what======" + msg.what);
                    regions = (ArrayList<RegionEntity>) msg.obj;
                    break;
                case 2:
                    System.out.println("城市列表what======" + msg.what);
                    regions = (ArrayList<RegionEntity>) msg.obj;
                    break;
                case 3:
                    System.out.println("区/县列表what======" + msg.what);
                    regions = (ArrayList<RegionEntity>) msg.obj;
                    // District and township lists drop their first entry before display, so row 0
                    // shows the second item received; province and city lists are shown as
                    // received.
                    regions.remove(0);
                    break;
                case 4:
                    System.out.println("乡/列表what======" + msg.what);
                    regions = (ArrayList<RegionEntity>) msg.obj;
                    regions.remove(0);
                    break;

                // Any other what leaves regions unchanged, but the adapter is still refilled with
                // it below.
                default:
                    break;
            }

            // onItemClick indexes regions by row position, so regions and the adapter contents
            // must always be refilled together.
            adapter.clear();
            adapter.addData(regions);
            adapter.notifyDataSetChanged();

        }

    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_city;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("地址选择");
        lv_city = (ListView) findViewById(R.id.lv_city);

        btn_right = (TextView) findViewById(R.id.comfirmTV);

        findViewById(R.id.scrollview).setVisibility(View.GONE);
        for (int i = 0; i < tvs.length; i++) {
            tvs[i] = (TextView) findViewById(ids[i]);
        }
        cityEntity = new CityEntity();
        // An optional "city" parcelable prefills the selection; without it the fresh CityEntity
        // above is kept.
        if (getIntent().getExtras() != null && getIntent().getExtras().getParcelable("city") != null) {
            cityEntity = getIntent().getExtras().getParcelable("city");

        }
        if (cityEntity == null) {
            cityEntity = new CityEntity();
            cityEntity.setProvince("");
            cityEntity.setCity("");
            cityEntity.setDistrict("");
            cityEntity.setVillage("");
        } else {

            // A label replaces its layout text only when the matching name is non-null and
            // non-empty; the codes are not looked at here.
            if (!(cityEntity.getProvince() == null || cityEntity.getProvince().equals(""))) {
                tvs[0].setText(cityEntity.getProvince());

            }
            if (!(cityEntity.getCity() == null || cityEntity.getCity().equals(""))) {
                tvs[1].setText(cityEntity.getCity());

            }
            if (!(cityEntity.getDistrict() == null || cityEntity.getDistrict().equals(""))) {
                tvs[2].setText(cityEntity.getDistrict());

            }
            if (!(cityEntity.getVillage() == null || cityEntity.getVillage().equals(""))) {
                tvs[3].setText(cityEntity.getVillage());

            }
        }
        //设置省市区样式吧
        tvs[current].setBackgroundColor(0x999999 + 0xFF000000);
        // Creates util and adapter, which every click listener and the handler dereference, so it
        // must run before any of them fire.
        loadProvince();
    }

    /**
     * Builds the CityUtils bound to hand and requests the province list, then binds a new adapter
     * over an empty regions list that the handler later replaces and refills.
     */
    public void loadProvince() {
        util = new CityUtils(CitySelectActivity.this, hand);
        util.initProvince();
        regions = new ArrayList<>();
        adapter = new CtiyAdapter();
        adapter.setData(regions);
        lv_city.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // A tab reopens its level only when every code above it is set. Otherwise it shows a toast
        // and loads the deepest level whose parent code is known. For example, tapping the
        // township tab with a province and city code but no district code sets current to 2 and
        // loads that city's districts. Only a successful switch moves the highlight.
        tvs[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                current = 0;
                util.initProvince();

                tvs[last].setBackgroundColor(0xFFFFFFFF);
                // Adding 0xFF000000 makes the grey opaque. The previous tab is set back to white
                // first, and when last equals current the same tab is simply repainted.
                tvs[current].setBackgroundColor(0x888888 + 0xFF000000);

                last = current;
            }
        });
        tvs[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a province code no city list can be requested, so current falls back to
                // 0 and the province list on screen stays as it is.
                if (cityEntity.getProvinceCode() == null || cityEntity.getProvinceCode().equals("")) {
                    current = 0;
                    Toast.makeText(CitySelectActivity.this, "您还没有选择省份", Toast.LENGTH_SHORT).show();
                } else {
                    util.initCities(cityEntity.getProvinceCode());// 获取省份下的城市
                    current = 1;

                    tvs[last].setBackgroundColor(0xFFFFFFFF);
                    tvs[current].setBackgroundColor(0x888888 + 0xFF000000);

                    last = current;
                }

            }
        });
        tvs[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cityEntity.getProvinceCode() == null || cityEntity.getProvinceCode().equals("")) {
                    Toast.makeText(CitySelectActivity.this, "您还没有选择省份", Toast.LENGTH_SHORT).show();
                    current = 0;
                    util.initProvince();
                } else {
                    if (cityEntity.getCityCode() == null
                            || cityEntity.getCityCode().equals("")) {
                        Toast.makeText(CitySelectActivity.this, "您还没有选择城市", Toast.LENGTH_SHORT).show();
                        current = 1;
                        util.initCities(cityEntity.getProvinceCode());// 获取省份下的城市
                    } else {
                        current = 2;
                        util.initDistricts(cityEntity.getCityCode());
                        // do request data

                        tvs[last].setBackgroundColor(0xFFFFFFFF);
                        tvs[current].setBackgroundColor(0x888888 + 0xFF000000);

                        last = current;
                    }
                }

            }
        });
        tvs[3].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run top-down, and the first missing code decides which level's list is
                // reloaded.
                if (cityEntity.getProvinceCode() == null || cityEntity.getProvinceCode().equals("")) {
                    Toast.makeText(CitySelectActivity.this, "您还没有选择省份", Toast.LENGTH_SHORT).show();
                    current = 0;
                    util.initProvince();
                } else {
                    if (cityEntity.getCityCode() == null
                            || cityEntity.getCityCode().equals("")) {
                        Toast.makeText(CitySelectActivity.this, "您还没有选择城市", Toast.LENGTH_SHORT).show();
                        current = 1;
                        util.initCities(cityEntity.getProvinceCode());
                    } else {

                        if (cityEntity.getDistrictCode() == null
                                || cityEntity.getDistrictCode().equals("")) {
                            Toast.makeText(CitySelectActivity.this, "您还没有选择区县", Toast.LENGTH_SHORT).show();
                            current = 2;
                            util.initDistricts(cityEntity.getCityCode());
                        } else {
                            current = 3;
                            // do request data
                            util.initTown(cityEntity.getDistrictCode());

                            tvs[last].setBackgroundColor(0xFFFFFFFF);
                            tvs[current].setBackgroundColor(0x888888 + 0xFF000000);

                            last = current;
                        }

                    }
                }

            }
        });
        // Checks the levels top-down and stops at the first gap with its toast. Only when all four
        // pass is cityEntity returned under "city" with result code 8 and the activity closed.
        btn_right.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cityEntity.getProvinceCode() == null
                        || cityEntity.getProvinceCode().equals("")) {
                    Toast.makeText(CitySelectActivity.this,
                            getString(R.string.address_select_province_worng), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (cityEntity.getCityCode() == null
                        || cityEntity.getCityCode().equals("")) {
                    Toast.makeText(CitySelectActivity.this,
                            getString(R.string.address_select_city_worng), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (cityEntity.getDistrictCode() == null
                        || cityEntity.getDistrict().equals("")) {
                    Toast.makeText(CitySelectActivity.this,
                            getString(R.string.address_select_street_worng), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (cityEntity.getVillageCode() == null || cityEntity.getVillage().equals("")) {
                    Toast.makeText(CitySelectActivity.this,
                            getString(R.string.address_select_vallege_worng), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Intent in = new Intent();
                    in.putExtra("city", cityEntity);
                    setResult(8, in);
                    finish();
                }
            }
        }));
    }

    @Override
    protected void setOnItemClickListener() {
        super.setOnItemClickListener();
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.i("current==" + PROVINCE);
                // regions.get(position) is the tapped row of the level in current, because the
                // handler fills regions from that level's request.
                if (current == PROVINCE) {
                    String newProvince = regions.get(position).getName();
                    // Picking the same province keeps the lower selections and only reloads
                    // cities. A different one resets the city, district and township labels and
                    // clears the city name and the codes set below.
                    if (!newProvince.equals(cityEntity.getProvince())) {
                        cityEntity.setProvince(newProvince);
                        cityEntity.setCity("");
                        tvs[0].setText(regions.get(position).getName());
                        cityEntity.setRegionId(regions.get(position).getId());
                        cityEntity.setProvinceCode(regions.get(position).getId());
                        cityEntity.setCityCode("");
                        cityEntity.setDistrictCode("");
                        cityEntity.setDistrict("");
                        tvs[1].setText("市");
                        tvs[2].setText("区/县");
                        tvs[3].setText("乡/镇");

                    }
                    // Even when the same province is picked again, its city list is requested and
                    // the level moves to city.
                    current = 1;// 改变为城市级别
                    util.initCities(cityEntity.getProvinceCode());
                } else if (current == CITY) {
                    String newCity = regions.get(position).getName();
                    // A different city clears the district name and code and resets the district
                    // and township labels. Picking the same city again keeps the chosen district
                    // and just reloads that city's districts.
                    if (!newCity.equals(cityEntity.getCity())) {
                        cityEntity.setCity(newCity);
                        tvs[1].setText(regions.get(position).getName());
                        cityEntity.setRegionId(regions.get(position).getId());
                        cityEntity.setCityCode(regions.get(position).getId());
                        cityEntity.setDistrictCode("");
                        cityEntity.setDistrict("");
                        tvs[2].setText("区/县");
                        tvs[3].setText("乡/镇");

                    }
                    util.initDistricts(cityEntity.getCityCode());
                    current = 2;
                } else if (current == DISTRICT) {
                    String newDistrict = regions.get(position).getName();
                    // A different district clears the township name and code, so confirm will ask
                    // for a township again.
                    if (!newDistrict.equals(cityEntity.getDistrict())) {
                        cityEntity.setDistrict(newDistrict);
                        tvs[2].setText(regions.get(position).getName());
                        cityEntity.setRegionId(regions.get(position).getId());
                        cityEntity.setDistrictCode(regions.get(position).getId());// 设置区县code
                        cityEntity.setVillageCode("");
                        cityEntity.setVillage("");
                        tvs[3].setText("乡/镇");

                    }
                    util.initTown(cityEntity.getDistrictCode());
                    current = 3;
                } else if (current == VILLAGE) {
                    current = 3;
                    cityEntity.setVillageCode(regions.get(position).getId());
                    cityEntity.setRegionId(regions.get(position).getId());
                    cityEntity.setVillage(regions.get(position).getName());
                    tvs[3].setText(regions.get(position).getName());
                }

                // Moves the highlight to the level now in current; regionId has meanwhile been set
                // to the id of the row just picked.
                tvs[last].setBackgroundColor(0xFFFFFFFF);
                tvs[current].setBackgroundColor(0x888888 + 0xFF000000);
                last = current;
            }
        });
    }
}
