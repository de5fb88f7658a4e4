/*
 * Shows a paged log of PeccancyDepositLog entries in a pull-to-refresh list whose header displays
 * a deposit amount. onCreate adds the header, wires refresh to reload from offset 0 and load-more
 * to continue from the current record count, then starts the first load. loadRecords sends a
 * PeccancyDepositLogRequest only when user info is present; otherwise it just ends the pending
 * refresh or load-more state. The callback replaces or extends records, sets the header from the
 * first record's tax, and toggles the empty view, while the adapter reads records directly on each
 * redraw.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Invoice;
import com.soltevel.app.car.request.PeccancyDepositLogRequest;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class DepositRecordActivity extends BaseActivity implements View.OnClickListener {
    private RefreshableListView listView;
    /**
     * Backing list for the adapter; replaced on refresh and appended to on load-more, so its size
     * is also the next page's offset.
     */
    private List<Invoice> records;
    private DepositRecordAdapter adapter;
    private TextView depositAmountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        records = new ArrayList<Invoice>();

        listView = (RefreshableListView) findViewById(R.id.rlv);
        // Inflated with no parent and added as a list header; it holds the text view that shows
        // the deposit amount above the rows.
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_deposit_list_header, null);
        depositAmountText = (TextView) headerView.findViewById(R.id.tv_deposit_record);
        listView.addHeaderView(headerView);
        attachEmptyViewToList(listView);
        adapter = new DepositRecordAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public boolean onRefresh(RefreshableListView p, boolean auto) {
                // Pull-to-refresh restarts at offset 0 and replaces the whole list.
                loadRecords(false);
                return false;
            }
        });

        listView.setOnMoreListener(new RefreshableListView.RefreshListener() {
            @Override
            public boolean onRefresh(RefreshableListView p, boolean auto) {
                // Load-more continues from the rows already held.
                loadRecords(true);
                return false;
            }
        });
        // The loader shown here is dismissed by hide() in the first response callback.
        showLoading();
        loadRecords(false);
        initTitleBar();
    }


    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.deposit_record_title);
    }

    /**
     * loadMore picks both the offset and which completion call is made on the list view; every
     * path, including the one with no user info, ends the matching refresh or load-more state.
     */
    private void loadRecords(final boolean loadMore) {
        if (AppManager.getInstance().getUserInfo() != null) {
            int offset = 0;
            if (loadMore) {
                // For example, with 20 records held the next request asks for offset 20 and limit
                // 10, meaning entries 21 to 30.
                offset = records.size();
            }
            final int limit = 10;
            PeccancyDepositLogRequest request = new PeccancyDepositLogRequest(offset, limit);
            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult r) {
                    if (!isFinishing()) {
                        hide();
                        // The list's refresh state is ended before the status check, so a failed
                        // request also stops the spinner.
                        if (loadMore) {
                            listView.onMoreComplete();
                        } else {
                            listView.onRefreshComplete();
                        }

                        if (r.status == 0) {
                            final PeccancyDepositLogRequest.PeccancyDepositLogResponse response = (PeccancyDepositLogRequest.PeccancyDepositLogResponse) r;
                            if (loadMore) {
                                records.addAll(response.logs);
                            } else {
                                // A refresh stores the response's own list rather than a copy, so
                                // later load-more pages are appended into that same list object.
                                records = response.logs;
                            }
                            // The header amount comes from the tax field of the record at index 0;
                            // when there are no records the header keeps whatever text it had.
                            if (records != null && records.size() > 0) {
                                Invoice invoice = records.get(0);
                                Double deposit = invoice.tax;
                                depositAmountText.setText(FormatUtils.formatMoney(deposit));
                            }
                            adapter.notifyDataSetChanged();
                            // The empty view, with code 0 and the generic no-data text, appears
                            // only when the combined list holds nothing.
                            if (records.size() == 0) {
                                showEmpty(0, getString(R.string.common_data_null));
                            } else {
                                hideEmptyView();
                            }
                        } else {
                            // A non-zero status keeps the existing records and shows r.message in
                            // a long toast.
                            Toast.makeText(DepositRecordActivity.this, r.message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            HttpManager.execute(request);
        } else if (loadMore) {
            listView.onMoreComplete();
        } else {
            listView.onRefreshComplete();
        }
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, DepositRecordActivity.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            finish();
        }
    }

    @Override
    protected int getEmptyViewId() {
        return super.getEmptyViewId();
    }

    /**
     * Caches a row's four text views; createHolder stores the holder as the view's tag so getView
     * can fetch it again when the row view is recycled.
     */
    private static class DepositRecordViewHolder {
        TextView typeText;
        TextView feeText;
        TextView balanceText;
        TextView timeText;

        public static DepositRecordViewHolder createHolder(View v) {
            DepositRecordViewHolder h = new DepositRecordViewHolder();
            h.typeText = (TextView) v.findViewById(R.id.tv_type);
            h.feeText = (TextView) v.findViewById(R.id.tv_fee);
            h.timeText = (TextView) v.findViewById(R.id.tv_time);
            h.balanceText = (TextView) v.findViewById(R.id.tv_balance);
            v.setTag(h);
            return h;
        }
    }

    /**
     * Reads the activity's records field on every call, so notifyDataSetChanged after records is
     * reassigned still shows the new list.
     */
    private class DepositRecordAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public DepositRecordAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count excludes the header, because ListView wraps this adapter and shifts
            // positions past the header view itself.
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A holder is built only for a newly inflated row; recycled rows reuse the holder
            // already stored in their tag.
            if (v == null) {
                v = inflater.inflate(R.layout.activity_deposit_list_item, null);
                DepositRecordViewHolder.createHolder(v);
            }

            DepositRecordViewHolder h = (DepositRecordViewHolder) v.getTag();
            Invoice item = records.get(position);
            // 保证金名称
            if (!TextUtils.isEmpty(item.taxNo)) {
                h.typeText.setText(item.taxNo);
            } else {
                h.typeText.setText("");
            }

            StringBuilder sb = new StringBuilder();
            // Type 1 gives colour c6 and a "+" prefix, type 0 gives colour c5 and a "-" prefix;
            // any other type adds no sign and leaves the colour the view last had.
            if (item.type == 1) {
                h.feeText.setTextColor(getResources().getColor(R.color.c6));
                sb.append("+");
            } else if (item.type == 0) {
                h.feeText.setTextColor(getResources().getColor(R.color.c5));
                sb.append("-");
            }
            sb.append(FormatUtils.formatMoney(item.amount));
            h.feeText.setText(sb.toString());
            // issuedAt is multiplied by 1000 before formatting, the same scaling as the other
            // history screen; zero or less shows a blank time.
            if (item.issuedAt > 0) {
                h.timeText.setText(FormatUtils.formatDateTime(item.issuedAt * 1000));
            } else {
                h.timeText.setText("");
            }
            // 保证金金额
            h.balanceText.setText(getString(R.string.balance_amount_with_number, FormatUtils.formatMoney(item.tax)));
            return v;
        }
    }

}
