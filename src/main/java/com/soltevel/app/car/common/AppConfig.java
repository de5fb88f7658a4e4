/*
 * Static app-wide settings: mutable debug, strict and retry values, fixed switches for the map
 * tab's charging-pile and customer-service buttons, a build type copied from EnvironmentConfig,
 * and a temp directory path plus a fixed list of check-item labels.
 */
package com.soltevel.app.car.common;

import android.os.Environment;

public class AppConfig {

    public static boolean debugMode = false;
    
    public static boolean strictMode = false;
    
    public static int retryCount = 0;

    /** The map tab's charging-pile and customer-service buttons. */
    public static final boolean CHARGING_PILE_ENABLED = true;

    public static final boolean CUSTOMER_SERVICE_ENABLED = true;

    public static final BuildType buildType = EnvironmentConfig.environment;

    /**
     * Built once when the class loads, so the path follows the external storage directory of that
     * moment.
     */
    public static final String carTmpDir = Environment.getExternalStorageDirectory().getPath() + "/YiDu/Car/tmp/usecar/";

    public static final String[] checkItemNames = new String[] { "空调故障", "制动故障", "APP不计车辆里程", "缺少防冻液", "缺少玻璃水", "车身划痕", "车窗", "天窗" };

    public static enum BuildType {
        Release, Test
    }
}
