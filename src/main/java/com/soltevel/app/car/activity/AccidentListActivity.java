/*
 * Shows the accident records of one order as a paged list that can be refreshed and extended.
 * onCreate reads the order id from the intent, sets up the list and title bar, and requests the
 * first page. loadAccidents fills or extends the shared accidents list from an asynchronous
 * response. AccidentAdapter reads that same field on every call, so replacing the list is seen by
 * the adapter. Each row shows a time, a text and up to five clickable thumbnails that open a
 * larger image.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.CarDetail2;
import com.soltevel.app.car.request.AccidentRecordsRequest;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 事故列表
 *
 */
public class AccidentListActivity extends BaseActivity implements OnClickListener {

	private AccidentAdapter adapter;
	private RefreshableListView listView; // 列表视图
	/**
	 * Read from the "intent_ddid" extra that createIntent writes; sent with every page request.
	 */
	private String orderId; // 订单id
	/**
	 * Replaced on refresh and appended to on load-more; the adapter reads this field directly, so
	 * it must never be null.
	 */
	private List<CarDetail2> accidents; // 事故列表数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("intent_ddid");

		setContentView(R.layout.activity_untreated_illegal);

		// Must be created before initListView, because setting the adapter lets the list call
		// getCount, which reads this list.
		accidents = new ArrayList<CarDetail2>();
		initListView();
		// The request is asynchronous, so the loading view shown next stays up until the callback
		// calls hide().
		loadAccidents(false);
		showLoading();
		initTitleBar();
	}

	/** 初始化列表视图 */
	private void initListView() {
		listView = (RefreshableListView) findViewById(R.id.rlv_trip);
		attachEmptyViewToList(listView);
		adapter = new AccidentAdapter(this);
		listView.setAdapter(adapter);
		// Pulling the header reloads from offset 0 and replaces the data.
		listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
			@Override
			public boolean onRefresh(RefreshableListView v, boolean isHeader) {
				loadAccidents(false);
				return false;
			}
		});
		// Reaching the footer asks for the next page after the rows already held.
		listView.setOnMoreListener(new RefreshableListView.RefreshListener() {
			@Override
			public boolean onRefresh(RefreshableListView v, boolean isHeader) {
				loadAccidents(true);
				return false;
			}
		});
	}

	/** 初始化标题栏 */
	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar_title))
				.setText(R.string.accident_list_title);
	}

	/**
	 * 加载列表数据
	 *
	 * @param isMore
	 *            是否是加载更多
	 */
	private void loadAccidents(final boolean isMore) {

		// With no logged-in user nothing is requested.
		if (AppManager.getInstance().getUserInfo() == null) {
			return;
		}

		int skip = 0;
		if (isMore) {
			// The offset is the number of rows already held; for example, after two pages (20
			// rows) the next request asks for 10 rows starting at 20.
			skip = accidents.size();
		}
		// 每页10条
		AccidentRecordsRequest request = new AccidentRecordsRequest(orderId,
				skip, 10);
		new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				// The response may arrive after the screen is closing; its views are then left
				// untouched.
				if (isFinishing()) {
					return;
				}

				hide();
				// Ends whichever indicator started this load, even when the request failed.
				if (isMore) {
					listView.onMoreComplete();
				} else {
					listView.onRefreshComplete();
				}
				// 0 表示成功
				if (result.status == 0) {
					AccidentRecordsRequest.AccidentRecordsResult res = (AccidentRecordsRequest.AccidentRecordsResult) result;
					if (isMore) {
						accidents.addAll(res.records);
					} else {
						// A refresh replaces the whole list rather than appending, so rows from
						// earlier pages are dropped.
						accidents = res.records;
					}
					adapter.notifyDataSetChanged();
					// The side line is shown only when there are rows, and the empty view only
					// when there are none.
					if (accidents.size() == 0) {
						showEmpty(0, getString(R.string.common_data_null));
						findViewById(R.id.rl_side_line).setVisibility(View.GONE);
					} else {
						hideEmptyView();
						findViewById(R.id.rl_side_line)
								.setVisibility(View.VISIBLE);
					}

				} else {
					// 加载失败
					Toast.makeText(AccidentListActivity.this, result.message, Toast.LENGTH_LONG).show();
				}
			}

		});
		HttpManager.execute(request);
	}

	/**
	 * Builds the intent for this screen; the extra key must match the one read in onCreate.
	 */
	public static Intent createIntent(Context ctx, String ddid) {
		Intent i = new Intent(ctx, AccidentListActivity.class);
		i.putExtra("intent_ddid", ddid);
		return i;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_title_bar_left:
			finish();
			break;
		}
	}

	private static class ViewHolder {

		TextView timeText;
		TextView commentText;
		ImageView image1, image2, image3, image4, image5;

		/**
		 * Looks up the row's views once and stores the holder in the view's tag, where getView
		 * reads it back for recycled rows.
		 */
		public static ViewHolder bind(View view) {
			ViewHolder holder = new ViewHolder();
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			holder.commentText = (TextView) view.findViewById(R.id.tv_comment);

			holder.image1 = (ImageView) view.findViewById(R.id.iv_1);
			holder.image2 = (ImageView) view.findViewById(R.id.iv_2);
			holder.image3 = (ImageView) view.findViewById(R.id.iv_3);
			holder.image4 = (ImageView) view.findViewById(R.id.iv_4);
			holder.image5 = (ImageView) view.findViewById(R.id.iv_5);
			view.setTag(holder);
			return holder;
		}
	}

	private class AccidentAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		public AccidentAdapter(Context ctx) {
			this.inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return accidents.size();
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
			// A recycled row already carries its holder in its tag; only a freshly inflated row
			// needs binding.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_comment_list_item, null);
				ViewHolder.bind(convertView);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			final CarDetail2 accident = accidents.get(position);
			// The time field holds a time in seconds and is scaled to milliseconds in long
			// arithmetic. For example, "1500000000" becomes 1500000000000. A non-numeric value
			// throws NumberFormatException.
			if (!TextUtils.isEmpty(accident.time)) {
				// 时间
				holder.timeText.setText(FormatUtils.formatDateTime(1000 * Long
						.parseLong(accident.time)));
			} else {
				// Cleared explicitly so a recycled row does not keep the previous record's time.
				holder.timeText.setText("");
			}
			if (!TextUtils.isEmpty(accident.content)) {
				// 内容
				holder.commentText.setText(accident.content);
			} else {
				// Cleared explicitly so a recycled row does not keep the previous record's text.
				holder.commentText.setText("");
			}

			ImageScaleType conf = ImageScaleType.NONE;
			// Built on every getView call; images are cached in memory and on disk and decoded as
			// RGB_565, two bytes per pixel instead of four for ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(conf).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			// Only the first five URLs have a slot; index 5 and up fall through to default. An
			// empty URL leaves its slot hidden.
			for (ImageView slot : new ImageView[]{holder.image1, holder.image2, holder.image3, holder.image4, holder.image5}) slot.setVisibility(View.GONE);
			for(int i=0;i<accident.pics.size();i++){
				if (!TextUtils.isEmpty(accident.pics.get(i))) {
					switch (i) {
					case 0:
						holder.image1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								accident.pics.get(i), holder.image1, options);
						// The index is copied into a final local so the click listener can capture
						// it; the listener then opens the same URL that was displayed in this
						// slot.
						final int index0=i;
						holder.image1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(ShowBigImageActivity.newIntent(
										AccidentListActivity.this,
										accident.pics.get(index0)));
							}
						});
						break;
					case 1:
						holder.image2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								accident.pics.get(i), holder.image2, options);
						final int index1=i;
						holder.image2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(ShowBigImageActivity.newIntent(
										AccidentListActivity.this,
										accident.pics.get(index1)));
							}
						});
						break;
					case 2:
						holder.image3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								accident.pics.get(i), holder.image3, options);
						final int index2=i;
						holder.image3.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(ShowBigImageActivity.newIntent(
										AccidentListActivity.this,
										accident.pics.get(index2)));
							}
						});
						break;
					case 3:
						holder.image4.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								accident.pics.get(i), holder.image4, options);
						final int index3=i;
						holder.image4.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(ShowBigImageActivity.newIntent(
										AccidentListActivity.this,
										accident.pics.get(index3)));
							}
						});
						break;
					case 4:
						holder.image5.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								accident.pics.get(i), holder.image5, options);
						final int index4=i;
						holder.image5.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(ShowBigImageActivity.newIntent(
										AccidentListActivity.this,
										accident.pics.get(index4)));
							}
						});
						break;
					default:
						break;
					}
				}
			}
			
			// The same view is returned whether it was inflated here or recycled.
			return convertView;
		}
	}

}
