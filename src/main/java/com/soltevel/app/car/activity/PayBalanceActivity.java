/*
 * Shows the account balance and a grid of recharge options, and drives a PayFragment that carries
 * out the payment. loadBalance fetches a TripSummary, stores it in rechargeInfo and preselects its
 * first option. The grid adapter reads rechargeInfo and selectedPayType directly. Both grid taps
 * and each completed fetch push the chosen option's amount and id into the fragment. The fragment
 * reports back through payCallback, which is handed over in initFragments; a successful payment
 * triggers another loadBalance, which refreshes the balance and the options.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.request.RechargeRequest;
import com.soltevel.app.car.common.activity.BaseFragmentGroupActivity;
import com.soltevel.app.car.entity.Brand;
import com.soltevel.app.car.entity.TripSummary;
import com.soltevel.app.car.fragment.PayFragment;
import com.soltevel.app.car.fragment.PayFragment.PayResultListener;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.FormatUtils;

public class PayBalanceActivity extends BaseFragmentGroupActivity implements View.OnClickListener {
    private TextView balanceText;
    private GridView gridView;
    /**
     * Latest summary from loadBalance. It is null until the first successful response, and while
     * it is null the adapter reports no items and the record button does nothing.
     */
    private TripSummary rechargeInfo;
    private PayOptionAdapter optionAdapter;
    /**
     * Id of the highlighted option: the first item's brandId after each load, then the brandId of
     * the tapped cell. getView compares each item's brandId with it to pick the selected style.
     */
    private String selectedPayType;

    /**
     * Receives the fragment's payment outcome; result 0 is treated as success and any other value
     * as failure.
     */
    private PayResultListener payCallback;

    public static Intent createIntent(Context context) {
        return new Intent(context, PayBalanceActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_balance);

        payCallback = new PayResultListener() {
            @Override
            public void onPayResult(int result, String msg) {
                // The recharge event is logged for every outcome, before the result is checked,
                // not only for successful payments.
                EventTracker.BalanceEvents.clickRecharge(PayBalanceActivity.this);
                // On success the balance is fetched again, which rebuilds the grid and resets the
                // selection to the first option. A failure with an empty message shows nothing.
                if (result == 0) {
                    Toast.makeText(PayBalanceActivity.this, R.string.pay_success, Toast.LENGTH_LONG).show();
                    //更新余额
                    loadBalance("zfb");

                    // The share page opens only when the fragment holds both shareH5Url and
                    // shareH5Title as non-empty values.
                    if (!TextUtils.isEmpty(((PayFragment) currentFragment).shareH5Url) && !TextUtils
                            .isEmpty(((PayFragment) currentFragment).shareH5Title)) {
                        startActivity(WebViewActivityWithShare.newIntent(PayBalanceActivity.this, ((PayFragment) currentFragment)
                                .shareH5Title, ((PayFragment) currentFragment).shareH5Url, 5, ((PayFragment) currentFragment).shareActivityId));
                    }
                } else if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(PayBalanceActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        };
        initViews();
    }

    private void initViews() {
        balanceText = (TextView) findViewById(R.id.tv_balance);
        loadBalance("zfb");
        gridView = (GridView) findViewById(R.id.gv);
        // A colour of 0 is fully transparent, so the default press highlight is not drawn and the
        // selected look comes only from the backgrounds set in getView.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // createHolder stored the holder as the view's tag, so it carries the id and
                // amount that getView last bound to this cell.
                PayOptionHolder holder = (PayOptionHolder) view.getTag();
                selectedPayType = holder.payType;
                if (currentFragment != null && currentFragment instanceof PayFragment) {
                    PayFragment payFragment = (PayFragment) currentFragment;
                    // The option's brandName is the amount shown; it goes through the money_rmb
                    // string before reaching the fragment.
                    payFragment.setPayAmount(getString(R.string.money_rmb, holder.amount));
                    payFragment.setPayId(selectedPayType);

                    if (optionAdapter != null) {
                        // Redrawing makes getView compare every item with the new selectedPayType
                        // again, which moves the highlight to the tapped cell.
                        optionAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        initTitleBar();
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.recharge_title);

        TextView rightView = (TextView) findViewById(R.id.tv_title_bar_right);
        rightView.setText(R.string.recharge_balance);
        rightView.setOnClickListener(this);
    }

    /**
     * On success this stores the summary in rechargeInfo, shows the amount, preselects the first
     * option, builds a fresh adapter and pushes the amount, id, descriptions and credit-card
     * setting into the fragment.
     */
    private void loadBalance(String payMethod) {
        RechargeRequest rechargeRequest = new RechargeRequest(payMethod);
        new ApiResponseHandler(rechargeRequest, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // A response that arrives after the screen started finishing is dropped, including
                // the hide() call, so no views of a closing activity are touched.
                if (isFinishing()) {
                    return;
                }
                // This pairs with showLoading(), which is called once the request has been sent.
                PayBalanceActivity.this.hide();
                // Any non-zero status shows the server message and leaves the previous
                // rechargeInfo, grid and fragment state unchanged.
                if (result.status == 0) {
                    RechargeRequest.RechargeResponse rechargeResponse = (RechargeRequest.RechargeResponse) result;
                    rechargeInfo = rechargeResponse.rechargeInfo;
                    // With no options, the method stops before updating the text or the grid.
                    // rechargeInfo has already been replaced at this point, so the record button
                    // still uses the new balance.
                    if (rechargeInfo.items.size()==0){
                        return;
                    }
                    // Only the formatted balance sits inside the font tag, so Html.fromHtml
                    // colours just the number.
                    balanceText.setText(Html.fromHtml(getResources().getString(R.string.recharge_current_balance) + "" + "<font color='#ff6c3e'>" +
                            FormatUtils.formatMoney(rechargeInfo.balance) + "</font>" + getResources().getString(R.string.recharge_money_rmb)));
                    Brand brand = rechargeInfo.items.get(0);
                    selectedPayType = brand.brandId;
                    // Each successful load replaces the adapter instead of notifying the old one,
                    // so the grid rebuilds all cells from the new items.
                    optionAdapter = new PayOptionAdapter(PayBalanceActivity.this);
                    gridView.setAdapter(optionAdapter);
                    if (currentFragment != null && currentFragment instanceof PayFragment) {
                        PayFragment payFragment = (PayFragment) currentFragment;
                        payFragment.setPayAmount(getString(R.string.money_rmb, brand.brandName));
                        payFragment.setPayId(selectedPayType);
                        payFragment.setDescriptions(rechargeInfo.endTime, rechargeInfo.startTime, rechargeInfo.summaryText);
                        // A pointCount of 1 disables the fragment's credit-card option; any other
                        // value, including 0, enables it.
                        if (rechargeInfo.pointCount == 1) {
                            payFragment.setCreditCardEnabled(false);
                        }else {
                            payFragment.setCreditCardEnabled(true);
                        }
                    }
                } else {
                    Toast.makeText(PayBalanceActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(rechargeRequest);
        showLoading();
    }


    @Override
    protected void initFragments() {
        // Only fragment index 0 is shown. getFragmentClass and getFragmentContainerId ignore the
        // index and return PayFragment and the same container.
        showFragment(0);
        if (currentFragment != null && currentFragment instanceof PayFragment) {
            ((PayFragment) currentFragment).setResultListener(payCallback);
        }
    }

    @Override
    protected Class<? extends Fragment> getFragmentClass(int index) {
        return PayFragment.class;
    }

    @Override
    protected Bundle getFragmentArguments(int index) {
        // The fragment is created with whatever selectedPayType holds at that moment, which is
        // null if no load has completed yet.
        return PayFragment.createArguments("chongzhi", selectedPayType);
    }

    @Override
    protected int getFragmentContainerId(int index) {
        return R.id.fl_fragment_stub;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left:
                if (!isFinishing()) {
                    finish();
                }
                break;
            case R.id.tv_title_bar_right:
                //余额记录
                if (rechargeInfo != null) {
                    EventTracker.BalanceEvents.clickBalanceRecord(this);
                    startActivity(BalanceActivity.createIntent(this, rechargeInfo.balance));
                }
                break;
        }
    }

    private class PayOptionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Resources resources;

        public PayOptionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            resources = getResources();
        }

        @Override
        public int getCount() {
            // Reports zero items until a summary exists, so an adapter attached early shows an
            // empty grid instead of failing.
            return rechargeInfo==null?0:rechargeInfo.items.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are not used for binding; cells read rechargeInfo.items by
            // position, and clicks read the holder from the view's tag.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_pay_balance_gv_item, null);
                // Inflation happens only for new cells. Recycled cells keep the holder created
                // here in their tag.
                PayOptionHolder.createHolder(convertView);
            }

            PayOptionHolder holder = (PayOptionHolder) convertView.getTag();
            // Reads the field at call time, so the item is whatever rechargeInfo holds when the
            // grid asks for this position.
            Brand info = rechargeInfo.items.get(position);

            holder.payType = info.brandId;
            holder.amount = info.brandName;
            // The selected cell gets the blue background and c1 on both text lines. Other cells
            // get the white rounded background and a c2 amount, and their description colour
            // depends on sort: a positive sort gives c5, while zero or a negative sort gives c4.
            if (info.brandId.equals(selectedPayType)) {
                holder.layout.setBackgroundResource(R.drawable.common_btn_blue_n);
                holder.moneyView.setTextColor(resources.getColor(R.color.c1));
                holder.descView.setTextColor(resources.getColor(R.color.c1));
            } else {
                holder.layout.setBackgroundResource(R.drawable.common_bg_round_coner_white);
                holder.moneyView.setTextColor(resources.getColor(R.color.c2));
                if (info.sort > 0) {
                    holder.descView.setTextColor(resources.getColor(R.color.c5));
                } else {
                    holder.descView.setTextColor(resources.getColor(R.color.c4));
                }
            }

            // The amount line formats brandName with money_yuan, while the description line shows
            // the item's logoUrl text as it is.
            holder.moneyView.setText(getString(R.string.money_yuan, info.brandName));
            holder.descView.setText(info.logoUrl);
            return convertView;
        }
    }

    /**
     * Per-cell view references plus the id and amount bound to the cell, which the grid's click
     * listener reads back.
     */
    private static class PayOptionHolder {
        LinearLayout layout;
        TextView moneyView;
        TextView descView;
        String payType;
        String amount;

        public static PayOptionHolder createHolder(View parentView) {
            PayOptionHolder holder = new PayOptionHolder();
            holder.layout = (LinearLayout) parentView.findViewById(R.id.ll_parent);
            holder.moneyView = (TextView) parentView.findViewById(R.id.tv_money);
            holder.descView = (TextView) parentView.findViewById(R.id.tv_desc);
            // Storing the holder as the tag is what lets getView and onItemClick retrieve it
            // later.
            parentView.setTag(holder);
            return holder;
        }
    }
}
