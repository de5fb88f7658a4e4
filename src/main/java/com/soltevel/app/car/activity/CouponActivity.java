/*
 * Shows the user's coupons in a RecyclerView whose header holds a code input with an exchange
 * button and whose footer holds an underlined link to the history list. Pages of 10 are loaded
 * through loadCoupons, which reads the shared pageOffset: swipe-refresh and a successful exchange
 * set it to 0 so the data is replaced, and load-more sets it to the current data size so the page
 * is appended. A page shorter than 10 ends load-more and reveals the footer. Exchange clicks are
 * accepted at most once per 5000 ms; the code is sent with UseCodeRequest, and on success the list
 * reloads from the start.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Coupon;
import com.soltevel.app.car.request.CouponListRequest;
import com.soltevel.app.car.request.UseCodeRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.KeyboardUtils;

public class CouponActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Must be set before each loadCoupons call, which reads it; 0 replaces the adapter data and
     * any larger value appends to it.
     */
    private int pageOffset;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EditText codeInput;
    private TextView exchangeButton;
    private CouponAdapter adapter;
    /**
     * Time in ms of the last accepted exchange click; starting at 0 lets the first click through.
     */
    private long lastExchangeTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // initViews must run first because initRecyclerView uses recyclerView and refreshLayout,
        // which it assigns.
        initViews();
        initRecyclerView();
        pageOffset = 0;
        loadCoupons();
        showLoading();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CouponAdapter();
        adapter.openLoadAnimation(4);
        recyclerView.setAdapter(adapter);
        // The header holds the code input and the exchange button; the footer holds the underlined
        // history link.
        final View headerView = LayoutInflater.from(this).inflate(R.layout.activity_coupon_list_header, null);
        final View footerView = LayoutInflater.from(this).inflate(R.layout.activity_coupon_list_footer, null);
        final TextView historyList = (TextView) footerView.findViewById(R.id.tv_coupon_history_list);
        // Wrapping the string in <u> tags makes Html.fromHtml render it underlined.
        historyList.setText(Html.fromHtml("<u>" + getString(R.string.activity_coupon_history_list) + "</u>"));
        historyList.setOnClickListener(this);

        codeInput = (EditText) headerView.findViewById(R.id.et_code);
        exchangeButton = (TextView) headerView.findViewById(R.id.tv_exchange);
        exchangeButton.setOnClickListener(this);
        adapter.addHeaderView(headerView);
        adapter.addFooterView(footerView);
        // The footer stays hidden until a short page shows that the list is complete.
        adapter.getFooterLayout().setVisibility(View.GONE);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Log.d("DevLog", "onLoadMoreRequested() called");
                // The next page starts after the rows already shown, so with 20 coupons loaded the
                // offset becomes 20.
                pageOffset = adapter.getData().size();
                loadCoupons();
            }
        }, recyclerView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("DevLog", "onRefresh() called");
                pageOffset = 0;
                loadCoupons();
            }
        });
    }

    private void initViews() {
        initTitleBar();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_coupon_refreshWrapper);
        refreshLayout.setColorSchemeResources(R.color.c0);
        recyclerView = (RecyclerView) findViewById(R.id.rlv);
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.coupon_title);
        TextView rightButton = (TextView) findViewById(R.id.tv_title_bar_right);
        rightButton.setText(R.string.coupon_exchange_history);
        rightButton.setOnClickListener(this);
    }

    private void loadCoupons() {
        if (AppManager.getInstance().getUserInfo() != null) {
            // Requests 10 coupons starting at pageOffset; the same 10 is the threshold for
            // detecting the last page below.
            CouponListRequest request = new CouponListRequest(pageOffset, 10, 1);
            ResponseResult.ResultCallback callback = new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult responseResult) {
                    if (!isFinishing()) {
                        hide();
                        // Both indicators are stopped before the status check, whichever of them
                        // triggered the request.
                        adapter.loadMoreComplete();
                        refreshLayout.setRefreshing(false);
                        if (responseResult.status == 0) {
                            CouponListRequest.CouponListResult result = (CouponListRequest.CouponListResult) responseResult;
                            // Fewer than 10 rows means there is no further page: if 7 arrive,
                            // load-more is ended and the footer link appears.
                            if (result.coupons.size() < 10) {
                                adapter.loadMoreEnd();
                                adapter.getFooterLayout().setVisibility(View.VISIBLE);
                            }
                            // The offset set by the caller decides between appending a page and
                            // replacing all data.
                            if (pageOffset > 0) {
                                adapter.addData(result.coupons);
                            } else {
                                adapter.setNewData(result.coupons);
                                // After a replacement, load-more is turned off when the first page
                                // does not fill the RecyclerView.
                                adapter.disableLoadMoreIfNotFullPage(recyclerView);
                            }
                            if (adapter.getData().size() == 0) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // A failed load marks load-more as failed and shows the server
                            // message; the data already loaded is kept.
                            adapter.loadMoreFail();
                            Toast.makeText(CouponActivity.this, responseResult.message,
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                }
            };

            new ApiResponseHandler(request, callback);
            HttpManager.execute(request);
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, CouponActivity.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            // Back hides the soft keyboard, then finishes after a 300 ms delay.
            KeyboardUtils.hideSoftInput(this);
            finishDelayed(300);
        } else if (id == R.id.tv_exchange) {
            EventTracker.CouponEvents.clickExchange(this);
            // If a user quickly click exchange button more than once, this method
            // will be called more than once. we don't want to handle so many event.
            // so here we will ignore the second event in a short time.
            long currentTime = System.currentTimeMillis();
            // With a click accepted at time t, a click at t+4000 is ignored and one at t+6000 goes
            // through; the time is recorded before the input is checked, so a click with an empty
            // code also starts the window.
            if (currentTime - lastExchangeTime > 5000) {
                lastExchangeTime = currentTime;
                exchangeCoupon();
            }

        } else if (id == R.id.tv_title_bar_right) {
            EventTracker.CouponEvents.clickExchangeHistory(this);
            Intent intent = new Intent(this, CouponHistoryActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_coupon_history_list) {
            EventTracker.CouponEvents.clickMyCoupons(this);
            startActivity(CouponInvalidActivity.createIntent(this));
        }
    }

    private void exchangeCoupon() {
        String code = codeInput.getText().toString();
        // An empty code shows the hint as a toast and sends no request.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.coupon_code_hint, Toast.LENGTH_LONG).show();
            return;
        }

        if (AppManager.getInstance().getUserInfo() != null) {
            UseCodeRequest request = new UseCodeRequest(code);
            ResponseResult.ResultCallback callback = new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult responseResult) {
                    if (!isFinishing()) {
                        // On success the list reloads from offset 0, and that load's callback
                        // hides the loading state shown after execute; on failure this branch
                        // hides it itself.
                        if (responseResult.status == 0) {
                            Toast.makeText(CouponActivity.this, responseResult.message,
                                    Toast.LENGTH_LONG).show();
                            pageOffset = 0;
                            loadCoupons();
                        } else {
                            hide();
                            Toast.makeText(CouponActivity.this, responseResult.message,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };

            new ApiResponseHandler(request, callback);
            HttpManager.execute(request);
            // Shown after the request is sent; either branch of the callback above leads to
            // hide().
            showLoading();
        }
    }

    /**
     * Raw BaseQuickAdapter, so convert receives Object and casts each item to Coupon.
     */
    private class CouponAdapter extends BaseQuickAdapter {

        public CouponAdapter() {
            super(R.layout.activity_coupon_list_item);
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindCoupon(helper, (Coupon) item);
        }


        protected void bindCoupon(BaseViewHolder helper, Coupon coupon) {
            // The discount is cast to int before formatting, so any fractional part is dropped
            // rather than rounded.
            helper.setText(R.id.tv_money, String.format("%d", (int) coupon.discount))
                    .setText(R.id.tv_name, coupon.couponName)
                    .setText(R.id.tv_desc, coupon.remark);
            // Only usedCount == 2 shows the line built from totalCount; INVISIBLE keeps its layout
            // space so the row does not shift.
            if (coupon.usedCount == 2) {
                helper.getView(R.id.tv_mj_desc).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_mj_desc, "满" + coupon.totalCount + "使用");
            } else {
                helper.getView(R.id.tv_mj_desc).setVisibility(View.INVISIBLE);
            }
            // Resource 0 clears the icon, so a recycled row does not keep a previous coupon's
            // reminder icon.
            if (coupon.amount == 1) {
                helper.setImageResource(R.id.iv_status_icon, R.drawable.ic_coupon_duereminder);
            } else {
                helper.setImageResource(R.id.iv_status_icon, 0);
            }

        }
    }
}
