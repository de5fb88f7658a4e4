/*
 * A map fragment whose constructor builds a map status at zoom level 15, plus options that show
 * the compass and hide the zoom controls, and passes those options to
 * SupportMapFragment.newInstance.
 */
package com.soltevel.app.car.fragment;

import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.SupportMapFragment;

public class BaiduMapFragment extends SupportMapFragment {

    public BaiduMapFragment() {
        super();
        //MapStatus为地图的状态
        MapStatus status = new MapStatus.Builder()
                .zoom(15)
                .build();
        //BaiduMapOptions为地图的设置参数设置参数
        BaiduMapOptions baiduMapOptions = new BaiduMapOptions()
                .mapStatus(status)                                 //初始的地图状态
                .compassEnabled(true)       //指南针显示
                .zoomControlsEnabled(false); //缩放组件不显示
        //SupportMapFragment.newInstance为内置编码方式创建这个类的时候需要传入BaiduMapOptions这样的参数。
        SupportMapFragment.newInstance(baiduMapOptions);
    }

}
