/*
 * Shows a paged list of the user's coupons in gray with a used or expired icon, and links to the
 * exchange history screen. pageOffset is the shared state between paging and refreshing: load-more
 * sets it to the count already shown, a swipe refresh resets it to zero, and loadCoupons reads it
 * to request the next page of 10. The single response callback clears every loading indicator. It
 * then appends or replaces items depending on whether the offset is nonzero, and ends paging on a
 * short page.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

public class CouponInvalidActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CouponAdapter adapter;

    // offset of the next page, i.e. the number of items already loaded
    private int pageOffset;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initViews();
        setupList();
        loadCoupons();
        // showLoading() is paired with hide() in the loadCoupons response callback.
        showLoading();
    }

    /**
     * Binds the load-more listener to recyclerView and installs the empty view before the adapter
     * is attached, so the first response already finds them in place.
     */
    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CouponAdapter();
        adapter.openLoadAnimation(4);
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setEmptyView(createEmptyView());
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setAdapter(adapter);
    }


    private void initViews() {
        initTitleBar();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_coupon_refreshWrapper);
        recyclerView = (RecyclerView) findViewById(R.id.rlv);
    }

    private void initTitleBar() {

        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.coupon_title);
        TextView couponHis = (TextView) findViewById(R.id.tv_title_bar_right);
        couponHis.setText(R.string.coupon_exchange_history);
        couponHis.setOnClickListener(this);
    }

    /**
     * Requests 10 coupons starting at pageOffset. With no user info it sends nothing.
     */
    private void loadCoupons() {
        if (AppManager.getInstance().getUserInfo() != null) {
            CouponListRequest request = new CouponListRequest(pageOffset, 10, 2);
            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult responseResult) {
                    // Skips all view updates once the activity is finishing, so a late response
                    // does not touch a closing screen.
                    if (!isFinishing()) {
                        // Clears the full-screen loader, the load-more footer and the swipe
                        // spinner together, because the same callback serves the first load,
                        // load-more and refresh.
                        hide();
                        adapter.loadMoreComplete();
                        refreshLayout.setRefreshing(false);
                        if (responseResult.status == 0) {
                            CouponListRequest.CouponListResult couponListResult = (CouponListRequest.CouponListResult) responseResult;
                            // A nonzero offset means this response answers a load-more and is
                            // appended. Zero means a first load or refresh, so it replaces the
                            // whole list.
                            if (pageOffset > 0) {
                                adapter.addData(couponListResult.coupons);
                            } else {
                                adapter.setNewData(couponListResult.coupons);
                                // On a replaced list that does not fill the screen, load-more is
                                // turned off so it does not fire straight away.
                                adapter.disableLoadMoreIfNotFullPage(recyclerView);
                            }
                            // A page shorter than the requested 10 is taken as the last one. For
                            // example, 7 items returned ends load-more. Exactly 10 leaves it open,
                            // and the next request may then come back empty.
                            if (couponListResult.coupons.size() < 10) {
                                adapter.loadMoreEnd(false);
                            }

                            // Checks the adapter's total data rather than this page, so an empty
                            // later page does not show the empty message over earlier items.
                            if (adapter.getData().size() == 0) {
                                showEmpty(0, getString(R.string.common_data_null));
                            } else {
                                hideEmptyView();
                            }
                        } else {
                            // Marks the load-more footer as failed so the user can retry it, and
                            // keeps the items already loaded.
                            adapter.loadMoreFail();
                            Toast.makeText(CouponInvalidActivity.this, responseResult.message, Toast.LENGTH_LONG).show();
                        }

                    }
                }
            });
            HttpManager.execute(request);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The next page starts after every item already shown. With 20 loaded, the request asks
        // for 10 starting at offset 20.
        pageOffset = adapter.getData().size();
        loadCoupons();
    }

    @Override
    public void onRefresh() {
        // Resetting to zero makes the response take the replace branch instead of appending.
        pageOffset = 0;
        loadCoupons();
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, CouponInvalidActivity.class);

        return intent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            finish();

        } else if (id == R.id.tv_title_bar_right) {
            startActivity(new Intent(this, CouponHistoryActivity.class));

        }
    }


    private class CouponAdapter extends BaseQuickAdapter<Coupon, BaseViewHolder> {

        public CouponAdapter() {
            super(R.layout.activity_coupon_list_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, Coupon item) {
            bindItem(helper, item);
        }

        /**
         * Fills one row. The cast to int drops any fractional part of the discount, and the row
         * text is always set to the gray color regardless of status.
         */
        protected void bindItem(BaseViewHolder helper, Coupon item) {
            helper.setText(R.id.tv_money, String.format("%d", (int) item.discount))
                    .setText(R.id.tv_name, item.couponName)
                    .setText(R.id.tv_desc, item.remark);
            // Only usedCount 2 shows the line built from totalCount. Other values use INVISIBLE
            // rather than GONE, so the row keeps its layout space.
            if (item.usedCount == 2) {
                helper.getView(R.id.tv_mj_desc).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_mj_desc, "满" + item.totalCount + "使用");
            } else {
                helper.getView(R.id.tv_mj_desc).setVisibility(View.INVISIBLE);
            }
            // Status 1 shows the used icon and 2 the expired icon. Any other status leaves the
            // image view as it already is.
            if (item.status == 1) {
                helper.setImageResource(R.id.iv_status_icon, R.drawable.used_icon);
            } else if (item.status == 2) {
                helper.setImageResource(R.id.iv_status_icon, R.drawable.expired_icon);
            }


            // 全部置灰
            int gray = ContextCompat.getColor(CouponInvalidActivity.this, R.color.c4);
            helper.setTextColor(R.id.tv_mj_desc, gray);
            helper.setTextColor(R.id.tv_money, gray);
            helper.setTextColor(R.id.tv_name, gray);
            helper.setTextColor(R.id.tv_rmb, gray);

        }
    }



}
