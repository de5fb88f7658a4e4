/*
 * Shows one insurance order. It fetches the order's detail by id, then shows the status, the
 * payment and refund amounts, a fixed five-step progress timeline and two record lists.
 * newInstance puts the id into the arguments, onCreate reads it back, onCreateView binds and sets
 * up the views, and onViewCreated sends the request only on a first creation. The response
 * callback hands the detail to showDetail, which also stores the trip id that the query button
 * uses later. Taps on the title bar and the footer go through one onClick to a web page, a
 * trip-detail screen or a call dialog that is built on first use. RVProgressAdapter holds the step
 * labels and colours each step up to the current one as reached.
 */
package com.soltevel.app.car.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.CallIntentFactory;
import com.soltevel.app.car.R;
import com.soltevel.app.car.activity.HistoryTripDetailsActivity;
import com.soltevel.app.car.activity.WebViewActvity;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.fragment.BaseFragment;
import com.soltevel.app.car.entity.NameValuePair;
import com.soltevel.app.car.request.InsuranceOrderDetailRequest;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonDialog;
import com.soltevel.app.car.view.timelineview.TimelineView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PaySelfInsuranceDetailFragment extends BaseFragment implements View.OnClickListener {

    private ScrollView scrollView;
    private RecyclerView progressRecycler;
    private RVProgressAdapter progressAdapter;

    private View leftBackView;
    private TextView titleView;
    private ImageView rightButton;

    /**
     * Read from the "mId" argument that newInstance writes; it stays null if the fragment was
     * created without arguments.
     */
    private String insuranceId;

    private TextView orderStatusView;
    private View payPanel;
    private TextView payInfoView;
    private View refundPanel;
    private TextView refundInfoView;
    private View payInfoBelowView;
    private TextView actuallyPaidView;
    private LinearLayout insuranceRecordLayout;
    private LinearLayout operationRecordLayout;
    private View queryOrderView;
    private View servicePhoneView;

    /**
     * Stays zero until a detail arrives, and openHistoryTrip ignores taps while it is not
     * positive.
     */
    private int historyTripId;
    /**
     * Built on first use by showCallDialog and reused after that.
     */
    private BaseDialog callDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView and onViewCreated, so the id is in place before
        // loadDetail sends it.
        readArguments();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            insuranceId = bundle.getString("mId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_insurance_details, container, false);
        bindViews(rootView);
        setupViews();
        return rootView;
    }

    private void bindViews(View view) {
        leftBackView = view.findViewById(R.id.ib_title_bar_left);
        titleView = (TextView) view.findViewById(R.id.tv_title_bar_title);
        rightButton = (ImageView) view.findViewById(R.id.ib_title_bar_right);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        progressRecycler = (RecyclerView) view.findViewById(R.id.rv_insuranceDetail_progress);

        orderStatusView = (TextView) view.findViewById(R.id.tv_order_status);
        payPanel = view.findViewById(R.id.rl_insurancedetail_paypanel);
        payInfoView = (TextView) view.findViewById(R.id.tv_pay_info);
        refundPanel = view.findViewById(R.id.rl_insurancedetail_refundpanel);
        refundInfoView = (TextView) view.findViewById(R.id.tv_refund_info);
        payInfoBelowView = view.findViewById(R.id.view_pay_info_below);
        actuallyPaidView = (TextView) view.findViewById(R.id.tv_actually_paid_money);
        insuranceRecordLayout = (LinearLayout) view.findViewById(R.id.rlv_insurance_record);
        operationRecordLayout = (LinearLayout) view.findViewById(R.id.rlv_operation_record);
        queryOrderView = view.findViewById(R.id.tv_query_order);
        servicePhoneView = view.findViewById(R.id.tv_service_phone);

    }

    /**
     * The refund panel starts hidden, and only showDetail shows it, when a refund exists.
     */
    private void setupViews() {
        titleView.setText("保险详情");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.bind_credit_card_num);
        rightButton.setOnClickListener(this);
        scrollView.setVerticalScrollBarEnabled(false);
        progressAdapter = new RVProgressAdapter(getContext());
        progressRecycler.setAdapter(progressAdapter);
        leftBackView.setOnClickListener(this);
        refundPanel.setVisibility(View.GONE);

        queryOrderView.setOnClickListener(this);
        servicePhoneView.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A non-null saved state means the fragment is being recreated; then no request is sent
        // and the views show only what the layout and setupViews give them.
        if (savedInstanceState == null) {
            loadDetail();
        }
    }

    private void loadDetail() {
        // String.valueOf on a null id gives the text "null", which is then sent as the id.
        InsuranceOrderDetailRequest request = new InsuranceOrderDetailRequest(String.valueOf(insuranceId));
        // The callback is attached to the request before HttpManager.execute runs it. It ends the
        // loading state and then either shows the detail or shows the server message as a toast.
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                // The answer can arrive after the screen has closed. In that case no view is touched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                hideLoading();
                // Showing the detail needs both status 0 and the detail response type; anything
                // else, including status 0 with another type, goes to the toast.
                if (responseResult.status == 0 && responseResult instanceof InsuranceOrderDetailRequest.InsuranceOrderDetailResponse) {
                    InsuranceOrderDetailRequest.InsuranceOrderDetailResponse response = (InsuranceOrderDetailRequest.InsuranceOrderDetailResponse) responseResult;
                    showDetail(response.detail);
                } else {
                    ToastUtils.showShortText(responseResult.message, getContext());
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * Rewrites the screen from one detail. The record lists are cleared before they are refilled,
     * but a section hidden here is not shown again by a later call.
     */
    private void showDetail(InsuranceOrderDetailRequest.InsuranceOrderDetail detail) {
        historyTripId = detail.ddId;
        progressAdapter.setCurrentStep(detail.insuranceStatus);
        orderStatusView.setText(detail.statusDesc);
        // "#,###.##" groups thousands and keeps up to two decimals with no trailing zeros: 1234.5
        // gives "1,234.5" and 20.0 gives "20".
        DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
        // With a refund, the payment line and the refund line each show a channel and an amount in
        // two grey shades through Html font tags, and the paid total is shown alone. Without a
        // refund, the refund panel stays hidden from setupViews and the channel is put in front of
        // the total.
        if (detail.refundMoney > 0) {
            String payChannel = detail.payChannel;
            String userPaidStr = getString(R.string.coupon_sign_rmb) + decimalFormat.format(detail.payMoney);
            String text = "<font color='#999999'>" + payChannel + "</font><font color='#666666'>" + userPaidStr + "</font>";
            payInfoView.setText(Html.fromHtml(text));
            payPanel.setVisibility(View.VISIBLE);
            String refundChannel = detail.refundChannel;
            String refundMoneyStr = getString(R.string.coupon_sign_rmb) + decimalFormat.format(detail.refundMoney);
            String text2 = "<font color='#999999'>" + refundChannel + "</font><font color='#666666'>" + refundMoneyStr + "</font>";
            refundInfoView.setText(Html.fromHtml(text2));
            refundPanel.setVisibility(View.VISIBLE);
            payInfoBelowView.setVisibility(View.VISIBLE);
            // money is appended with String.valueOf and not through decimalFormat, so it is not
            // grouped or trimmed like the two amounts above.
            actuallyPaidView.setText(getString(R.string.coupon_sign_rmb) + String.valueOf(detail.money));
        } else {
            actuallyPaidView.setText(detail.payChannel + getString(R.string.coupon_sign_rmb) + String.valueOf(detail.money));
        }

        List<InsuranceOrderDetailRequest.InsuranceOrderDetail.InsuranceRecord> insuranceRecords = detail.insuranceRecords;
        if (insuranceRecords != null && insuranceRecords.size() > 0) {
            // Clearing first keeps a repeated response from stacking duplicate rows.
            insuranceRecordLayout.removeAllViews();
            for (int i = 0; i < insuranceRecords.size(); i++) {
                // Inflated against the list so its layout params are resolved, but not attached;
                // addView below adds it.
                View listitem = getActivity().getLayoutInflater().inflate(R.layout.activity_pay_self_order_details_record_item, insuranceRecordLayout, false);
                ImageView iv = (ImageView) listitem.findViewById(R.id.iv_index);
                TextView date = (TextView) listitem.findViewById(R.id.tv_date);
                date.setVisibility(View.VISIBLE);
                TextView record = (TextView) listitem.findViewById(R.id.tv_record);
                InsuranceOrderDetailRequest.InsuranceOrderDetail.InsuranceRecord info = insuranceRecords.get(i);
                date.setText(info.time);
                record.setText(info.desc);
                // Markers: the last row gets trip_red_circle and loses its view_left view, middle
                // rows get trip_white_circle, and the first row keeps the layout's icon unless it
                // is also the last. With three records: index 0 keeps the default, 1 is white and
                // 2 is red.
                if (i == insuranceRecords.size() - 1) {
                    listitem.findViewById(R.id.view_left).setVisibility(View.GONE);
                    iv.setImageResource(R.drawable.trip_red_circle);
                } else if (i > 0) {
                    iv.setImageResource(R.drawable.trip_white_circle);
                }
                insuranceRecordLayout.addView(listitem);
            }
        } else {
            ((ViewGroup) insuranceRecordLayout.getParent()).setVisibility(View.GONE);
        }

        List<NameValuePair> operationRecords = detail.operationRecords;
        if (operationRecords != null && operationRecords.size() > 0) {
            operationRecordLayout.removeAllViews();
            // Built the same way as the insurance records, with each pair's name in the date slot
            // and its value as the record text.
            for (int i = 0; i < operationRecords.size(); i++) {
                View listitem = getActivity().getLayoutInflater().inflate(R.layout.activity_pay_self_order_details_record_item, operationRecordLayout, false);
                ImageView iv = (ImageView) listitem.findViewById(R.id.iv_index);
                TextView date = (TextView) listitem.findViewById(R.id.tv_date);
                date.setVisibility(View.VISIBLE);
                TextView record = (TextView) listitem.findViewById(R.id.tv_record);
                NameValuePair info = operationRecords.get(i);
                date.setText(info.name);
                record.setText(info.value);
                if (i == operationRecords.size() - 1) {
                    listitem.findViewById(R.id.view_left).setVisibility(View.GONE);
                    iv.setImageResource(R.drawable.trip_red_circle);
                } else if (i > 0) {
                    iv.setImageResource(R.drawable.trip_white_circle);
                }
                operationRecordLayout.addView(listitem);
            }
        }else{
            ((ViewGroup) operationRecordLayout.getParent()).setVisibility(View.GONE);
        }
    }


    /**
     * Stores the id under "mId", the key that readArguments looks up.
     */
    public static Fragment newInstance(String insuranceId) {
        PaySelfInsuranceDetailFragment fragment = new PaySelfInsuranceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mId", insuranceId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_right:
                openInsuranceExplain();
                break;
            case R.id.ib_title_bar_left:
                getActivity().finish();
                break;
            case R.id.tv_query_order:
                openHistoryTrip();
                break;
            case R.id.tv_service_phone:
                showCallDialog();
                break;
        }

    }

    /**
     * The title is fixed text, and the URL is the H5 base from ServerUrls plus a static page path.
     */
    private void openInsuranceExplain() {
        startActivity(WebViewActvity.createIntent(getContext(), "保险说明", ServerUrls.getH5Url() + "/static-page/insurance-detail.html"));
    }

    /**
     * The cancel button dismisses the dialog through the field, which is already assigned by the
     * time it can be tapped. The confirm button starts a call intent for the service number held
     * in resources.
     */
    private void showCallDialog() {
        if (callDialog == null) {
            callDialog = new TwoButtonDialog.Builder(getContext())
                    .setGravity(Gravity.CENTER)
                    .setContent(R.string.setting_call_service_phone)
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            callDialog.dismiss();
                        }
                    })
                    .setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            Intent intent = CallIntentFactory.createCallIntent(getString(R.string.setting_service_phone_number));
                            startActivity(intent);
                        }
                    }).create();
        }
        callDialog.show();
    }


    private void openHistoryTrip() {
        // Before showDetail has run, or when ddId is zero or negative, the tap is ignored.
        if (historyTripId > 0) {
            Intent intent = HistoryTripDetailsActivity.createIntent(getContext(), String.valueOf(historyTripId));
            startActivity(intent);
        }
    }

    /**
     * Adapter for the fixed progress timeline: five labelled steps, with currentStep deciding
     * which of them are drawn as reached.
     */
    private static class RVProgressAdapter extends RecyclerView.Adapter<RVProgressAdapter.ProgressHolder> {

        private final LayoutInflater inflater;
        /**
         * Compared with 0-based positions, so 1 marks the first two steps as reached until
         * setCurrentStep is called with the order's status.
         */
        private int currentStep = 1;
        List<String> items = new ArrayList<>();

        public RVProgressAdapter(Context context) {
            // each item is "description" or "description,estimated time"
            items.add("预缴费用");
            items.add("车辆定损");
            items.add("车辆维修,(预计7天)");
            items.add("车险理赔,(预计30-90天)");
            items.add("完成");

            inflater = LayoutInflater.from(context);
        }

        /**
         * Rebinds every row, because a change of step can change the colours of any of them.
         */
        public void setCurrentStep(int currentStep) {
            this.currentStep = currentStep;
            notifyDataSetChanged();
        }

        @Override
        public ProgressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.adapter_insurancedetail_progress, parent, false);
            return new ProgressHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(ProgressHolder holder, int position) {
            String item = items.get(position);
            // An item with a comma splits into a label and a time hint. An item without one gives
            // a single part, and the time text is then cleared, which matters because holders are
            // reused for other rows.
            String[] descAndDate = item.split(",");
            holder.descView.setText(descAndDate[0]);
            if (descAndDate.length > 1 && !TextUtils.isEmpty(descAndDate[1])) {
                holder.timeView.setText(descAndDate[1]);
            } else {
                holder.timeView.setText("");
            }

            // For currentStep 2: positions 0 and 1 get start and end lines in the active colour,
            // position 2 gets only the start line, and 3 and 4 take the c4 text colour and the
            // plain marker.
            int viewType = getItemViewType(position);
            int activeColor = holder.itemView.getContext().getResources().getColor(R.color.insurancedetail_progress);
            if (position <= currentStep) {
                holder.timeline.setStartLine(activeColor, viewType);
                if (position != currentStep) {
                    holder.timeline.setEndLine(activeColor, viewType);
                }

                holder.descView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.c2));
                holder.timeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.c2));
                holder.timeline.setMarker(holder.itemView.getResources().getDrawable(R.drawable.marker_activity));
            } else {
                holder.descView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.c4));
                holder.timeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.c4));
                holder.timeline.setMarker(holder.itemView.getResources().getDrawable(R.drawable.marker));

            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends on the position and the item count. It is passed into the holder's
            // constructor, so initLine runs once for each created holder, and RecyclerView reuses
            // a holder only for rows of the same type.
            return TimelineView.getTimeLineViewType(position, getItemCount());
        }

        public class ProgressHolder extends RecyclerView.ViewHolder {
            TimelineView timeline;
            TextView descView;
            TextView timeView;

            public ProgressHolder(View itemView, int viewType) {
                super(itemView);
                timeline = (TimelineView) itemView.findViewById(R.id.tlv_insurancedetail_pro);
                descView = (TextView) itemView.findViewById(R.id.tv_insurancedetail_des);
                timeView = (TextView) itemView.findViewById(R.id.tv_insurancedetail_time);
                timeline.initLine(viewType);
            }
        }

    }
}
