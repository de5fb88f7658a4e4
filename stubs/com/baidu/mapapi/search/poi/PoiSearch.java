// Stand-in for the Baidu search SDK's PoiSearch. There is no search server here: a city search
// answers its listener on the main looper with the places a run or test gave (setTestResult), at
// most one page of them, else with RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiSearch {
    private static List<PoiInfo> testPois;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    /** Run/test hook: the places every later search finds; null or empty means none. */
    public static void setTestResult(List<PoiInfo> pois) {
        testPois = pois;
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        // City and keyword are ignored, unlike the SDK, and only the page fields pick the slice:
        // for example, with 25 places, capacity 10 and page 2, the answer holds places 20 to 24.
        List<PoiInfo> found = testPois;
        if (found != null) {
            int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
            found = found.subList(from, Math.min(found.size(), from + option.pageCapacity));
        }
        final PoiResult result = new PoiResult(found);
        return handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiResult(result);
            }
        });
    }
}
