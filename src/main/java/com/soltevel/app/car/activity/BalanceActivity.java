/*
 * Shows the account balance in a list header above a paged list of transaction records. onCreate
 * builds the header, the adapter and the refresh and load-more listeners, and onStart shows the
 * loading overlay, reloads the first page and writes the balance passed in the intent. loadRecords
 * asks for 10 records at an offset: a refresh replaces records, while load-more appends to it.
 * BalanceAdapter reads the records field directly, so each update needs only notifyDataSetChanged.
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
import com.base.sdk.net.http.ResponseResult.ResultCallback;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Transaction;
import com.soltevel.app.car.request.BalanceListRequest;
import com.soltevel.app.car.request.BalanceListRequest.BalanceListResult;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class BalanceActivity extends BaseActivity implements View.OnClickListener {
	
	private BalanceAdapter adapter;

	/**
	 * 账户余额
	 */
	private double balance;

	/**
	 * 账户余额文本框
	 */
	private TextView balanceText;

	private RefreshableListView listView;

	/**
	 * Shared with BalanceAdapter, which reads this field on every getCount and getView, so
	 * swapping in a new list reference on refresh still reaches the adapter.
	 */
	private List<Transaction> records;

	private TextView rechargeText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_balance);
		
		balance = getIntent().getDoubleExtra(INTENT_BALANCE, 0D);
		records = new ArrayList<Transaction>();
		
		listView = (RefreshableListView) findViewById(R.id.rlv);

		// The header is added to the list, so the balance and the recharge text scroll together
		// with the rows.
		View headerView = LayoutInflater.from(this).inflate(R.layout.activity_balance_list_header, null);
		balanceText = (TextView) headerView.findViewById(R.id.tv_account_balance);
		rechargeText = (TextView) headerView.findViewById(R.id.tv_cz);
		rechargeText.setVisibility(View.VISIBLE);
		rechargeText.setOnClickListener(this);
		
		listView.addHeaderView(headerView);
		
		attachEmptyViewToList(listView);
		
		adapter = new BalanceAdapter(this);
		
		listView.setAdapter(adapter);
		// A pull-down reloads from offset 0, and a pull-up at the bottom appends the next page.
		listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
			@Override
			public boolean onRefresh(RefreshableListView view, boolean isAutoRefresh) {
				loadRecords(false);
				return false;
			}
		});
		listView.setOnMoreListener(new RefreshableListView.RefreshListener() {
			@Override
            public boolean onRefresh(RefreshableListView view, boolean isAutoRefresh) {
				loadRecords(true);
				return false;
			}
		});
		
		setupTitleBar();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// onStart runs each time the screen becomes visible, so returning from another screen
		// reloads the first page.
		showLoading();
		
		loadRecords(false);
		balanceText.setText(FormatUtils.formatMoney(balance));
	}
	
	private void setupTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.balance_account);
	}
	
	private void loadRecords(final boolean appendResults) {
		// With no logged-in user there is no request and no callback.
		if (AppManager.getInstance().getUserInfo() == null) {
			return;
		}
		
		// With 20 records loaded, load-more asks for offset 20 and 10 more records; a refresh
		// always asks for offset 0.
		int offset = appendResults ? records.size() : 0;
		BalanceListRequest request = new BalanceListRequest(offset, 10);
		new ApiResponseHandler(request, new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				if (isFinishing()) {
					return;
				}
				
				hide();
				// Ends whichever indicator, refresh or load-more, started this request.
				if (appendResults) {
					listView.onMoreComplete();
				} else {
					listView.onRefreshComplete();
				}
				
				if (result.status == 0) {
					BalanceListResult response = (BalanceListResult) result;
					if (appendResults) {
						records.addAll(response.balances);
					} else {
						// A refresh adopts the response list itself as records, and later appends
						// add into that list.
						records = response.balances;
					}
					adapter.notifyDataSetChanged();

					// The empty view shows the common_data_null text only when a successful load
					// leaves no records.
					if(records.size()==0){
						showEmpty(0,getString(R.string.common_data_null));
					}else{
						hideEmptyView();
					}
				} else {
					Toast.makeText(BalanceActivity.this, result.message, Toast.LENGTH_LONG).show();
				}
			}
		});
		HttpManager.execute(request);
	}

	private class BalanceAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		public BalanceAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return records.size();
		}

		/**
		 * getView takes rows from records by position rather than through getItem or getItemId.
		 */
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
				convertView = inflater.inflate(R.layout.activity_balance_list_item, null);
				// The holder is created once per inflated row and stored as its tag, so recycled
				// rows reuse it at the getTag call below.
				BalanceItemHolder.bindView(convertView);
			}

			BalanceItemHolder holder = (BalanceItemHolder) convertView.getTag();
			Transaction record = records.get(position);

			// 交易类型描述
			holder.typeText.setText(record.typeDesc);

			// 订单号
			if (TextUtils.isEmpty(record.orderId)) {
				// INVISIBLE rather than GONE keeps the row height the same whether or not an order
				// id exists.
				holder.orderText.setVisibility(View.INVISIBLE);
			} else {
				holder.orderText.setText(getString(R.string.balance_order, record.orderId));
				holder.orderText.setVisibility(View.VISIBLE);
			}

			// 交易金额
			StringBuilder feeStr = new StringBuilder();
			// Only a "+" sign uses c6, and any other sign, including null, uses c5. A non-null
			// sign is also prefixed to the amount, e.g. "+" followed by the formatted money.
			if ("+".equals(record.sign)) {
				holder.feeText.setTextColor(getResources().getColor(R.color.c6));
			} else {
				holder.feeText.setTextColor(getResources().getColor(R.color.c5));
			}

			if (record.sign != null) {
				feeStr.append(record.sign);
			}
			feeStr.append(FormatUtils.formatMoney(record.money));

			holder.feeText.setText(feeStr.toString());

			// 交易时间
			if (record.time > 0) {
				// time is in seconds and already a long, so the multiply stays in long: 1,500,000,000 s
				// becomes 1,500,000,000,000 ms. Zero or negative time
				// shows blank.
				holder.timeText.setText(FormatUtils.formatDateTime(record.time * 1000L));
			} else {
				holder.timeText.setText("");
			}

			// 账户余额
			holder.balanceText.setText(getString(R.string.balance_amount_with_number,
                    FormatUtils.formatMoney(record.remainMoney)));

			return convertView;
		}
	}
	
	/**
	 * Caches the five TextViews of a row so getView does not look them up on every bind.
	 */
	private static class BalanceItemHolder {
		TextView feeText;
		TextView orderText;
		TextView timeText;
		TextView typeText;
		TextView balanceText;
		
		public static BalanceItemHolder bindView(View view) {
			BalanceItemHolder holder = new BalanceItemHolder();
			
			holder.typeText = (TextView) view.findViewById(R.id.tv_type);
			holder.orderText = (TextView) view.findViewById(R.id.tv_order);
			holder.feeText = (TextView) view.findViewById(R.id.tv_fee);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			holder.balanceText = (TextView) view.findViewById(R.id.tv_balance);
			
			view.setTag(holder);
			
			return holder;
		}
	}
	
	private static final String INTENT_BALANCE = "intent_balance";
	
	/**
	 * The balance shown in the header comes only from this extra and defaults to 0.
	 */
	public static Intent createIntent(Context context, double balance) {
		Intent intent = new Intent(context, BalanceActivity.class);
		intent.putExtra(INTENT_BALANCE, balance);
		return intent;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.ib_title_bar_left) {
			finish();
		}else if(R.id.tv_cz==viewId){
			EventTracker.BalanceEvents.clickRechargeRecord(BalanceActivity.this);
			finish();
		}
	}


	@Override
	protected int getEmptyViewId() {
		return super.getEmptyViewId();
	}
}
