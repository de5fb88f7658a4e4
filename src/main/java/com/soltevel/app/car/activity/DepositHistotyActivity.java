/*
 * Shows the user's deposit history as one vertical list fetched from the server in a single
 * request, with no paging. onCreate builds the RecyclerView and its adapter, finds the empty-state
 * views, then sends a DepositListRequest and shows a loading indicator. The response callback
 * hides the indicator and either hands the returned deposits to the adapter or shows the server
 * message as a toast. When the returned list is empty, an empty-state image and text take the
 * place of rows, and the title bar's back button closes the screen.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Reward;
import com.soltevel.app.car.request.DepositListRequest;
import com.soltevel.app.car.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 保证金记录
 */
public class DepositHistotyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cleared on each successful response; the rows on screen come from the response list passed
     * to setNewData, not from this list.
     */
    private List<Reward> records = new ArrayList<>();
    private DepositHistoryAdapter adapter;
    private RecyclerView recyclerView;
    LinearLayout emptyLayout;
    ImageView noRecordImage;
    TextView noRecordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_history);
        // The adapter and the empty-state views must exist before loadDepositHistory runs, because
        // its callback writes to both.
        initRecyclerView();
        initEmptyViews();
        loadDepositHistory();
        initTitleBar();
    }

    private void initEmptyViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        noRecordImage = (ImageView) findViewById(R.id.iv_empty);
        noRecordText = (TextView) findViewById(R.id.tv_empty);
    }

    private void initRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.rlv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new DepositHistoryAdapter();
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.activity_usecar_deposit_record_title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_title_bar_left) {
            finish();
        }
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, DepositHistotyActivity.class);
    }


    /**
     * Sends the request first and then shows the loader; the callback calls hide() when the answer
     * arrives, and does nothing at all once the activity is finishing, so no view is touched after
     * the screen closes.
     */
    private void loadDepositHistory() {

        DepositListRequest request = new DepositListRequest();

        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult r) {
                if (!isFinishing()) {
                    hide();
                    // Status 0 counts as success; any other status leaves the current rows as they
                    // are and shows r.message in a long toast.
                    if (r.status == 0) {
                        final DepositListRequest.DepositListResponse response = (DepositListRequest.DepositListResponse) r;
                        records.clear();
                        adapter.setNewData(response.deposits);
                        // Visibility is decided from the adapter's count after setNewData, so an
                        // empty deposits list switches to the empty-state layout.
                        if (adapter.getItemCount() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            noRecordImage.setImageResource(R.drawable.no_record_icon);
                            noRecordText.setText(R.string.activity_usecar_deposit_no_record);
                        }
                    } else {
                        Toast.makeText(DepositHistotyActivity.this, r.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * Raw BaseQuickAdapter: convert receives Object and casts each item to Reward, so the list
     * given to setNewData must hold only Reward objects.
     */
    private class DepositHistoryAdapter extends BaseQuickAdapter {
        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            convertItem(holder, (Reward) item);
        }

        public DepositHistoryAdapter() {
            super(R.layout.activity_balance_list_item);
        }

        protected void convertItem(BaseViewHolder holder, Reward item) {
            holder.setText(R.id.tv_type, item.rewardName);
            // The fee text is the remark placed in front of the formatted amount, so a remark of
            // "+" shows as "+" followed by the amount; a null remark becomes an empty prefix.
            holder.setText(R.id.tv_fee, FormatUtils.nullToEmpty(item.remark) + FormatUtils.formatMoney(item.amount));
            holder.setText(R.id.tv_balance, item.source);
            // The timestamp is multiplied by 1000 before formatting, so a stored 1500000000 is
            // passed on as 1500000000000; zero or negative values show a blank time.
            if (item.timestamp > 0) {
                holder.setText(R.id.tv_time, FormatUtils.formatDateTime(item.timestamp * 1000));
            } else {
                holder.setText(R.id.tv_time, "");
            }
            // Only a remark exactly equal to "+" gets colour c6; anything else, including null,
            // gets c5.
            if ("+".equals(item.remark)) {
                holder.setTextColor(R.id.tv_fee, getResources().getColor(R.color.c6));
            } else {
                holder.setTextColor(R.id.tv_fee, getResources().getColor(R.color.c5));
            }
        }
    }

}
