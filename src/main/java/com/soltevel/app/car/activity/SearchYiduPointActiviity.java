/*
 * Lets the user pick a service point, either from a history of earlier picks or by filtering the
 * point list passed in the launching Intent by a keyword matched against name and address. The
 * search box decides which of two adapters the single list view shows, and the shared keyword
 * field tells the item-click handler which backing list to index. Picking a row returns the point
 * id and city id with RESULT_OK and finishes. A point picked from the search results is also added
 * to the history, which is saved as a JSON array in shared preferences under "prefs_search_point"
 * and read back on creation.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 搜索服务点
 */
public class SearchYiduPointActiviity extends BaseActivity implements OnClickListener {
	public static String EXTRA_POI_ID = "extra_poi_id";
	/**
	 * Source list for keyword filtering; initData replaces it with the Intent's
	 * "extra_point_list", so it is null when the caller did not supply one.
	 */
	private ArrayList<AroundPoint> allPoints = new ArrayList<AroundPoint>();
	private ArrayList<AroundPoint> searchResults = new ArrayList<AroundPoint>();
	private SearchResultAdapter searchAdapter;
	private SelectedPointAdapter selectedAdapter;
	private RefreshableListView listView;
	/**
	 * Empty or null means the history list is showing; a non-empty value means the search results
	 * are showing. The click handler relies on this to choose which list to read.
	 */
	private String keyword;
	private RelativeLayout clearLayout;
	/**
	 * History of picked points in pick order, oldest first; filled by loadHistory and written back
	 * by saveHistory.
	 */
	private List<AroundPoint> selectedPoints = new ArrayList<AroundPoint>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// History must be loaded before refreshView so the clear footer's visibility reflects it;
		// refreshView must come after initViews because it uses listView and clearLayout.
		initData();
		initViews();
		refreshView();
	}

	/**
	 * Switches the list back to the history adapter and shows the clear footer only when there is
	 * at least one history entry.
	 */
	private void refreshView() {
		listView.setAdapter(selectedAdapter);

		if (selectedPoints.size() <= 0) {
			clearLayout.setVisibility(View.GONE);
		} else {
			clearLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		allPoints = getIntent().getParcelableArrayListExtra("extra_point_list");
		searchResults = new ArrayList<AroundPoint>();
		loadHistory();
	}

	private void initViews() {
		setContentView(R.layout.activity_search_yidu_point);
		findViewById(R.id.tv_title_bar_right).setOnClickListener(this);
		EditText edtSearch = (EditText) findViewById(R.id.et_title_bar_title);
		listView = (RefreshableListView) findViewById(R.id.rlv);
		// The clear-history control lives in a footer view, so it scrolls with the list and is
		// hidden whenever search results are shown.
		View v = View.inflate(SearchYiduPointActiviity.this, R.layout.activity_choose_car_search_foot_layout, null);
		clearLayout = (RelativeLayout) v.findViewById(R.id.rl_clear);
		listView.addFooterView(v);

		selectedAdapter = new SelectedPointAdapter(SearchYiduPointActiviity.this);
		searchAdapter = new SearchResultAdapter(SearchYiduPointActiviity.this);

		clearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the in-memory history and removes the stored key, so a later loadHistory
				// finds nothing and starts with an empty list.
				selectedPoints.clear();
				selectedAdapter.notifyDataSetChanged();
				clearLayout.setVisibility(View.GONE);
				AppManager.getInstance().getPrefs().edit().remove("prefs_search_point").commit();
			}
		});
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() < 0) {
					keyword = "";
					return;
				}

				// Emptying the box restores the history view; any text filters the full list and
				// swaps in the results adapter, hiding the clear footer, which only applies to
				// history.
				if (TextUtils.isEmpty(s)) {
					keyword = "";
					refreshView();
				} else {
					keyword = s.toString();
					searchPoints(keyword);
					listView.setAdapter(searchAdapter);
					clearLayout.setVisibility(View.GONE);
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is shifted down by one before indexing the backing lists, so
				// row 1 maps to element 0.
				position = position - 1;

				Intent resultIntent = new Intent();
				if (TextUtils.isEmpty(keyword)) {
					if (selectedPoints == null || selectedPoints.size() == 0) {
						return;
					}
					resultIntent.putExtra(EXTRA_POI_ID, selectedPoints.get(position).pointId);
					resultIntent.putExtra("extra_poi_city_id", selectedPoints.get(position).cityId);
				} else {
					if (searchResults == null || searchResults.size() == 0) {
						return;
					}
					// Keeps the index of the last history entry with the same pointId, so a
					// re-picked point is moved rather than duplicated: picking B from history [A,
					// B, C] gives [A, C, B].
					int removeIndex = -1;
					for (int i = 0; i < selectedPoints.size(); i++) {
						if (searchResults.get(position).pointId.equals(selectedPoints.get(i).pointId)) {
							removeIndex = i;
						}
					}
					if (removeIndex != -1) {
						selectedPoints.remove(removeIndex);
					}
					selectedPoints.add(searchResults.get(position));
					// Only picks from search results update the stored history; picking from the
					// history itself returns the result without reordering it.
					saveHistory();
					resultIntent.putExtra(EXTRA_POI_ID, searchResults.get(position).pointId);
					resultIntent.putExtra("extra_poi_city_id", searchResults.get(position).cityId);
				}
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});

	}

	/**
	 * Case-sensitive substring match on name or address over every point, in source order. With no
	 * source points, it returns before clearing, so the previous results stay in place.
	 */
	private void searchPoints(String keyword) {
		if (allPoints == null || allPoints.size() == 0) {
			return;
		}
		searchResults.clear();
		for (int i = 0; i < allPoints.size(); i++) {
			AroundPoint point = allPoints.get(i);
			if (point.name.contains(keyword) || point.address.contains(keyword)) {
				searchResults.add(point);
			}
		}

		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the launch Intent; the list travels as Parcelables under the same key that initData
	 * reads.
	 */
	public static Intent newIntent(Context context, ArrayList<AroundPoint> points) {
		Intent intent = new Intent(context, SearchYiduPointActiviity.class);
		intent.putParcelableArrayListExtra("extra_point_list", points);
		return intent;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_title_bar_right) {
			finish();
		}
	}

	/**
	 * Renders searchResults directly by position. getItem and getItemId are placeholders because
	 * the click handler reads the lists itself.
	 */
	private class SearchResultAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		public SearchResultAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return searchResults.size();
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
				convertView = inflater.inflate(R.layout.activity_aroundpoint_list_item, null);
				PointViewHolder.bindViews(convertView);
			}

			// The tag is always set here, because bindViews stores the holder on each newly
			// inflated row.
			PointViewHolder vh = (PointViewHolder) convertView.getTag();
			AroundPoint point = searchResults.get(position);

			vh.pointId = point.pointId;
			vh.cityId = point.cityId;
			Drawable drawable = null;
			// Flag value 1 puts the discount icon to the right of the name. Bounds come from the
			// drawable's minimum size because setCompoundDrawables draws nothing without bounds.
			// Other values clear it, which matters for recycled rows.
			if (point.tejiaFlag == 1) {
				drawable = getResources().getDrawable(R.drawable.common_icon_discount_price);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				vh.nameView.setCompoundDrawables(null, null, drawable, null);
				vh.nameView.setCompoundDrawablePadding(5);
			} else {
				vh.nameView.setCompoundDrawables(null, null, null, null);
			}
			// syhPFlag is checked first, so it overrides syhFlag when both are 1; with neither
			// set, the icon is removed so a recycled row keeps no old image.
			if (point.syhPFlag == 1) {
				vh.returnIcon.setImageResource(R.drawable.free_return_p_icon);// 更换车还
			} else if (point.syhFlag == 1) {
				vh.returnIcon.setImageResource(R.drawable.free_return_icon);
			} else {
				vh.returnIcon.setImageDrawable(null);
			}

			vh.nameView.setText(point.name);
			vh.addrView.setText(point.address);
			vh.distanceView.setText(FormatUtils.formatDistance(point.distance));
			// With no maxDistance, the button uses the first style and shows only availability,
			// for example "3辆可用". Otherwise it uses the second style and prefixes the distance,
			// for example maxDistance "5" with 3 cars gives "5公里  |  3辆可用".
			if (TextUtils.isEmpty(point.maxDistance)) {
				vh.useButton.setBackgroundResource(R.drawable.btnstyle);
				vh.useButton.setTextColor(getResources().getColor(R.color.c8));
				vh.useButton.setText(point.availableNum + "辆可用");
			} else {
				vh.useButton.setBackgroundResource(R.drawable.btnstyle2);
				vh.useButton.setTextColor(getResources().getColor(R.color.c5));
				vh.useButton.setText(point.maxDistance + "公里  |  " + point.availableNum + "辆可用");
			}
			return convertView;
		}

	}

	private static class PointViewHolder {
		ImageView returnIcon;
		TextView nameView;
		TextView distanceView;
		TextView addrView;
		Button useButton;
		String pointId;
		String cityId;
		
		/**
		 * Looks up the row's child views once and stores the holder as the row's tag, so getView
		 * can reuse them when a row is recycled.
		 */
		public static PointViewHolder bindViews(View convertView) {
			PointViewHolder vh = new PointViewHolder();
			vh.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			vh.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
			vh.addrView = (TextView) convertView.findViewById(R.id.tv_addr);
			vh.useButton = (Button) convertView.findViewById(R.id.btn_useble_car);
			vh.returnIcon = (ImageView) convertView.findViewById(R.id.iv_return_icon);
			convertView.setTag(vh);
			return vh;
		}
	}

	/**
	 * Renders the history list by position, with the same placeholder getItem and getItemId as the
	 * search adapter.
	 */
	private class SelectedPointAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		public SelectedPointAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return selectedPoints.size();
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
				convertView = inflater.inflate(R.layout.activity_select_car_search_list_item, null);
				HistoryViewHolder.bindViews(convertView);
			}

			HistoryViewHolder vh = (HistoryViewHolder) convertView.getTag();
			AroundPoint point = selectedPoints.get(position);
			String name = point.name;
			String address = point.address;

			if (!TextUtils.isEmpty(name)) {
				vh.nameView.setText(name);
			}

			if (!TextUtils.isEmpty(address)) {
				vh.addrView.setText(address);
			}

			vh.iconView.setVisibility(View.VISIBLE);
			return convertView;
		}

	}

	private static class HistoryViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView addrView;

		public static HistoryViewHolder bindViews(View convertView) {
			HistoryViewHolder vh = new HistoryViewHolder();
			vh.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			vh.addrView = (TextView) convertView.findViewById(R.id.tv_addr);
			vh.iconView = (ImageView) convertView.findViewById(R.id.iv_search_result);
			convertView.setTag(vh);
			return vh;
		}
	}

	/**
	 * Serialises every history entry, in order, under keys that loadHistory reads back one for
	 * one, so a key renamed here must be renamed there too. An empty history writes nothing, so
	 * the stored value is only removed by the clear footer.
	 */
	private void saveHistory() {
		if (selectedPoints.size() > 0) {
			try {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < selectedPoints.size(); i++) {
					AroundPoint point = selectedPoints.get(i);
					JSONObject json = new JSONObject();
					json.put("id", point.pointId);
					json.put("bianhao", point.number);
					json.put("name", point.name);
					json.put("status", point.status);
					json.put("area", point.areaId);
					json.put("province", point.provinceId);
					json.put("wd_city_id", point.cityId);
					json.put("wd_district_id", point.districtId);
					json.put("wd_street_id", point.streetId);
					json.put("addr", point.address);
					json.put("addr_jing", point.longitude);
					json.put("addr_wei", point.latitude);
					json.put("walkaddr", point.walkAddr);
					json.put("walkaddr_jing", point.walkLongitude);
					json.put("walkaddr_wei", point.walkLatitude);
					json.put("driveaddr", point.driveAddr);
					json.put("driveaddr_jing", point.driveLongitude);
					json.put("driveaddr_wei", point.driveLatitude);
					json.put("cw_num", point.parkingNum);
					json.put("car_avail_num", point.availableNum);
					json.put("wd_desc", point.desc);
					json.put("fuzeren_name", point.managerName);
					json.put("fuzeren_phone", point.managerPhone);
					json.put("valid", point.valid);
					json.put("tejia_flag", point.tejiaFlag);
					json.put("syh_flag", point.syhFlag);
					json.put("max_distance", point.maxDistance);
					json.put("change_car_flag", point.syhPFlag);

					jsonArray.put(json);
				}
				// commit writes synchronously, so the history is stored before the activity
				// finishes.
				AppManager.getInstance().getPrefs().edit().putString("prefs_search_point", jsonArray.toString())
						.commit();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadHistory() {
		JSONArray jsonArray = null;
		// A missing key gives null, and TextUtils.isEmpty treats null and empty alike, so both
		// leave the history as it is.
		String history = AppManager.getInstance().getPrefs().getString("prefs_search_point", null);
		if (!TextUtils.isEmpty(history)) {
			try {
				// Malformed JSON throws here, before the clear, so a parse failure keeps whatever
				// history was already in memory.
				jsonArray = new JSONArray(history);
				selectedPoints.clear();

				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.optJSONObject(i);
						AroundPoint point = new AroundPoint();
						point.pointId = object.optString("id");
						point.number = object.optString("bianhao");
						point.name = object.optString("name");
						point.status = object.optInt("status");
						point.areaId = object.optString("area");
						point.provinceId = object.optInt("province");
						point.cityId = object.optString("wd_city_id");
						point.districtId = object.optString("wd_district_id");
						point.streetId = object.optString("wd_street_id");
						point.address = object.optString("addr");
						// Missing keys fall back to defaults: 0 for numbers and coordinates, and
						// the opt methods' default for strings, so older saved entries still load.
						point.longitude = object.optDouble("addr_jing", 0);
						point.latitude = object.optDouble("addr_wei", 0);
						point.walkAddr = object.optString("walkaddr");
						point.walkLongitude = object.optDouble("walkaddr_jing", 0);
						point.walkLatitude = object.optDouble("walkaddr_wei", 0);
						point.driveAddr = object.optString("driveaddr");
						point.driveLongitude = object.optDouble("driveaddr_jing", 0);
						point.driveLatitude = object.optDouble("driveaddr_wei", 0);
						point.parkingNum = object.optInt("cw_num");
						point.availableNum = object.optInt("car_avail_num");
						point.desc = object.optString("wd_desc");
						point.managerName = object.optString("fuzeren_name");
						point.managerPhone = object.optString("fuzeren_phone");
						point.valid = object.optInt("valid");
						point.tejiaFlag = object.optInt("tejia_flag");
						point.syhFlag = object.optInt("syh_flag");
						point.maxDistance = object.optString("max_distance");
						point.syhPFlag = object.optInt("change_car_flag");
						selectedPoints.add(point);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
