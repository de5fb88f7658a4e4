/*
 * Shows the cars offered at a chosen start point as swipeable pages under a map marker, and lets
 * the user change the end point and submit a borrowing order for the car on screen. onCreate reads
 * the extras written by newIntent, then initView builds the map and controls and populateCarViews
 * builds one page per car. Confirming a car with discountType 3 first requires typing its shown
 * price into two boxes (showConfirmPrice); other cars pass through an optional prompt dialog. Both
 * paths end in submitOrder, and its reply status picks navigation, a dialog, a toast or a fresh
 * queryCars. A new end point from onActivityResult goes through updateEndPoint, which queries cars
 * again and rebuilds every page.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.PackageUtils;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppConfig;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.AroundPoint;
import com.soltevel.app.car.entity.Car;
import com.soltevel.app.car.fragment.MainPageFragment;
import com.soltevel.app.car.manager.CustomerServiceManager;
import com.soltevel.app.car.manager.VoicePromptPlayer;
import com.soltevel.app.car.request.AddAlertRequest;
import com.soltevel.app.car.request.ChooseCarRequest;
import com.soltevel.app.car.request.SubmitOrderRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.SingleButtonDialog;
import com.soltevel.app.car.view.TwoButtonDialog;
import com.soltevel.app.car.view.TwoButtonHasCheackBoxDialog;
import com.soltevel.app.car.view.TwoButtonHasPicDialog;

import java.util.ArrayList;

/**
 * 选车页面
 */
public class ChooseCarActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Cars in page order: index i here matches carViews index i and pager position i. queryCars
     * replaces the whole list and populateCarViews rebuilds the pages from it.
     */
    private ArrayList<Car> cars;

    /**
     * Holds one prebuilt page per car; getCurrentItem() picks the car that confirm, fee estimate,
     * submitOrder and showPromptDialog act on.
     */
    private ViewPager viewPager;
    // 车图片滑动插件
    private ImageView[] indicators;
    /**
     * Recreated on every populateCarViews call, so each query result gets a fresh adapter over the
     * rebuilt carViews.
     */
    private CarPagerAdapter pagerAdapter;
    private LayoutInflater inflater;


    /**
     * Resource color c5, used only for the fee-up text in bindCarItem; fee-down text keeps the
     * layout's color.
     */
    private int accentColor;
    // item
    private ArrayList<View> carViews;

    /**
     * initView reads its coordinates, flags and name with no null check, so the launching intent
     * must carry this extra. Its pointId is the start id in ChooseCarRequest and
     * SubmitOrderRequest.
     */
    private AroundPoint startPoint;
    /**
     * Replaced by updateEndPoint. submitOrder sends its pointId as the return point and falls back
     * to the start point's id when that is empty.
     */
    private AroundPoint endPoint;
    private MapView mapView;
    private BaiduMap baiduMap;
    private Marker marker;
    /**
     * Built in initView only when the start point has non-zero coordinates; onDestroy recycles it
     * and then nulls it, so it is recycled at most once.
     */
    BitmapDescriptor markerIcon;
    private TextView endPointName;
    /**
     * Shown for syhPFlag or syhFlag points. Its click opens one of two help pages, chosen by
     * syhPFlag.
     */
    private TextView syhButton;
    /**
     * Both coordinates default to 0 when the extra is missing. They go into SubmitOrderRequest and
     * into the around-point and fee-estimate screens.
     */
    private double myLat;
    private double myLng;
    private String locCity;
    private String myAddr;
    /**
     * When non-empty, taps on the start point name are ignored. It is also passed to every
     * queryCars call that comes from an end-point change or from submit status 1008.
     */
    private String recommendCarId;

    // 弹窗
    private BaseDialog promptDialog;// 用车提示框
    /**
     * These three dialogs are built once on first need and reused. noCarDialog is rebuilt unless
     * it is showing, and promptDialog is rebuilt on each call.
     */
    private BaseDialog auditFailDialog;
    private BaseDialog licenseUploadDialog;
    private BaseDialog tooManyCancelDialog;
    private BaseDialog noCarDialog;

    /**
     * Overlay holding the two price boxes for discountType 3 cars. tv_confirm shows it; ib_close
     * or a matching price hides it.
     */
    private RelativeLayout confirmLayout;

    /**
     * Both stay null until the first showConfirmPrice call. The firstBind test relies on that to
     * attach text watchers once.
     */
    private EditText beforeDotInput, afterDotInput;
    /**
     * The digits the user must type, split from the car's discountValue. Both are null when
     * discountValue does not split into exactly two parts.
     */
    private String priceIntPart, priceDecPart;

    // bjmp 复选框状态
    private boolean bjmpChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The key strings read below must match the ones newIntent writes.
        super.onCreate(savedInstanceState);
        this.cars = getIntent().getParcelableArrayListExtra("intent_extra_point_car");
        this.startPoint = getIntent().getParcelableExtra("intent_extra_start_point");
        this.endPoint = getIntent().getParcelableExtra("intent_extra_end_point");

        this.carViews = new ArrayList<View>();
        // A missing location extra defaults to 0.
        this.myLat = getIntent().getDoubleExtra("intent_extra_point_my_lat", 0);
        this.myLng = getIntent().getDoubleExtra("intent_extra_point_my_lng", 0);
        this.locCity = getIntent().getStringExtra("intent_extra_loc_city");
        this.myAddr = getIntent().getStringExtra("intent_extra_loc_my_addr");
        this.recommendCarId = getIntent().getStringExtra("intent_extra_recommend_car_id");

        this.inflater = LayoutInflater.from(this);
        this.accentColor = getResources().getColor(R.color.c5);
        // The layout must be set before initView, because every findViewById call there depends on
        // it.
        setContentView(R.layout.activity_choose_car);

        // initView must run first: populateCarViews needs viewPager to be set and then installs
        // its own page listener in place of the one set here.
        initView();
        populateCarViews();

        // Static flag: true from onCreate until onDestroy clears it.
        active = true;
    }

    private void initView() {
        this.mapView = (MapView) findViewById(R.id.map_view);
        // All marker, camera and gesture calls below go through this map object.
        this.baiduMap = mapView.getMap();
        this.mapView.showZoomControls(false);
        // 隐藏地图logo
        View child = mapView.getChildAt(1);
        // The second child is hidden only when it is an ImageView; any other child type is left
        // alone.
        if ((child != null) && (child instanceof ImageView)) {
            child.setVisibility(View.INVISIBLE);
        }
        // Rotate and overlook gestures are turned off so the map stays flat and north-up around
        // the marker.
        this.baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        this.baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        this.syhButton = (TextView) findViewById(R.id.tv_syh);
        this.syhButton.setOnClickListener(this);
        // A start point with either coordinate at 0 gets no marker, camera move or syh-button
        // setup, so the button keeps the layout's default visibility.
        if (this.startPoint.latitude != 0 && this.startPoint.longitude != 0) {
            // syhPFlag is checked before syhFlag. A point with both flags set gets the P icon and
            // text.
            if (this.startPoint.syhPFlag == 1) {
                this.syhButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.free_return_p_icon, 0, 0);
                this.syhButton.setText(R.string.choose_car_syhp);
                syhButton.setVisibility(View.VISIBLE);
            } else if (this.startPoint.syhFlag == 1) {
                this.syhButton.setVisibility(View.VISIBLE);
            } else {
                syhButton.setVisibility(View.GONE);
            }
            // The marker view is inflated by createPanoramaIcon, drawn to a Bitmap, then wrapped
            // as a map icon.
            this.markerIcon = BitmapDescriptorFactory.fromBitmap(MainPageFragment.createBitmapFromView(createPanoramaIcon(this.startPoint.iconType)));
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(this.startPoint.latitude, this.startPoint.longitude)).icon(markerIcon);
            this.marker = (Marker) this.baiduMap.addOverlay(markerOptions);
            // Keeps the current map status and only changes zoom to 19 and the center to the start
            // point.
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(this.baiduMap.getMapStatus()).zoom(19).target(new LatLng(this.startPoint.latitude, this.startPoint.longitude)).build());
            this.baiduMap.setMapStatus(mapStatusUpdate);
            this.baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // The panorama opens from the first car's URL, whatever page is showing, and
                    // only when that URL is non-empty.
                    if (cars != null && cars.size() > 0 && cars.get(0) != null && !TextUtils.isEmpty(cars.get(0).panoramaUrl)) {
                        String params = "&wd_id=" + startPoint.pointId;
                        startActivity(PanoramaWebViewActvity.createIntent(params, ChooseCarActivity.this, getString(R.string.fetch_car_wd_panorama), cars.get(0).panoramaUrl));
                    }
                    // Returns false, so the click is not reported as consumed.
                    return false;
                }
            });
        }

        this.baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Once the map has a size, the map center is moved to a screen point half-way
                // across and two-thirds down. For a 1080×1500 map that is (540, 1000), so the
                // start marker sits below the middle.
                int y = mapView.getHeight() * 2 / 3;
                int x = mapView.getWidth() / 2;
                // Skipped when the view has no measured size, which gives (0, 0).
                if (x > 0 || y > 0) {
                    MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(baiduMap.getMapStatus()).targetScreen(new Point(x, y)).build());
                    baiduMap.setMapStatus(update);
                }
            }
        });

        // 终点名
        this.endPointName = (TextView) findViewById(R.id.tv_end_point_name);
        // 起始点名
        TextView startPointName = (TextView) findViewById(R.id.tv_start_point_name);
        // The start name comes from the intent extra, and later end-point changes leave it
        // unchanged.
        startPointName.setText(this.startPoint.name);
        // 距离
        findViewById(R.id.rl_point_dis).setVisibility(View.VISIBLE);

        startPointName.setOnClickListener(this);
        this.endPointName.setOnClickListener(this);
        // Clicks on both name fields are handled in onClick.
        this.endPointName.setText(this.endPoint.name);
        findViewById(R.id.iv_return).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_fee_estimate).setOnClickListener(this);
        findViewById(R.id.ib_close).setOnClickListener(this);
        this.confirmLayout = (RelativeLayout) findViewById(R.id.rl_confirm);

        this.viewPager = (ViewPager) findViewById(R.id.vp_main);
        // While cars is non-null, populateCarViews replaces this listener with one that also
        // restores the bjmp checkbox. This one stays only when the intent carried no car list.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                EventTracker.UseCarEvents.clickSelectCar(ChooseCarActivity.this);

                // indicators stays null until initIndicators runs, and it is empty when there is
                // one page, so this loop can run zero times.
                if (null != indicators) {
                    for (int i = 0; i < indicators.length; i++) {
                        if (position == i) {
                            indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
                        } else {
                            indicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                        }

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The customer-service button is shown only when AppConfig.strictMode is set; otherwise it
        // keeps its layout visibility and gets no listener.
        if (AppConfig.strictMode) {
            findViewById(R.id.ib_chooseCar_customerService).setVisibility(View.VISIBLE);
            findViewById(R.id.ib_chooseCar_customerService).setOnClickListener(this);
        }
    }

    /**
     * 绘制起始点的自定义图标
     */
    private View createPanoramaIcon(int type) {
        // 1.自定义图标层
        View view = View.inflate(this, R.layout.layout_search_panorama_icon, null);
        // WD点
        ImageView wdIcon = (ImageView) view.findViewById(R.id.iv_wd_icon);
        //根据屏幕大小缩放标记
        ViewGroup.LayoutParams params = wdIcon.getLayoutParams();
        // Marker width is 22.96% of screen width and height is 61.29% of that width. For a 1080 px
        // screen: (int)247.97 = 247 wide, (int)151.4 = 151 high.
        params.width = (int) (AppManager.getInstance().getScreenWidth() * 0.2296f);
        params.height = (int) (params.width * 0.6129f);
        wdIcon.setLayoutParams(params);
        TextView panoramaText = (TextView) view.findViewById(R.id.tv_panorama);
        // Falls back to a bundled drawable when AppManager has no bitmap for this type.
        Bitmap b = AppManager.getInstance().getSecondMarkerBitmap(type, true);
        if (b != null) {
            wdIcon.setImageBitmap(b);
        } else {
            wdIcon.setImageResource(R.drawable.main_page_marker_null_s);
        }
        // 设置全景标签
        if (cars != null && cars.size() > 0 && cars.get(0) != null) {
            if (TextUtils.isEmpty(cars.get(0).panoramaUrl)) {
                panoramaText.setVisibility(View.GONE);
            } else {
                panoramaText.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    private void populateCarViews() {
        // Clearing first lets a re-query rebuild the pages from scratch and not add to the old
        // ones.
        carViews.clear();

        if (null != cars) {
            for (Car car : cars) {
                // Inflated with no parent; CarPagerAdapter attaches each view to the pager only
                // when that page is instantiated.
                View carView = inflater.inflate(R.layout.viewpager_item_car, null);
                // bindCarItem writes bjmpChecked for every car with bjmpType other than 0, so
                // after the loop the field holds the value of the last such car. For bidding cars
                // it also rebinds the shared confirm overlay.
                bindCarItem(car, carView);
                carViews.add(carView);
            }
            // A new adapter over the rebuilt carViews makes the pager show the new pages.
            pagerAdapter = new CarPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            // Dots are rebuilt to match the new page count.
            initIndicators();


            // Replaces the listener set in initView, so page changes no longer call the select-car
            // tracker.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Uses the stored page view, not the pager's child list, so the position maps
                    // straight to carViews.
                    View v = carViews.get(position);
                    CheckBox cb = (CheckBox) v.findViewById(R.id.cb_bjmp);
                    // The bjmp choice is shared by the user-choice pages. Each newly shown
                    // user-choice page gets the last value chosen, whichever page it was set on.
                    if (cars.get(position).bjmpType != 0 && cars.get(position).bjmpType != 1) {
                        cb.setChecked(bjmpChecked);
                    }

                    // The focused dot follows the selected position; with one page the array is
                    // empty and nothing changes.
                    if (null != indicators) {
                        for (int i = 0; i < indicators.length; i++) {
                            if (position == i) {
                                indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
                            } else {
                                indicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    private void initIndicators() {
        LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.viewGroup);
        // Old dots are removed so a rebuild after queryCars does not leave extra dots.
        indicatorLayout.removeAllViews();
        // Sized to the page count only when dots are created; with one car it is empty, so the
        // page listener has nothing to loop over.
        indicators = new ImageView[carViews.size() > 1 ? carViews.size() : 0];
        // 一张图片不显示指示圆点
        if (1 < indicators.length) {
            // Runs only for two or more pages, so every array slot is filled before the page
            // listener reads it.
            for (int i = 0; i < indicators.length; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
                indicators[i] = imageView;
                // Dot 0 starts focused and every other dot starts unfocused.
                if (i == 0) {
                    indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
                } else {
                    indicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }

                // These are the params the dot is added with; 5 px on each side puts 10 px between
                // neighbouring dots.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutParams.leftMargin = 5;
                layoutParams.rightMargin = 5;

                indicatorLayout.addView(imageView, layoutParams);
            }
        }
    }

    /**
     * 最终绘制每辆对应车view
     *
     * @param car
     * @param carView
     */
    private void bindCarItem(Car car, View carView) {
        TextView carDescView = (TextView) carView.findViewById(R.id.tv_car_desc);
        TextView licenceView = (TextView) carView.findViewById(R.id.tv_licence);
        TextView remainKmView = (TextView) carView.findViewById(R.id.tv_remain_km);
        TextView structureView = (TextView) carView.findViewById(R.id.tv_structure);
        TextView discountView = (TextView) carView.findViewById(R.id.tv_discount);
        TextView pricePerKmView = (TextView) carView.findViewById(R.id.tv_price_per_km);
        TextView pricePerMinuteView = (TextView) carView.findViewById(R.id.tv_price_per_minute);
        ImageView discountIconView = (ImageView) carView.findViewById(R.id.iv_discount_icon);
        ImageView carImageView = (ImageView) carView.findViewById(R.id.iv_car);
        final TextView feeSyh = (TextView) carView.findViewById(R.id.tv_fee_syh);
        // Both text links are sent to the activity-wide onClick, which tells them apart by view id
        // (tv_fee_syh, tv_bjmp).
        feeSyh.setOnClickListener(this);
        final TextView bjmp = (TextView) carView.findViewById(R.id.tv_bjmp);
        final TextView bjmpPrice = (TextView) carView.findViewById(R.id.tv_bjmp_price);
        TextView carReal = (TextView) carView.findViewById(R.id.tv_car_real);
        final String instructionUrl = car.instructionUrl;
        bjmp.setOnClickListener(this);
        final View divider = carView.findViewById(R.id.view_divider);
        final LinearLayout llBjmp = (LinearLayout) carView.findViewById(R.id.ll_bjmp);
        final CheckBox cb = (CheckBox) carView.findViewById(R.id.cb_bjmp);
        // Every page's checkbox writes the same field. Since the listener is attached before the
        // setChecked calls below, those calls also update bjmpChecked.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bjmpChecked = true;
                } else {
                    bjmpChecked = false;
                }
            }
        });
        // Tapping the price text toggles the checkbox, which goes through the listener above.
        bjmpPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击价格，修改复选框选中状态
                cb.setChecked(!cb.isChecked());
            }
        });

        // feeDiff is shown as a magnitude with an up or down icon: +3 and −3 both print 3. Zero
        // hides both the label and the divider.
        if (car.feeDiff > 0) {
            feeSyh.setText(getString(R.string.choose_car_fee_up, Math.abs(car.feeDiff)));
            feeSyh.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_icon_price_up, 0, 0, 0);
            feeSyh.setTextColor(this.accentColor);
            feeSyh.setVisibility(View.VISIBLE);
        } else if (car.feeDiff < 0) {
            // The fee-down branch sets no text color, so it keeps the layout's color, or whatever
            // color the view already had.
            feeSyh.setText(getString(R.string.choose_car_fee_down, Math.abs(car.feeDiff)));
            feeSyh.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_icon_price_down, 0, 0, 0);
            feeSyh.setVisibility(View.VISIBLE);
        } else {
            feeSyh.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        // bjmpType 0 hides the whole section and the divider and does not change bjmpChecked. Type
        // 1 checks the box; any other value offers it unchecked.
        if (car.bjmpType == 0) {
            //服务端关闭
            llBjmp.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else if (car.bjmpType == 1) {
            //服务端强制开启
            llBjmp.setVisibility(View.VISIBLE);
            bjmpPrice.setText(getString(R.string.choose_car_bjmp_price, car.bjmpPrice));
            // Forced-on cars start checked, and submitOrder reads this checkbox state to send
            // bjmpType 1.
            cb.setChecked(true);
            this.bjmpChecked = true;
            bjmp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_icon_bjmp, 0, 0, 0);
        } else {
            //服务端允许用户自行选择是否开启
            llBjmp.setVisibility(View.VISIBLE);
            bjmp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_icon_bjmp, 0, 0, 0);
            cb.setChecked(false);
            this.bjmpChecked = false;
            bjmpPrice.setText(getString(R.string.choose_car_bjmp_price, car.bjmpPrice));
        }

        carDescView.setText(car.carDesc);
        licenceView.setText(car.licence);
        remainKmView.setText(getString(R.string.choose_car_remain_km_value, car.remainKm));
        // discountType picks the icon: 1, 2 and 3 each show one icon, and 0 hides both the icon
        // and the discount text. Any other value leaves both views as the layout set them.
        if (car.discountType == 1) {
            discountIconView.setImageResource(R.drawable.choose_car_tj_icon);
            discountIconView.setVisibility(View.VISIBLE);
        } else if (car.discountType == 2) {
            discountIconView.setImageResource(R.drawable.common_icon_discount_off);
            discountIconView.setVisibility(View.VISIBLE);
        } else if (car.discountType == 3) {// 竞价拍
            // For a bidding car (type 3), the shared confirm overlay is also bound to this car.
            // With several such cars the last one bound wins until tv_confirm binds the current
            // car again.
            discountIconView.setImageResource(R.drawable.common_icon_discount_up);
            discountIconView.setVisibility(View.VISIBLE);

            // 显示竞价拍控件
            showConfirmPrice(car);

        } else if (car.discountType == 0) {// 折扣是0时不显示
            // Only type 0 changes discountView; the other types leave it at its layout visibility.
            discountView.setVisibility(View.GONE);
            discountIconView.setVisibility(View.GONE);
        }
        pricePerKmView.setText(getString(R.string.choose_car_price, car.pricePerKm));
        pricePerMinuteView.setText(getString(R.string.choose_car_price, car.pricePerMinute));
        // The format takes two values: structure, then seat count.
        structureView.setText(getString(R.string.choose_car_structure_value, car.structure, car.seats));

        // 根据屏幕大小缩放车图片
        ViewGroup.LayoutParams params = carImageView.getLayoutParams();
        // The image box takes its size from AppManager, and CENTER_INSIDE keeps the whole photo
        // inside it.
        params.width = AppManager.getInstance().getItemWidth();
        params.height = AppManager.getInstance().getItemHeight();
        carImageView.setLayoutParams(params);
        carImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The image loads asynchronously and uses AppManager's default display options.
        ImageLoader.getInstance().displayImage(car.imageUrl, carImageView, AppManager.getInstance().getDefaultImageOptions());

        // The instructions link is shown only for cars with a non-empty instructionUrl. The
        // captured final copy is the URL the click opens.
        if (!TextUtils.isEmpty(instructionUrl)) {
            carReal.setVisibility(View.VISIBLE);
            carReal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.UseCarEvents.clickCarInstructions(ChooseCarActivity.this);

                    startActivity(PanoramaCarWebViewActvity.createIntent(ChooseCarActivity.this, getString(R.string.choose_car_instructions), instructionUrl));
                }
            });
        } else {
            carReal.setVisibility(View.GONE);
        }

        //活动图标
        ViewStub activityIconStub = (ViewStub) carView.findViewById(R.id.vs_carItem_activityIcon);
        // Each carView is freshly inflated, so its stub is still un-inflated and gets inflated
        // here. Cars with no activityInfo keep the stub as it is.
        if (car.activityInfo != null) {
            if (activityIconStub.getVisibility() != View.VISIBLE) {
                activityIconStub.inflate();
            }

            // After inflation the stub is replaced by the view with the stub's inflated id, so
            // that view is looked up here.
            View activityItem = carView.findViewById(activityIconStub.getInflatedId());
            ImageLoader.getInstance().displayImage(car.activityInfo.iconUrl, (ImageView) activityItem.findViewById(R.id.iv_carActivity_activityIcon));
            // The car is stored as the tag, and the click reads it back from the clicked view.
            activityItem.setTag(car);
            activityItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Car) {
                        Car car = (Car) v.getTag();
                        // A click with an empty linkUrl does nothing.
                        if (!TextUtils.isEmpty(car.activityInfo.linkUrl)) {
                            Intent intent = WebViewActvity.createIntent(ChooseCarActivity.this, car.activityInfo.title, car.activityInfo.linkUrl);
                            startActivity(intent);
                        }
                    }
                }
            });
        }

    }

    private void showConfirmPrice(Car car) {
        ((TextView) findViewById(R.id.tv_confirm_price)).setText(car.discountValue);
        // The price views and input boxes belong to the activity, not to a page, so each call
        // overwrites the previous car's values.
        TextView pricePerKmView = (TextView) findViewById(R.id.tv_confirm_price_per_km);
        TextView pricePerMinuteView = (TextView) findViewById(R.id.tv_confirm_price_per_minute);
        pricePerKmView.setText(getString(R.string.choose_car_price, car.pricePerKm));
        pricePerMinuteView.setText(getString(R.string.choose_car_price, car.pricePerMinute));

        // True only on the first call. The text watchers are added once, while the key and focus
        // listeners below are set again, replacing the old ones, on every call.
        boolean firstBind = beforeDotInput == null;
        beforeDotInput = (EditText) findViewById(R.id.et_before_dot);
        afterDotInput = (EditText) findViewById(R.id.et_after_dot);
        // Splits on a literal dot: "12.50" gives "12" and "50". "12" and "12." both give one part,
        // and "1.2.3" gives three, so the parts become null. With null parts equals() can never
        // match, and every entry shows the error toast.
        String[] prices = car.discountValue.split("\\.");
        if (null != prices && prices.length == 2) {
            priceIntPart = prices[0];
            priceDecPart = prices[1];
            beforeDotInput.setHint(priceIntPart);
            afterDotInput.setHint(priceDecPart);
        } else {
            priceIntPart = null;
            priceDecPart = null;
        }

        // The watcher reads the priceIntPart field on each change, so later binds to other cars
        // still take effect even though it is attached only once.
        if (firstBind) beforeDotInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Focus jumps to the decimal box once the integer box holds as many characters as
                // the price's integer part.
                if (s.length() > 0 && (priceIntPart == null || s.length() >= priceIntPart.length())) {
                    // With priceIntPart "12", typing "1" keeps focus and "12" moves it. With a
                    // null part, the first character moves it.
                    afterDotInput.requestFocus();
                }
            }
        });

        // On delete the cursor moves to the end first, so backspace always removes the last
        // character. Returning false lets the key go on to the box.
        beforeDotInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && beforeDotInput.getText().length() > 0) {
                    beforeDotInput.setSelection(beforeDotInput.getText().length());
                }
                return false;
            }
        });

        afterDotInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && afterDotInput.getText().length() > 0) {
                    afterDotInput.setSelection(afterDotInput.getText().length());
                }
                return false;
            }
        });

        // Moving into a non-empty decimal box also checks the price, so the same check runs
        // whether the user types or taps.
        afterDotInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && afterDotInput.getText().length() > 0) {
                    afterDotInput.setSelection(afterDotInput.getText().length());
                    String beforeDot = beforeDotInput.getText().toString();
                    String afterDot = afterDotInput.getText().toString();
                    if (TextUtils.isEmpty(beforeDot) || TextUtils.isEmpty(afterDot)) {
                        Toast.makeText(ChooseCarActivity.this, R.string.choose_car_price_confirm_error, Toast.LENGTH_SHORT).show();
                    } else {
                        // The typed text must equal both parts exactly: for "12.50", "12" and "50"
                        // match but "12" and "5" do not.
                        if (beforeDot.equals(priceIntPart) && afterDot.equals(priceDecPart)) {
                            // 竞价拍车提交订单
                            submitOrder();

                            // The overlay closes and the keyboard hides only after a match has
                            // started submitOrder.
                            confirmLayout.setVisibility(View.GONE);
                            hideKeyboard();
                        } else {
                            Toast.makeText(ChooseCarActivity.this, R.string.choose_car_price_confirm_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            }

        });

        // Checks on every non-empty change. For "12.50", typing "5" shows the error toast and
        // typing "50" then submits. Clearing the box to empty does nothing, so tv_confirm's reset
        // shows no toast.
        if (firstBind) afterDotInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String beforeDot = beforeDotInput.getText().toString();
                    String afterDot = afterDotInput.getText().toString();
                    if (TextUtils.isEmpty(beforeDot) || TextUtils.isEmpty(afterDot)) {
                        Toast.makeText(ChooseCarActivity.this, R.string.choose_car_price_confirm_error, Toast.LENGTH_SHORT).show();
                    } else {
                        // Same match rule as the focus listener; whichever fires first with
                        // matching text starts submitOrder.
                        if (beforeDot.equals(priceIntPart) && afterDot.equals(priceDecPart)) {
                            // 竞价拍车提交订单
                            submitOrder();

                            confirmLayout.setVisibility(View.GONE);
                            hideKeyboard();
                        } else {
                            Toast.makeText(ChooseCarActivity.this, R.string.choose_car_price_confirm_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            }
        });
    }

    /* 请求新车 */
    private void queryCars(final String recommendCarId) {
        // Copied to a final local so the callback passes the same id to the no-car dialog, even if
        // startPoint changes while the request runs.
        final String startPointId = this.startPoint.pointId;
        final ChooseCarRequest request = new ChooseCarRequest(startPointId, this.endPoint.pointId, recommendCarId);
        ApiResponseHandler handler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // Replies that arrive after the activity is finishing are dropped, so no views or
                // dialogs are touched. hide closes the loading indicator opened by showLoading below.
                if (!isFinishing()) {
                    // Both hide and the result handling are skipped when the activity is
                    // finishing.
                    hide();
                    // Statuses 0 and 1103 both carry a car list, which replaces cars, and every
                    // page is then rebuilt.
                    if ((result.status == 0) || (result.status == 1103)) {
                        ChooseCarRequest.ChooseCarResult carResult = (ChooseCarRequest.ChooseCarResult) result;
                        cars = carResult.cars;
                        populateCarViews();
                    } else if (result.status == 1) {// 添加未借到车提醒
                        // Status 1 offers a no-car alert, with the wait time taken from the user's
                        // noticeMinutes.
                        showNoCarDialog(AppManager.getInstance().getUserInfo().noticeMinutes, startPointId);
                    } else {
                        Toast.makeText(ChooseCarActivity.this, result.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // The request is sent first, then the loading indicator is shown; the callback's hide()
        // closes it.
        HttpManager.execute(request);
        showLoading();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view is paused, resumed and destroyed along with the activity.
        this.mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mapView.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so the static flag is false once this activity is destroyed.
        ChooseCarActivity.active = false;
        this.mapView.onDestroy();
        if (markerIcon != null) {
            // Recycling frees the marker bitmap, and nulling the field keeps a second recycle from
            // happening.
            this.markerIcon.recycle();
            this.markerIcon = null;
        }
    }

    /**
     * 提交借车订单请求
     */
    private void submitOrder() {
        // The order is for the car on the page now showing; an index outside the list sends
        // nothing.
        int index = this.viewPager.getCurrentItem();
        if (this.cars != null && index >= 0 && index < this.cars.size()) {
            Car car = this.cars.get(index);
            int version = PackageUtils.getVersionCode(this);
            // An empty end point id means returning to the start point.
            String retWdId = this.endPoint.pointId;
            if (TextUtils.isEmpty(retWdId)) {
                retWdId = this.startPoint.pointId;
            }
            View carView = carViews.get(index);
            CheckBox cb = (CheckBox) carView.findViewById(R.id.cb_bjmp);
            // The current page's checkbox decides this: checked sends 1, unchecked sends 2. The
            // shared bjmpChecked field is not read here.
            int bjmpType = 2;
            if (cb.isChecked()) {
                bjmpType = 1;
            }
            final SubmitOrderRequest request = new SubmitOrderRequest(this.myLat, this.myLng, car.carId, startPoint.pointId, car.pricePerKm, car.pricePerMinute, version, retWdId, bjmpType, car.bjmpPrice);
            ApiResponseHandler handler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // Replies that arrive while the activity is finishing are dropped.
                    if ((ChooseCarActivity.this != null) && (!ChooseCarActivity.this.isFinishing())) {
                        hide();
                        // On success, the battery warning plays only when the reply is a
                        // SubmitOrderResponse. Then MainActivity opens with fragment index 2.
                        if (result.status == 0) {
                            if (result instanceof SubmitOrderRequest.SubmitOrderResponse) {
                                SubmitOrderRequest.SubmitOrderResponse r = (SubmitOrderRequest.SubmitOrderResponse) result;
                                VoicePromptPlayer.getInstance(ChooseCarActivity.this).play(r.batteryWarning);
                            }
                            //提交借车订单成功，跳转主页面
                            Intent intent = MainActivity.newFragmentIntent(ChooseCarActivity.this, 2);
                            startActivity(intent);
                        } else if (result.status == 1001) {
                            showTooManyCancelDialog();
                        } else if (result.status == 1002) {// 您还未上传驾驶证,前往个人中心上传驾照。
                            showLicenseUploadDialog();
                        } else if (result.status == 1003) {// 驾驶证审核未通过
                            showAuditFailDialog();
                        } else if (result.status == 1005 || result.status == 1006) {
                            Toast.makeText(ChooseCarActivity.this, result.message, Toast.LENGTH_LONG).show();
                            queryCars(null);
                        } else if (result.status == 1008) {
                            Toast.makeText(ChooseCarActivity.this, result.message, Toast.LENGTH_LONG).show();
                            queryCars(recommendCarId);
                        } else if (result.status == 1009) {
                            // Status 1009 opens the deposit screen with the reply's deposit,
                            // identity-auth settings and credit flag.
                            SubmitOrderRequest.SubmitOrderResponse r = (SubmitOrderRequest.SubmitOrderResponse) result;
                            startActivity(PayDepositActivity.createIntent(ChooseCarActivity.this, r.deposit,
                                    r.csIdCardAuthEnable == 1, r.csIdCardAuth, r.sesameCreditFlag == 1));
                        } else if (result.status == 1010) {
                            // Status 1010 opens the H5 credit page and passes the location query
                            // from AppManager.
                            startActivity(WebViewActvity.createIntentWithParams(AppManager.buildLocationQuery(), ChooseCarActivity.this, "提升用车信用", ServerUrls.getH5Url() + "/customer/improve-credit.html"));
                        } else {
                            // Any other status just shows the server message.
                            Toast.makeText(ChooseCarActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            HttpManager.execute(request);
            showLoading();
        }
    }

    /**
     * 添加未借到车提醒
     */
    private void showNoCarDialog(String fetchMinutes, final String wdId) {
        // A dialog that is already showing is kept, so repeated status-1 replies do not stack
        // dialogs.
        if (this.noCarDialog == null || !this.noCarDialog.isShowing()) {
            this.noCarDialog = new TwoButtonHasPicDialog.Builder(this)
                    .setGravity(Gravity.CENTER)
                    .setContent(Html.fromHtml("如果该网点" + "<font color='#ff6c3e'>" + fetchMinutes + "分钟" + "</font>内有车," + "<br/>" + "我们将会以短信的形式通知您！"))
                    .setImageRes(R.drawable.logo_no_car_small)
                    .setLeftButton(R.string.main_page_notice_dialog_cancel,
                            new TwoButtonHasPicDialog.OnLeftClickListener() {

                                @Override
                                public void onClick() {
                                    // Cancel dismisses the dialog and then closes this screen.
                                    if (noCarDialog != null && noCarDialog.isShowing()) {
                                        noCarDialog.dismiss();
                                        finish();
                                    }
                                }
                            }).setRightButton(R.string.main_page_notice_dialog_confirm,
                            new TwoButtonHasPicDialog.OnRightClickListener() {

                                @Override
                                public void onClick() {
                                    // Confirm dismisses and sends the alert request; this screen
                                    // finishes only when that request succeeds.
                                    noCarDialog.dismiss();

                                    // 请求服务端
                                    addCarAlert(wdId);
                                }
                            }).create();
            this.noCarDialog.show();
        }
    }

    /**
     * 发送借车提醒请求
     */
    private void addCarAlert(String wdId) {
        // The alert is for the start point id that queryCars captured.
        final AddAlertRequest request = new AddAlertRequest(wdId);
        ApiResponseHandler handler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (!isFinishing()) {
                    hide();
                    // Success toasts and finishes this screen; failure toasts and stays.
                    if (result.status == 0) {
                        Toast.makeText(ChooseCarActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        ChooseCarActivity.this.finish();
                    } else {
                        Toast.makeText(ChooseCarActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    private void hideKeyboard() {
        // hide keyboard
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Uses the decor view's window token, so the keyboard hides whichever box has
                // focus.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_confirm:
                EventTracker.UseCarEvents.clickConfirmUseCar(this);

                // Every branch below acts on the car of the current page only when the index is
                // inside cars.
                int currentPagerIndex = this.viewPager.getCurrentItem();
                if (cars != null && currentPagerIndex >= 0 && currentPagerIndex < cars.size()) {
                    Car currentCar = cars.get(currentPagerIndex);
                    // Bidding cars need the price typed in before ordering. showConfirmPrice must
                    // run before the setText calls, because on first use it is what sets the two
                    // EditText fields.
                    if (currentCar.discountType == 3) {
                        showConfirmPrice(currentCar);
                        // 显示输入用户价格层，竞价拍模式
                        beforeDotInput.setText("");
                        afterDotInput.setText("");

                        // The overlay is shown and the integer box takes focus, so typing starts
                        // there.
                        confirmLayout.setVisibility(View.VISIBLE);
                        beforeDotInput.requestFocus();
                        try {
                            InputMethodManager inputManager = (InputMethodManager) beforeDotInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputManager != null) {
                                // Toggles the soft keyboard so it appears for the focused integer
                                // box.
                                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 弹出键盘
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The skip flag is stored per user: userId "42" uses key
                        // "42prefs_choosecar_prompt_is_show". The end point is saved as used
                        // whether or not the prompt is shown.
                        SharedPreferences preferences = AppManager.getInstance().getPrefs();
                        boolean skipPrompt = preferences.getBoolean(AppManager.getInstance().getUserInfo().userId + "prefs_choosecar_prompt_is_show", false);
                        if (skipPrompt) {
                            submitOrder();
                        } else {
                            // 用车提示
                            showPromptDialog();
                        }

                        // 缓存使用过的终点
                        AppManager.getInstance().addUsedAroundPoint(this.endPoint);

                    }
                }

                break;
            case R.id.tv_start_point_name:
                // 有推荐车点则不可修改
                if (TextUtils.isEmpty(this.recommendCarId)) {
                    // Opens the around-point list with the current location; no result is
                    // requested back.
                    startActivity(AroundPointListActivity.newIntent(ChooseCarActivity.this, myLng, myLat, locCity, myAddr));
                }
                break;
            case R.id.ib_close:
                // Closing the overlay leaves the typed text, but the next tv_confirm clears it.
                confirmLayout.setVisibility(View.GONE);
                hideKeyboard();
                break;
            case R.id.tv_fee_estimate: // 费用预估
                EventTracker.UseCarEvents.clickCostEstimate(this);
                // Reuses the variable declared in the tv_confirm case, since both cases share the
                // switch's scope.
                currentPagerIndex = this.viewPager.getCurrentItem();
                if (cars != null && currentPagerIndex >= 0 && currentPagerIndex < cars.size()) {
                    Car currentCar = cars.get(currentPagerIndex);
                    startActivity(ChooseCarEstimateCostActivity.createIntent(this, currentCar, startPoint, this.endPoint, myLat, myLng));
                }
                break;
            case R.id.tv_end_point_name: // 搜索终点
                // Request 101 returns several result codes. OK carries a POI and goes on to a
                // nearby-point pick (102); 1 carries the point picked on the syh map; 2 returns at
                // the start point; 3 carries a point directly.
                this.startActivityForResult(ChooseCarSearchPOIActivity.newIntent(ChooseCarActivity.this, true), 101);
                break;
            case R.id.tv_syh: // 还车惠
                if (this.startPoint.syhPFlag == 1) {
                    // The syhPFlag point gets the syhp help page; every other point gets the syh
                    // page.
                    startActivity(WebViewActvity.createIntent(ChooseCarActivity.this, getResources().getString(R.string.syhp_points_syh), ServerUrls.getApiUrl() + getString(R.string.help_syhp_url)));
                } else {
                    startActivity(WebViewActvity.createIntent(ChooseCarActivity.this, getResources().getString(R.string.optional_points_syh), ServerUrls.getApiUrl() + getString(R.string.help_syh_url)));
                }
                break;
            case R.id.tv_fee_syh: // 动态调价
                startActivity(WebViewActvity.createIntent(ChooseCarActivity.this, getResources().getString(R.string.html_title_dyn_price), ServerUrls.getApiUrl() + getString(R.string.html_url_dyn_price)));
                break;
            case R.id.tv_bjmp:
                startActivity(WebViewActvity.createIntent(this, getResources().getString(R.string.html_title_bjmp_price), ServerUrls.getApiUrl() + getString(R.string.html_url_bjmp_price)));
                break;
            case R.id.ib_chooseCar_customerService:
                //客服
                CustomerServiceManager.getInstance().startChat();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // Coordinates default to 0, and a 0 in either one skips the nearby-point step.
                double lat = data.getDoubleExtra("extra_poi_lat", 0);
                double lng = data.getDoubleExtra("extra_poi_lng", 0);
                String poiName = data.getStringExtra("extra_poi_name");
                // A name plus non-zero coordinates are needed. The city is null when there is no
                // last location.
                if (!TextUtils.isEmpty(poiName) && lat != 0 && lng != 0) {
                    String city = null;
                    if (MainApp.getInstance().lastLocation != null) {
                        city = MainApp.getInstance().lastLocation.getCity();
                    }
                    // The nearby-point pick returns under request 102 with a point in
                    // result_extra_point.
                    startActivityForResult(NearbyPointActivity.createIntent(ChooseCarActivity.this, lng, lat, city, poiName, this.startPoint.pointId), 102);
                }
            } else if (resultCode == 1 && data != null) {
                // resultCode 1 uses the point from result_extra_point; 3 reads extra_point.
                updateEndPoint(data.getParcelableExtra("result_extra_point"));
            } else if (resultCode == 2) {
                // Code 2 sets the end to the start point, so the car is returned where it was
                // taken.
                updateEndPoint(startPoint);
            } else if (resultCode == 3) {
                AroundPoint p = data.getParcelableExtra("extra_point");
                updateEndPoint(p);
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                AroundPoint p = data.getParcelableExtra("result_extra_point");
                updateEndPoint(p);
            }
        } else if (requestCode == 103) {
            // Request 103 handles the self-service return pick the same way as 102.
            if (resultCode == RESULT_OK) {// 自助还车选择终点
                AroundPoint p = data.getParcelableExtra("result_extra_point");
                updateEndPoint(p);
            }
        }
    }

    private void updateEndPoint(AroundPoint p) {
        // A null point changes nothing and sends no query.
        if (p != null) {
            this.endPoint = p;
            this.endPointName.setText(this.endPoint.name);
            // Cars are queried again for the new end point, and the pages are rebuilt when the
            // reply carries a list.
            queryCars(this.recommendCarId);
        }
    }

    /**
     * Set true in onCreate and false in onDestroy; other classes can read it.
     */
    public static boolean active = false;

    /**
     * Writes the extras that onCreate reads back under the same keys. startPoint must be non-null
     * for initView.
     */
    public static Intent newIntent(Context context, ArrayList<Car> cars, AroundPoint startPoint, AroundPoint endPoint, double myLat, double myLng, String locCity, String myAddr, String recommendCarId) {
        Intent intent = new Intent(context, ChooseCarActivity.class);
        intent.putParcelableArrayListExtra("intent_extra_point_car", cars);
        intent.putExtra("intent_extra_start_point", startPoint);
        intent.putExtra("intent_extra_end_point", endPoint);
        intent.putExtra("intent_extra_point_my_lat", myLat);
        intent.putExtra("intent_extra_point_my_lng", myLng);
        intent.putExtra("intent_extra_loc_city", locCity);
        intent.putExtra("intent_extra_loc_my_addr", myAddr);
        intent.putExtra("intent_extra_recommend_car_id", recommendCarId);
        return intent;
    }

    /**
     * 车图片滑动适配器
     */
    private class CarPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows carViews, so rebuilding that list changes the count.
            return carViews == null ? 0 : carViews.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object arg1) {
            // Pages are the views themselves, so the key object and the view are the same
            // reference.
            return v == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt view is reused and never re-inflated, so its checkbox and text survive
            // swiping away and back.
            container.addView(carViews.get(position));
            return carViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in carViews for reuse.
            container.removeView((View) object);
        }
    }

    /**
     * 提示用车时间对话框
     */
    private void showPromptDialog() {
        // The dialog uses the current page's car; an invalid index shows nothing.
        int index = this.viewPager.getCurrentItem();
        if (this.cars != null && index >= 0 && index < this.cars.size()) {
            Car car = this.cars.get(index);
            promptDialog = new TwoButtonHasCheackBoxDialog.Builder(this)
                    .setGravity(Gravity.LEFT)
                    .setContent(getResources().getString(R.string.choose_car_dialog_prompt_head)
                            + car.waitSeconds / 60
                            + getResources().getString(R.string.choose_car_dialog_prompt_foot))
                    .setLeftButton(R.string.cancel, new TwoButtonHasCheackBoxDialog.OnLeftClickListener() {

                        @Override
                        public void onClick() {
                            if (promptDialog != null && promptDialog.isShowing()) {
                                promptDialog.dismiss();
                            }
                        }
                    }).setRightButton(R.string.confirm, new TwoButtonHasCheackBoxDialog.OnRightClickListener() {

                        @Override
                        public void onClick() {
                            EventTracker.UseCarEvents.clickPopupNotNow(ChooseCarActivity.this);
                            // Confirm submits the current page's car at once.
                            submitOrder();
                        }
                    }).setCheckBox(R.string.journey_donot_prompt, new TwoButtonHasCheackBoxDialog.OnCheckChangeListener() {

                        @Override
                        public void onChecked() {
                            EventTracker.UseCarEvents.clickPopupConfirm(ChooseCarActivity.this);
                            // Once checked, the flag makes the next tv_confirm skip this dialog
                            // and submit directly. Unchecking it stores false again.
                            AppManager.getInstance().getPrefs().edit().putBoolean(AppManager.getInstance().getUserInfo().userId + "prefs_choosecar_prompt_is_show", true).commit();
                        }

                        @Override
                        public void onUnchecked() {
                            AppManager.getInstance().getPrefs().edit().putBoolean(AppManager.getInstance().getUserInfo().userId + "prefs_choosecar_prompt_is_show", false).commit();
                        }
                    }).create();
            promptDialog.show();
        }
    }

    /**
     * 驾驶证上传弹窗
     */
    private void showLicenseUploadDialog() {
        // Built on first need and reused; later calls only show it again.
        if (this.licenseUploadDialog == null) {
            this.licenseUploadDialog = new TwoButtonDialog.Builder(this)
                    .setGravity(Gravity.CENTER)
                    .setContent(R.string.go_user_center_license_upload)
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {

                        @Override
                        public void onClick() {
                            if (licenseUploadDialog != null && licenseUploadDialog.isShowing()) {
                                licenseUploadDialog.dismiss();
                            }
                        }
                    })
                    .setRightButton(R.string.go_to_confirm, new TwoButtonDialog.OnRightClickListener() {

                        @Override
                        public void onClick() {
                            EventTracker.VerificationEvents.trackVerificationEntry(ChooseCarActivity.this, 2);
                            // Both license dialogs open the same auth screen and differ only in
                            // the tracking entry code.
                            startActivity(UserAuthActivity.buildIntent(ChooseCarActivity.this, false));
                        }
                    }).create();
        }
        this.licenseUploadDialog.show();
    }

    /**
     * 驾驶证审核失败弹窗
     */
    private void showAuditFailDialog() {
        if (this.auditFailDialog == null) {
            this.auditFailDialog = new TwoButtonDialog.Builder(this)
                    .setTitle(R.string.license_Audit_not_pass)
                    .setGravity(Gravity.CENTER)
                    .setContent(R.string.go_user_center_upload_again)
                    .setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener() {

                        @Override
                        public void onClick() {
                            if (auditFailDialog != null && auditFailDialog.isShowing()) {
                                auditFailDialog.dismiss();
                            }
                        }
                    })
                    .setRightButton(R.string.go_to_confirm, new TwoButtonDialog.OnRightClickListener() {

                        @Override
                        public void onClick() {
                            EventTracker.VerificationEvents.trackVerificationEntry(ChooseCarActivity.this, 4);
                            startActivity(UserAuthActivity.buildIntent(ChooseCarActivity.this, false));
                        }
                    }).create();
        }
        this.auditFailDialog.show();
    }

    /**
     * 取消订单次数太多弹窗
     */
    private void showTooManyCancelDialog() {
        if (this.tooManyCancelDialog == null) {
            // Built once; its single button only dismisses it.
            this.tooManyCancelDialog = new SingleButtonDialog.Builder(this)
                    .setGravity(Gravity.CENTER)
                    .setContentRes(R.string.cancel_time_too_many)
                    .setButtonRes(R.string.confirm, new SingleButtonDialog.ButtonClickListener() {

                        @Override
                        public void onClick() {
                            tooManyCancelDialog.dismiss();
                        }
                    }).build();
        }
        // Each call shows the same cached dialog again.
        this.tooManyCancelDialog.show();
    }
}
