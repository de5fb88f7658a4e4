/*
 * Holds a province with its cities and tags; City is a non-static inner class, and both lists
 * start null.
 */
package com.soltevel.app.car.entity;

import java.util.List;

public class Province {
    public String provinceId;
    public String provinceName;
    public String code;
    public List<City> cities;
    public List<String> tags;

    public class City {
        public String cityId;
        public String cityName;
    }
}
