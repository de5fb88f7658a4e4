/*
 * Shows a walking route on a map between a start and an end point passed in the intent, with the
 * turn instructions in a panel that can be dragged or tapped open and shut. After a one-second
 * delay the handler runs a walking search, and the result callback draws the route, fills the
 * distance bar and refills stepTexts, which StepAdapter reads. While the screen is resumed, the
 * handler polls for location every 1200 ms. The matching LocationEvent updates the map's
 * own-location dot and currentLocation, which the locate button then uses as a new start. The
 * panel's position is its bottom margin, kept between defaultBottomMargin and 0 by both touch
 * listeners and by animateStepLayout.
 */
package com.soltevel.app.car.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.event.LocationEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalkRouteLineActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, OnGetRoutePlanResultListener {

    /**
     * Route endpoints in degrees, read from the intent in onCreate; each is 0 when its extra is
     * missing. The locate button replaces startLat and startLng with the current location.
     */
    private double startLat;
    private double startLng;
    private double endLat;
    private double endLng;

    /**
     * Shown in distanceKeyText once a route arrives; null when the extra is absent.
     */
    private String pointName;//地点名称

    private RelativeLayout distanceLayout;//距离文本所在的layout
    private TextView distanceKeyText;//距离文本key
    private TextView distanceValueText;//距离文本值

    private LinearLayout stepLayout;//可拉伸下拉的布局
    private ListView stepList;//可拉伸的ListView

    /**
     * Collapsed position of the step panel, captured once from the layout. Every drag clamps the
     * margin between this value and 0 (fully open), and animation durations are scaled by its
     * absolute size.
     */
    private int defaultBottomMargin;//stepLayout默认bottom margin

    private RelativeLayout.LayoutParams stepLayoutParams;//stepLayout边距布局参数

    /**
     * Handle gesture state: downX and downY tell a tap from a drag on ACTION_UP, and lastY gives
     * the change between moves.
     */
    private int downY;//MotiongEvent 的down事件Y坐标
    private int lastY;//MotiongEvent 的上一次事件Y坐标
    private int downX;//MotiongEvent 的down事件X坐标

    /**
     * List gesture state, set only when a touch starts with the list scrolled to its top.
     */
    private int listDownY;//ListView 的down事件Y坐标
    private int listLastY;//ListView 的上一次事件Y坐标

    MapView mapView = null; // 地图View
    BaiduMap baiduMap = null;//地图
    RoutePlanSearch routePlanSearch = null;//路线规划
    WalkingRouteOverlay routeOverlay;//步行规划路线
    private RouteLine routeLine = null;//路线

    /**
     * Instruction text of each walking step, in route order; cleared and refilled for each result
     * and read by StepAdapter.
     */
    private List<String> stepTexts = new ArrayList<>();

    private StepAdapter stepAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_route_line);

        startLat = getIntent().getDoubleExtra("intent_extra_start_point_lat", 0);
        startLng = getIntent().getDoubleExtra("intent_extra_start_point_lng", 0);
        endLat = getIntent().getDoubleExtra("intent_extra_end_point_lat", 0);
        endLng = getIntent().getDoubleExtra("intent_extra_end_point_lng", 0);
        pointName = getIntent().getStringExtra("intent_extra_point_name");

        distanceLayout = (RelativeLayout) findViewById(R.id.rl_point_dis);
        distanceKeyText = (TextView) findViewById(R.id.tv_dis_key);
        distanceValueText = (TextView) findViewById(R.id.tv_dis_value);

        retractableIcon = (ImageView) findViewById(R.id.iv_retractable);
        stepLayout = (LinearLayout) findViewById(R.id.ll_step);
        stepList = (ListView) findViewById(R.id.lv);

        // Kept as a field because animateStepLayout writes the bottom margin into this object on
        // every frame.
        stepLayoutParams = (RelativeLayout.LayoutParams) stepLayout.getLayoutParams();

        defaultBottomMargin = stepLayoutParams.bottomMargin;


        stepAdapter = new StepAdapter(this);
        stepList.setAdapter(stepAdapter);

        findViewById(R.id.rl_retractable).setOnTouchListener(this);
        // Lets a downward drag on the list close the panel, but only when the list is at its top:
        // first visible position 0 and the first row's top not above the list padding. Once the
        // finger is more than 50 px below where it went down, moves shift the margin and the event
        // is consumed; otherwise it returns false so the list scrolls normally.
        stepList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean handle = false;
                int rawY = (int) motionEvent.getRawY();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (stepList.getFirstVisiblePosition() == 0) {
                        View firstVisibleItemView = stepList.getChildAt(0);
                        // An empty list has no child rows, so the event is left to the list.
                        if (null == firstVisibleItemView) {
                            return false;
                        }
                        if (firstVisibleItemView.getTop() >= stepList.getListPaddingTop()) {
                            listDownY = rawY;
                            listLastY = rawY;
                        }
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (stepList.getFirstVisiblePosition() == 0) {
                        View firstVisibleItemView = stepList.getChildAt(0);
                        if (null == firstVisibleItemView) {
                            return false;
                        }
                        if (firstVisibleItemView.getTop() >= stepList.getListPaddingTop()) {
                            if (rawY - listDownY > 50) {
                                // A finger moving down makes this negative and lowers the margin
                                // toward defaultBottomMargin; e.g. lastY 600 to rawY 620 shifts it
                                // by -20.
                                int marginChanged = listLastY - rawY;
                                RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) stepLayout.getLayoutParams();
                                int newMargin = panelParams.bottomMargin + marginChanged;
                                if (newMargin < defaultBottomMargin) {
                                    newMargin = defaultBottomMargin;
                                } else if (newMargin > 0) {
                                    newMargin = 0;
                                }
                                panelParams.bottomMargin = newMargin;
                                stepLayout.setLayoutParams(panelParams);

                                listLastY = rawY;

                                handle = true;
                            }
                        }
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (stepList.getFirstVisiblePosition() == 0) {
                        View firstVisibleItemView = stepList.getChildAt(0);
                        if (null == firstVisibleItemView) {
                            return false;
                        }
                        if (firstVisibleItemView.getTop() >= stepList.getListPaddingTop()) {
                            if (rawY - listDownY > 50) {
                                int margin = ((RelativeLayout.LayoutParams) stepLayout.getLayoutParams()).bottomMargin;

                                // Duration scales with the distance left to travel: with
                                // defaultBottomMargin -400 and margin -100, 300 * 300 / 400 = 225
                                // ms.
                                long duration = animationDuration * Math.abs((margin - defaultBottomMargin)) / Math.abs(defaultBottomMargin);
                                animateStepLayout(margin, defaultBottomMargin, duration);

                                handle = true;
                            }
                        }
                    }
                }
                return handle;
            }
        });

        initTitleBar();
        initMap();

        // Enables delivery of LocationEvent to onReceiveLocation; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        TextView miniTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        miniTitle.setText(R.string.fetch_car_walk_route_line);
    }

    /**
     * Turns on the map's own-location layer and creates the route search with this activity as its
     * listener. It then schedules the first search (message 100) one second later while the
     * loading indicator shows; onGetWalkingRouteResult hides it.
     */
    private void initMap() {
        //获取地图控件引用
        mapView = (MapView) findViewById(R.id.map_view);
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView)) {
            child.setVisibility(View.INVISIBLE);
        }
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);

        baiduMap.setMyLocationEnabled(true);
        // The true flag enables direction display and the null marker keeps the default icon.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);
        handler.sendEmptyMessageDelayed(100, 1000);

        showLoading();
        findViewById(R.id.ib_loc).setOnClickListener(this);

    }

    private ImageView retractableIcon;
    /**
     * Time for a full open or close in ms; a drag finishes with a share of it in proportion to the
     * distance left.
     */
    private final long animationDuration = 300;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateStepLayout(int startMargin, final int endMargin, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(startMargin, endMargin);
        animator.setTarget(stepLayout);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = ((int) (animation.getAnimatedValue()));
                stepLayoutParams.bottomMargin = margin;
                stepLayout.setLayoutParams(stepLayoutParams);

                // Only the frame that reaches endMargin swaps the arrow: the down icon when fully
                // open (0), the up icon otherwise.
                if (margin == endMargin) {
                    if (endMargin == 0) {
                        retractableIcon.setImageResource(R.drawable.walk_down_icon);
                    } else {
                        retractableIcon.setImageResource(R.drawable.walk_up_icon);
                    }
                }
            }
        });

        animator.start();
    }


    @Override
    public void onClick(View v) {
        // The back button closes the screen. The locate button plans again from the last fix and
        // does nothing before the first fix arrives.
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            finish();
        } else if (id == R.id.ib_loc) {
            if (currentLocation != null) {
                startLat = currentLocation.getLatitude();
                startLng = currentLocation.getLongitude();
                handler.sendEmptyMessage(100);
            }
        }
    }


    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // Hidden first so the loading indicator also goes away on failure; any error shows a toast
        // and returns before drawing.
        hide();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, R.string.main_page_map_route_plan_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // The previous overlay is removed so repeated searches from the locate button don't
            // stack routes on the map.
            if (routeOverlay != null) {
                routeOverlay.removeFromMap();
                routeOverlay = null;
            }
            RouteOverlay overlay = new RouteOverlay(baiduMap);
            routeOverlay = overlay;
            // Only the first route line is drawn and listed; zoomToSpan fits the camera to it.
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
            routeLine = result.getRouteLines().get(0);

            int distance = routeLine.getDistance();
            int duration = routeLine.getDuration();
            // Turned into whole minutes with a floor of 1: 45 gives 0 and so 1, 610 gives 10.
            duration = duration / 60 > 0 ? duration / 60 : 1;
            // The format string takes minutes first, then distance.
            String disText = getString(R.string.main_page_car_pos_dis_value, duration, distance);

            distanceKeyText.setText(pointName);
            distanceValueText.setText(disText);
            distanceLayout.setVisibility(View.VISIBLE);

            // Steps are cast to WalkingStep because this listener only acts on walking results.
            int stepNumber = routeLine.getAllStep().size();
            stepTexts.clear();
            for (int i = 0; i < stepNumber; i++) {
                WalkingRouteLine.WalkingStep walkingStep = (WalkingRouteLine.WalkingStep) routeLine.getAllStep().get(i);
                stepTexts.add(walkingStep.getInstructions());
            }

            // Redraws the list from the refilled stepTexts.
            stepAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drag handler on the panel's handle. DOWN stores the start point, MOVE shifts the bottom
     * margin by the finger's vertical travel, clamped to defaultBottomMargin..0, and UP settles
     * the panel at one end.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int rawY = (int) motionEvent.getRawY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = rawY;
                downY = rawY;
                downX = (int) motionEvent.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving up gives a positive change and raises the margin toward 0; e.g. lastY 500
                // and rawY 470 add 30.
                int marginChanged = lastY - rawY;
                RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) stepLayout.getLayoutParams();
                int newMargin = panelParams.bottomMargin + marginChanged;
                if (newMargin < defaultBottomMargin) {
                    newMargin = defaultBottomMargin;
                } else if (newMargin > 0) {
                    newMargin = 0;
                }
                panelParams.bottomMargin = newMargin;
                stepLayout.setLayoutParams(panelParams);
                lastY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                // A touch that ends where it began is a tap. A panel that is not fully open
                // (margin below 0) opens, and one at 0 closes. The field is refreshed so
                // animateStepLayout writes into the current params.
                if (downY == rawY && downX == (int) motionEvent.getRawX()) {
                    stepLayoutParams = (RelativeLayout.LayoutParams) stepLayout.getLayoutParams();

                    int bottomMargin = stepLayoutParams.bottomMargin;

                    if (bottomMargin < 0) {
                        animateStepLayout(bottomMargin, 0, animationDuration);
                    } else {
                        animateStepLayout(bottomMargin, defaultBottomMargin, animationDuration);
                    }
                }

                // After a drag, upward travel finishes opening and downward travel finishes
                // closing. A tap has zero vertical travel and skips both.
                int curMargin = ((RelativeLayout.LayoutParams) stepLayout.getLayoutParams()).bottomMargin;
                if (rawY - downY < 0) {// 上拉
                    // e.g. curMargin -100 with defaultBottomMargin -400: 300 * 100 / 400 = 75 ms
                    // to reach 0.
                    long duration = animationDuration * Math.abs(curMargin) / Math.abs(defaultBottomMargin);
                    animateStepLayout(curMargin, 0, duration);
                } else if (rawY - downY > 0) {
                    long duration = animationDuration * Math.abs((curMargin - defaultBottomMargin)) / Math.abs(defaultBottomMargin);
                    animateStepLayout(curMargin, defaultBottomMargin, duration);
                }
                break;
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Message 100 runs a walking search between the current start and end fields. Message 101
     * requests a location with code 2 and schedules itself again every 1200 ms; removing pending
     * 101s first keeps only one poll queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                routePlanSearch.walkingSearch(new WalkingRoutePlanOption()
                        .from(PlanNode.withLocation(new LatLng(startLat, startLng)))
                        .to(PlanNode.withLocation(new LatLng(endLat, endLng))));
            } else if (msg.what == 101) {
                Log.d("MingyuD", "handleMessage() called with: msg = [" + msg + "]");
                // The reply comes back as a LocationEvent with requestCode 2, handled in
                // onReceiveLocation.
                currentLocation = MainApp.requestLocation(2);
                removeMessages(101);
                sendEmptyMessageDelayed(101, 1200);
            }
        }
    };

    /**
     * Delivered on a background thread, so map updates are posted to the UI thread. Events with
     * other request codes, or arriving after onDestroy has cleared mapView, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceiveLocation(final LocationEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.payload != null && mapView != null && event.payload.requestCode == 2) {
                    currentLocation = event.payload.location;
                    MyLocationData data = new MyLocationData.Builder()
                            .accuracy(currentLocation.getRadius())
                            .direction(currentLocation.getDirection())
                            .latitude(currentLocation.getLatitude())
                            .longitude(currentLocation.getLongitude()).build();
                    baiduMap.setMyLocationData(data);
                }
            }
        });
    }

    /**
     * 定义地图覆盖物，用于地图绘制步行路线规划路线
     */
    private class RouteOverlay extends WalkingRouteOverlay {

        public RouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
    }

    /**
     * Latest location fix; while it is null, the locate button does nothing.
     */
    BDLocation currentLocation;

    @Override
    protected void onPause() {
        // The poll stops while paused and restarts in onResume, so locations are only requested
        // while the screen is in front.
        handler.removeMessages(101);
        mapView.onPause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        handler.sendEmptyMessage(101);
        mapView.onResume();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Pending messages are cleared first so no search or poll runs against the released map.
        // mapView is then set to null so late location events are dropped.
        handler.removeMessages(101);
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        baiduMap.setMyLocationEnabled(false);
        routePlanSearch.destroy();
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }


    /**
     * Holds one step row's views; createHolder stores it as the row's tag so getView can find it
     * again on recycled rows.
     */
    public static class StepViewHolder {
        TextView stepText;
        ImageView iconView;
        RelativeLayout bottomLayout;
        LinearLayout lineLayout;

        public static StepViewHolder createHolder(View parent) {
            StepViewHolder holder = new StepViewHolder();
            holder.stepText = (TextView) parent.findViewById(R.id.tv_step);
            holder.iconView = (ImageView) parent.findViewById(R.id.iv_discount_icon);
            holder.bottomLayout = (RelativeLayout) parent.findViewById(R.id.rl_bottom);
            holder.lineLayout = (LinearLayout) parent.findViewById(R.id.ll);


            parent.setTag(holder);

            return holder;
        }

    }

    class StepAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public StepAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return stepTexts.size();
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
            // Rows are recycled, so each branch below resets margin, visibility and icon. First
            // row: blue circle. Last row: red circle, bottomLayout hidden and a bottom margin
            // equal to the list's top margin. Others: direction icon. With a single step, position
            // 0 is also the last, so the last-row styling wins.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_walk_step_item, null);
                StepViewHolder.createHolder(convertView);
            }

            StepViewHolder holder = (StepViewHolder) convertView.getTag();

            String stepText = stepTexts.get(position);

            if (!TextUtils.isEmpty(stepText)) {
                holder.stepText.setText(stepText);
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.lineLayout.getLayoutParams();

            if (position == 0) {
                params.bottomMargin = 0;
                holder.lineLayout.setLayoutParams(params);
                holder.iconView.setImageResource(R.drawable.trip_blue_circle);
                holder.bottomLayout.setVisibility(View.VISIBLE);
            }


            if (position == stepTexts.size() - 1) {
                params.bottomMargin = ((LinearLayout.LayoutParams) stepList.getLayoutParams()).topMargin;
                holder.lineLayout.setLayoutParams(params);
                holder.bottomLayout.setVisibility(View.GONE);
                holder.iconView.setImageResource(R.drawable.trip_red_circle);
            }

            if (position != 0 && position != stepTexts.size() - 1) {
                params.bottomMargin = 0;
                holder.lineLayout.setLayoutParams(params);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.direction_icon);
            }

            return convertView;
        }
    }


    /**
     * Keys must match those read in onCreate.
     */
    public static Intent newIntent(Context context, double startLat, double startLng,double endLat, double endLng,String pointName) {
        Intent intent = new Intent(context, WalkRouteLineActivity.class);
        intent.putExtra("intent_extra_start_point_lat", startLat);
        intent.putExtra("intent_extra_start_point_lng", startLng);
        intent.putExtra("intent_extra_end_point_lat", endLat);
        intent.putExtra("intent_extra_end_point_lng", endLng);
        intent.putExtra("intent_extra_point_name", pointName);
        return intent;
    }
}
