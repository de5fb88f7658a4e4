// Stand-in for the Baidu search SDK's GeoCoder. There is no geocoding server here: a reverse
// geocode answers its listener on the main looper with the city a run or test gave (setTestCity),
// else with RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
    private static String testCity;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    /** Run/test hook: the city every later reverse geocode finds; null means none. */
    public static void setTestCity(String city) {
        testCity = city;
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        // The option's point is ignored, so every lookup finds the same test city, unlike the SDK,
        // which looks up the given point.
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(testCity);
        return handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
    }

    /** Pending answers are dropped. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
