/*
 * Lists the user's bank cards and lets the user add or modify one. The list is fetched on load and
 * again after any child screen returns RESULT_OK. A successful fetch either fills the RecyclerView
 * adapter or shows the empty layout, and it reveals the add action in the toolbar. Tapping a card
 * opens a bottom sheet dialog whose action starts ModifyBindBankCarActivity for that card, while
 * the add action starts AddBankCardActivity. Both child screens use the same request code, and the
 * result handling does not tell them apart.
 */
package com.quavito.oneloan.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.library.utils.UIHelper;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.entity.BankCard;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BankCardManagementActivity extends BaseActivity {

    private RecyclerView bankCardRV;
    private BankCardAdapter adapter;
    private ArrayList<BankCard> bankCardDatas;
    private RelativeLayout bankCardEmptyRL;
    /**
     * The sheet's content view and its dialog are created on the first card tap and reused for
     * later taps.
     */
    private View view;
    private Dialog dialog;
    private TextView rightTV;
    /**
     * Request code for both the add and modify screens; onActivityResult ignores it and checks
     * only the result code.
     */
    private static final int UNBOND_REQUEST = 2456;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_card;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("银行卡");
        rightTV = (TextView) findViewById(R.id.rightTV);
        // The toolbar action stays hidden until a list load succeeds, so it cannot be tapped
        // before loadDataSuccess has set its text and listener.
        rightTV.setVisibility(View.GONE);
        bankCardEmptyRL = (RelativeLayout) findViewById(R.id.bankCardEmptyRL);
        adapter = new BankCardAdapter();
        bankCardRV = (RecyclerView) findViewById(R.id.bankCardRV);
        bankCardRV.setLayoutManager(new LinearLayoutManager(this));
        bankCardRV.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        super.loadData();
        getBankCardList();
    }

    /**
     * On failure only the base handler runs; nothing here changes the list, the empty layout or
     * the toolbar action.
     */
    private void getBankCardList() {
        UserApi.getBankCardList(mHandler, new BaseResponseHandler() {
            @Override
            public Handler getMainHandler() {
                return mHandler;
            }

            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                loadDataSuccess(baseResponse);
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
            }
        });
    }

    private void loadDataSuccess(BaseResponse baseResponse) {
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setVisibility(View.VISIBLE);
        showLoadSuccessLayout();
        Type type = new TypeToken<ArrayList<BankCard>>() {
        }.getType();
        // The response data is a JSON array of cards, and a null or empty result swaps the list
        // for the empty-state layout. In that case the adapter keeps its previous items, but the
        // list view is hidden.
        bankCardDatas = new Gson().fromJson(baseResponse.getData(), type);
        if (bankCardDatas != null && bankCardDatas.size() > 0) {
            bankCardRV.setVisibility(View.VISIBLE);
            bankCardEmptyRL.setVisibility(View.GONE);
            adapter.setData(bankCardDatas);
        } else {
            bankCardRV.setVisibility(View.GONE);
            bankCardEmptyRL.setVisibility(View.VISIBLE);
        }
        rightTV.setText("添加");
        // The listener is set again on every successful load, and each call replaces the previous
        // one.
        rightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BankCardManagementActivity.this, AddBankCardActivity.class);
                startActivityForResult(intent, UNBOND_REQUEST);
            }
        });
    }

    public class BankCardAdapter extends RecyclerView.Adapter<BandCardViewHolder> {
        public List<BankCard> datas = new ArrayList<>();

        /**
         * Stores the given list reference rather than a copy, then redraws every row.
         */
        public void setData(List<BankCard> data) {
            datas = data;
            notifyDataSetChanged();
        }

        @Override
        public BandCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(BankCardManagementActivity.this).inflate(R.layout.item_bank_card, parent, false);
            return new BandCardViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BandCardViewHolder holder, final int position) {
            if (datas != null && datas.size() > 0) {
                final BankCard bankCard = datas.get(position);
                holder.bankCardNoTV.setText(bankCard.getCardNum());
                holder.nameTV.setText(bankCard.getBank());
                holder.cardRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWindow(bankCard);
                    }
                });
                // Even positions are blue and odd ones orange, so cards 0, 1 and 2 show blue,
                // orange, blue.
                if (position % 2 == 0)
                    holder.cardRL.setBackgroundColor(getResources().getColor(R.color.bank_card_blue));
                else holder.cardRL.setBackgroundColor(getResources().getColor(R.color.bank_card_orange));
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    private void showWindow(final BankCard bankCard) {
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.layout_manage_bank_card, null);
            // The minimum width is set to the display width so the sheet spans the screen.
            view.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
            view.findViewById(R.id.manageCancelTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog is assigned right after this view is built, so it is set by the time
                    // the cancel button can be tapped.
                    dialog.dismiss();
                }
            });
        }
        if (dialog == null) dialog = UIHelper.createPopDialog(this, view, R.style.ActionSheetDialogStyle);
        // This listener is reattached on every call so it captures the card just tapped; the
        // reused view would otherwise keep the first card it was given.
        view.findViewById(R.id.manageDeleteTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(BankCardManagementActivity.this, ModifyBindBankCarActivity.class);
                intent.putExtra("BankCard", bankCard);
                startActivityForResult(intent, UNBOND_REQUEST);
            }
        });
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child returning any other result leaves the shown list as it is.
        if (resultCode == RESULT_OK) {
            refreshView();
        }
    }

    private void refreshView() {
        // Shows the loading layout and hides the add action until the new list arrives;
        // loadDataSuccess makes the action visible again.
        showLoadingLayout();
        getBankCardList();
        rightTV.setVisibility(View.GONE);
    }

    public class BandCardViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTV;
        private TextView bankCardNoTV;
        private RelativeLayout cardRL;

        public BandCardViewHolder(View itemView) {
            super(itemView);
            nameTV = (TextView) itemView.findViewById(R.id.nameTV);
            bankCardNoTV = (TextView) itemView.findViewById(R.id.bankCardNoTV);
            cardRL = (RelativeLayout) itemView.findViewById(R.id.cardRL);
        }
    }
}
