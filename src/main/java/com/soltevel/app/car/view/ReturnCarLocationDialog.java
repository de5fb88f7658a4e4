/*
 * Shows a map dialog with the car's position and the user's live location, and enables the confirm
 * button only once the map has rendered. When the dialog appears, the show listener frames both
 * points. A finished render enables confirm and starts a 1200 ms location poll on the handler.
 * Finishing any map move disables confirm, stops the poll and restarts a 10-second timer whose
 * run() shows a toast if confirm is still off. Location events from a background thread are posted
 * to the same handler, and the close and confirm clicks are passed on to the ActionListener.
 */
package com.soltevel.app.car.view;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.entity.event.LocationEvent;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.MapUtils;
import com.soltevel.app.car.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Runnable so the dialog itself serves as the 10-second timeout that is posted to and
 * removed from the handler.
 */
@SuppressLint("ValidFragment")
public class ReturnCarLocationDialog extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener, Runnable {
    public TextureMapView mapView;
    private ImageButton closeButton;
    private BaiduMap baiduMap;

    /**
     * The dialog never dismisses itself on either button; bindClickListeners only forwards the
     * clicks, so the implementer decides what happens next.
     */
    public interface ActionListener {
        void onConfirm();

        void onClose();
    }

    private ActionListener listener;
    private Handler handler;
    private TextView confirmButton;
    /**
     * Both are set by showDialog before the dialog shows; userLocation is then overwritten by each
     * non-null poll result, while fitMapBounds reads it only when the dialog is shown.
     */
    private LatLng carLocation;
    private LatLng userLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before createView, because setupMap posts the timeout on it; a
        // Handler built with no looper argument binds to the calling thread's looper.
        this.createHandler();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnShowListener(this);
        return createView();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
        // Stops a running location poll; it starts again only when the map next reports a finished
        // render.
        this.handler.removeMessages(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mapView.onPause();
        this.handler.removeMessages(1);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels both the pending timeout toast and the poll while the dialog is off screen.
        this.handler.removeCallbacks(this);
        this.handler.removeMessages(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the map's life with the view, matching the mapView.onCreate call in setupMap.
        this.mapView.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (this.handler != null) {
            this.handler.removeCallbacks(this);
            // Clears every pending message and runnable, including the anonymous ones posted by
            // onReceiveLocation, before dropping the handler.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    /**
     * Delivered on a background thread, so the map update is posted to the handler; only events
     * carrying request code 4, the code the poll passes to requestLocation, are used.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceiveLocation(LocationEvent event) {
        final BDLocation location = event.payload.location;
        if (event.payload.requestCode == 4) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ReturnCarLocationDialog.this.updateMyLocation(location);
                }
            });
        }
    }

    protected View createView() {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_car_location, null);
        closeButton = (ImageButton) rootView.findViewById(R.id.ib_close);
        rootView.findViewById(R.id.iv_retCar_loc).setOnClickListener(this);
        confirmButton = (TextView) rootView.findViewById(R.id.tv_confirm_renturn_car);
        confirmButton.setEnabled(false);
        this.mapView = (TextureMapView) rootView.findViewById(R.id.map_view);
        this.baiduMap = mapView.getMap();
        this.setupMap();
        this.bindClickListeners();
        return rootView;
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClose();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onConfirm();
            }
        });
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the point at the map's current centre, or null before createView has obtained the
     * map.
     */
    public LatLng getMapCenter() {
        return (this.baiduMap != null) ? this.baiduMap.getMapStatus().target : null;
    }

    private void createHandler() {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 is the location poll: it asks for a fix with request code 4, stores a
                // non-null result as userLocation and re-sends itself after 1200 ms. It therefore
                // repeats until something removes message 1.
                if (1 == msg.what) {
                    BDLocation location = MainApp.getInstance().requestLocation(4);
                    if (location != null) {
                        ReturnCarLocationDialog.this.userLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    }
                    ReturnCarLocationDialog.this.handler.sendEmptyMessageDelayed(1, 1200);
                } else if (ReturnCarLocationDialog.this.getDialog() == null || !ReturnCarLocationDialog.this.getDialog().isShowing() || ReturnCarLocationDialog.this.listener == null) {
                    removeMessages(msg.what);
                    ReturnCarLocationDialog.this.handler.removeCallbacksAndMessages(null);
                }
            }
        };
    }

    public void showDialog(FragmentManager manager, LatLng carLocation, LatLng userLocation) {
        this.carLocation = carLocation;
        this.userLocation = userLocation;
        // The locations are replaced even when the fragment is already added, but show is skipped
        // in that case; the simple class name serves as the fragment tag.
        if (!this.isAdded()) this.show(manager, this.getClass().getSimpleName());
    }

    private void setupMap() {
        this.mapView.onCreate(getActivity(), null);
        MapUtils.hideBaiduLogo(this.mapView);
        this.mapView.showZoomControls(false);
        // Shows the device position with the default marker and direction enabled; the data comes
        // from updateMyLocation.
        this.baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        this.baiduMap.setMyLocationEnabled(true);
        this.baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        this.baiduMap.getUiSettings().setCompassEnabled(false);

        this.baiduMap.setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback() {
            @Override
            public void onMapRenderFinished() {
                // A render that finishes while the dialog is not showing leaves confirm disabled
                // and starts no poll.
                if (ReturnCarLocationDialog.this.getDialog() == null || !ReturnCarLocationDialog.this.getDialog().isShowing())
                    return;
                confirmButton.setEnabled(true);
                ReturnCarLocationDialog.this.handler.removeCallbacks(ReturnCarLocationDialog.this);
                if (ReturnCarLocationDialog.this.handler != null)
                    ReturnCarLocationDialog.this.handler.sendEmptyMessage(1);
            }
        });
        this.baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                EventTracker.PhotoEvents.clickMapPopupMap(getActivity());
                confirmButton.setEnabled(false);
                ReturnCarLocationDialog.this.handler.removeCallbacks(ReturnCarLocationDialog.this);
                ReturnCarLocationDialog.this.handler.postDelayed(ReturnCarLocationDialog.this, 10000);
                if (ReturnCarLocationDialog.this.handler != null)
                    ReturnCarLocationDialog.this.handler.removeMessages(1);
            }
        });
        // Arms the first timeout; removing it first ensures only one copy is pending.
        handler.removeCallbacks(this);
        this.handler.postDelayed(ReturnCarLocationDialog.this, 10000);

    }

    @Override
    public void run() {
        // Shows the toast only if no render has enabled confirm within 10 seconds of the last
        // arming and the fragment is still visible.
        if (this.isVisible() && !confirmButton.isEnabled()) {
            ToastUtils.showAppToast("网络不好,换地儿重试哦!");
        }
    }

    @Override
    public void onClick(View view) {
        if (this.baiduMap != null) {
            MyLocationData location = this.baiduMap.getLocationData();
            if (location != null) {
                double latitude = location.latitude;
                double longitude = location.longitude;
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), baiduMap.getMaxZoomLevel());
                baiduMap.animateMapStatus(mapStatusUpdate);
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this.fitMapBounds();
    }

    // 调整地图缩放级别
    private void fitMapBounds() {
        // With both points, animates first to their bounds and then to the bounds' centre at the
        // zoom from calculateZoomLevel. With only the car, centres on the car at maximum zoom.
        // Without a car location the map is left as it is.
        if (this.carLocation != null && this.baiduMap != null) {
            if (this.userLocation != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                LatLngBounds bounds = builder.include(this.userLocation).include(this.carLocation).build();
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(bounds);
                baiduMap.animateMapStatus(update);

                MapStatusUpdate updateTwo = MapStatusUpdateFactory.newLatLngZoom(bounds.getCenter(), calculateZoomLevel(carLocation, userLocation));
                baiduMap.animateMapStatus(updateTwo);
            } else {
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(this.carLocation, this.baiduMap.getMaxZoomLevel());
                this.baiduMap.animateMapStatus(update);
            }
        }
    }

    private void updateMyLocation(BDLocation location) {
        // Updates only while the dialog is on screen; speed, GPS accuracy status and heading are
        // copied along with the position.
        if (this.isVisible() && this.getDialog().isShowing() && this.baiduMap != null) {
            MyLocationData myLocationData = new MyLocationData.Builder()
                    .speed(location.getSpeed()).accuracy(location.getGpsAccuracyStatus()).direction(location.getDirection())
                    .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            this.baiduMap.setMyLocationData(myLocationData);
        }
    }

    // 根据两点距离计算缩放级别
    public static float calculateZoomLevel(LatLng pt1, LatLng pt2) {
        // Steps are distances in falling order, and the zoom is the index of the first step below
        // the distance plus 4, so it ranges from 4 to 21. Example: 1500 first exceeds the 1000
        // step at index 11, giving 15; a distance of 3000000 gives 4; zero matches no step, leaves
        // i at 17 and gives 21.
        int[] distanceSteps = new int[]{2000000, 1000000, 500000, 200000, 100000, 50000, 25000,
                20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        int i;

        // The cast drops the fractional part, so 1999.9 counts as 1999.
        int distance = (int) DistanceUtil.getDistance(pt1, pt2);
        for (i = 0; i < 17; i++) {
            if (distanceSteps[i] < distance) {
                break;
            }
        }
        return i + 4;
    }
}
