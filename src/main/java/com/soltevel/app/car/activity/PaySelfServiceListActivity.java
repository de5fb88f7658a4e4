/*
 * Lists self-service payment records in a RecyclerView and sends a tap to either the payment
 * screen or the detail screen. The activity and ItemAdapter share one items list. loadRecords runs
 * on every onResume, replaces the list's contents from PaymentListRequest, notifies the adapter
 * and toggles an empty view. Each row's holder forwards taps through ItemClickListener to a
 * listener that picks the next screen by the record's status.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.TripDetail;
import com.soltevel.app.car.request.PaymentListRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 代催缴记录列表
 */
public class PaySelfServiceListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set up hidden, and shown only after a successful load returns an empty list.
     */
    private View emptyLayout;
    private PaySelfServiceListActivity.ItemAdapter adapter;
    /**
     * This exact list instance is handed to the adapter, so it must be updated in place with clear
     * and addAll rather than reassigned, or the adapter would keep showing the old list.
     */
    private List<TripDetail> items = new ArrayList<TripDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the records after returning from the payment or
        // detail screen.
        loadRecords();
    }

    private void initContent() {
        setContentView(R.layout.activity_pay_self_service_list);
        initEmptyLayout();
        initTitleBar();
        RecyclerView listView = (RecyclerView)findViewById(R.id.rlv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        listView.setLayoutManager(layoutManager);
        adapter = new ItemAdapter(this, items);
        listView.setAdapter(adapter);
    }

    private void initEmptyLayout() {
        emptyLayout = findViewById(R.id.layout_empty_view);
        ImageView img = (ImageView) findViewById(R.id.iv_empty_image);
        TextView tv = (TextView) findViewById(R.id.tv_empty_text);
        tv.setText("暂无记录");
        img.setImageResource(R.drawable.no_record_icon);
        emptyLayout.setVisibility(View.GONE);
    }

    private void loadRecords() {

        PaymentListRequest request = new PaymentListRequest();
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                if(isFinishing()) {
                    return;
                }
                hide();

                if (responseResult.status == 0) {

                    PaymentListRequest.PaymentListResponse response = (PaymentListRequest.PaymentListResponse) responseResult;

                    // The empty view is visible only when the response list has no items; any
                    // non-empty list hides it.
                    if(response.list.size() > 0){
                        emptyLayout.setVisibility(View.GONE);
                    }else{
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    // Replacing the contents in place keeps the adapter's reference valid, and
                    // notifyDataSetChanged then redraws every row.
                    items.clear();
                    items.addAll(response.list);
                    adapter.notifyDataSetChanged();
                } else {
                    // On a non-zero status the server message is shown and the previous rows stay
                    // as they were.
                    Toast.makeText(PaySelfServiceListActivity.this, responseResult.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title_bar_title)).setText(R.string.self_service_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left:
                finish();
                break;
        }
    }

    public static Intent createIntent(Context context){
        return new Intent(context, PaySelfServiceListActivity.class);
    }

    /**
     * Callback from a row holder, carrying the clicked view and the row position at click time.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * It is an inner, non-static class so it can use the activity's resources, strings,
     * startActivity and items list. Its own items field is set to the activity's list by the
     * constructor in initContent.
     */
    public class ItemAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private List<TripDetail> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder builds an ItemViewHolder whatever viewType
            // it is given.
            ItemAdapter.ItemViewHolder itemHolder = (ItemAdapter.ItemViewHolder)holder;
            bindItem(itemHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemAdapter(Context context, List<TripDetail> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public TextView dateView;
            public TextView feeView;
            public TextView payTitleView;
            public TextView feeStatusView;
            public ItemClickListener clickListener;

            public ItemViewHolder(View itemView) {
                super(itemView);
                dateView = (TextView)itemView.findViewById(R.id.tv_date);
                feeView = (TextView)itemView.findViewById(R.id.tv_fee);
                payTitleView = (TextView)itemView.findViewById(R.id.tv_pay_title);
                feeStatusView = (TextView)itemView.findViewById(R.id.tv_fee_status);
                itemView.setOnClickListener(this);
            }

            public void setClickListener(ItemClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getPosition is read at click time, and the listener uses it to index the
                    // activity's items list.
                    clickListener.onItemClick(v, getPosition());
                }
            }
        }

        public ItemAdapter.ItemViewHolder createItemHolder(ViewGroup parent, int type) {
            View itemView = this.inflater.inflate(R.layout.activity_self_service_pay_list_item, parent, false);
            ItemAdapter.ItemViewHolder itemHolder = new ItemAdapter.ItemViewHolder(itemView);
            itemHolder.setClickListener(new ItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    TripDetail data = PaySelfServiceListActivity.this.items.get(position);
                    if (data == null) {
                        return;
                    } else {
                        // Status 1 opens PaySelfServiceActivity, and any other status opens
                        // PayselfOrderDetailActivity. Both are passed the record's startAddress as
                        // the order id and its tripId as the payment type.
                        if(data.status == 1){
                            startActivity(PaySelfServiceActivity.createIntent(PaySelfServiceListActivity.this, data.startAddress, data.tripId));
                        }else{
                            startActivity(PayselfOrderDetailActivity.createIntent(PaySelfServiceListActivity.this, data.startAddress, data.tripId));
                        }
                    }
                }
            });
            return itemHolder;
        }

        public void bindItem(ItemViewHolder holder, int position) {
            TripDetail data = items.get(position);
            // The row shows endAddress in the date view, startTime as the title, mileageKm as the
            // amount and endTime in the status view.
            holder.dateView.setText(data.endAddress);
            if(!TextUtils.isEmpty(data.startTime)){
                holder.payTitleView.setText(data.startTime);
            }else{
                // Holders are reused, so the title is cleared explicitly; otherwise a row without
                // startTime would keep the previous row's title.
                holder.payTitleView.setText("");
            }

            // Statuses 1 and 3 share colour c5 for the amount and status text, and every other
            // status uses c4.
            if (data.status == 1 || data.status == 3) {
                holder.feeView.setTextColor(getResources().getColor(R.color.c5));
                holder.feeStatusView.setTextColor(getResources().getColor(R.color.c5));
            } else {
                holder.feeView.setTextColor(getResources().getColor(R.color.c4));
                holder.feeStatusView.setTextColor(getResources().getColor(R.color.c4));
            }
            DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
            // The amount uses the same "#,###.##" format after the currency sign, so a mileageKm
            // of 2500 shows as "2,500" and 12.345 as "12.35".
            holder.feeView.setText(PaySelfServiceListActivity.this.getString(R.string.coupon_sign_rmb) + decimalFormat.format(data.mileageKm));
            holder.feeStatusView.setText(data.endTime);
        }
    }

}
