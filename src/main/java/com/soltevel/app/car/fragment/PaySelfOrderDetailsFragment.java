/*
 * Shows one payment order. The order id from the fragment arguments drives a PaymentDetailRequest,
 * and the response fills the title, status, paid, refund and actual amounts, and an
 * operation-record timeline. Views are bound in onCreateView and the request starts in
 * onViewCreated, so the result lands in views that are already bound. The record list is a field
 * that the inner adapter reads directly, so showOrderInfo swaps it and then notifies the adapter.
 * Clicks close the screen, open the related trip's details, or offer a call to customer service.
 */
package com.soltevel.app.car.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.CallIntentFactory;
import com.soltevel.app.car.R;
import com.soltevel.app.car.request.PaymentDetailRequest;
import com.soltevel.app.car.activity.HistoryTripDetailsActivity;
import com.soltevel.app.car.common.fragment.BaseFragment;
import com.soltevel.app.car.entity.NameValuePair;
import com.soltevel.app.car.entity.PayOrderInfo;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PaySelfOrderDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the "mId" argument in onCreate; it stays null when no arguments were set, and
     * loadOrderDetail treats that as lost order data.
     */
    private String orderId;
    private TextView titleView;
    private TextView orderStatusView;
    private TextView actuallyPaidView;
    private TextView paidMoneyDescView;
    private TextView refundMoneyDescView;
    private TextView payInfoView;
    private View payInfoBelowView;
    private TextView refundInfoView;
    private TextView queryOrderView;
    private TextView queryDescView;
    private BaseDialog serviceDialog;
    /**
     * Starts empty so the query button has a non-null id before any detail arrives; showOrderInfo
     * overwrites it, and an empty or "0" value hides the query views.
     */
    private String tripId = "";

    private OrderRecordAdapter recordAdapter;
    /**
     * Not final: showOrderInfo replaces the reference with the response's list, and
     * OrderRecordAdapter reads this field for both count and binding, so it sees the new rows
     * after a notify.
     */
    private List<NameValuePair> records = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            orderId = arguments.getString("mId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pay_self_order_details, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a fresh creation fetches the order; when the fragment is restored with saved state,
        // no request is sent.
        if (savedInstanceState == null) {
            loadOrderDetail();
        }
    }

    private void bindViews(View root) {
        View back = root.findViewById(R.id.ib_title_bar_left);
        back.setOnClickListener(this);
        titleView = root.findViewById(R.id.tv_title_bar_title);
        queryOrderView = root.findViewById(R.id.tv_query_order);
        queryOrderView.setOnClickListener(this);
        queryDescView = root.findViewById(R.id.tv_query_desc);
        View servicePhone = root.findViewById(R.id.tv_sevice_phone);
        servicePhone.setOnClickListener(this);
        orderStatusView = root.findViewById(R.id.tv_order_status);
        actuallyPaidView = root.findViewById(R.id.tv_actually_paid_money);
        paidMoneyDescView = root.findViewById(R.id.tv_paid_money_desc);
        refundMoneyDescView = root.findViewById(R.id.tv_refund_money_desc);
        payInfoView = root.findViewById(R.id.tv_pay_info);
        payInfoBelowView = root.findViewById(R.id.view_pay_info_below);
        refundInfoView = root.findViewById(R.id.tv_refund_info);
        // The adapter is attached here while records is still empty, so the timeline has zero rows
        // until a detail with records arrives.
        setupRecordList(root);
    }

    private void setupRecordList(View root) {
        RecyclerView record = root.findViewById(R.id.rlv_operation_record);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        record.setLayoutManager(layoutManager);
        recordAdapter = new OrderRecordAdapter(getContext());
        record.setAdapter(recordAdapter);
    }

    /**
     * Builds the dialog once and reuses it on later clicks. The left button dismisses it; the
     * right button starts a call intent for the service number string resource.
     */
    private void showServiceDialog() {
        if (serviceDialog == null) {
            serviceDialog = new TwoButtonDialog.Builder(getContext()).setGravity(Gravity.CENTER).setContent(R.string.setting_call_service_phone)
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            if (serviceDialog != null && serviceDialog.isShowing()) {
                                serviceDialog.dismiss();
                            }
                        }
                    })
                    .setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            startActivity(CallIntentFactory.createCallIntent(getString(R.string.setting_service_phone_number)));
                        }
                    }).create();
        }
        serviceDialog.show();
    }

    private void loadOrderDetail() {
        // TextUtils.isEmpty covers both null and "", so a missing argument shows a toast and sends
        // nothing.
        if (TextUtils.isEmpty(orderId)) {
            ToastUtils.showShortText("订单数据丢失", getContext());
        } else {
            PaymentDetailRequest request = new PaymentDetailRequest(orderId);
            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // Results that arrive after the activity is gone or finishing are dropped
                    // before any view is touched, and that includes hideLoading.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    hideLoading();
                    // Status 0 means success, and the result is then the detail response type; a
                    // null detail leaves every view unchanged. Any other status shows the server
                    // message in a long toast.
                    if (result.status == 0) {
                        PaymentDetailRequest.PaymentDetailResponse response = (PaymentDetailRequest.PaymentDetailResponse) result;
                        if (response.detail != null) {
                            showOrderInfo(response.detail);
                        }
                    } else {
                        Toast.makeText(getContext(), result.message, Toast.LENGTH_LONG).show();
                    }
                }
            });
            HttpManager.execute(request);
            showLoading();
        }
    }

    public void showOrderInfo(PayOrderInfo detail) {
        tripId = detail.tripId;
        // Order type 2 hides the whole pay and refund block; any other type shows it, which also
        // undoes an earlier hide on the same views.
        if (detail.orderType == 2) {
            hidePayInfo();
        } else {
            showPayInfo();
        }
        // Title and status keep their layout text unless the response supplies a non-empty value.
        if (!TextUtils.isEmpty(detail.title)) {
            titleView.setText(detail.title);
        }
        if (!TextUtils.isEmpty(detail.statusText)) {
            orderStatusView.setText(detail.statusText);
        }
        // Amounts get grouping and up to two decimals, with no trailing zeros. For example, 1234.5
        // shows as "1,234.5", 12.0 as "12" and 0.456 as "0.46".
        DecimalFormat format = new DecimalFormat("#,###.##");

        String desc = detail.payDesc;
        String paid = getString(R.string.coupon_sign_rmb) + format.format(detail.payAmount);
        // Html.fromHtml renders the description in light grey followed by the amount in darker
        // grey; with payAmount 12.5, the amount part is the currency sign string followed by
        // "12.5".
        payInfoView.setText(Html.fromHtml("<font color='#999999'>" + desc + "</font>" + "<font color='#666666'>" + paid + "</font>"));

        String refundDesc = detail.refundDesc;
        String refundMoney = getString(R.string.coupon_sign_rmb) + format.format(detail.refundAmount);
        refundInfoView.setText(Html.fromHtml("<font color='#999999'>" + refundDesc + "</font>" + "<font color='#666666'>" + refundMoney + "</font>"));
        // Uses the same format with no description, so an amount of 99.999 rounds to the currency
        // sign followed by "100".
        actuallyPaidView.setText(getString(R.string.coupon_sign_rmb) + format.format(detail.amount));


        // Rows are replaced only by a non-empty list; a null or empty records list keeps whatever
        // the timeline showed before.
        if (detail.records != null && detail.records.size() > 0) {
            records = detail.records;
            recordAdapter.notifyDataSetChanged();
        }

        // INVISIBLE rather than GONE keeps the space of the query link and its description when
        // there is no trip to open; TextUtils.isEmpty also treats a null tripId as no trip.
        if (TextUtils.isEmpty(tripId) || "0".equals(tripId)) {
            queryOrderView.setVisibility(View.INVISIBLE);
            queryDescView.setVisibility(View.INVISIBLE);
        } else {
            queryOrderView.setVisibility(View.VISIBLE);
            queryDescView.setVisibility(View.VISIBLE);
        }
    }

    private void hidePayInfo() {
        paidMoneyDescView.setVisibility(View.GONE);
        payInfoView.setVisibility(View.GONE);
        refundMoneyDescView.setVisibility(View.GONE);
        refundInfoView.setVisibility(View.GONE);
        payInfoBelowView.setVisibility(View.GONE);
    }

    private void showPayInfo() {
        paidMoneyDescView.setVisibility(View.VISIBLE);
        payInfoView.setVisibility(View.VISIBLE);
        refundMoneyDescView.setVisibility(View.VISIBLE);
        refundInfoView.setVisibility(View.VISIBLE);
        payInfoBelowView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back is checked in its own if, and the later chain matches only the query and service
        // ids, so at most one action runs per click.
        if (id == R.id.ib_title_bar_left) {
            getActivity().finish();
        }

        if (id == R.id.tv_query_order) {
            startActivity(HistoryTripDetailsActivity.createIntent(getContext(), tripId));
        } else if (id == R.id.tv_sevice_phone) {
            showServiceDialog();
        }
    }

    /**
     * Stores the order id under the same "mId" key that readArguments reads; renaming one without
     * the other leaves orderId null.
     */
    public static Fragment newInstance(String orderId) {
        Bundle bundle = new Bundle();
        PaySelfOrderDetailsFragment fragment = new PaySelfOrderDetailsFragment();
        bundle.putString("mId", orderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A non-static inner class so it can read the fragment's records field; it holds no list of
     * its own.
     */
    public class OrderRecordAdapter extends RecyclerView.Adapter<OrderRecordAdapter.RecordViewHolder> {
        private LayoutInflater inflater;

        OrderRecordAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_pay_self_order_details_record_item, parent, false);
            return new RecordViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecordViewHolder holder, int position) {
            NameValuePair pair = records.get(position);
            // Marks the timeline: the first row gets a blue dot, the last gets a red dot with its
            // connecting line hidden, and middle rows get a white dot. With three records,
            // positions 0, 1 and 2 are blue, white and red; with one record, position 0 takes the
            // first branch, so it is blue and keeps its line.
            if (position == 0) {
                holder.indexIcon.setImageResource(R.drawable.trip_blue_circle);
                holder.leftLine.setVisibility(View.VISIBLE);
            } else if (position == (records.size() - 1)) {
                holder.indexIcon.setImageResource(R.drawable.trip_red_circle);
                holder.leftLine.setVisibility(View.GONE);
            } else {
                holder.indexIcon.setImageResource(R.drawable.trip_white_circle);
                holder.leftLine.setVisibility(View.VISIBLE);
            }
            // An empty name hides the date with INVISIBLE so the row keeps its alignment.
            if (!TextUtils.isEmpty(pair.name)) {
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(pair.name);
            } else {
                holder.dateText.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(pair.value)) {
                holder.recordText.setText(pair.value);
            }
        }

        public class RecordViewHolder extends RecyclerView.ViewHolder {
            ImageView indexIcon;
            TextView dateText;
            TextView recordText;
            View leftLine;

            public RecordViewHolder(View rootView) {
                super(rootView);
                indexIcon = rootView.findViewById(R.id.iv_index);
                dateText = rootView.findViewById(R.id.tv_date);
                recordText = rootView.findViewById(R.id.tv_record);
                leftLine = rootView.findViewById(R.id.view_left);
            }
        }
    }
}
