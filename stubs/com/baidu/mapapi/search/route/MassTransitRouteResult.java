// Stand-in for the Baidu search SDK's MassTransitRouteResult: never produced here, only named by listeners.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
