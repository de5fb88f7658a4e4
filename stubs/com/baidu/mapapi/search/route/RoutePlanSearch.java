// Stand-in for the Baidu search SDK's RoutePlanSearch. There is no route server here: each search
// answers its listener on the main looper with the route a run or test gave (setTestWalkingRoute,
// setTestDrivingRoute), else with RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

public class RoutePlanSearch {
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
        final WalkingRouteResult result = new WalkingRouteResult(testWalkingRoute);
        return handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetWalkingRouteResult(result);
            }
        });
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult(testDrivingRoute);
        return handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetDrivingRouteResult(result);
            }
        });
    }

    /** Pending answers are dropped. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
