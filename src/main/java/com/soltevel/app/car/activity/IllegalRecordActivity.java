/*
 * Lists the traffic violations for one order and offers a service-phone shortcut. onCreate builds
 * the views, then initData sends a ViolationQueryRequest, shows the loading state and attaches
 * RecordAdapter. The callback replaces records with the returned list and shows an empty view when
 * it has no entries. RecordAdapter reads the records field on every call, so reassigning it and
 * notifying refreshes the list. Tapping the phone text opens a confirmation dialog that starts a
 * call intent for the number in resources.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.CallIntentFactory;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.ViolationRecord2;
import com.soltevel.app.car.request.ViolationQueryRequest;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonDialog;

import java.util.ArrayList;
import java.util.List;

public class IllegalRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the order id; callers must put the id under this key.
     */
    private static String EXTRA_DDID = "ddid";
    private RecordAdapter adapter;
    /**
     * Initialised to an empty list so getCount returns 0 before any response arrives.
     */
    private List<ViolationRecord2> records;
    private ListView listView;
    private String orderId;
    private TextView servicePhoneText;
    private BaseDialog callDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        setContentView(R.layout.activity_illegal_record);
        records = new ArrayList<>();
        // A missing extra gives null, which is passed to the request unchanged.
        orderId = getIntent().getStringExtra(EXTRA_DDID);
        initTitleBar();
        listView = (ListView) findViewById(R.id.lv_ill);
        attachEmptyViewToList(listView);
        servicePhoneText = (TextView) findViewById(R.id.tv_service_phone);
        servicePhoneText.setOnClickListener(this);
    }

    private void initData() {
        loadRecords();
        showLoading();
        adapter = new RecordAdapter(this);
        listView.setAdapter(adapter);
    }

    private void loadRecords() {
        ViolationQueryRequest request = new ViolationQueryRequest(orderId);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (!isFinishing()) {
                    // hide() runs before the status check, so the loading state ends on both
                    // success and failure.
                    hide();
                    if (result.status == 0) {
                        ViolationQueryRequest.ViolationQueryResponse response =
                                (ViolationQueryRequest.ViolationQueryResponse) result;
                        // A null list keeps the previous records, so the empty-view check below
                        // still works on the old list.
                        if (response.violations != null) {
                            records = response.violations;
                        }
                        adapter.notifyDataSetChanged();
                        // An empty result shows the common no-data message. Any entries hide the
                        // empty view again.
                        if (records.size() == 0) {
                            showEmpty(0, getString(R.string.common_data_null));
                        } else {
                            hideEmptyView();
                        }
                    } else {
                        Toast.makeText(IllegalRecordActivity.this, result.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        HttpManager.execute(request);
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.trip_manage_illegal_handle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left:
                finish();
                break;
            case R.id.tv_service_phone:
                showCallDialog();
                break;
        }
    }

    private void showCallDialog() {
        // Built once and reused on later taps.
        if (callDialog == null) {
            callDialog = new TwoButtonDialog.Builder(this)
                    .setGravity(Gravity.CENTER)
                    .setContent(R.string.setting_call_service_phone)
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            if (callDialog != null && callDialog.isShowing()) {
                                callDialog.dismiss();
                            }
                        }
                    })
                    .setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            // The dialog stays open after the call intent starts; only the left
                            // button dismisses it.
                            startActivity(CallIntentFactory.createCallIntent(getString(R.string.setting_service_phone_number)));
                        }
                    })
                    .create();
        }

        callDialog.show();
    }

    /**
     * Binds one ViolationRecord2 per row from the records field. getItem and getItemId return
     * fixed values and are not used by this screen's code.
     */
    class RecordAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public RecordAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_ill_list_item, null);
                // bind stores the holder as the view's tag, so recycled rows skip the findViewById
                // lookups.
                ViewHolder.bind(convertView);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            ViolationRecord2 record = records.get(position);
            // Status "1" shows the pending label. Any other value, including null, shows the
            // handled label.
            holder.stateText.setText(("1".equals(record.status) ? "待处理" : "已处理"));
            if (!TextUtils.isEmpty(record.happenTime)) {
                // happenTime is in seconds and is multiplied by 1000 for the millisecond
                // formatters. For example, 1600000000 becomes 1600000000000.
                holder.dateText.setText(FormatUtils.formatChineseDate(Long.parseLong(record.happenTime) * 1000));
                holder.weekText.setText(FormatUtils.getWeekdayName(Long.parseLong(record.happenTime) * 1000));
                holder.hourMinuteText.setText(FormatUtils.formatTime(Long.parseLong(record.happenTime) * 1000));
            } else {
                // Rows are recycled, so every empty field is cleared explicitly; otherwise the
                // previous record's text would remain.
                holder.dateText.setText("");
                holder.weekText.setText("");
                holder.hourMinuteText.setText("");
            }
            if (!TextUtils.isEmpty(record.happenAddress)) {
                holder.addressText.setText(record.happenAddress);
            } else {
                holder.addressText.setText("");
            }
            if (!TextUtils.isEmpty(record.happenAction)) {
                holder.actionText.setText(record.happenAction);
            } else {
                holder.actionText.setText("");
            }
            if (!TextUtils.isEmpty(record.points)) {
                holder.markingText.setVisibility(View.VISIBLE);
                holder.markingText.setText(getString(R.string.trip_manage_koufen) + record.points);
            } else {
                // INVISIBLE rather than GONE keeps the view's space, so rows without points keep
                // the same layout as rows with points.
                holder.markingText.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(record.fine)) {
                holder.fineText.setVisibility(View.VISIBLE);
                holder.fineText.setText(getString(R.string.trip_manage_fakuan) + record.fine);
            } else {
                // Same handling as points: the fine view keeps its space when there is no fine.
                holder.fineText.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Holds one row's views, stored on the row through setTag so getView can fetch them with
     * getTag.
     */
    private static class ViewHolder {
        TextView stateText;
        TextView dateText;
        TextView weekText;
        TextView hourMinuteText;
        TextView addressText;
        TextView actionText;
        TextView markingText;
        TextView fineText;

        public static ViewHolder bind(View view) {
            ViewHolder holder = new ViewHolder();
            holder.stateText = (TextView) view.findViewById(R.id.tv_illegal_state);
            holder.dateText = (TextView) view.findViewById(R.id.tv_illegal_date);
            holder.weekText = (TextView) view.findViewById(R.id.tv_illegal_week);
            holder.addressText = (TextView) view.findViewById(R.id.tv_illegal_address);
            holder.actionText = (TextView) view.findViewById(R.id.tv_illegal_action);
            holder.markingText = (TextView) view.findViewById(R.id.tv_illegal_marking);
            holder.fineText = (TextView) view.findViewById(R.id.tv_illegal_fine);
            holder.hourMinuteText = (TextView) view.findViewById(R.id.tv_illegal_h_m);
            view.setTag(holder);
            return holder;
        }
    }
}
