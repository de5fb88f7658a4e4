/*
 * Shows one past trip on a Baidu map. The trip id given to newInstance is read back in onCreate;
 * onCreateView copies a map style asset to app storage, creates the MapView inside a wrapper
 * layout and forwards lifecycle calls to it; onViewCreated then requests the trajectory. The
 * response fills the start and end name and address labels and, when points exist, draws the path
 * with start and end markers and zooms to fit it. The fitted camera update is kept in boundsUpdate
 * so the reset button can replay it, and the close button finishes the host activity.
 */
package com.soltevel.app.car.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.DisplayUtils;
import com.soltevel.app.car.R;
import com.soltevel.app.car.request.DrivingTrajectoryRequest;
import com.soltevel.app.car.common.fragment.BaseFragment;
import com.soltevel.app.car.utils.MapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class HistoryTripPathFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set once in onCreate from the "dd_id" argument and sent unchanged as the trajectory
     * request's id.
     */
    private String tripId;

    private MapView mapView;
    private FrameLayout mapWrapper;

    private TextView startText;

    private TextView endText;

    private BaiduMap baiduMap;

    private View resetButton;

    private View closeButton;

    /**
     * Null until a trajectory with at least one point has been drawn; resetMapStatus does nothing
     * while it is null.
     */
    private MapStatusUpdate boundsUpdate;

    private TextView startAddrText;

    private TextView endAddrText;

    /**
     * The id goes into the arguments bundle under "dd_id", which loadArguments reads back. A
     * fragment built with the plain constructor has no arguments, so getArguments() returns null
     * and loadArguments throws.
     */
    public static Fragment newInstance(String id) {
        HistoryTripPathFragment fragment = new HistoryTripPathFragment();
        Bundle args = new Bundle();
        args.putString("dd_id", id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadArguments();
    }

    private void loadArguments() {
        Bundle args = getArguments();
        tripId = args.getString("dd_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Order matters here. bindViews must run first because initMap adds the map to mapWrapper
        // and wires resetButton and closeButton, and copyMapStyle sets the style path before
        // initMap turns custom styles on.
        View view = inflater.inflate(R.layout.fragment_historytrip_path, container, false);

        bindViews(view);
        copyMapStyle("SimpleMapStyle.txt");
        initMap();

        // The MapView is created in code rather than from the layout, so its onCreate is forwarded
        // here by hand, as onResume, onPause and onDestroy are below.
        mapView.onCreate(getContext(), savedInstanceState);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Custom map styles are switched by a static MapView call, so turning the flag off here
        // affects every map view, not only this one.
        MapView.setMapCustomEnable(false);
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    private void initMap() {
        // Built with default options and then placed inside the mapWrapper frame.
        mapView = new MapView(getContext(), new BaiduMapOptions());
        mapWrapper.addView(mapView);

        mapView.showScaleControl(false);
        mapView.showZoomControls(false);        baiduMap = mapView.getMap();

        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);            baiduMap.getUiSettings().setCompassEnabled(false);
        baiduMap.showMapIndoorPoi(false);
        MapUtils.hideBaiduLogo(mapView);

        resetButton.setOnClickListener(HistoryTripPathFragment.this);
        closeButton.setOnClickListener(this);

        MapView.setMapCustomEnable(true);
    }

    private void bindViews(View view) {
        closeButton = view.findViewById(R.id.iv_tripPath_close);
        mapWrapper = (FrameLayout) view.findViewById(R.id.mapView_wrapper);
        resetButton = view.findViewById(R.id.iv_tripPath_resetMapStatu);
        startText = (TextView) view.findViewById(R.id.tv_tripPath_start);
        startAddrText = (TextView) view.findViewById(R.id.tv_tripPath_startAddr);
        endText = (TextView) view.findViewById(R.id.tv_tripPath_end);
        endAddrText = (TextView) view.findViewById(R.id.tv_tripPath_endAddr);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a fresh creation loads the trajectory; when savedInstanceState is non-null, no
        // request is made.
        if (savedInstanceState == null) {
            requestTrajectory();
        }
    }

    private void requestTrajectory() {

        DrivingTrajectoryRequest request = new DrivingTrajectoryRequest(tripId);
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {

            @Override
            public void onResult(ResponseResult result) {
                // The loading indicator is hidden for every result, before the checks below, so it
                // also goes away when the fragment is gone or the request failed.
                hideLoading();
                // A response that arrives after the fragment has lost its activity, been detached
                // or been hidden is dropped, so no views or map are touched.
                if (getActivity() == null || isDetached() || !isVisible()) {
                    return;
                }

                // Only status 0 with the trajectory response type is drawn; any other result
                // leaves the map empty and shows no message.
                if (result.status == 0
                        && result instanceof DrivingTrajectoryRequest.DrivingTrajectoryResponse) {
                    DrivingTrajectoryRequest.DrivingTrajectoryResponse response =
                            (DrivingTrajectoryRequest.DrivingTrajectoryResponse) result;
                    showTrajectory(response.trajectory);
                }
            }
        });
        HttpManager.execute(request);
        showLoadingText(getString(R.string.historytrip_trajectloading));
    }

    private void showTrajectory(DrivingTrajectoryRequest.TrajectoryData trajectory) {
        startText.setText(trajectory.takeName);
        startAddrText.setText(trajectory.takeAddr);
        endText.setText(trajectory.returnName);
        endAddrText.setText(trajectory.returnAddr);

        // The labels are set even when there are no points, but the line, markers and bounds need
        // at least one point. With a single point, both markers sit on the same spot.
        if (trajectory.points != null && trajectory.points.size() > 0) {
            // The line width is 5 dp converted to pixels for the screen density, for example 10 px
            // at density 2.
            int width = (int) DisplayUtils.dpToPx(getContext(), 5);
            PolylineOptions options = new PolylineOptions()
                    .color(Color.parseColor("#65D5A5")).width(width).points(trajectory.points);
            baiduMap.addOverlay(options);
            MarkerOptions start = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drivingtrajectory_start))
                    .position(trajectory.points.get(0));
            MarkerOptions end = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drivingtrajectory_end))
                    .position(trajectory.points.get(trajectory.points.size() - 1));
            baiduMap.addOverlay(start);
            baiduMap.addOverlay(end);

            fitBounds(trajectory.points);
        }
    }

    private void fitBounds(List<LatLng> latLngs) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }

        // The bounds include every point. The update is stored so the reset button can animate
        // back to the same view later.
        boundsUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        baiduMap.animateMapStatus(boundsUpdate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_tripPath_close:
            // Closing finishes the whole host activity, not just this fragment.
            getActivity().finish();
            break;
        case R.id.iv_tripPath_resetMapStatu:
            resetMapStatus();
            break;
        default:
            break;
        }
    }

    private void resetMapStatus() {
        if (baiduMap != null && boundsUpdate != null) {
            baiduMap.animateMapStatus(boundsUpdate);
        }
    }
    private void copyMapStyle(String name) {
        try {
            // Reads the asset into a buffer sized from available(), deletes any earlier copy in
            // the files directory, writes the new one and points the map at it. Any exception is
            // printed and ignored, and the custom style path is then not set.
            InputStream is = getActivity().getAssets().open(name);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
        String outputPath = getActivity().getFilesDir().getAbsolutePath();
            File file = new File(outputPath + "/" +name);
            file.delete();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.close();
            MapView.setCustomMapStylePath(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
