// Stand-in for the Baidu search SDK's WalkingRouteResult: the routes found, or RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
    private final List<WalkingRouteLine> routeLines = new ArrayList<>();

    WalkingRouteResult(WalkingRouteLine line) {
        if (line != null) {
            routeLines.add(line);
            error = ERRORNO.NO_ERROR;
        }
    }

    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}
