/*
 * Shows a paged list of breakdown reports for one order, each with fault names, a time, text and
 * up to five photos. The order id comes from createIntent; loadData fetches pages of 10 with a
 * skip offset and either replaces or extends items, which the inner adapter reads directly on
 * every draw. Pull-to-refresh reloads from the start and the more-listener appends, and each
 * request tells the list view when it has finished. Rows reuse their views through a holder stored
 * as the view's tag, and tapping a photo opens it full size.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.CarDetail2;
import com.soltevel.app.car.request.BreakDownListRequest;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class BreakdownListActivity extends BaseActivity implements View.OnClickListener {
	
	private RefreshableListView listView;
	/**
	 * Shared with the adapter, which reads this field on every call, so reassigning it on refresh
	 * is enough for the list to see the new data.
	 */
	private List<CarDetail2> items;
	private BreakdownAdapter adapter;
	
	private String orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initViews();
	}

	private void initData() {
		orderId = getIntent().getStringExtra("intent_ddid");
		items = new ArrayList<CarDetail2>();
	}
	
	private void initViews() {
		setContentView(R.layout.activity_untreated_illegal);
		initListView();
		// The first page is requested before the title bar is set up; the loading indicator
		// started next is cleared by hide() in the callback.
		loadData(false);
		showLoading();
		initTitleBar();
	}
	
	private void initListView() {
		listView = (RefreshableListView) findViewById(R.id.rlv_trip);
		attachEmptyViewToList(listView);
		adapter = new BreakdownAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
			
			@Override
			public boolean onRefresh(RefreshableListView listView, boolean upOrDown) {
				loadData(false);
				return false;
			}
		});
		listView.setOnMoreListener(new RefreshableListView.RefreshListener() {
			
			@Override
			public boolean onRefresh(RefreshableListView listView, boolean upOrDown) {
				loadData(true);
				return false;
			}
		});
	}
	
	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_title_bar_title);
		titleView.setText(R.string.breakdown_list_title);
	}
	
    private void loadData(final boolean loadMore) {
		// Without a signed-in user nothing is requested.
		if (AppManager.getInstance().getUserInfo() != null) {
			// A refresh starts at offset 0, while load-more skips what is already held: with 20
			// items loaded, the next request asks for up to 10 items starting at 20.
			int skip = loadMore ? items.size() : 0;
			BreakDownListRequest request = new BreakDownListRequest(orderId, skip, 10);
			ApiResponseHandler handler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
				@Override
				public void onResult(ResponseResult result) {
					if (!BreakdownListActivity.this.isFinishing()) {
						hide();
						if (loadMore) {
							// Ends whichever gesture started the request before the status is
							// checked, so the list stops its refresh animation on errors too.
							listView.onMoreComplete();
						} else {
							listView.onRefreshComplete();
						}
						if (result.status == 0) {
							BreakDownListRequest.BreakDownListResult itemResult = (BreakDownListRequest.BreakDownListResult) result;
							if (loadMore) {
								items.addAll(itemResult.items);
							} else {
								// A refresh replaces the list rather than clearing it, dropping
								// every earlier page.
								items = itemResult.items;
							}
							adapter.notifyDataSetChanged();
							// An empty result shows the placeholder text and hides the side line.
							if (items.size() == 0) {
								showEmpty(0, getString(R.string.common_data_null));
								findViewById(R.id.rl_side_line).setVisibility(View.GONE);
							} else {
								hideEmptyView();
								findViewById(R.id.rl_side_line).setVisibility(View.VISIBLE);
							}
						} else {
							Toast.makeText(BreakdownListActivity.this, result.message, Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			HttpManager.execute(request);
		}
	}
    
    public static Intent createIntent(Context context, String orderId) {
    	Intent intent = new Intent(context, BreakdownListActivity.class);
    	intent.putExtra("intent_ddid", orderId);
    	return intent;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_title_bar_left:
			finish();
			break;
		}
	}
	
	 private class BreakdownAdapter extends BaseAdapter {
			
			private final LayoutInflater inflater;
			 
			public BreakdownAdapter(Context context) {
				inflater = LayoutInflater.from(context);
			}
			
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				// getItem returns null and getItemId 0 for every row; rows are read straight from
				// items instead.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.activity_comment_list_item, null);
					// bindViewHolder stores the holder as the view's tag, which the next line
					// reads back for both new and recycled views.
					BreakdownViewHolder.bindViewHolder(convertView);
				}
				BreakdownViewHolder holder = (BreakdownViewHolder) convertView.getTag();
				final CarDetail2 item = items.get(position);
				// breakUnits holds 1-based indexes into AppConfig.checkItemNames separated by
				// commas; "1,3" becomes names[0] and names[2] joined with a full-width comma.
				if (!TextUtils.isEmpty(item.breakUnits)) {
					String itemName;
					if (item.breakUnits.contains(",")) {
						StringBuilder sb = new StringBuilder();
						String[] array = item.breakUnits.split(",");
						for (int i = 0; i < array.length; i++) {
							int index = Integer.valueOf(array[i]);
							sb.append(AppConfig.checkItemNames[index - 1]);
							if (i != array.length - 1) {
								sb.append("，");
							}
						}
						itemName = sb.toString();
					} else {
						int index = Integer.valueOf(item.breakUnits);
						itemName = AppConfig.checkItemNames[index - 1];
					}
					holder.faultView.setVisibility(View.VISIBLE);
					holder.faultView.setText(itemName);
				} else {
					holder.faultView.setVisibility(View.GONE);
				}
				// Times arrive in seconds and are multiplied by 1000 into the milliseconds
				// formatDateTime is given.
				if (!TextUtils.isEmpty(item.time)) holder.timeView.setText(FormatUtils.formatDateTime(Long.parseLong(item.time) * 1000));
				else holder.timeView.setText("");
				if (!TextUtils.isEmpty(item.content)) holder.commentView.setText(item.content);
				else holder.commentView.setText("");
				ImageScaleType loadConfig = ImageScaleType.NONE;
				// Photos are cached in memory and on disk and decoded as RGB_565 with no scaling.
				DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(loadConfig)
						.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				// All five slots are hidden first because a recycled row may still show photos
				// from an earlier item.
				for (ImageView slot : new ImageView[]{holder.image1, holder.image2, holder.image3, holder.image4, holder.image5}) slot.setVisibility(View.GONE);
				// Photo i goes to slot i + 1; an empty URL leaves its slot hidden and entries past
				// the fifth are not shown.
				for (int i = 0; i < item.pics.size(); i++) {
					if (!TextUtils.isEmpty(item.pics.get(i))) {
						switch (i) {
						case 0:
							holder.image1.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(item.pics.get(i), holder.image1, options);
							// Copying the index into a final local lets the click listener capture
							// it and open that photo in ShowBigImageActivity.
							final int index0 = i;
							holder.image1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(ShowBigImageActivity.newIntent(BreakdownListActivity.this, item.pics.get(index0)));
								}
							});
							break;
							
						case 1:
							holder.image2.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(item.pics.get(i), holder.image2, options);
							final int index1 = i;
							holder.image2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(ShowBigImageActivity.newIntent(BreakdownListActivity.this, item.pics.get(index1)));
								}
							});
							break;
							
						case 2:
							holder.image3.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(item.pics.get(i), holder.image3, options);
							final int index2 = i;
							holder.image3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(ShowBigImageActivity.newIntent(BreakdownListActivity.this, item.pics.get(index2)));
								}
							});
							break;
							
						case 3:
							holder.image4.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(item.pics.get(i), holder.image4, options);
							final int index3 = i;
							holder.image4.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(ShowBigImageActivity.newIntent(BreakdownListActivity.this, item.pics.get(index3)));
								}
							});
							break;
							
						case 4:
							holder.image5.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(item.pics.get(i), holder.image5, options);
							final int index4 = i;
							holder.image5.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(ShowBigImageActivity.newIntent(BreakdownListActivity.this, item.pics.get(index4)));
								}
							});
							break;
						}
					}
				}
				return convertView;
			}
	    }
	 
	 private static class BreakdownViewHolder {
			
			TextView timeView;
			TextView commentView;
			TextView faultView;
			ImageView image1;
			ImageView image2;
			ImageView image3;
			ImageView image4;
			ImageView image5;
		 
			/**
			 * Looks up the row's views once and keeps them on the view's tag so recycled rows skip
			 * the lookups.
			 */
			public static BreakdownViewHolder bindViewHolder(View convertView) {
				BreakdownViewHolder holder = new BreakdownViewHolder();
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.commentView = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.faultView = (TextView) convertView.findViewById(R.id.tv_guzhang);
				holder.image1 = (ImageView) convertView.findViewById(R.id.iv_1);
				holder.image2 = (ImageView) convertView.findViewById(R.id.iv_2);
				holder.image3 = (ImageView) convertView.findViewById(R.id.iv_3);
				holder.image4 = (ImageView) convertView.findViewById(R.id.iv_4);
				holder.image5 = (ImageView) convertView.findViewById(R.id.iv_5);
				convertView.setTag(holder);
				return holder;
			}
	 }
	 
}
