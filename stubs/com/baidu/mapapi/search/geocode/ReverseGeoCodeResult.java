// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String city;
    }

    private final AddressComponent addressDetail = new AddressComponent();

    ReverseGeoCodeResult(String city) {
        if (city != null) {
            addressDetail.city = city;
            error = ERRORNO.NO_ERROR;
        }
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
