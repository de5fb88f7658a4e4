/*
 * Lists the signed-in user's messages in a pull-to-refresh list that can also load further pages.
 * loadMessages is the single path for data: a refresh replaces msgList, a load-more appends to it,
 * and the adapter reads msgList on every call, so either change shows after notifyDataSetChanged.
 * Rows are bound through a ViewHolder cached in each row's tag. When opened with the need_to_main
 * flag, leaving by the title button or by system back first starts MainActivity.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.TripRecord;
import com.soltevel.app.car.request.MessageListRequest;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class MsgActivity extends BaseActivity implements View.OnClickListener {
	
	private RefreshableListView listView;
	private List<TripRecord> msgList;
	private MsgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_untreated_illegal);
		// Created before initList so the adapter's getCount has a list to read before the first
		// reply arrives.
		msgList = new ArrayList<TripRecord>();
		initList();
		loadMessages(false);
		initTitleBar();
	}
	
	private void initList() {
		listView = (RefreshableListView) findViewById(R.id.rlv_trip);
		attachEmptyViewToList(listView);
		adapter = new MsgAdapter(this);
		listView.setAdapter(adapter);
		// Pull-down refresh reloads from offset 0, while the more listener appends the next page;
		// both go through loadMessages.
		listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
			
			@Override
			public boolean onRefresh(RefreshableListView listView, boolean up) {
				loadMessages(false);
				return false;
			}
		});
		listView.setOnMoreListener(new RefreshableListView.RefreshListener() {
			
			@Override
			public boolean onRefresh(RefreshableListView listView, boolean up) {
				loadMessages(true);
				return false;
			}
		});
	}
	
	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title_bar_title)).setText(R.string.msg_title);
	}
	
	private void loadMessages(final boolean more) {
		// Without user info no request is sent and the list keeps whatever it already shows.
		if(AppManager.getInstance().getUserInfo() == null) return;
		// Paging uses the count already held as the offset: with 20 messages loaded, load-more
		// asks for offset 20 and size 10, while a refresh always asks for offset 0 and size 10.
		int offset = more ? msgList.size() : 0;
		final MessageListRequest request = new MessageListRequest(offset, 10);
		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {

			@Override
			public void onResult(ResponseResult result) {
				if (isFinishing())
					return;
				hide();
				// The matching refresh or more indicator is completed before the status check, so
				// it stops on failure as well as on success.
				if (more) {
					listView.onMoreComplete();
				} else {
					listView.onRefreshComplete();
				}
				if (result.status == 0) {
					MessageListRequest.MessageListResponse response = (MessageListRequest.MessageListResponse) result;
					if (more) {
						msgList.addAll(response.messages);
					} else {
						// A refresh swaps in the reply's list object itself, and later load-more
						// results are appended to that same list.
						msgList = response.messages;
					}
					adapter.notifyDataSetChanged();
					// The empty view and side line follow the total count after merging, so a
					// load-more that returns nothing still leaves earlier rows and the side line
					// shown.
					if (msgList.size() == 0) {
						showEmpty(0, getString(R.string.common_data_null));
						View sideLine = findViewById(R.id.rl_side_line);
						sideLine.setVisibility(View.GONE);
					} else {
						hideEmptyView();
						View sideLine = findViewById(R.id.rl_side_line);
						sideLine.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(MsgActivity.this, result.message, Toast.LENGTH_LONG).show();
				}

			}
		});
		HttpManager.execute(request);
		showLoading();
	}
	
	public static Intent getStartIntent(Context context) {
		return new Intent(context, MsgActivity.class);
	}
	
	/**
	 * The need_to_main extra decides whether leaving this page also opens MainActivity;
	 * getStartIntent omits it, which reads back as false.
	 */
	public static Intent getStartIntentWithMain(Context context, boolean toMain) {
		Intent intent = new Intent(context, MsgActivity.class);
		intent.putExtra("need_to_main", toMain);
		return intent;
	}

	@Override
	public void onClick(View v) {
		// Same exit path as onBackPressed, so both the title button and system back honour
		// need_to_main.
		if (v.getId() == R.id.ib_title_bar_left) {
			if (getIntent().getBooleanExtra("need_to_main", false)) {
				startActivity(MainActivity.newFragmentIntent(this, 1));
			}
			finish();
		}

	}
	
	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("need_to_main", false)) {
			startActivity(MainActivity.newFragmentIntent(this, 1));
		}
		finish();
	}
	
	/**
	 * Holds a row's child views; fromView stores the holder as the view's tag, which getView reads
	 * back for recycled rows.
	 */
	private static class ViewHolder {
		TextView typeView;
		TextView contentView;
		TextView timeView;
		ImageView dotView;
		public static ViewHolder fromView(View v) {
			ViewHolder holder = new ViewHolder();
			holder.typeView = (TextView) v.findViewById(R.id.tv_type);
			holder.contentView = (TextView) v.findViewById(R.id.tv_content);
			holder.timeView = (TextView) v.findViewById(R.id.tv_time);
			holder.dotView = (ImageView) v.findViewById(R.id.iv_dot);
			v.setTag(holder);
			return holder;
		}
	}
	
	private class MsgAdapter extends BaseAdapter{
        private final LayoutInflater inflater;  

        public MsgAdapter(Context context) {
            inflater = LayoutInflater.from(context);  
        }
        
		@Override
		public int getCount() {
			// Reads the field on every call, so the list replaced in loadMessages is picked up
			// without giving the adapter a new list.
			return msgList.size();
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
			// Only a new row is inflated and given a holder; a recycled convertView already
			// carries its holder in the tag.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.activity_msg_list_item, null);
				ViewHolder.fromView(convertView);
			}
			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			TripRecord info = msgList.get(position);
			holder.typeView.setText(info.note);
			holder.contentView.setText(info.code);
			// The timestamp is multiplied by 1000 to pass milliseconds, and the 1000L makes the
			// product a long even if the field is an int, so it cannot overflow int range.
			holder.timeView.setText(FormatUtils.formatDateTime(info.timestamp * 1000L));
			// A count of 0 gets one set of text colours and the yellow dot, any other count one
			// shared colour and the grey dot. Both branches set every colour and the dot, so a
			// recycled row keeps no style from its previous message.
			if(info.count == 0) {
				holder.typeView.setTextColor(getResources().getColor(R.color.c3));
				holder.contentView.setTextColor(getResources().getColor(R.color.c3));
				holder.dotView.setImageResource(R.drawable.common_icon_dot_yellow);
				holder.timeView.setTextColor(getResources().getColor(R.color.c4));
			} else {
				holder.typeView.setTextColor(getResources().getColor(R.color.c8));
				holder.contentView.setTextColor(getResources().getColor(R.color.c8));
				holder.timeView.setTextColor(getResources().getColor(R.color.c8));
				holder.dotView.setImageResource(R.drawable.common_icon_dot_grey);
			}
			return convertView;
		}
	}
	
}
