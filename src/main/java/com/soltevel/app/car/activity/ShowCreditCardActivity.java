/*
 * Lists the user's bound credit cards and opens either a detail screen for a tapped card or the
 * add-card flow. Each onStart calls loadCards, which sends a customer info request and sets the
 * item click listener. The callback caches the returned customer in AppManager, replaces cardList
 * and refreshes CardListAdapter, which reads the field on every call. An empty view is shown when
 * no cards come back, and adding is refused once three cards are listed.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.ViolationRecord;
import com.soltevel.app.car.request.CustomerInfoRequest;
import com.soltevel.app.car.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用卡列表展示
 */
public class ShowCreditCardActivity extends BaseActivity implements View.OnClickListener {
    private ListView cardListView;
    //信息卡列表信息,供Adapter使用
    private List<ViolationRecord> cardList;
    private ViolationRecord selectedCard;
    private TextView chargebackDesView;//退款说明的链接
    private CardListAdapter cardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Created before the adapter is attached, so getCount returns 0 rather than failing before
        // the first response.
        cardList = new ArrayList<ViolationRecord>();
        setContentView(R.layout.activity_show_credit_card);
        initTitleBar();
        cardListView = (ListView) findViewById(R.id.lv_show_credit_card);
        // The empty view is shown or hidden later by showEmpty and hideEmptyView in the request
        // callback.
        attachEmptyViewToList(cardListView);
        cardAdapter = new CardListAdapter();
        cardListView.setAdapter(cardAdapter);

        chargebackDesView = (TextView) findViewById(R.id.tv_chargeback_des);
        chargebackDesView.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart refreshes the list each time the screen becomes visible, for
        // example after returning from the detail screen.
        loadCards();
    }

    //加载所有的卡
    private void loadCards() {
        // Sends the cached user's userId and userKey, with the key passed as the request's token.
        queryCards(AppManager.getInstance().getUserInfo().userId, AppManager.getInstance().getUserInfo().userKey);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap while the list is empty.
                if (cardList.size() == 0)
                    return;
                selectedCard = cardList.get(position);
                // These extra keys, including "mBnakName", must match the ones the detail screen
                // reads. The list size is passed along with the card's own fields.
                Intent intent = CreditCardDetailActivity.createIntent(ShowCreditCardActivity.this);
                intent.putExtra("mNumber", selectedCard.cardNumber);
                intent.putExtra("mListSize", cardList.size());
                intent.putExtra("card_id", selectedCard.cardId);
                intent.putExtra("expire_valid", selectedCard.expireValid);
                intent.putExtra("mBnakName", selectedCard.bankName);
                intent.putExtra("expire", selectedCard.expireDate);
                startActivity(intent);
            }
        });
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.creditcard);

        TextView rightView = (TextView) findViewById(R.id.tv_title_bar_right);
        rightView.setText(R.string.creditcard_add);
        // 添加信用卡
        rightView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left:
                finish();
                break;
            case R.id.tv_title_bar_right://添加信用卡
                // The limit is three cards. With 3 listed, a toast shows and nothing opens; with
                // 2, the add flow starts and this screen closes.
                if (cardList != null && cardList.size() >= 3){
                    Toast.makeText(getApplicationContext(), "您的信用卡绑定名额已经到达上限", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(CreditCardIdentityInfoUploadActivity.createIntent(this, Boolean.valueOf(false)));
                finish();
                break;
            case R.id.tv_chargeback_des:
                // The page URL is the API base URL followed by a path taken from a string
                // resource.
                startActivity(WebViewActvity.createIntent(this, getString(R.string.creditcard_free_des),
                        ServerUrls.getApiUrl() + getString(R.string.creditcard_free_des_url)));
                break;
        }
    }

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, ShowCreditCardActivity.class);
    }

    private void queryCards(String userId, String token) {
        CustomerInfoRequest request = new CustomerInfoRequest(userId, token);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // Status 0 is success. If the customer or its creditCards is null, cardList keeps
                // its previous contents, but the adapter is still refreshed and the empty state
                // re-checked.
                if (result.status == 0) {
                    CustomerInfoRequest.CustomerInfoResult infoResult = (CustomerInfoRequest.CustomerInfoResult) result;
                    if (infoResult.customer != null) {
                        // 成功保存用户信息
                        if (infoResult.customer.creditCards != null) {
                            AppManager.getInstance().setUserInfo(infoResult.customer);
                            // Empties the old list object before the field is pointed at the
                            // response's list.
                            cardList.clear();
                            cardList = ((CustomerInfoRequest.CustomerInfoResult) result).customer.creditCards;
                        }
                    }
                    cardAdapter.notifyDataSetChanged();
                    // For example, a response with zero cards shows the common_data_null message
                    // through showEmpty.
                    if (cardList.size() == 0) {
                        showEmpty(0, getString(R.string.common_data_null));
                    } else {
                        hideEmptyView();
                    }

                } else {
                    Toast.makeText(ShowCreditCardActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
    }

    //卡列表的Adapter
    class CardListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cardList.size();
        }

        @Override
        public Object getItem(int position) {
            return cardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh, so every background and label below is set on a clean
            // view.
            View view = View.inflate(ShowCreditCardActivity.this, R.layout.activity_card_item, null);
            ViolationRecord card = cardList.get(position);
            // An expireValid of 1 gets the dark background and the visible invalid label.
            // Otherwise positions 0, 1 and 2 get distinct backgrounds, and later positions keep
            // the layout's default.
            if (card.expireValid == 1) {
                view.setBackgroundResource(R.drawable.card_list_bg_dark);
                view.findViewById(R.id.tv_invalid).setVisibility(View.VISIBLE);
            } else {
                if (position == 0) view.setBackgroundResource(R.drawable.credit_card_list_item);
                else if (position == 1) view.setBackgroundResource(R.drawable.credit_card_item_blue);
                else if (position == 2) view.setBackgroundResource(R.drawable.credit_card_item_green);
            }
            //有效期
            TextView tvData = (TextView) view.findViewById(R.id.tv_data);
            // Only 4-character dates are formatted. For example, "1225" becomes "12/25" and then
            // "有效期12/25"; any other length leaves the layout's text.
            if (!TextUtils.isEmpty(card.expireDate) && card.expireDate.length() == 4) {
                StringBuilder builder = new StringBuilder(card.expireDate);
                builder.insert(2, '/');
                builder.insert(0, "有效期");
                tvData.setText(builder.toString());
            }
            //银行名字
            TextView tvBankName = (TextView) view.findViewById(R.id.tv_bank_name);
            if (!TextUtils.isEmpty(card.bankName)) {
                tvBankName.setText(card.bankName);
            }
            //卡号
            TextView tvCardNum = (TextView) view.findViewById(R.id.tv_credit_card_num);
            if (!TextUtils.isEmpty(card.cardNumber)) {
                // The full number is never shown; it is masked through FormatUtils before display.
                tvCardNum.setText(FormatUtils.maskBankCard(card.cardNumber));
            }
            return view;
        }
    }
}
