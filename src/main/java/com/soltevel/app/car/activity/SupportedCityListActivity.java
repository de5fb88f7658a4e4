/*
 * Lists the supported cities, held as ParkingSpot entries, from a customer-info request and ticks
 * the one that matches the last located city. Tapping a different city opens MainActivity with
 * that city's spotId and closes this screen. The adapter reads the activity's cities field and
 * selectedCity directly, so replacing the list and calling notifyDataSetChanged is enough to
 * refresh the rows.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.ParkingSpot;
import com.soltevel.app.car.request.CustomerInfoRequest;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class SupportedCityListActivity extends BaseActivity implements
		View.OnClickListener {
	private RefreshableListView cityListView;
	/**
	 * Replaced as a whole when a non-empty reply arrives; starts empty, so the list shows no rows
	 * until then.
	 */
	private List<ParkingSpot> cities = new ArrayList<ParkingSpot>();
	private SupportedCityListActivity.CityAdapter cityAdapter;
	/**
	 * Stays null when there is no last location or its city is empty. In that case no row is
	 * ticked, and every tap navigates.
	 */
	private String selectedCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCityList();
		if (MainApp.getInstance().lastLocation != null
				&& !TextUtils.isEmpty(MainApp.getInstance().lastLocation.getCity())) {
			selectedCity = MainApp.getInstance().lastLocation.getCity();
		}
		// Requires AppManager to already hold user info, because its userId and userKey are read
		// directly.
		loadCityList(AppManager.getInstance().getUserInfo().userId,
				AppManager.getInstance().getUserInfo().userKey);
	}

	/**
	 * Also refreshes the stored user info. A failed or empty reply leaves the current list
	 * untouched.
	 */
	private void loadCityList(String userId, String userKey) {
		CustomerInfoRequest cityRequest = new CustomerInfoRequest(userId,
				userKey);

		new ApiResponseHandler(cityRequest, new ResponseResult.ResultCallback() {
			@Override
			public void onResult(ResponseResult response) {
				if (response.status == 0) {
					CustomerInfoRequest.CustomerInfoResult res = (CustomerInfoRequest.CustomerInfoResult) response;
					AppManager.getInstance().setUserInfo(res.customer);

					if (res.cities != null && res.cities.size() > 0) {
						cities = res.cities;
						cityAdapter.notifyDataSetChanged();

					}
				}
			}
		});
		HttpManager.execute(cityRequest);

	}

	private void initCityList() {
		setContentView(R.layout.activity_supported_city);
		initTitleBar();
		cityListView = (RefreshableListView) findViewById(R.id.rlv);
		cityAdapter = new CityAdapter(this);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {
				// The list position is shifted down by one before indexing cities, so position 1
				// maps to cities[0]. Tapping the city that is already selected does nothing.
				if (TextUtils.isEmpty(selectedCity)
						|| !selectedCity.equals(cities.get(
						position - 1).spotName)) {
					String spotId = cities.get(
							position - 1).spotId;
					// 跳转首页选择城市
					startActivity(
							MainActivity.newIntentWithCity(SupportedCityListActivity.this, spotId));

					finish();
				}

			}
		});
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, SupportedCityListActivity.class);
	}

	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar_title))
				.setText(R.string.setting_supported_city);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_title_bar_left:
            finish();
            break;
		}
	}

	/**
	 * Created once per inflated row and stored as its tag, so recycled rows reuse the found views.
	 */
	private static class CityViewHolder {
		TextView cityNameView;
		CheckBox checkBox;

		public static CityViewHolder createViewHolder(View cellView) {
			CityViewHolder holder = new CityViewHolder();
			holder.cityNameView = (TextView) cellView.findViewById(R.id.tv_city_name);
			holder.checkBox = (CheckBox) cellView.findViewById(R.id.cb);
			cellView.setTag(holder);
			return holder;
		}
	}

	private class CityAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		public CityAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return cities.size();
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
			// The holder is attached only on first inflation, and later calls read it back from
			// the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_city_item,null);
				CityViewHolder.createViewHolder(convertView);
			}
			CityViewHolder tag = (CityViewHolder) convertView.getTag();
			ParkingSpot city = cities.get(position);
			// The checkbox is ticked only when the name equals selectedCity. A row with an empty
			// name keeps whatever text and check state the recycled view had.
			if (!TextUtils.isEmpty(city.spotName)) {
				tag.cityNameView.setText(city.spotName);
				if (city.spotName.equals(selectedCity)) {
					tag.checkBox.setChecked(true);
				} else {
					tag.checkBox.setChecked(false);
				}
			}
			return convertView;
		}
	}

}
