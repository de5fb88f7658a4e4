// Stand-in for the Baidu search SDK's DrivingRouteResult: the routes found, or RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
    private final List<DrivingRouteLine> routeLines = new ArrayList<>();

    DrivingRouteResult(DrivingRouteLine line) {
        if (line != null) {
            routeLines.add(line);
            error = ERRORNO.NO_ERROR;
        }
    }

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
