// Stand-in for the Baidu search SDK's BikingRouteResult: never produced here, only named by listeners.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
