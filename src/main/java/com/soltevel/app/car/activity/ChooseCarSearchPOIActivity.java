/*
 * Lets the user pick a destination or, when the show-head flag is set, a stop-over point, and
 * returns the choice to the caller as an activity result. On creation it takes the city from the
 * last known location and registers itself as the listener for a Baidu city POI search. It then
 * fills history panels from preferences: up to two recent addresses, and up to four recent points.
 * Text typed in the search box starts a search, and the results replace the history panels in the
 * list. A server request loads the allowed parking points, and a history point is returned only if
 * it is one of them.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.request.AroundPointRequest2;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.entity.ParkingSpot;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ChooseCarSearchPOIActivity
 * @Description: 选择城市-搜索poi地址
 */

public class ChooseCarSearchPOIActivity extends BaseActivity implements
		View.OnClickListener, OnGetPoiSearchResultListener {

	/**
	 * Shows searchResults through adapter; each row's data is read back from its ViewHolder tag on
	 * click.
	 */
	private RefreshableListView listView;

	/**
	 * Holds the history panels and is shown or hidden together with historyLayout by
	 * setHistoryVisible.
	 */
	private ScrollView scrollView;
	private LinearLayout historyLayout;
	private LinearLayout destinationLayout, historyPointsLayout;

	private RelativeLayout destination2Layout;
	private RelativeLayout point2Layout, point3Layout, point4Layout;
	private SearchResultAdapter adapter;
	/**
	 * Created in onCreate with this activity as listener, so search results arrive in
	 * onGetPoiResult.
	 */
	private PoiSearch poiSearch = null;

	/**
	 * Stays null when there is no location fix, and then searchPoi sends nothing.
	 */
	private String city;
	/**
	 * Last non-empty search text; getView uses it to highlight matches in each row.
	 */
	private String keyword;
	private EditText searchEditText;
	private TextView rightTitleView;

	/**
	 * Backing list of adapter; onGetPoiResult adds only entries with a non-null location, which
	 * getView relies on.
	 */
	private List<PoiInfo> searchResults = new ArrayList<PoiInfo>();
	private List<PoiInfo> usedAddresses = new ArrayList<PoiInfo>();// 历史地址

	private List<AroundPoint> usedAroundPoints = new ArrayList<AroundPoint>();// 途经点历史记录
	/**
	 * Null until loadAroundPoints succeeds; until then isInAroundPoints returns false, so every
	 * history point is refused.
	 */
	private List<AroundPoint> serverAroundPoints;// 途经点可停车点集合
	/**
	 * Read from the intent extra; when false the point history and the points panel are not set
	 * up.
	 */
	private boolean showHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showHead = getIntent().getBooleanExtra("intent_is_show_head", false);
		setContentView(R.layout.activity_selelct_car_search);
		// With no fix, city stays null and typed searches do nothing.
		if (MainApp.getInstance().lastLocation != null)
			city = MainApp.getInstance().lastLocation.getCity();
		// 初始化搜索模块，注册事件监听
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		// initViews must run first because both history loaders toggle layouts it looks up, and
		// setHistoryVisible reads the list sizes those loaders fill.
		initViews();
		loadUsedAddresses();
		loadUsedAroundPoints();
		setHistoryVisible(true);
		loadAroundPoints();
	}

	/**
	 * Sends the request only when the location has real coordinates (neither equals
	 * Double.MIN_VALUE) and a city is selected. The request carries only the city's spot name and
	 * id; its coordinates are zero.
	 */
	private void loadAroundPoints() {
		BDLocation lastLoc = MainApp.getInstance().lastLocation;
		// 把城市也算上
		ParkingSpot parkingSpot = MainApp.getInstance().selectedCity;
		if (lastLoc != null && lastLoc.getLatitude() != Double.MIN_VALUE
				&& lastLoc.getLongitude() != Double.MIN_VALUE
				&& parkingSpot != null) {
			// 请求附近可停车点
			AroundPointRequest2 request = new AroundPointRequest2(0.0, 0.0,
					null, 0.0, 0, parkingSpot.spotName, null, parkingSpot.spotId);
			new ApiResponseHandler(request,
					new ResponseResult.ResultCallback() {

						@Override
						public void onResult(ResponseResult result) {
							// A finishing screen skips the UI updates.
							if (ChooseCarSearchPOIActivity.this == null
									|| ChooseCarSearchPOIActivity.this.isFinishing()) {
								return;
							}
							// 关闭
							hide();
							// Status 0 is success; the points are only stored here and are checked
							// later by isInAroundPoints.
							if (result.status == 0) {
								// 处理结果
								AroundPointRequest2.AroundPointResponse response = (AroundPointRequest2.AroundPointResponse) result;
								serverAroundPoints = response.points;
							} else {
								// 提示出错
								ToastUtils.showAppToast(result.message);
							}
						}
					});
			// 显示
			showLoading();
			// 执行请求
			HttpManager.execute(request);
		}
	}

	/**
	 * 
	 * @Title: loadUsedAddresses
	 * @Description: 历史地址
	 */
	private void loadUsedAddresses() {
		// Reads a JSON array of objects with name, address, lat and lng fields.
		final String prefUsedAddrKey = "prefs_used_addr";
		SharedPreferences prefs = AppManager.getInstance().getPrefs();
		String savedUsedAddrsStr = prefs.getString(prefUsedAddrKey, null);
		try {
			if (!TextUtils.isEmpty(savedUsedAddrsStr)) {
				JSONArray addrsArray = new JSONArray(savedUsedAddrsStr);
				// The list is cleared only when a stored string exists; if the parse above throws,
				// the list and the panels keep their state.
				usedAddresses.clear();
				if (addrsArray.length() > 0) {
					// 读取最近的两个地址
					for (int i = 0; i < addrsArray.length(); i++) {
						// Only the first two entries are read; any later ones are ignored.
						if (i >= 2) {
							break;
						}
						JSONObject item = addrsArray.optJSONObject(i);
						PoiInfo info = new PoiInfo();
						info.name = item.optString("name");
						info.address = item.optString("address");
						// org.json's optDouble gives NaN for a missing field, so such an entry
						// gets a NaN location.
						double latitude = item.optDouble("lat");
						double longitude = item.optDouble("lng");
						info.location = new LatLng(latitude, longitude);

						usedAddresses.add(info);
					}
				}
			}

			// The first row follows the outer destination layout; the second row has its own
			// layout below.
			if (usedAddresses.size() > 0) {
				PoiInfo first = usedAddresses.get(0);
				((TextView) findViewById(R.id.tv_name1)).setText(first.name);
				((TextView) findViewById(R.id.tv_addr1)).setText(first.address);
				destinationLayout.setVisibility(View.VISIBLE);
			} else {
				destinationLayout.setVisibility(View.GONE);
			}
			if (usedAddresses.size() > 1) {
				PoiInfo second = usedAddresses.get(1);
				((TextView) findViewById(R.id.tv_name2)).setText(second.name);
				((TextView) findViewById(R.id.tv_addr2)).setText(second.address);
				destination2Layout.setVisibility(View.VISIBLE);
			} else {
				destination2Layout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			// Malformed JSON ends the method here before any visibility is set.
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: loadUsedAroundPoints
	 * @Description: 历史途经点
	 */
	private void loadUsedAroundPoints() {
		// Point history is only loaded when the points panel is in use.
		if (!showHead) {
			return;
		}
		final String prefUsedAroundPointsKey = "prefs_used_around_points";
		SharedPreferences prefs = AppManager.getInstance().getPrefs();
		String savedUsedAroundPointsStr = prefs.getString(
				prefUsedAroundPointsKey, null);
		try {
			if (!TextUtils.isEmpty(savedUsedAroundPointsStr)) {
				JSONArray pointsArray = new JSONArray(
						savedUsedAroundPointsStr);
				usedAroundPoints.clear();
				AroundPoint aroundPoint;
				if (pointsArray.length() > 0) {
					// 读取最近的四个途经点
					for (int i = 0; i < pointsArray.length(); i++) {
						// The index limit counts the raw entries, so with [bad, A, B, C, D] only
						// A, B and C are shown because the bad entry uses up a slot.
						if (i >= 4) {
							break;
						}
						JSONObject item = pointsArray.optJSONObject(i);
						aroundPoint = AroundPoint.fromJson(item);
						// fromJson may return null for an unusable entry; such entries are skipped
						// instead of added.
						if (aroundPoint != null) {
							usedAroundPoints.add(aroundPoint);
						}
					}
				}
			}

			// Each of the four rows is shown only if the list reaches its index; the first row
			// controls the whole point-history layout.
			if (usedAroundPoints.size() > 0) {
				AroundPoint first = usedAroundPoints.get(0);
				((TextView) findViewById(R.id.tv_point_name1))
						.setText(first.name);
				((TextView) findViewById(R.id.tv_point_addr1))
						.setText(first.address);
				historyPointsLayout.setVisibility(View.VISIBLE);
			} else {
				historyPointsLayout.setVisibility(View.GONE);
			}
			if (usedAroundPoints.size() > 1) {
				AroundPoint second = usedAroundPoints.get(1);
				((TextView) findViewById(R.id.tv_point_name2))
						.setText(second.name);
				((TextView) findViewById(R.id.tv_point_addr2))
						.setText(second.address);
				point2Layout.setVisibility(View.VISIBLE);
			} else {
				point2Layout.setVisibility(View.GONE);
			}
			if (usedAroundPoints.size() > 2) {
				AroundPoint third = usedAroundPoints.get(2);
				((TextView) findViewById(R.id.tv_point_name3))
						.setText(third.name);
				((TextView) findViewById(R.id.tv_point_addr3))
						.setText(third.address);
				point3Layout.setVisibility(View.VISIBLE);
			} else {
				point3Layout.setVisibility(View.GONE);
			}
			if (usedAroundPoints.size() > 3) {
				AroundPoint fourth = usedAroundPoints.get(3);
				((TextView) findViewById(R.id.tv_point_name4))
						.setText(fourth.name);
				((TextView) findViewById(R.id.tv_point_addr4))
						.setText(fourth.address);
				point4Layout.setVisibility(View.VISIBLE);
			} else {
				point4Layout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up every view that the loaders and click handlers later use, and attaches the list
	 * adapter and the search-box listeners.
	 */
	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.sv);
		historyLayout = (LinearLayout) findViewById(R.id.ll_history);// 历史
		destinationLayout = (LinearLayout) findViewById(R.id.ll_destination);// 历史目的地
		historyPointsLayout = (LinearLayout) findViewById(R.id.ll_history_points);// 历史途经点

		destination2Layout = (RelativeLayout) findViewById(R.id.rl_destination2);
		point2Layout = (RelativeLayout) findViewById(R.id.rl_point2);
		point3Layout = (RelativeLayout) findViewById(R.id.rl_point3);
		point4Layout = (RelativeLayout) findViewById(R.id.rl_point4);
		destination2Layout.setOnClickListener(this);
		point2Layout.setOnClickListener(this);
		point3Layout.setOnClickListener(this);
		point4Layout.setOnClickListener(this);

		findViewById(R.id.tv_clear_destinations).setOnClickListener(this);// 清空目的地
		findViewById(R.id.tv_clear_points).setOnClickListener(this);// 清空历史途经点

		findViewById(R.id.rl_destination1).setOnClickListener(this);// 目的地
		findViewById(R.id.rl_point1).setOnClickListener(this);// 途经点

		rightTitleView = (TextView) findViewById(R.id.tv_title_bar_right);
		searchEditText = (EditText) findViewById(R.id.et_title_bar_title);// 地址搜索

		rightTitleView.setOnClickListener(this);
		listView = (RefreshableListView) findViewById(R.id.rlv);
		adapter = new SearchResultAdapter(this);
		// The points panel, with its map-point count and current-location buttons, exists only in
		// show-head mode.
		if (showHead) {
			View pointView = findViewById(R.id.ll_points);// 途经点集合布局
			TextView pointAllNumTv = (TextView) pointView
					.findViewById(R.id.tv_all_syh_point_num);// 地图点个数
			// Appends the user's point count in full-width brackets when user info is available.
			if (AppManager.getInstance().getUserInfo() != null) {
				pointAllNumTv
						.setText(getString(R.string.estimate_clear_search_all_syh_point)
								+ "（"
								+ AppManager.getInstance().getUserInfo().syhPointNum
								+ "）");
			} else {
				pointAllNumTv
						.setText(getString(R.string.estimate_clear_search_all_syh_point));
			}
			pointAllNumTv.setOnClickListener(this);
			pointView.findViewById(R.id.tv_start_point).setOnClickListener(this);
			pointView.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's ViewHolder, filled in getView, supplies the data, so the adapter's
				// getItem is not needed here.
				ViewHolder holder = (ViewHolder) view.getTag();
				String addrName = holder.poiName;
				String addrDetail = holder.poiAddress;
				double lat = holder.latitude;
				double lng = holder.longitude;
				chooseDestination(addrName, addrDetail, lat, lng);
			}
		});
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() < 0) {
					keyword = "";
				} else if (s.length() == 0) {
					keyword = "";
					searchResults.clear();
					adapter.notifyDataSetChanged();
					setHistoryVisible(true);
				} else {
					// Every edit starts a new asynchronous search; results replace the list when
					// onGetPoiResult runs.
					keyword = s.toString();
					searchPoi(s.toString());
				}
			}
		};
		searchEditText.addTextChangedListener(textWatcher);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// The Done key searches again with the current text and consumes the event; other
				// actions pass through.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String keyword = searchEditText.getText().toString();
					if (!TextUtils.isEmpty(keyword)) {
						searchPoi(keyword);
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * 选择途经点
	 * 
	 * @param newPoint
	 */
	private void choosePoint(AroundPoint newPoint) {
		// A point is returned with result code 3 only when the server list contains it; otherwise
		// a toast explains the refusal.
		if (newPoint != null) {
			if (isInAroundPoints(newPoint)) {
				Intent data = new Intent();
				data.putExtra("extra_point", newPoint);
				setResult(3, data);
				finish();
			} else {
				ToastUtils
						.showAppToast(getString(R.string.choosepoint_unablepoint));
			}
		}
	}

	/**
	 * Matches by pointId alone; an empty id on either side never matches.
	 */
	private boolean isInAroundPoints(AroundPoint newPoint) {
		boolean isHere = false;
		if (serverAroundPoints != null && serverAroundPoints.size() > 0
				&& !TextUtils.isEmpty(newPoint.pointId)) {
			for (AroundPoint serverAroundPoint : serverAroundPoints) {
				if (TextUtils.isEmpty(serverAroundPoint.pointId)) {
					continue;
				}
				if (serverAroundPoint.pointId.equals(newPoint.pointId)) {
					isHere = true;
					break;
				}
			}
		}
		return isHere;
	}

	/**
	 * Returns the name and coordinates with RESULT_OK; the address is not put in the extras and is
	 * only used for the history.
	 */
	private void chooseDestination(String name, String address, double lat,
			double lng) {
		Intent data = new Intent();
		data.putExtra("extra_poi_name", name);
		data.putExtra("extra_poi_lat", lat);
		data.putExtra("extra_poi_lng", lng);

		saveUsedAddress(name, address, lat, lng);
		setResult(RESULT_OK, data);

		finish();
	}

	/**
	 * Keeps the history as most-recent-first with at most two entries, matched by name and
	 * address. For example [A, B] plus new C drops B and gives [C, A], and picking A again gives
	 * [A, C]. The updated list is then stored through AppManager.
	 */
	private void saveUsedAddress(String name, String address, double lat,
			double lng) {
		int samePoiIdx = -1;
		for (int i = 0; i < usedAddresses.size(); i++) {
			PoiInfo info = usedAddresses.get(i);
			if (name.equals(info.name) && address.equals(info.address)) {
				samePoiIdx = i;
				break;
			}
		}
		if (samePoiIdx > -1) {
			PoiInfo info = usedAddresses.get(samePoiIdx);
			usedAddresses.remove(samePoiIdx);
			usedAddresses.add(0, info);
		} else {
			PoiInfo info = new PoiInfo();
			info.name = name;
			info.address = address;
			info.location = new LatLng(lat, lng);
			// Removing index 1 keeps the newest entry and makes room at the front.
			if (usedAddresses.size() >= 2) {
				usedAddresses.remove(1);
			}
			usedAddresses.add(0, info);
		}

		AppManager.getInstance().saveUsedAddresses(usedAddresses);
	}

	/**
	 * Asks for the first page of up to 20 results in the current city.
	 */
	private void searchPoi(String keyword) {
		if (!TextUtils.isEmpty(city)) {
			poiSearch.searchInCity((new PoiCitySearchOption()).city(city)
					.keyword(keyword).pageCapacity(20).pageNum(0));
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {

	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult arg0) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// On failure only a toast is shown; the current list and history stay as they are.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ChooseCarSearchPOIActivity.this,
					R.string.estimate_search_null, Toast.LENGTH_LONG).show();
		} else {
			List<PoiInfo> list = result.getAllPoi();
			// History is hidden only when a result list arrives; entries without a location are
			// dropped because getView reads their coordinates.
			if (list != null) {
				searchResults.clear();
				setHistoryVisible(false);
				for (int i = 0; i < list.size(); i++) {
					PoiInfo info = list.get(i);
					if (info.location != null) {
						searchResults.add(info);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The right title button closes the screen without setting a result.
		if (id == R.id.tv_title_bar_right) {
			finish();
		} else if (id == R.id.tv_all_syh_point_num) {// 地图点
			// Opens the map-point picker with request code 1; onActivityResult forwards what it
			// returns.
			BDLocation lastLocation = MainApp.getInstance().lastLocation;
			if (lastLocation != null) {
				startActivityForResult(SyhPointsActivity.newIntent(this, lastLocation
						.getLongitude(), lastLocation.getLatitude(), lastLocation.getCity(),
						lastLocation.getAddrStr()), 1);
			}
		} else if (id == R.id.tv_start_point) {// 当前地点
			// Result code 2 tells the caller to use the current location.
			setResult(2);
			finish();
		} else if (id == R.id.tv_clear_destinations) {
			// Empties the list in memory and stores null through AppManager.
			usedAddresses.clear();
			destinationLayout.setVisibility(View.GONE);

			// 清除缓存
			AppManager.getInstance().saveUsedAddresses(null);
		} else if (id == R.id.tv_clear_points) {//清空历史途经点

			usedAroundPoints.clear();
			historyPointsLayout.setVisibility(View.GONE);

			// 清除缓存
			AppManager.getInstance().saveUsedAroundPoints(null);
		} else if (id == R.id.rl_destination1) {
			// A history row replays chooseDestination, which also moves the entry to the front of
			// the history.
			if (usedAddresses != null && usedAddresses.size() > 0) {
				PoiInfo info = usedAddresses.get(0);
				chooseDestination(info.name, info.address,
						info.location.latitude, info.location.longitude);
			}
		} else if (id == R.id.rl_destination2) {
			if (usedAddresses != null && usedAddresses.size() > 1) {
				PoiInfo info = usedAddresses.get(1);
				chooseDestination(info.name, info.address,
						info.location.latitude, info.location.longitude);
			}
		} else if (id == R.id.rl_point1) {
			// Point rows go through choosePoint, so they are refused until the server point list
			// has loaded.
			if (usedAroundPoints != null && usedAroundPoints.size() > 0) {
				AroundPoint newPoint = usedAroundPoints.get(0);
				choosePoint(newPoint);
			}
		} else if (id == R.id.rl_point2) {
			if (usedAroundPoints != null && usedAroundPoints.size() > 1) {
				AroundPoint newPoint = usedAroundPoints.get(1);
				choosePoint(newPoint);
			}
		} else if (id == R.id.rl_point3) {
			if (usedAroundPoints != null && usedAroundPoints.size() > 2) {
				AroundPoint newPoint = usedAroundPoints.get(2);
				choosePoint(newPoint);
			}
		} else if (id == R.id.rl_point4) {
			if (usedAroundPoints != null && usedAroundPoints.size() > 3) {
				AroundPoint newPoint = usedAroundPoints.get(3);
				choosePoint(newPoint);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's data is passed on unchanged with code 1, whatever resultCode it sent.
		if (requestCode == 1) {
			setResult(1, data);// 地图选点
			finish();
		}
	}

	/**
	 * Row adapter over the activity's searchResults list; the rows' data lives in their ViewHolder
	 * tags.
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
			// Click handling reads the row's ViewHolder tag and does not use this value.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated once and gets its ViewHolder as a tag; recycled rows reuse that
			// holder.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_select_car_search_list_item, null);
				ViewHolder.bindViews(convertView);
			}
			// 填充数据
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The holder's data fields are rewritten on every bind, so a recycled row reports its
			// current entry when clicked.
			PoiInfo info = searchResults.get(position);
			holder.poiName = info.name;
			holder.poiAddress = info.address;
			holder.latitude = info.location.latitude;
			holder.longitude = info.location.longitude;

			convertView.setVisibility(View.VISIBLE);
			String name = info.name;
			String address = info.address;
			// 如果关键字存在，加偏色
			if (!TextUtils.isEmpty(keyword)) {
				// String.replace wraps every case-sensitive match in a font-colour tag. For
				// keyword "Park", "Park Gate" becomes a tagged "Park" followed by " Gate", and
				// Html.fromHtml renders the tag as coloured text.
				name = name.replace(keyword, "<font color='#15bdf4'>" + keyword
						+ "</font>");
				address = address.replace(keyword,
						"<font color='#15bdf4'>" + keyword + "</font>");

				holder.nameView.setText(Html.fromHtml(name));
				holder.addressView.setText(Html.fromHtml(address));
			} else {
				holder.nameView.setText(name);
				holder.addressView.setText(address);
			}
			return convertView;
		}
	}

	/**
	 * Keeps a row's views and the POI values that the list click handler reads back.
	 */
	private static class ViewHolder {
		double latitude;
		double longitude;
		String poiName;
		String poiAddress;

		TextView nameView, addressView;
		ImageView iconView;

		public static ViewHolder bindViews(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.tv_addr);

			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_search_result);

			// The result icon is always hidden.
			holder.iconView.setVisibility(View.GONE);

			convertView.setTag(holder);
			return holder;
		}
	}

	/**
	 * History shows only when asked for and at least one history list has entries; otherwise both
	 * containers are hidden.
	 */
	private void setHistoryVisible(boolean isVisible) {
		if (isVisible && (usedAddresses.size() > 0 || usedAroundPoints.size() > 0)) {
			historyLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
		} else {
			historyLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * Without the extra, showHead defaults to false.
	 */
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, ChooseCarSearchPOIActivity.class);
		return intent;
	}

	/**
	 * isShowHead is read back in onCreate as the show-head flag.
	 */
	public static Intent newIntent(Context context, Boolean isShowHead) {
		Intent intent = new Intent(context, ChooseCarSearchPOIActivity.class);
		intent.putExtra("intent_is_show_head", isShowHead);
		return intent;
	}

}
