/*
 * Lets the user pick a point from the list the caller passes in, either by searching that list or
 * from a history of earlier picks kept in shared preferences, and returns the pick's pointId and
 * cityId as the activity result. onCreate reads the intent list and the stored history, builds the
 * views, then shows the history. Typing swaps the one list view's adapter: non-empty text filters
 * pointList into searchResults and shows those, while empty text shows the history again. Both
 * inner adapters and the item click handler share pointList, searchResults and selectedPoints, and
 * the click handler picks its list from the current keyword.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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
 * Activity started through newIntent and meant to be used for a result; it finishes itself after a
 * pick or a tap on the title bar's right view.
 */
public class SearchYiduSYHPointActiviity extends BaseActivity implements View.OnClickListener {

    /**
     * One list view serves both modes; refreshList and afterTextChanged switch its adapter between
     * selectedAdapter and searchAdapter.
     */
    private RefreshableListView listView;

    /**
     * Replaced in readIntentPoints by the intent extra, so it is null when the caller passed no
     * list; filterPoints checks for that.
     */
    private ArrayList<AroundPoint> pointList = new ArrayList<AroundPoint>();// 接收上一个activity传递过来的所有点
    private ArrayList<AroundPoint> searchResults = new ArrayList<AroundPoint>();// 展示搜索的结果
    /**
     * Kept in pick order, with the newest pick at the end; saveSelectedPoints and
     * loadSelectedPoints store it as JSON under "prefs_search_syh_point".
     */
    private List<AroundPoint> selectedPoints = new ArrayList<AroundPoint>();// 历史选择过的点
    private SelectedPointAdapter selectedAdapter;
    private SearchResultAdapter searchAdapter;
    /**
     * Null before any typing and empty after text is deleted; the click handler treats both as
     * history mode through TextUtils.isEmpty.
     */
    private String keyword;
    private RelativeLayout clearLayout;

    /**
     * Result extra key for the picked pointId, public so the caller can read it; the cityId goes
     * under "extra_poi_city_id".
     */
    public static String extraPoiId = "extra_poi_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // History is loaded before the views exist, and refreshList must come after initViews
        // because it uses listView, selectedAdapter and clearLayout.
        readIntentPoints();
        initViews();
        refreshList();
    }

    /**
     * Shows the history and hides the clear footer when there is nothing to clear.
     */
    private void refreshList() {
        listView.setAdapter(selectedAdapter);
        if (selectedPoints.size() <= 0) {
            clearLayout.setVisibility(View.GONE);
        } else {
            clearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void readIntentPoints() {
        pointList = getIntent().getParcelableArrayListExtra("extra_point_list");
        // Both adapters read the searchResults field on every call, so giving it a new list here
        // is safe.
        searchResults = new ArrayList<AroundPoint>();
        loadSelectedPoints();
    }

    private void initViews() {
        setContentView(R.layout.activity_search_yidu_point);
        findViewById(R.id.tv_title_bar_right).setOnClickListener(this);
        EditText searchInput = (EditText) findViewById(R.id.et_title_bar_title);
        listView = (RefreshableListView) findViewById(R.id.rlv);
        // The footer holds the clear-history control and is added before the first setAdapter call
        // in refreshList.
        View footView = View.inflate(this, R.layout.activity_choose_car_search_foot_layout, null);
        clearLayout = (RelativeLayout) footView.findViewById(R.id.rl_clear);
        listView.addFooterView(footView);
        selectedAdapter = new SelectedPointAdapter(this);
        searchAdapter = new SearchResultAdapter(this);
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the in-memory history, redraws it, hides the footer and deletes the
                // stored key, so loadSelectedPoints finds nothing on the next launch.
                selectedPoints.clear();
                selectedAdapter.notifyDataSetChanged();
                clearLayout.setVisibility(View.GONE);
                AppManager.getInstance().getPrefs().edit().remove("prefs_search_syh_point").commit();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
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
                } else {
                    if (TextUtils.isEmpty(s)) {
                        keyword = "";
                        refreshList();
                    } else {
                        keyword = s.toString();
                        // The filter runs before the adapter is set, so the list first draws the
                        // new matches.
                        filterPoints(keyword);
                        listView.setAdapter(searchAdapter);
                        clearLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表位置减一得到数据下标
                position = position - 1;
                Intent intent = new Intent();
                // In history mode a pick is returned as it is, and the stored history is not
                // changed.
                if (TextUtils.isEmpty(keyword)) {
                    if (selectedPoints == null || selectedPoints.size() == 0) {
                        return;
                    } else {
                        intent.putExtra(extraPoiId, selectedPoints.get(position).pointId);
                        intent.putExtra("extra_poi_city_id", selectedPoints.get(position).cityId);
                    }
                } else {
                    if (searchResults == null || searchResults.size() == 0) {
                        return;
                    } else {
                        // Finds the last history entry with the same pointId, drops it, then
                        // appends the pick, so choosing a point again moves it to the end instead
                        // of making a copy; for example, history [A, B, C] plus a pick of B gives
                        // [A, C, B].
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
                        // The whole history is written again after each pick from the search
                        // results.
                        saveSelectedPoints();
                        intent.putExtra(extraPoiId, searchResults.get(position).pointId);
                        intent.putExtra("extra_poi_city_id", searchResults.get(position).cityId);
                    }
                }

                // Both branches reach this point with the chosen ids in the intent; an empty list
                // returns early and the screen stays open.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Case-sensitive substring match on name or address; for example "Park" keeps a point named
     * "North Park" or one whose address holds "Park". When pointList is null or empty it returns
     * before clearing, so searchResults keeps what it held.
     */
    private void filterPoints(String constraint) {
        if (pointList == null || pointList.size() == 0) {
            return;
        }
        searchResults.clear();
        for (int i = 0; i < pointList.size(); i++) {
            AroundPoint point = pointList.get(i);
            if (point.name.contains(constraint) || point.address.contains(constraint)) {
                searchResults.add(point);
            }
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the list under the same key that readIntentPoints reads back.
     */
    public static Intent newIntent(Context context, ArrayList<AroundPoint> pointList) {
        Intent intent = new Intent(context, SearchYiduSYHPointActiviity.class);
        intent.putParcelableArrayListExtra("extra_point_list", pointList);
        return intent;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Finishing without setResult gives the caller RESULT_CANCELED.
        case R.id.tv_title_bar_right:
            finish();
            break;
        }
    }

    /**
     * Draws searchResults rows with AroundPointHolder; getItem and getItemId are stubs because the
     * click handler indexes the lists itself.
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
                // The holder is created only when a row view is inflated and is stored as its tag;
                // recycled views get it back through getTag below.
                convertView = inflater.inflate(R.layout.activity_aroundpoint_random_list_item, null);
                AroundPointHolder.createHolder(convertView);
            }

            AroundPointHolder holder = (AroundPointHolder) convertView.getTag();
            AroundPoint point = searchResults.get(position);

            holder.pointId = point.pointId;
            holder.cityId = point.cityId;
            // Points with tejiaFlag 1 get the discount icon to the right of the name; other rows
            // clear it, since a recycled view may still show it.
            if (point.tejiaFlag == 1) {
                Drawable rightDrawable = getResources().getDrawable(R.drawable.common_icon_discount_price);
                // setCompoundDrawables draws nothing unless bounds are set, so the bounds come
                // from the drawable's minimum size.
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                holder.nameView.setCompoundDrawables(null, null, rightDrawable, null);
                holder.nameView.setCompoundDrawablePadding(5);
            } else {
                holder.nameView.setCompoundDrawables(null, null, null, null);
            }
            holder.nameView.setText(point.name);
            holder.addressView.setText(point.address);
            holder.distanceView.setText(FormatUtils.formatDistance(point.distance));
            // Both branches set the background and text colour, so a recycled row never keeps the
            // other style.
            if (point.availableNum == 0) {
                holder.useButton.setBackgroundResource(R.drawable.btnstyle);
                holder.useButton.setTextColor(getResources().getColor(R.color.c8));
            } else {
                holder.useButton.setBackgroundResource(R.drawable.btnstyle2);
                holder.useButton.setTextColor(getResources().getColor(R.color.c5));
            }
            // With maxDistance "3" and availableNum 2 the label reads "3公里  |  2辆可用"; with an
            // empty maxDistance it is only "2辆可用".
            if (TextUtils.isEmpty(point.maxDistance)) {
                holder.useButton.setText(point.availableNum + "辆可用");
            } else {
                holder.useButton.setText(point.maxDistance + "公里  |  " + point.availableNum + "辆可用");
            }
            return convertView;
        }
    }

    /**
     * View holder for the history rows built by SelectedPointAdapter; createHolder stores it as
     * the row's tag.
     */
    private static class SearchResultHolder {
        TextView nameView;
        TextView addressView;
        ImageView iconView;

        public static SearchResultHolder createHolder(View convertView) {
            SearchResultHolder holder = new SearchResultHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_addr);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_search_result);
            convertView.setTag(holder);
            return holder;
        }
    }

    /**
     * View holder for the search result rows built by SearchResultAdapter; createHolder looks up
     * each view once and stores the holder as the row's tag.
     */
    private static class AroundPointHolder {
        TextView nameView;
        TextView addressView;
        TextView distanceView;
        Button useButton;
        ImageView iconView;
        String pointId;
        String cityId;

        public static AroundPointHolder createHolder(View convertView) {
            AroundPointHolder holder = new AroundPointHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_addr);
            holder.useButton = (Button) convertView.findViewById(R.id.btn_useble_car);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_return_icon);
            convertView.setTag(holder);
            return holder;
        }
    }

    /**
     * Draws selectedPoints in stored order with SearchResultHolder; as with the search adapter,
     * getItem and getItemId are stubs.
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
                SearchResultHolder.createHolder(convertView);
            }
            SearchResultHolder holder = (SearchResultHolder) convertView.getTag();
            AroundPoint point = selectedPoints.get(position);
            String nameStr = point.name;
            String addrStr = point.address;

            // Name and address are set only when they are non-empty.
            if (!TextUtils.isEmpty(nameStr)) {
                holder.nameView.setText(nameStr);
            }
            if (!TextUtils.isEmpty(addrStr)) {
                holder.addressView.setText(addrStr);
            }
            holder.iconView.setVisibility(View.VISIBLE);
            return convertView;
        }
    }

    /**
     * Writes every field of each history point under the JSON keys that loadSelectedPoints reads,
     * so both lists of keys must change together. Nothing is written when the history is empty, so
     * clearing it relies on the footer removing the key.
     */
    private void saveSelectedPoints() {
        if (selectedPoints.size() > 0) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < selectedPoints.size(); i++) {
                    AroundPoint point = selectedPoints.get(i);
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("id", point.pointId);
                    jsonObj.put("bianhao", point.number);
                    jsonObj.put("name", point.name);
                    jsonObj.put("status", point.status);
                    jsonObj.put("area", point.areaId);
                    jsonObj.put("province", point.provinceId);
                    jsonObj.put("wd_city_id", point.cityId);
                    jsonObj.put("wd_district_id", point.districtId);
                    jsonObj.put("wd_street_id", point.streetId);
                    jsonObj.put("addr", point.address);
                    jsonObj.put("addr_jing", point.longitude);
                    jsonObj.put("addr_wei", point.latitude);
                    jsonObj.put("walkaddr", point.walkAddr);
                    jsonObj.put("walkaddr_jing", point.walkLongitude);
                    jsonObj.put("walkaddr_wei", point.walkLatitude);
                    jsonObj.put("driveaddr", point.driveAddr);
                    jsonObj.put("driveaddr_jing", point.driveLongitude);
                    jsonObj.put("driveaddr_wei", point.driveLatitude);
                    jsonObj.put("cw_num", point.parkingNum);
                    jsonObj.put("car_avail_num", point.availableNum);
                    jsonObj.put("wd_desc", point.desc);
                    jsonObj.put("fuzeren_name", point.managerName);
                    jsonObj.put("fuzeren_phone", point.managerPhone);
                    jsonObj.put("valid", point.valid);
                    jsonObj.put("tejia_flag", point.tejiaFlag);
                    jsonObj.put("syh_flag", point.syhFlag);
                    jsonObj.put("max_distance", point.maxDistance);
                    jsonObj.put("change_car_flag", point.syhPFlag);
                    jsonArray.put(jsonObj);
                }

                // commit writes synchronously, so the history is stored before the activity
                // finishes.
                AppManager.getInstance().getPrefs().edit().putString("prefs_search_syh_point", jsonArray.toString())
                        .commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds selectedPoints from the stored JSON; missing keys fall back to the opt defaults: ""
     * for strings and 0 for ints and coordinates. When the stored text cannot be parsed, the
     * exception is only printed and selectedPoints stays as it was.
     */
    private void loadSelectedPoints() {
        String pointListStr = AppManager.getInstance().getPrefs().getString("prefs_search_syh_point", null);
        if (!TextUtils.isEmpty(pointListStr)) {
            try {
                JSONArray historyArray = new JSONArray(pointListStr);
                // Cleared only after the stored text has been parsed.
                selectedPoints.clear();
                if (historyArray.length() > 0) {
                    for (int i = 0; i < historyArray.length(); i++) {
                        JSONObject point = historyArray.optJSONObject(i);
                        AroundPoint item = new AroundPoint();
                        item.pointId = point.optString("id");
                        item.number = point.optString("bianhao");
                        item.name = point.optString("name");
                        item.status = point.optInt("status");
                        item.areaId = point.optString("area");
                        item.provinceId = point.optInt("province");
                        item.cityId = point.optString("wd_city_id");
                        item.districtId = point.optString("wd_district_id");
                        item.streetId = point.optString("wd_street_id");
                        item.address = point.optString("addr");
                        item.longitude = point.optDouble("addr_jing", 0);
                        item.latitude = point.optDouble("addr_wei", 0);
                        item.walkAddr = point.optString("walkaddr");
                        item.walkLongitude = point.optDouble("walkaddr_jing", 0);
                        item.walkLatitude = point.optDouble("walkaddr_wei", 0);
                        item.driveAddr = point.optString("driveaddr");
                        item.driveLongitude = point.optDouble("driveaddr_jing", 0);
                        item.driveLatitude = point.optDouble("driveaddr_wei", 0);
                        item.parkingNum = point.optInt("cw_num");
                        item.availableNum = point.optInt("car_avail_num");
                        item.desc = point.optString("wd_desc");
                        item.managerName = point.optString("fuzeren_name");
                        item.managerPhone = point.optString("fuzeren_phone");
                        item.valid = point.optInt("valid");
                        item.tejiaFlag = point.optInt("tejia_flag");
                        item.syhFlag = point.optInt("syh_flag");
                        item.maxDistance = point.optString("max_distance");
                        item.syhPFlag = point.optInt("change_car_flag");
                        selectedPoints.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
