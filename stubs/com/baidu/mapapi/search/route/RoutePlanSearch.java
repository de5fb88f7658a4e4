// Stand-in for the Baidu search SDK's RoutePlanSearch. There is no route server here: each search
// answers its listener on the main looper with the route a run or test gave (setTestWalkingRoute,
// setTestDrivingRoute), else with a route through the option's own nodes (from, each pass-by in
// order, to): one step per leg through its two points, the legs' DistanceUtil distances summed and
// rounded to whole metres, and the time at one fixed speed per mode (walking 5 km/h, driving
// 30 km/h) rounded to whole seconds. A node without a location answers RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class RoutePlanSearch {
    private static final double WALKING_METRES_PER_SECOND = 5000 / 3600.0, DRIVING_METRES_PER_SECOND = 30000 / 3600.0;

    private static WalkingRouteLine testWalkingRoute;
    private static DrivingRouteLine testDrivingRoute;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    /** Run/test hook: the route every later walking search finds; null means none. */
    public static void setTestWalkingRoute(WalkingRouteLine line) {
        testWalkingRoute = line;
    }

    /** Run/test hook: the route every later driving search finds; null means none. */
    public static void setTestDrivingRoute(DrivingRouteLine line) {
        testDrivingRoute = line;
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        WalkingRouteLine line = testWalkingRoute;
        if (line == null) {
            line = plan(new WalkingRouteLine(), Arrays.asList(option.from, option.to), WALKING_METRES_PER_SECOND,
                    WalkingRouteLine.WalkingStep::new);
        }
        final WalkingRouteResult result = new WalkingRouteResult(line);
        return handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetWalkingRouteResult(result);
            }
        });
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        DrivingRouteLine line = testDrivingRoute;
        if (line == null) {
            List<PlanNode> nodes = new ArrayList<>();
            nodes.add(option.from);
            if (option.passBy != null) nodes.addAll(option.passBy);
            nodes.add(option.to);
            line = plan(new DrivingRouteLine(), nodes, DRIVING_METRES_PER_SECOND, DrivingRouteLine.DrivingStep::new);
        }
        final DrivingRouteResult result = new DrivingRouteResult(line);
        return handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetDrivingRouteResult(result);
            }
        });
    }

    /** Fills line with one step per leg between the nodes; null when a node has no location. */
    private static <T extends RouteStep, L extends RouteLine<T>> L plan(L line, List<PlanNode> nodes, double metresPerSecond,
                                                                        Supplier<T> newStep) {
        List<T> steps = new ArrayList<>();
        double distance = 0;
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i) == null || nodes.get(i).location == null) return null;
            if (i == 0) continue;
            LatLng start = nodes.get(i - 1).location, end = nodes.get(i).location;
            T step = newStep.get();
            // Each step is the straight line between two nodes, so a route drawn from it has no
            // turns, unlike the SDK's road-following way points.
            step.setWayPoints(new ArrayList<>(Arrays.asList(start, end)));
            steps.add(step);
            distance += DistanceUtil.getDistance(start, end);
        }
        line.setSteps(steps);
        line.setDistance((int) Math.round(distance));
        // The time is the distance at a fixed speed, not the SDK's road estimate: for example,
        // 1000 metres gives 720 seconds walking and 120 seconds driving.
        line.setDuration((int) Math.round(distance / metresPerSecond));
        return line;
    }

    /** Pending answers are dropped. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
