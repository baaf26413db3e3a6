/*
 * Shows a list of banks decoded from a JSON array passed in the launching intent and returns the
 * one the user taps. initViews decodes the extra and fills the adapter. The click listener set in
 * setListener reads the tapped item back from that adapter and ends the activity with it as the
 * result.
 */
package com.quavito.oneloan.activity.user.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.user.adapter.SelectBankListAdapter;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.entity.BankList;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SelectBankActivity extends BaseActivity {
    private ListView listView;
    private String dataJson;
    private SelectBankListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_can_add_bank_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("选择银行");
        listView = (ListView) findViewById(R.id.listView);
        // The caller must put a JSON array of bank objects under the key bankListJson; the
        // TypeToken below tells Gson to build an ArrayList of BankList.Bank from it.
        dataJson = getIntent().getStringExtra("bankListJson");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<BankList.Bank>>() {
        }.getType();
        ArrayList<BankList.Bank> banks = gson.fromJson(dataJson, type);
        adapter = new SelectBankListAdapter();
        adapter.setData(banks);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                BankList.Bank bank = (BankList.Bank) adapter.getItem(position);
                intent.putExtra("bank", bank);
                // Result code 1 is used rather than RESULT_OK, so the caller's onActivityResult
                // must test for 1 and read the Bank from the extra named bank.
                setResult(1, intent);
                finish();
            }
        });
    }
}
