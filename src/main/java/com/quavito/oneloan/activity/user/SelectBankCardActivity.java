/*
 * Lists the bank cards passed in the "bankCards" intent extra and returns the one the user taps.
 * The adapter and the click handler share the same list, so a click position indexes straight into
 * it. The chosen card goes back to the caller as the "bankCard" extra with RESULT_OK, and the
 * screen closes.
 */
package com.quavito.oneloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.user.adapter.SelectBankCardAdapter;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.entity.BankCard;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectBankCardActivity extends BaseActivity {
    private ListView listView;
    private SelectBankCardAdapter adapter;
    private ArrayList<BankCard> bankCards;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("选择银行卡");
        listView = (ListView) findViewById(R.id.listView);
        // The card list arrives as a serializable extra and is used unchanged as the adapter's
        // data.
        bankCards = (ArrayList<BankCard>) getIntent().getSerializableExtra("bankCards");
        adapter = new SelectBankCardAdapter();
        adapter.setData(bankCards);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes bankCards, the list the adapter was given, so the returned card
                // is the row that was tapped.
                intent.putExtra("bankCard",(Serializable)bankCards.get(position));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
